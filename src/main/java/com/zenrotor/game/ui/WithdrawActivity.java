/*
 * Sets up the screen in onCreate by wiring click handlers and firing four independent requests:
 * goods, subsidy text, balance and notice. Each request builds its body through JsonUtils, runs
 * through NetworkApi with BaseObserver callbacks, and on a non-200 status shows the server message
 * or a fallback text. loadAccount and withdraw write the balance they receive into the shared
 * AppConfig field and then call updateRmbMoney. That method derives score, the value the withdraw
 * button compares with the minimum. GoodsAdapter binds the goods JSONArray into a five-column
 * grid, where tapping a finished but unclaimed item calls claimGoodsItem.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.MyApplication;
import com.zenrotor.game.R;
import com.zenrotor.game.adapter.MarqueeTextView;
import com.zenrotor.game.bean.BaseResponseBean;

import api.ApiService;
import util.DeviceUtils;
import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;
import dialog.DialogManager;
import wechat.WxLoginHelper;
import http.JsonRequestBody;
import common.Analytics;
import log.Logger;
import config.AppConfig;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Withdraw screen: shows the coin balance and its converted amount, the goods grid, the notice
 * marquee and the consent-gated WeChat bind. The balance is kept in AppConfig.accountAmount, and
 * every server update writes it there before score is recomputed.
 */
public class WithdrawActivity extends BaseActivity {
    public Context context;
    public WithdrawActivity activity;
    public TextView rmbMoney;
    public TextView accountAmount;
    public TextView goodsTakeMsg;
    public TextView needAnswerMsg;
    public LinearLayout subsidyLayout;
    public TextView subsidyDetail;
    public TextView subsidyTitle;
    public String defaultLabel = AppConfig.defaultLabel;
    public TextView toSubsidy;
    /**
     * Converted amount with two decimals. It starts at zero, onCreate sets it through
     * updateRmbMoney, and each later balance update overwrites it. The withdraw click reads it
     * through getScore.
     */
    public BigDecimal score = BigDecimal.ZERO;
    public TextView subsidyTarget;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_withdraw);
        activity = this;

        // When logged in, the withdraw area is shown and the WeChat bind area is hidden. Otherwise
        // the layout's own visibility stays. onResume repeats this so a login finished while the
        // screen was in the background takes effect. Neither place ever hides the withdraw area
        // again.
        if (AppConfig.isLogin) {
            LinearLayout withdrawDiv = (LinearLayout) findViewById(R.id.withdraw_div);
            withdrawDiv.setVisibility(View.VISIBLE);
            LinearLayout bindDiv = (LinearLayout) findViewById(R.id.bind_div);
            bindDiv.setVisibility(View.GONE);
        }
        rmbMoney = (TextView) findViewById(R.id.rmb_money);
        accountAmount = (TextView) findViewById(R.id.account_amount);
        // Shows the cached balance at once. loadAccount and withdraw replace it when the server
        // answers.
        accountAmount.setText(String.valueOf(AppConfig.accountAmount));
        goodsTakeMsg = (TextView) findViewById(R.id.goods_take_msg);
        needAnswerMsg = (TextView) findViewById(R.id.need_answer_msg);


        // Must be assigned before any listener below can fire, because every click handler
        // plays it. The "= null" field initializer runs at construction, before onCreate, so
        // it does not undo this.
        clickHelper = new LoadingDialog(activity);
        // 标识哪个页面进入到此页面
        String indexFlag = this.getIntent().getStringExtra("indexFlag");

        // 返回
        ImageView toBack = (ImageView) findViewById(R.id.to_back);
        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHelper.playClick();
                // Only the exact flag "WXEntryActivity" also starts HomeActivity before finishing.
                // A missing or different flag just finishes.
                if (indexFlag != null && "WXEntryActivity".equals(indexFlag)) {
                    Intent intent = new Intent(WithdrawActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
                activity.finish();
            }
        });

        ImageView withdrawRecord = (ImageView) findViewById(R.id.withdraw_record);
        withdrawRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHelper.playClick();
                Intent intent = new Intent();
                intent.setClass(activity, WithdrawRecordActivity.class);
                startActivity(intent);
            }
        });

        // These requests are fired without waiting for each other and can complete in any order.
        // updateRmbMoney first fills rmbMoney from the cached AppConfig.accountAmount, and
        // loadAccount replaces it once a fresh balance arrives.
        updateRmbMoney();
        loadGoods();
        loadSubsidyInfo();
        loadAccount();

        context = getBaseContext();
        ImageView subAmount = (ImageView) findViewById(R.id.sub_amount);
        subAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHelper.playClick();
                // Minimum in the same units as score: minWithdrawAmount divided by 100 and cut to
                // two decimals, e.g. 250 becomes 2.50.
                BigDecimal subMinimum = BigDecimal.valueOf(AppConfig.minWithdrawAmount.longValue()).divide( BigDecimal.valueOf(100))
                                .setScale(2, BigDecimal.ROUND_DOWN);
                BigDecimal subPrice = getScore(WithdrawActivity.this);
                // compareTo below zero means strictly less, so a score equal to the minimum
                // passes. With a minimum of 2.50, a score of 2.49 stops here with the toast and
                // sends nothing, while 2.50 goes on.
                if (( subPrice.compareTo(subMinimum)) < 0) {
                    ToastUtils.showToast(activity, "积分不能小于3000，继续努力吧！");
                    return;
                }
                // preWithdraw runs only when withdrawSwitch equals "OPEN" exactly, and the
                // comparison is case-sensitive. startWithdraw runs next whatever the switch holds.
                if( "OPEN".equals( AppConfig.withdrawSwitch )){
                    preWithdraw(WithdrawActivity.this);
                }
                startWithdraw(WithdrawActivity.this);
            }
        });

        ImageView showWithdrawMsg = (ImageView) findViewById(R.id.show_withdraw_msg);
        showWithdrawMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHelper.playClick();
                // The explanation dialog is shown through the support fragment manager and does
                // not use any of the screen's state.
                DialogManager.showWithdrawMsg(activity.getSupportFragmentManager());
            }
        });

        // 联系客服
        ImageView toContact = (ImageView) findViewById(R.id.to_contact);
        toContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHelper.playClick();
                startActivity(new Intent(WithdrawActivity.this, ContactActivity.class));
            }
        });

        loadNotice();
        final CheckBox box = (CheckBox) findViewById(R.id.agree_login);

        Button bindWx = (Button) findViewById(R.id.bind_wx);
        bindWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHelper.playClick();

                // Without the consent box ticked, the tap only shows a toast and the WeChat login
                // never starts.
                if (!box.isChecked()) {
                    Toast.makeText(activity, "同意《隐私政策》和《用户协议》方可登录/注册", Toast.LENGTH_SHORT).show();
                    return;
                }

                WxLoginHelper.getInstance(activity).login();
            }
        });

        subsidyLayout = (LinearLayout) findViewById(R.id.subsidy);
        subsidyDetail = (TextView) findViewById(R.id.subsidy_detail);
        subsidyTitle = (TextView) findViewById(R.id.subsidy_title);
        subsidyTarget = (TextView) findViewById(R.id.subsidy_target);

        toSubsidy = (TextView) findViewById(R.id.to_subsidy);
        toSubsidy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHelper.playClick();
                Intent intent = new Intent();
                intent.setClass(activity, SubsidyActivity.class);
                startActivity(intent);
            }
        });

        SpannableString spanString = new SpannableString("我已阅读并同意《隐私政策》与《用户协议》");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, PrivacyActivity.class);
                startActivity(intent);
            }
        };
        // Offsets 7 to 13 cover the first bracketed title with both of its book-title marks, and
        // 14 to 20 cover the second. End offsets are exclusive, so any change to the sentence
        // means recounting both ranges.
        spanString.setSpan(clickableSpan1, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(activity, UserAgreementActivity.class);
                startActivity(intent);
            }
        };

        spanString.setSpan(clickableSpan2, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two span objects are needed. Setting the same span object a second time would move it to
        // the new range instead of colouring both titles.
        ForegroundColorSpan color1 = new ForegroundColorSpan(Color.parseColor("#ff303F9F"));
        ForegroundColorSpan color2 = new ForegroundColorSpan(Color.parseColor("#ff303F9F"));
        spanString.setSpan(color1, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(color2, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) activity.findViewById(R.id.agree_txt);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so
        // neither policy page would open.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanString);
    }

    public final void onPreWithdraw() {

    }

    public void resetWithdraw() {

    }

    public LoadingDialog clickHelper = null;

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads AppConfig.accountAmount, which loadAccount and withdraw may have changed while
        // the screen was away. rmbMoney is not recomputed here.
        accountAmount.setText(String.valueOf(AppConfig.accountAmount));
        if (AppConfig.isLogin) {
            LinearLayout withdrawDiv = (LinearLayout) findViewById(R.id.withdraw_div);
            withdrawDiv.setVisibility(View.VISIBLE);
            LinearLayout bindDiv = (LinearLayout) findViewById(R.id.bind_div);
            bindDiv.setVisibility(View.GONE);
        }
        Analytics.remove(activity, "KKS");
        Analytics.remove(activity, "KCR");
    }

    @SuppressLint("CheckResult")
    public final void loadGoods() {
        // createUserParams may return null. In that case no request is sent and the grid stays empty.
        JSONObject json = JsonUtils.createUserParams(activity, true);
        if (json == null) {
            return;
        }
        JsonRequestBody jrb = JsonUtils.toRequestBody(json);
        NetworkApi.createService(ApiService.class)
                .loadGoods(jrb)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        // status is compared as the string "200". Any other value counts as an
                        // error, and an empty or missing message falls back to the generic text.
                        if ("200".equals(responseBean.getStatus())) {
                            JSONObject data = JsonUtils.getData(responseBean);
                            JSONArray goods = JsonUtils.getJsonArray(data, "list");
                            // A response without a "list" array still builds the grid, with an
                            // empty array, so getItemCount always has an array to read and the
                            // grid shows no items.
                            if (goods == null) {
                                goods = new JSONArray();
                            }
                            RecyclerView goodsList = findViewById(R.id.goods_list);
                            // Each successful response creates a new five-column layout manager
                            // and adapter, which replace whatever the grid showed before.
                            goodsList.setLayoutManager(new GridLayoutManager(activity, 5,
                                    GridLayoutManager.VERTICAL, false));
                            GoodsAdapter adapter = new GoodsAdapter(goods);
                            goodsList.setAdapter(adapter);
                        } else {
                            String errMsg = responseBean.getMessage();
                            if (!JsonUtils.isNotEmpty(errMsg)) {
                                errMsg = "网络异常009";
                            }
                            ToastUtils.showToast(activity, errMsg);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.error("WithdrawActivity", e.toString());
                        Toast.makeText(activity, "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                }));

    }

    @SuppressLint("CheckResult")
    public final void loadNotice() {
        JSONObject json = JsonUtils.createUserParams(activity, false);
        if (json == null) {
            return;
        }
        JsonRequestBody jrb = JsonUtils.toRequestBody(json);
        NetworkApi.createService(ApiService.class)
                .loadWithdrawMsg(jrb)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        if ("200".equals(responseBean.getStatus())) {
                            JSONObject data = JsonUtils.getData(responseBean);
                            String msg = JsonUtils.getString(data, "msg");
                            // An empty or missing msg leaves the marquee untouched, and no error
                            // is shown.
                            if (!TextUtils.isEmpty(msg)) {
                                MarqueeTextView mtv = (MarqueeTextView) findViewById(R.id.withdraw_text_view);
                                // The message is handed to startScroll instead of setText. The
                                // view's own text is then emptied before startMarquee runs.
                                mtv.startScroll(getWindowManager(), msg, 2.0F);
                                mtv.setText("");
                                mtv.startMarquee();
                            }
                        } else {
                            String errMsg = responseBean.getMessage();
                            if (!JsonUtils.isNotEmpty(errMsg)) {
                                errMsg = "网络异常009";
                            }
                            // Errors here use showNotice rather than showToast.
                            ToastUtils.showNotice(activity, errMsg);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.error("HomeActivity", e.toString());
                        Toast.makeText(WithdrawActivity.this.activity, "初始化数据失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    public final void updateRmbMoney() {
         
        // Precondition: AppConfig.coinsPerYuan must be nonzero and 1/coinsPerYuan must be a
        // terminating decimal, because divide without a scale throws ArithmeticException otherwise
        // (e.g. for 3). Example: coinsPerYuan 100 and accountAmount 12345 give 0.01 × 12345 =
        // 123.45, then / 100 = 1.2345, shown as 1.23.
        score = (BigDecimal.ONE.divide(BigDecimal.valueOf(AppConfig.coinsPerYuan))).multiply(BigDecimal.valueOf(AppConfig.accountAmount)).divide(BigDecimal.valueOf((100)))
                .setScale(2, BigDecimal.ROUND_DOWN);
        // toPlainString gives plain digits with the two-decimal scale, e.g. "1.23" or "0.00".
        rmbMoney.setText(score.toPlainString());

    }

    /**
     * These static helpers only forward to the given instance's methods. Anonymous listeners and
     * callbacks call them with WithdrawActivity.this.
     */
    public static BigDecimal getScore(WithdrawActivity withdrawActivity) {
        return withdrawActivity.score;
    }

    public static void preWithdraw(WithdrawActivity withdrawActivity) {
        withdrawActivity.onPreWithdraw();
    }

    public static void startWithdraw(WithdrawActivity withdrawActivity) {
        withdrawActivity.withdraw();
    }

    public static void refreshRmbMoney(WithdrawActivity withdrawActivity) {
        withdrawActivity.updateRmbMoney();
    }

    public static void claimGoods(WithdrawActivity withdrawActivity, TextView textView, Long goodsId) {
        withdrawActivity.claimGoodsItem(textView, goodsId);
    }

    @SuppressLint("CheckResult")
    public final void loadAccount() {
       JSONObject json = JsonUtils.createUserParams(activity, false);
        if (json == null) {
            return;
        }
        JsonRequestBody jrb = JsonUtils.toRequestBody(json);
        NetworkApi.createService(ApiService.class)
                .userAccount(jrb)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        if ("200".equals(responseBean.getStatus())) {
                            JSONObject data = JsonUtils.getData(responseBean);
                            Integer account = JsonUtils.getInt(data, "account");
                            // A missing account field keeps the current balance.
                            // AppConfig.accountAmount is written before refreshRmbMoney because
                            // updateRmbMoney reads the balance from there.
                            if( account != null ){
                                AppConfig.accountAmount = account;
                                accountAmount.setText("" + account);
                                refreshRmbMoney( WithdrawActivity.this );
                            }

                        } else {
                            String errMsg = responseBean.getMessage();
                            if (!JsonUtils.isNotEmpty(errMsg)) {
                                errMsg = "网络异常009";
                            }
                            ToastUtils.showNotice(activity, errMsg);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.error("HomeActivity", e.toString());
                        Toast.makeText(WithdrawActivity.this.activity, "初始化数据失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Unlike the load methods, the body comes from createParams with no null check, and the
     * request is sent even if the signing block below failed.
     */
    @SuppressLint("CheckResult")
    public final void withdraw() {
        JSONObject json = JsonUtils.createParams();
        try {
            // mac is added before signParams, so DeviceUtils.signParams signs it. Latitude and
            // longitude are added to the returned object afterwards, so they do not. If any step
            // throws, the request still goes out with whatever json held at that point.
            json.put("mac", DeviceUtils.getMacAddress(activity));
            json = DeviceUtils.signParams(json);
            Location lastLocation = MyApplication.lastLocation;
            if (lastLocation != null) {
                json.put("latitude", lastLocation.getLatitude());
                json.put("longitude", MyApplication.lastLocation.getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ProgressDialog.show with these four arguments makes a dialog that cannot be cancelled,
        // so the screen stays blocked until one of the two callbacks dismisses it. Both callbacks
        // do this first.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "处理中", true);
        JsonRequestBody jrb = JsonUtils.toRequestBody(json);
        NetworkApi.createService(ApiService.class)
                .withdraw(jrb)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        dialog.dismiss();
                        
                        if ("200".equals(responseBean.getStatus())) {
                            JSONObject data = JsonUtils.getData(responseBean);
                            // Unlike loadAccount, a missing amount is treated as 0. A success
                            // reply without amount therefore sets the stored balance to 0 and
                            // rmbMoney to 0.00.
                            Integer account = JsonUtils.getInt( data, "amount" );
                            if( account == null ){
                                account = 0;
                            }
                            // The shared balance is written before refreshRmbMoney, which reads it
                            // from AppConfig. The success dialog appears only after both displays
                            // are updated.
                            AppConfig.accountAmount = account;
                            accountAmount.setText("" + account);
                            refreshRmbMoney( WithdrawActivity.this );

                            DialogManager.showWithdrawNotice("领取成功", activity.getSupportFragmentManager());

                        } else {
                            String errMsg = responseBean.getMessage();
                            if (!JsonUtils.isNotEmpty(errMsg)) {
                                errMsg = "网络异常009";
                            }
                            ToastUtils.showToast(activity, errMsg);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        dialog.dismiss();
                        e.printStackTrace();
                        Logger.error("WithdrawActivity", e.toString());
                        Toast.makeText(activity, "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                }));

    }

    @SuppressLint("CheckResult")
    public final void claimGoodsItem(TextView textView, Long goodsId) {
        // The trophy image's listener is removed before the request. This method never puts
        // it back, whatever the outcome.
        ((View) textView.getParent()).findViewById(R.id.goods_image).setOnClickListener(null);
        // If adding goodsId throws, the error is ignored and the request goes out without it.
        JSONObject json = JsonUtils.createParams();
        try {
            json.put("goodsId", goodsId);
        } catch (Exception e) {

        }
        JsonRequestBody jrb = JsonUtils.toRequestBody(json);
        NetworkApi.createService(ApiService.class)
                .checkGoodsCupPackage(jrb)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        if ("200".equals(responseBean.getStatus())) {
                            JSONObject data = JsonUtils.getData(responseBean);
                            Boolean taken = JsonUtils.getBoolean(data, "takedPackage");
                            // Only an explicit false counts as not yet claimed. A missing flag is
                            // handled like true and only shows the toast. goodsId is stored
                            // before the dialog opens.
                            if (taken != null && !taken) {
                                AppConfig.goodsId = goodsId;
                                DialogManager.showRedPackageB("领取红包", WithdrawActivity.this.getSupportFragmentManager());
                                // textView is the holder's goodsName passed from the adapter, so
                                // the grey "已领取" label appears in the tapped cell.
                                textView.setText("已领取");
                                textView.setTextColor(Color.GRAY);
                            } else {
                                Toast.makeText(activity, "奖杯红包已领取", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String errMsg = responseBean.getMessage();
                            if (!JsonUtils.isNotEmpty(errMsg)) {
                                errMsg = "网络异常009";
                            }
                            ToastUtils.showToast(activity, errMsg);
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.error("WithdrawActivity", e.toString());
                        Toast.makeText(activity, "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @SuppressLint("CheckResult")
    public final void loadSubsidyInfo() {
        JSONObject json = JsonUtils.createUserParams(activity, false);
        if (json == null) {
            return;
        }
        JsonRequestBody jrb = JsonUtils.toRequestBody(json);
        NetworkApi.createService(ApiService.class)
                .withdrawRate(jrb)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        try {
                            if ("200".equals(responseBean.getStatus())) {
                                JSONObject data = JsonUtils.getData(responseBean);
                                // getString and getInt throw on a missing field. A null data
                                // object throws as well. Any of these falls into the catch below,
                                // which shows the parse-error toast and leaves both texts as they
                                // were.
                                String msgA = data.getString("msga");
                                String msgB = data.getString("msgb");
                                // The value is not kept, but a missing or non-integer answerCount
                                // still throws before either text is set.
                                data.getInt("answerCount");
                                goodsTakeMsg.setText(msgA);
                                needAnswerMsg.setText(msgB);
                            } else {
                                String errMsg = responseBean.getMessage();
                                if (!JsonUtils.isNotEmpty(errMsg)) {
                                    errMsg = "网络异常009";
                                }
                                ToastUtils.showToast(activity, errMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "参数解析异常", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.error("WithdrawActivity", e.toString());
                        Toast.makeText(activity, "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                }));

    }

    /**
     * Holds the two views of one grid cell. goodsId is filled at the end of a successful bind.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        public ImageView goodsImage;
        public TextView goodsName;
        /**
         * Keeps its previous value when a bind throws before reaching the assignment.
         */
        public Long goodsId;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            this.goodsImage = itemView.findViewById(R.id.goods_image);
            this.goodsName = itemView.findViewById(R.id.goods_name);
        }
    }

    public class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {

        /**
         * Kept by reference and read on every bind and count.
         */
        public JSONArray goodsArray;

        public GoodsAdapter(JSONArray goodsArray) {
            this.goodsArray = goodsArray;
        }

        @NonNull
        @Override
        public GoodsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself. The parent
            // is still passed so the item's layout params are resolved.
            return new GoodsViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_goods, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GoodsViewHolder holder, int position) {
            try {
                // getLong, getString and getBoolean throw on a missing or mistyped field. When
                // that happens the catch skips the whole bind, and a reused holder keeps what it
                // showed for its previous item.
                JSONObject goods = goodsArray.getJSONObject(position);
                Long id = goods.getLong("id");
                String goodsName = goods.getString("goodsName");
                Boolean taked = goods.getBoolean("taked");
                String goodsCode = goods.getString("goodsCode");
                // takedPackage is read leniently. A missing value leads to the unclaimed branch
                // below, so an item with taked true and no takedPackage shows "待领取" in red and can
                // be tapped.
                Boolean takedPackage = JsonUtils.getBoolean(goods, "takedPackage");

                holder.goodsName.setText(goodsName);
                // A reused holder drops the red colour and the claim listener it had.
                holder.goodsName.setTextColor(ContextCompat.getColor(activity, R.color.textDark));
                holder.goodsImage.setOnClickListener(null);
                // 如果已完成，则显示领取奖杯
                if (taked != null && taked) {
                    Drawable drawable;

                    // This is a substring test. "JB3" matches the first group and "JB10" matches
                    // only the second. "JB1" also appears inside the second string, but the first
                    // branch wins. Any other code gets jb_c.
                    if ("JB1JB2JB3JB4JB5".contains(goodsCode)) {
                        drawable = WithdrawActivity.this.getResources().
                                getDrawable(R.drawable.jb_a);
                        Glide.with(activity).load(drawable).into(holder.goodsImage);

                    } else if ("JB6JB7JB8JB9JB10".contains(goodsCode)) {
                        drawable = WithdrawActivity.this.getResources().
                                getDrawable(R.drawable.jb_b);
                        Glide.with(activity).load(drawable).into(holder.goodsImage);
                    } else {
                        drawable = WithdrawActivity.this.getResources().
                                getDrawable(R.drawable.jb_c);
                        Glide.with(activity).load(drawable).into(holder.goodsImage);
                    }

                    // A claimed item shows "已领取" in place of its name, in the dark colour, with no
                    // listener.
                    if (takedPackage != null && takedPackage) {
                        holder.goodsName.setText("已领取");
                    } else {
                        holder.goodsName.setText("待领取");
                        holder.goodsName.setTextColor(Color.RED);
                        holder.goodsImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickHelper.playClick();
                                // id is captured per bind. goodsName is passed so claimGoodsItem
                                // can find goods_image through that text view's parent, which
                                // means both views must share that parent in item_goods.
                                claimGoods(WithdrawActivity.this, holder.goodsName, id);
                            }
                        });
                    }
                }
                holder.goodsId = id;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // loadGoods never passes a null array, so an empty list simply gives zero items.
            return goodsArray.length();
        }
    }

}
