/*
 * Shows a fallback page instead of a rewarded video and takes one of two paths. On a fresh start
 * it reads the ad unit id and goods id from the launching intent. If the reward-video switch in
 * AppConfig is "CLOSE", it calls requestReward to credit coins and shows a randomly picked local
 * image ad whose click opens HappyDialogActivity; otherwise it shows a no-ad toast and reloads the
 * app config. When recreated from saved state, reloadTransaction instead settles the stored
 * transaction id. Fields such as self, goodsId and progressDialog are shared between onCreate and
 * the asynchronous network callbacks.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import androidx.appcompat.app.AppCompatActivity;

import util.DeviceUtils;
import util.JsonUtils;

import java.util.Random;

import http.JsonRequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import common.Analytics;
import log.Logger;

import config.AppConfig;
import config.AppInfo;

import api.ApiService;

/**
 * 还未广告加载显示的页面
 */
public class RewardVideoActivity extends AppCompatActivity {
    /**
     * Key of the transaction id read on recreation. It is cleared at the end of onCreate, except in
     * the local-ad branch, which returns before that.
     */
    public static String storageKey = "ADT_KEY";
    /**
     * Assigned only in the non-CLOSE branch of onCreate, so it stays null on every other path.
     */
    public LinearLayout loadLayout;


    /**
     * Default ad unit, replaced in onCreate when the intent extra "mAdUnitIdAa" is non-empty.
     */
    public String adUnitId = AppConfig.rewardVideoA;
    public RewardVideoActivity self;
    /**
     * On a fresh start getLongExtra never yields null, so a missing extra becomes 0 and
     * requestReward sends goodsId 0.
     */
    public Long goodsId = null;
    public boolean loadingFlag = false;
    public TextView adLoadingView;
    /**
     * Created only in reloadTransaction; onDestroy and the callbacks dismiss it.
     */
    public ProgressDialog progressDialog;

    @Override
    @SuppressLint("CutPasteId")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        self = this;
        // A non-null bundle means the system recreated this page, so the old ad flow is not
        // resumed and the stored transaction is settled instead.
        if (savedInstanceState != null) {
            Toast.makeText(this, "链接失效，即将重新加载！(分享-奖励记录中查看奖励详情)", Toast.LENGTH_LONG).show();
            // reloadTransaction reads storageKey synchronously, before the clearing at the end of
            // onCreate, so the id is captured before it is erased.
            reloadTransaction();
            Analytics.putString(self, "KKS", "Y");
        } else {
            adLoadingView = (TextView) this.findViewById(R.id.ad_loading);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Intent intent = getIntent();
            String adUnitId = intent.getStringExtra("mAdUnitIdAa");
            if (JsonUtils.isNotEmpty(adUnitId)) {
                this.adUnitId = adUnitId;
            }
            // Missing extra gives 0L.
            this.goodsId = intent.getLongExtra("goodsId", 0L);

            try {
                // Comparing from the constant side sends a null status to the else branch instead
                // of throwing.
                if ("CLOSE".equals(AppConfig.rewardVideoAStatus)) {
                    // 关闭广告开关，解析本地广告配置  直接发放 金币
                    requestReward();
                    JSONArray rewardVideoConfig = AppConfig.adSelfArray;

                    if (rewardVideoConfig != null) {
                        JSONArray adConfig = null;
                        // Linear scan; the first entry whose linkCode is "rewardVideoA" wins, and
                        // its adConfig is itself a JSON string that must be parsed again.
                        for (int i = 0; i < rewardVideoConfig.length(); i++) {
                            JSONObject conf = rewardVideoConfig.getJSONObject(i);
                            String linkCode = conf.getString("linkCode");
                            if ("rewardVideoA".equals(linkCode)) {
                                adConfig = new JSONArray(conf.getString("adConfig"));
                                break;
                            }
                        }

                        // With no matching entry or an empty array, the image view keeps its
                        // layout visibility and nothing is clickable.
                        if (adConfig != null && adConfig.length() > 0) {
                            JSONObject obj = adConfig.getJSONObject(0);
                            int len = adConfig.length();
                            // With one entry index 0 is used; with, say, 3 entries nextInt(3)
                            // picks 0, 1 or 2 uniformly.
                            if (adConfig.length() > 1) {
                                Random random = new Random();
                                int index = random.nextInt(len);
                                obj = adConfig.getJSONObject(index);
                            }

                            String imgUrl = obj.getString("imgUrl");
                            ImageView selfAd = (ImageView) findViewById(R.id.self_ad);
                            Glide.with(self).load(imgUrl).into(selfAd);
                            selfAd.setVisibility(View.VISIBLE);
                            selfAd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openHappyDialog();
                                }
                            });
                        }
                    }
                    // 本地广告模式下不再执行后续的配置加载与清理
                    return;

                } else {
                    loadLayout = (LinearLayout) this.findViewById(R.id.load_layout);
                    showNoAdToast();
                }
            } catch (Exception e) {
                // Any JSON error above, such as a missing linkCode or imgUrl, lands here;
                // execution then falls through to loadAppConfig and the key clearing, even in the
                // CLOSE branch.
                e.printStackTrace();
                Toast.makeText(self, "网络不稳定，请重试！", Toast.LENGTH_LONG).show();
            }
            JsonUtils.loadAppConfig(self);
        }
        // After recreation this erases the id that reloadTransaction already read, so a later
        // recreation finds it empty and goes straight to HappyDialogActivity.
        Analytics.putString(self, storageKey, "");
    }



    @SuppressLint("CheckResult")
    public final void showNoAdToast() {
        Toast.makeText(self, "暂无广告，请关注微信公众号了解详情", Toast.LENGTH_LONG).show();
    }



    /**
     * Builds the common parameters, adds the MAC and signs them, then adds goodsId to the object
     * that signParams returned. An exception while building is only printed, and the request still
     * goes out with whatever was set.
     */
    @SuppressLint("CheckResult")
    public final void requestReward() {
        JSONObject baseParams = JsonUtils.createParams();
        try {
            baseParams.put("mac", DeviceUtils.getMacAddress(self));
            baseParams = DeviceUtils.signParams(baseParams);
            if (goodsId != null) {
                baseParams.put("goodsId", goodsId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonRequestBody requestBody = JsonUtils.toRequestBody(baseParams);
        NetworkApi.createService(ApiService.class).calculateSelf(requestBody)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(final BaseResponseBean bean) {
                        try {
                            // The status is compared as the string "200", not as a number.
                            if ("200".equals(bean.getStatus())) {
                                final JSONObject data = JsonUtils.getData(bean);
                                // getInt throws when "amount" is missing, which the catch below
                                // turns into the parse-error toast with no coins added.
                                AppConfig.addCoins(data.getInt("amount"));
                            } else {
                                String message = bean.getMessage();
                                if (!JsonUtils.isNotEmpty(message)) {
                                    message = "网络异常009";
                                }
                                Toast.makeText(self, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(self, "参数解析异常", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A network failure is only logged; the user gets no feedback.
                        Logger.log("RewardVideoActivity", e.toString());
                    }
                }));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog window from outliving the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared exit for every path that leaves this page, and it always finishes the current page
     * after starting the next one.
     */
    public final void openHappyDialog() {
        Intent intent = new Intent();
        intent.setClass(self, HappyDialogActivity.class);
        startActivity(intent);
        self.finish();
    }


    /**
     * An absent or empty stored id skips the network entirely. Otherwise a modal spinner is shown,
     * and the server is asked for the app identity plus transId. Status 200 credits the amount and
     * moves on, a parse error also moves on, a network failure moves on silently, and any other
     * status shows a message and stays on this page.
     */
    @SuppressLint("CheckResult")
    public final void reloadTransaction(){
        final String transId = Analytics.getString(self, storageKey, null);
        if (transId == null || "".equals(transId)) {
            openHappyDialog();
        } else {
            progressDialog = ProgressDialog.show(RewardVideoActivity.this, "", "链接已失效，重新加载中...", true);
            JSONObject json = new JSONObject();
            try {
                json.put("appStore", AppInfo.appStore);
                json.put("clCode", AppInfo.clCode);
                json.put("appVersionCode", AppInfo.appVersionCode);
                json.put("appVersionNo", AppInfo.appVersionNo);
                json.put("appAdChannelCode", AppInfo.channelCode);
                json.put("gameCode", AppInfo.gameCode);
                json.put("transId", transId);
            } catch (Exception e) {
                e.printStackTrace();
                // A JSONException from put is rethrown unchecked, so it propagates out of
                // onCreate.
                throw new RuntimeException(e.getMessage());
            }
            JsonRequestBody requestBody = JsonUtils.toRequestBody(json);
            NetworkApi.createService(ApiService.class).queryPackageForFail(requestBody)
                    .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                        @Override
                        public void onSuccess(final BaseResponseBean bean) {
                            // A page destroyed meanwhile has closed its spinner and shows nothing.
                            if (isDestroyed()) {
                                return;
                            }
                            // progressDialog was set before the request was sent, so it is
                            // non-null here.
                            progressDialog.dismiss();
                            try {
                                if ("200".equals(bean.getStatus())) {
                                    JSONObject data = JsonUtils.getData(bean);
                                    AppConfig.addCoins(JsonUtils.getInt(data, "amount"));
                                    openHappyDialog();
                                } else {
                                    // Unlike the other outcomes, a non-200 status does not call
                                    // openHappyDialog.
                                    String message = bean.getMessage();
                                    if (!JsonUtils.isNotEmpty(message)) {
                                        message = "网络异常009";
                                    }
                                    Toast.makeText(self, message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(self, "参数解析异常", Toast.LENGTH_LONG).show();
                                openHappyDialog();
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                            // Same guard as onSuccess, so a callback after destruction neither
                            // touches the spinner nor starts another activity.
                            if (isDestroyed()) {
                                return;
                            }
                            progressDialog.dismiss();
                            openHappyDialog();
                        }
                    }));
        }

    }

}
