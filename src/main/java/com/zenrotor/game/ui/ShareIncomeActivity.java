/*
 * Shows the user's referral earnings screen. onCreate looks up the views, fills the nickname,
 * invite code and avatar from the static fields of AppConfig, and starts two requests:
 * loadShareIncome for the earnings and referral counts, and loadFriendList for the invited users.
 * Each request builds its body from JsonUtils.createParams and goes through
 * NetworkApi.applySchedulers. Any status other than the string "200" ends the request with a
 * toast. A successful bindInviteCode swaps the bind form for the bound panel, sets
 * AppConfig.hasBindInvite, and then fetches the earnings and the account balance again.
 * FriendListAdapter and FriendViewHolder turn the friend JSON array into list rows.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiService;

import com.bumptech.glide.Glide;
import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import util.JsonUtils;
import util.LoadingDialog;
import util.ToastUtils;

import okhttp3.RequestBody;

import log.Logger;

import config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view fields are filled once in onCreate and then written by the click listeners and network
 * callbacks, so the load methods need onCreate to have run its lookups first.
 */
public class ShareIncomeActivity extends BaseActivity {

    /**
     * Points to this instance, for the anonymous listeners and observers, where this would mean
     * the inner object; it is their Context for toasts, Glide and the layout manager.
     */
    public ShareIncomeActivity activity;

    public ImageView backButton;

    public TextView todayDirectEarnText;

    public TextView todayShareEarnText;

    public TextView directEarnText;

    public TextView shareEarnText;

    /**
     * Created in onCreate and released in onDestroy; on this screen it is used only for playClick.
     */
    public LoadingDialog helper = null;

    public EditText inviteCodeInput;

    public ImageView bindInviteButton;

    /**
     * This form and hasBindInviteLayout are switched as a pair: onCreate does it when
     * AppConfig.hasBindInvite is already set, and bindInviteCode does it when a bind succeeds.
     */
    public LinearLayout bindInviteLayout;

    public LinearLayout hasBindInviteLayout;

    public TextView todayShareUserText;

    public TextView allShareUserText;

    public TextView inviteCodeText;

    public ImageView shareFriendButton;

    public ImageView copyInviteCodeButton;

    public ImageView userHeadImage;

    public TextView nickNameText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_income);

        // Must be assigned before any listener or callback runs, since they all reach the Context
        // through this field.
        this.activity = this;
        this.helper = new LoadingDialog(this);

        this.backButton = (ImageView) this.findViewById(R.id.to_back);
        this.todayDirectEarnText = this.findViewById(R.id.today_direct_earn);
        this.todayShareEarnText = this.findViewById(R.id.today_share_earn);
        this.directEarnText = this.findViewById(R.id.direct_earn);
        this.shareEarnText = this.findViewById(R.id.share_earn);
        this.inviteCodeInput = this.findViewById(R.id.input_invite_code);
        this.bindInviteButton = this.findViewById(R.id.bind_invite_code);
        this.shareFriendButton = this.findViewById(R.id.share_friend);
        this.inviteCodeText = this.findViewById(R.id.invite_code);
        this.bindInviteLayout = this.findViewById(R.id.bind_invite_layout);
        this.hasBindInviteLayout = this.findViewById(R.id.has_bind_invite_layout);
        this.todayShareUserText = this.findViewById(R.id.today_share_user);
        this.allShareUserText = this.findViewById(R.id.all_share_user);
        this.copyInviteCodeButton = this.findViewById(R.id.copy_invite_code);
        this.userHeadImage = this.findViewById(R.id.user_head_img);
        this.nickNameText = this.findViewById(R.id.nick_name);

        // Both requests start only after every view field is assigned, because their callbacks
        // write straight into those fields.
        this.loadShareIncome();

        this.loadFriendList();

        // Opens ShareActivity on top without finishing, so back returns here.
        this.shareFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.playClick();
                Intent intent = new Intent(ShareIncomeActivity.this, ShareActivity.class);
                startActivity(intent);
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.playClick();
                // Finishing the activity leads to onDestroy, which releases helper.
                activity.finish();
            }
        });

        // With no nickname in AppConfig, the view keeps the text set in the layout.
        if (JsonUtils.isNotEmpty(AppConfig.nickName)) {
            this.nickNameText.setText(AppConfig.nickName);
        }

        // String concatenation turns a null code into the text "null" after the prefix, rather
        // than throwing.
        this.inviteCodeText.setText("邀请码:" + AppConfig.inviteCode);

        // Only a null URL is skipped; an empty one is still handed to Glide.
        if (AppConfig.headImageUrl != null) {
            Glide.with(activity).load(AppConfig.headImageUrl).into(this.userHeadImage);
        }

        ImageView incomeRecord = this.findViewById(R.id.income_record);
        // Opens the paged income record list in ShareIncomeOrderActivity.
        incomeRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.playClick();
                Intent intent = new Intent(ShareIncomeActivity.this, ShareIncomeOrderActivity.class);
                startActivity(intent);
            }
        });

        // Visibility changes here only when a code is already bound; otherwise the visibility set
        // in the layout stays.
        if (AppConfig.hasBindInvite) {
            this.bindInviteLayout.setVisibility(View.GONE);
            this.hasBindInviteLayout.setVisibility(View.VISIBLE);
        }

        this.bindInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.playClick();
                String inviteCode = inviteCodeInput.getText().toString();
                // Empty input is rejected first with its own message, before the length rule is
                // checked.
                if (!JsonUtils.isNotEmpty(inviteCode)) {
                    ToastUtils.showToast(activity, "邀请码不能为空");
                    return;
                }

                // Accepts 4 to 15 characters. "abc" (3) and a 16-character code are refused, and
                // "abcd" (4) goes on to the request. The client checks nothing else about the
                // format.
                if (inviteCode.length() > 15 || inviteCode.length() < 4) {
                    ToastUtils.showToast(activity, "邀请码错误");
                    return;
                }

                ShareIncomeActivity.this.bindInviteCode(inviteCode);
            }
        });

        this.copyInviteCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.playClick();
                // Copies the bare AppConfig.inviteCode, not the prefixed text shown in
                // inviteCodeText.
                ClipboardManager cmb= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip= ClipData.newPlainText("Label", AppConfig.inviteCode);
                cmb.setPrimaryClip(clip);
                ToastUtils.showToast(activity, "复制成功");
            }
        });

        TextView bindInviteRemarkText = this.findViewById(R.id.bind_invite_remark);
        // With no remark text, the whole view is hidden so no blank row is left.
        if (JsonUtils.isNotEmpty(AppConfig.bindInviteRemark)) {
            bindInviteRemarkText.setText(AppConfig.bindInviteRemark);
        } else {
            bindInviteRemarkText.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the code to bindUpUser. On status "200" it switches the layouts and sets
     * AppConfig.hasBindInvite before reading the reply data, so the screen counts as bound even if
     * that reading throws.
     */
    @SuppressLint("CheckResult")
    public final void bindInviteCode(String inviteCode) {
        JSONObject params = JsonUtils.createParams();
        try {
            // JSONObject.put declares a checked JSONException, hence the catch.
            params.put("inviteCode", inviteCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = JsonUtils.toRequestBody(params);
        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.bindUpUser(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean) {
                // The status is compared as a string, so a missing status also counts as failure.
                // The server message is shown, or a fixed fallback text when it is empty.
                if (!"200".equals(baseResponseBean.getStatus())) {
                    String message = baseResponseBean.getMessage();
                    if (!JsonUtils.isNotEmpty(message)) {
                        message = "网络异常009";
                    }

                    ToastUtils.showErrorToast(activity, message);
                    return;
                }

                bindInviteLayout.setVisibility(View.GONE);
                hasBindInviteLayout.setVisibility(View.VISIBLE);

                // A shared flag that onCreate reads, so the next visit to this screen opens on the
                // bound panel.
                AppConfig.hasBindInvite = true;

                try {
                    JSONObject data = JsonUtils.getData(baseResponseBean);
                    String msg = JsonUtils.getString(data, "msg");
                    String levelInfo = JsonUtils.getString(data, "levelInfo");
                    // levelInfo is stored only when the server also sent a message. With an empty
                    // msg, the generic success toast is shown and AppConfig.levelInfo keeps its
                    // old value.
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(activity, "绑定成功");
                    } else {
                        ToastUtils.showToast(activity, msg);
                        AppConfig.levelInfo = levelInfo;
                    }

                    // A bind can change the earnings and the balance, so both are fetched again.
                    // These calls are skipped if reading the reply data throws.
                    loadShareIncome();
                    loadAccount();
                } catch (Exception e) {

                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.error("ShareIncomeActivity", e.toString());
                ToastUtils.showErrorToast(activity,"初始化数据失败");
            }
        }));
    }

    /**
     * Fetches six earnings and referral figures and writes each into its TextView. Unlike the
     * other requests here, a non-200 reply uses the plain toast instead of the error toast.
     */
    @SuppressLint("CheckResult")
    public final void loadShareIncome() {
        JSONObject baseParams = JsonUtils.createParams();
        RequestBody requestBody = JsonUtils.toRequestBody(baseParams);
        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.loadEarn(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean) {
                try {
                    if (!"200".equals(baseResponseBean.getStatus())) {
                        String message = baseResponseBean.getMessage();
                        if (!JsonUtils.isNotEmpty(message)) {
                            message = "网络异常009";
                        }

                        ToastUtils.showToast(activity, message);
                        return;
                    }

                    JSONObject data = JsonUtils.getData(baseResponseBean);
                    // JSONObject.getString throws on a missing key. All six values are read before
                    // any view is set, so one absent key leaves all six views unchanged, and the
                    // catch only prints the exception.
                    String todayDirectEarn = data.getString("todayDirectEarn");
                    String todayShareEarn = data.getString("todayShareEarn");
                    String directEarn = data.getString("directEarn");
                    String shareEarn = data.getString("shareEarn");

                    String todayShareUser = data.getString("todayShareUser");
                    String allShareUser = data.getString("allShareUser");

                    // An empty value keeps whatever the view already shows: the layout default, or
                    // the figure from an earlier load.
                    if (JsonUtils.isNotEmpty(todayDirectEarn)) {
                        todayDirectEarnText.setText(todayDirectEarn);
                    }

                    if (JsonUtils.isNotEmpty(todayShareEarn)) {
                        todayShareEarnText.setText(todayShareEarn);
                    }

                    if (JsonUtils.isNotEmpty(directEarn)) {
                        directEarnText.setText(directEarn);
                    }

                    if (JsonUtils.isNotEmpty(shareEarn)) {
                        shareEarnText.setText(shareEarn);
                    }

                    if (JsonUtils.isNotEmpty(todayShareUser)) {
                        todayShareUserText.setText(todayShareUser);
                    }

                    if (JsonUtils.isNotEmpty(allShareUser)) {
                        allShareUserText.setText(allShareUser);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.error("ShareIncomeActivity", e.toString());
                ToastUtils.showToast(activity,"初始化数据失败");
            }
        }));
    }

    /**
     * Fetches the invited users. Only when the list has at least one entry does it give the
     * RecyclerView a vertical layout manager and a FriendListAdapter. An empty or absent list
     * leaves the view with no adapter.
     */
    @SuppressLint("CheckResult")
    public final void loadFriendList() {
        JSONObject baseParams = JsonUtils.createParams();
        RequestBody requestBody = JsonUtils.toRequestBody(baseParams);
        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.loadFriends(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean) {
                if (!"200".equals(baseResponseBean.getStatus())) {
                    String message = baseResponseBean.getMessage();
                    if (!JsonUtils.isNotEmpty(message)) {
                        message = "网络异常009";
                    }

                    ToastUtils.showErrorToast(activity, message);
                    return;
                }

                JSONObject data = JsonUtils.getData(baseResponseBean);
                JSONArray friends = JsonUtils.getJsonArray(data, "list");
                if (friends == null || friends.length() == 0) {
                    return;
                }

                // The RecyclerView is looked up here rather than in onCreate, because it is needed
                // only when there are friends to show.
                RecyclerView friendView = findViewById(R.id.friend_user_view);

                LinearLayoutManager friendLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
                friendLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                friendView.setLayoutManager(friendLayoutManager);

                FriendListAdapter adapter = new FriendListAdapter(friends);
                friendView.setAdapter(adapter);
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.error("ShareIncomeActivity", e.toString());
                ToastUtils.showErrorToast(activity,"初始化数据失败");
            }
        }));
    }

    /**
     * Refreshes only AppConfig.accountAmount from the reply's account field and writes no view on
     * this screen. A missing value leaves the stored amount as it was.
     */
    @SuppressLint("CheckResult")
    public final void loadAccount() {

        JSONObject baseParams = JsonUtils.createParams();
        RequestBody requestBody = JsonUtils.toRequestBody(baseParams);
        ApiService apiService = NetworkApi.createService(ApiService.class);
        apiService.userAccount(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean) {
                if (!"200".equals(baseResponseBean.getStatus())) {
                    String message = baseResponseBean.getMessage();
                    if (!JsonUtils.isNotEmpty(message)) {
                        message = "网络异常009";
                    }

                    ToastUtils.showErrorToast(activity, message);
                    return;
                }

                JSONObject data = JsonUtils.getData(baseResponseBean);
                Integer account = JsonUtils.getInt(data, "account");
                if (account != null) {
                    AppConfig.accountAmount = account;
                }
            }

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                Logger.error("HomeActivity", e.toString());
                Toast.makeText(activity, "初始化数据失败", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Releases the LoadingDialog made in onCreate. The null check covers the case where helper was
     * never assigned.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.helper != null) {
            this.helper.release();
        }
    }

    /**
     * Binds rows straight from the JSONArray it is given. The field keeps that same array, and
     * getItemCount reads its length on every call.
     */
    public class FriendListAdapter extends RecyclerView.Adapter<FriendViewHolder> {

        public JSONArray friends;

        public FriendListAdapter(JSONArray friends) {
            this.friends = friends;
        }

        @Override
        public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
            try {
                // getString throws on a missing key. The catch then leaves the row with whatever
                // it was bound to before.
                JSONObject userInfo = friends.getJSONObject(position);
                String nickName = userInfo.getString("nickname");
                String headUrl = userInfo.getString("headUrl");
                String rgDate = userInfo.getString("date");

                holder.nickName.setText(nickName);
                // An empty headUrl shows the default avatar, not the one a reused holder showed.
                if (JsonUtils.isNotEmpty(headUrl)) {
                    Glide.with(activity).load(headUrl).into(holder.headImage);
                } else {
                    Glide.with(activity).load(R.drawable.share_avatar).into(holder.headImage);
                }

                // Longer values are cut to their first 10 characters, so a 19-character timestamp
                // shows only its first 10. Shorter values are shown as they are.
                if (rgDate != null && rgDate.length() > 10) {
                    rgDate = rgDate.substring(0, 10);
                }
                holder.dateText.setText(rgDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @NonNull
        @Override
        public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new FriendViewHolder(inflater.inflate(R.layout.item_user, parent, false));
        }

        @Override
        public int getItemCount() {
            return friends.length();
        }
    }

    /**
     * Looks up the three views of an item_user row once, when the row is inflated, so binding does
     * not search the view tree again.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder {
        public ImageView headImage;

        public TextView nickName;

        public TextView dateText;

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);
            this.headImage = itemView.findViewById(R.id.head_image_url);
            this.nickName = itemView.findViewById(R.id.nick_name);
            this.dateText = itemView.findViewById(R.id.rg_date);
        }
    }
}
