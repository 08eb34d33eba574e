/*
 * Runs the startup sequence: privacy consent, local audio settings, sign-in and game details, then
 * hands off to the home screen. onCreate records the app version in AppInfo. It then calls
 * initNext directly when "Y" is stored under "prpr"; otherwise it shows the privacy dialog, and
 * acceptance returns through onPrivacyAccepted. initNext takes a token from AppConfig or from the
 * encrypted value stored under "tno" and calls loginWithToken, or calls fetchInitData when there
 * is none. On a "200" status both save the user info and start fetchGameInfo, which fills
 * AppConfig with game and ad settings and then opens HomeActivity. State is shared through static
 * AppConfig and AppInfo fields and strings stored through Analytics, while the progress bar moves
 * from 2 to 60.
 */
package com.zenrotor.game.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import dialog.DialogManager;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import util.JsonUtils;
import util.ToastUtils;

import http.JsonRequestBody;

import crypto.AesCipher;
import crypto.CryptoManager;

import common.Analytics;
import log.Logger;

import config.AppConfig;
import config.AppInfo;

import api.ApiService;
import api.AppReportService;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitActivity extends BaseActivity {
    /**
     * Set to this in onCreate; the network callbacks reach the activity through it, so it is null
     * until onCreate has run.
     */
    public InitActivity context;
    public ProgressBar progressBar;
    /**
     * Holds the simple class name of HomeActivity, that is "HomeActivity".
     */
    public static final String HOME_TAG = HomeActivity.class.getSimpleName();

    /**
     *  接受隐私协议
     */
    public void onPrivacyAccepted(){
        // Storing "Y" under "prpr" lets onCreate skip the privacy dialog on every later launch.
        Analytics.putString(context, "prpr", "Y");
        initNext();
    }

    @Override
    public void onBackPressed() {
        // Back does not wait for loading: it shows the loading toast, reports the close and
        // finishes the activity.
        ToastUtils.showShort(context, "加载中...");
        AppReportService.reportAppClose();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        progressBar = findViewById(R.id.progressBar);
        context = this;
        // Each pass through this screen loads the game info again, also after a restart in this process.
        AppConfig.gameInfoLoaded = false;
        // Null when nothing is stored; only the exact value "Y" counts as accepted in the check
        // below.
        String privacyAccept = Analytics.getString(this, "prpr", null);
        progressBar.setProgress(2);
        // The version fields must be set before initNext, because loginWithToken and fetchInitData
        // both send them.
        AppInfo.appVersionNo = JsonUtils.getVersionNo(context);
        AppInfo.appVersionCode = JsonUtils.getVersionCode(context);
        progressBar.setProgress(6);

        // Any other stored value, such as null or "N", shows the dialog, and initNext then runs
        // only through onPrivacyAccepted.
        if (JsonUtils.isNotEmpty(privacyAccept) && "Y".equals(privacyAccept)) {
            initNext();
        } else {
            // 显示隐私政策
            DialogManager.showPrivacyProtect(context.getSupportFragmentManager());
        }
    }

    /**
     * Applies the stored audio switches to AppConfig and then chooses how to sign in, setting the
     * progress to 10 and then 15.
     */
    public final void initNext() {
        progressBar.setProgress(10);
        String musicOnOff = Analytics.getString(context, "background_music", null);
        String soundOnOff = Analytics.getString(context, "game_sound", null);
        // Each switch defaults to on and turns off only when a value is stored that is not "Y":
        // null gives on, "Y" gives on, "N" gives off.
        if (JsonUtils.isNotEmpty(musicOnOff) && !"Y".equals(musicOnOff)) {
            AppConfig.backgroundMusicOn = false;
        } else {
            AppConfig.backgroundMusicOn = true;
        }
        if (JsonUtils.isNotEmpty(soundOnOff) && !"Y".equals(soundOnOff)) {
            AppConfig.gameSoundOn = false;
        } else {
            AppConfig.gameSoundOn = true;
        }

        // A token already held in AppConfig takes priority over anything stored on the device.
        if (TextUtils.isEmpty(AppConfig.token)) {
            progressBar.setProgress(15);
            //检测是否已经申请了tno
            String tno = Analytics.getString(context, "tno", null);
            // No stored "tno" means no earlier registration was saved, so a new account is
            // requested through fetchInitData.
            if (TextUtils.isEmpty(tno)) {
                fetchInitData();
            } else {
                //获取aeskey
                String aeskey = Analytics.getString(context, "akey", null);
                // The stored "akey" is itself encrypted by CryptoManager; it is decrypted first,
                // and the result is the key that decrypts "tno" into the token.
                String token = AesCipher.decrypt(tno, CryptoManager.getInstance().decrypt(aeskey));
                loginWithToken(token);
            }
        } else {
            progressBar.setProgress(15);
            loginWithToken(AppConfig.token);
        }
    }

    /**
     * Signs in with a token through loginByToken, stores the refreshed token and starts
     * fetchGameInfo; a message containing "0010" leads to a new registration.
     */
    @SuppressLint("CheckResult")
    public final void loginWithToken(String token) {
        progressBar.setProgress(20);
        //构建一个json对象
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("appVersionCode", AppInfo.appVersionCode);
            jsonData.put("appVersionNo", AppInfo.appVersionNo);
            jsonData.put("gameCode", AppInfo.gameCode);
            jsonData.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong(context, "参数错误");
        }
        JsonRequestBody body = JsonUtils.toRequestBody(jsonData);

        NetworkApi.createService(ApiService.class).loginByToken(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        try {
                            String status = responseBean.getStatus();
                            if ("200".equals(status)) {
                                JSONObject jObj = JsonUtils.getData(responseBean);
                                AppConfig.saveUserInfo(jObj);
                                String token = JsonUtils.getString(jObj, "token");
                                String aeskey = JsonUtils.getString(jObj, "aesKey");
                                // The new token is stored encrypted with the aesKey from this
                                // response; "akey" is not written here, only by fetchInitData.
                                Analytics.putString(InitActivity.this.context, "tno", AesCipher.encrypt(token, aeskey));
                                progressBar.setProgress(25);
                                fetchGameInfo();
                                // The flag is set as soon as the request starts, so a later
                                // fetchInitData in this pass does not request game info again.
                                AppConfig.gameInfoLoaded = true;
                            } else {
                                String errMsg = responseBean.getMessage();
                                // A message containing "0010" starts a new registration, and
                                // fetchInitData then loads the game info itself while the flag is
                                // still false.
                                if (errMsg != null && errMsg.contains("0010")) {
                                    fetchInitData();
                                    ToastUtils.showShort(InitActivity.this.context, "登录失效，请重新绑定微信");
                                } else {
                                    if (!JsonUtils.isNotEmpty(errMsg)) {
                                        // A null or empty message is replaced with a fixed network
                                        // error text ending in "009".
                                        errMsg = "网络异常" + "009";
                                    }
                                    ToastUtils.showShort(InitActivity.this.context, errMsg);
                                }
                            }
                        } catch (Exception e) {
                            // A failure while handling the response stops the flow here: no game
                            // info request is made and the screen stays on loading.
                            e.printStackTrace();
                            ToastUtils.showLong(InitActivity.this.context, "解析数据异常");
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        ToastUtils.showLong(InitActivity.this.context, "初始化数据失败");
                    }
                }));

    }


    /**
     * Registers through the register endpoint without a token, then stores the encrypted token
     * under "tno" and the CryptoManager-encrypted aesKey under "akey", the pair initNext reads
     * back on a later start.
     */
    @SuppressLint("CheckResult")
    public final void fetchInitData() {
        JSONObject jsonData = new JSONObject();
        try {
            // A null gameCode throws, but the catch below replaces that exception with one
            // carrying "参数错误", which leaves this method uncaught.
            if (null == AppInfo.gameCode) {
                throw new RuntimeException("信息失效，请重新登录[01]");
            }
            jsonData.put("appVersionCode", AppInfo.appVersionCode);
            jsonData.put("appVersionNo", AppInfo.appVersionNo);
            jsonData.put("gameCode", AppInfo.gameCode);

        } catch (Exception e) {
            throw new RuntimeException("参数错误");
        }
        JsonRequestBody body = JsonUtils.toRequestBody(jsonData);

        NetworkApi.createService(ApiService.class).register(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        String status = responseBean.getStatus();
                        if ("200".equals(status)) {
                            JSONObject jObj = JsonUtils.getData(responseBean);
                            AppConfig.saveUserInfo(jObj);
                            String token = JsonUtils.getString(jObj, "token");

                            String aeskey = JsonUtils.getString(jObj, "aesKey");
                            Analytics.putString(InitActivity.this.context, "tno", AesCipher.encrypt(token, aeskey));
                            CryptoManager cryptoManager = CryptoManager.getInstance();
                            Analytics.putString(InitActivity.this.context, "akey", cryptoManager.encrypt(aeskey));
                            progressBar.setProgress(20);
                            // Skips the game info request when loginWithToken has already started
                            // one in this pass.
                            if (!AppConfig.gameInfoLoaded) {
                                fetchGameInfo();
                                AppConfig.gameInfoLoaded = true;
                            }
                        } else {
                            String errMsg = responseBean.getMessage();
                            if (!JsonUtils.isNotEmpty(errMsg)) {
                                errMsg = "网络异常" + "009";
                            }
                            ToastUtils.showLong(InitActivity.this.context, errMsg);
                        }

                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.log("InitActivity", e.toString());
                        ToastUtils.showLong(InitActivity.this.context, "初始化数据失败");
                    }
                }));

    }

    /**
     * Requests the game details, copies them into AppConfig, reads the ad slot settings and then
     * opens HomeActivity; navigation is reached only with a "200" status and an adPosition from
     * which every slot key can be read.
     */
    @SuppressLint("CheckResult")
    public final void fetchGameInfo() {
        JSONObject jsonData = JsonUtils.createParams();
        try {
            jsonData.put("gameCode", AppInfo.gameCode);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        progressBar.setProgress(40);
        JsonRequestBody body = JsonUtils.toRequestBody(jsonData);
        NetworkApi.createService(ApiService.class).gameDetail(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBean) {
                        try {
                            String status = responseBean.getStatus();
                            if ("200".equals(status)) {
                                JSONObject jObj = JsonUtils.getData(responseBean);
                                // getLong throws when "id" is absent; the outer catch then shows
                                // "加载游戏失败A" before any AppConfig field is written.
                                Long id = jObj.getLong("id");
                                String gameName = JsonUtils.optString(jObj, "gameName");
                                String gameType = JsonUtils.optString(jObj, "gameType");
                                String imgUrl = JsonUtils.optString(jObj, "imgUrl");
                                String adPosition = JsonUtils.optString(jObj, "adPosition");
                                String version = JsonUtils.optString(jObj, "version");
                                Integer versionNo = JsonUtils.getInt(jObj, "versionNo");
                                String downUrl = JsonUtils.optString(jObj, "downUrl");
                                String appNotice = JsonUtils.optString(jObj, "appNotice");
                                Integer needQuestionCount = JsonUtils.getInt(jObj, "needQuestionCount");
                                Integer updateStatus = JsonUtils.getInt(jObj, "updateStatus");
                                Long minWithdrawAmount = JsonUtils.getLong(jObj, "minWithdrawAmount");
                                String jsonConfig = JsonUtils.optString(jObj, "jsonConfig");
                                String adSelf = JsonUtils.optString(jObj, "adSelf");

                                AppConfig.gameId = id;
                                AppConfig.gameName = gameName;
                                AppConfig.imgUrl = imgUrl;

                                AppConfig.version = version;
                                AppConfig.versionNo = versionNo;
                                AppConfig.downUrl = downUrl;

                                Integer answerTimeLength = JsonUtils.getInt(jObj, "answerTimeLength");
                                // Optional integers overwrite AppConfig only when present, so a
                                // missing key keeps the current value.
                                if (null != answerTimeLength) {
                                    AppConfig.answerTimeLength = answerTimeLength;
                                }
                                Integer gameCpRandom = JsonUtils.getInt(jObj, "gameCpRandom");
                                if (null != gameCpRandom) {
                                    AppConfig.gameCpRandom = gameCpRandom;
                                }
                                Integer gameFeedRandom = JsonUtils.getInt(jObj, "gameFeedRandom");
                                if (null != gameFeedRandom) {
                                    AppConfig.gameFeedRandom = gameFeedRandom;
                                }
                                //游戏公告
                                AppConfig.noticeText = appNotice;

                                if (null != needQuestionCount) {
                                    AppConfig.needQuestionCount = needQuestionCount;
                                }
                                if (null != updateStatus) {
                                    AppConfig.updateStatus = updateStatus;
                                }
                                // A missing or zero amount keeps the current value, so a response
                                // of 0 never sets the minimum to 0.
                                if (minWithdrawAmount != null && minWithdrawAmount != 0L) {
                                    AppConfig.minWithdrawAmount = minWithdrawAmount;
                                }
                                // jsonConfig, like noticeText and wxAppid, is assigned as read,
                                // replacing the previous value even when the response lacks it.
                                AppConfig.jsonConfig=jsonConfig;
                                //微信
                                String wxAppid = JsonUtils.optString(jObj, "wxAppid");
                                AppConfig.wxAppid = wxAppid;

                                String shareUrl= JsonUtils.optString(jObj, "shareUrl");
                                // Both share URLs replace the current value only when the response
                                // gives a non-empty one.
                                if(JsonUtils.isNotEmpty(shareUrl)){
                                    AppConfig.shareUrl=shareUrl;
                                }
                                String shareSelfUrl= JsonUtils.optString(jObj, "shareSelfUrl");
                                if(JsonUtils.isNotEmpty(shareSelfUrl)){
                                    AppConfig.shareSelfUrl=shareSelfUrl;
                                }
                                try {
                                    String appAdId;
                                    // 解析广告位配置
                                    JSONArray adSelfArray = JsonUtils.parseArray(adSelf);
                                    JSONObject jsonAd = JsonUtils.parseObject(adPosition);
                                    // getString throws when a key is absent, so a missing slot key
                                    // jumps to the inner catch, shows "广告位解析失败" and skips
                                    // applyAdConfig and navigation.
                                    appAdId = jsonAd.getString("appAdId");
                                    if (JsonUtils.isNotEmpty(appAdId)) {
                                        AppConfig.appAdId = appAdId;
                                    } else {
                                        // An empty value only shows a toast and continues, leaving
                                        // the previous AppConfig value in place.
                                        ToastUtils.showLong(InitActivity.this.context, "appAdId不能为空");
                                    }

                                    String appAdName = jsonAd.getString("appAdName");
                                    if (JsonUtils.isNotEmpty(appAdName)) {
                                        AppConfig.appAdName = appAdName;
                                    } else {
                                        ToastUtils.showLong(InitActivity.this.context, "appAdName不能为空");
                                    }

                                    String rewardVideoA = jsonAd.getString("rewardVideoA");
                                    if (JsonUtils.isNotEmpty(rewardVideoA)) {
                                        AppConfig.rewardVideoA = rewardVideoA;
                                    } else {
                                        ToastUtils.showLong(InitActivity.this.context, "激励广告位不能为空");
                                    }

                                    String rewardVideoAa;
                                    rewardVideoAa = jsonAd.getString("rewardVideoAa");
                                    // This is the only slot whose empty value shows no toast.
                                    if (JsonUtils.isNotEmpty(rewardVideoAa)) {
                                        AppConfig.rewardVideoAa = rewardVideoAa;
                                    }

                                    String feedA;
                                    feedA = jsonAd.getString("feedA");
                                    if (JsonUtils.isNotEmpty(feedA)) {
                                        AppConfig.feedA = feedA;
                                    } else {
                                        ToastUtils.showLong(InitActivity.this.context, "流广告位不能为空");
                                    }
                                    String interstitialA;
                                    interstitialA = jsonAd.getString("interstitialA");
                                    if (JsonUtils.isNotEmpty(interstitialA)) {
                                        AppConfig.interstitialA = interstitialA;
                                    } else {
                                        ToastUtils.showLong(InitActivity.this.context, "插屏广告位不能为空");
                                    }
                                    String bannerA;
                                    bannerA = jsonAd.getString("bannerA");
                                    if (JsonUtils.isNotEmpty(bannerA)) {
                                        AppConfig.bannerA = bannerA;
                                    } else {
                                        ToastUtils.showLong(InitActivity.this.context, "banner告位不能为空");
                                    }
                                    progressBar.setProgress(60);
                                    applyAdConfig(jsonAd,adSelfArray);
                                    // navigateAfterAds ignores its arguments and goes straight to
                                    // HomeActivity, so this call ends the startup flow.
                                    navigateAfterAds(AppConfig.appChannel, rewardVideoA, "", feedA);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showLong(InitActivity.this.context, "广告位解析失败");
                                }
                            } else {
                                String errMsg = responseBean.getMessage();
                                if (!JsonUtils.isNotEmpty(errMsg)) {
                                    errMsg = "网络异常" + "009";
                                }
                                ToastUtils.showLong(InitActivity.this.context, errMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showLong(InitActivity.this.context, "加载游戏失败A");
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.log("MainActivity", e.toString());
                        ToastUtils.showLong(InitActivity.this.context, "加载游戏失败B");

                    }
                }));
    }

    /**
     * Chooses the status keys for the four ad types by AppInfo.channelCode, comparing with ==
     * against HW, XM, OP, YY and VI. A match reads keys with that suffix: "XM" reads
     * "feedAStatusXM" into AppConfig.feedAStatus. Any other code reads the unsuffixed keys.
     * adSelfArray is stored as given.
     */
    public final void applyAdConfig(JSONObject jsonAd,JSONArray adSelfArray){
        String rewardVideoAStatus ;
        String interstitialAStatus ;
        String feedAStatus ;
        String bannerAStatus ;
        String channelCode = AppInfo.channelCode;
        if (channelCode == "HW") {
            rewardVideoAStatus = JsonUtils.optString(jsonAd, "rewardVideoAStatusHW");
            feedAStatus = JsonUtils.optString(jsonAd, "feedAStatusHW");
            interstitialAStatus = JsonUtils.optString(jsonAd, "interstitialAStatusHW");
            bannerAStatus = JsonUtils.optString(jsonAd, "bannerAStatusHW");
        } else if (channelCode == "XM") {
            rewardVideoAStatus = JsonUtils.optString(jsonAd, "rewardVideoAStatusXM");
            feedAStatus = JsonUtils.optString(jsonAd, "feedAStatusXM");
            interstitialAStatus = JsonUtils.optString(jsonAd, "interstitialAStatusXM");
            bannerAStatus = JsonUtils.optString(jsonAd, "bannerAStatusXM");
        } else if (channelCode == "OP") {
            rewardVideoAStatus = JsonUtils.optString(jsonAd, "rewardVideoAStatusOP");
            feedAStatus = JsonUtils.optString(jsonAd, "feedAStatusOP");
            interstitialAStatus = JsonUtils.optString(jsonAd, "interstitialAStatusOP");
            bannerAStatus = JsonUtils.optString(jsonAd, "bannerAStatusOP");
        } else if (channelCode == "YY") {
            rewardVideoAStatus = JsonUtils.optString(jsonAd, "rewardVideoAStatusYY");
            feedAStatus = JsonUtils.optString(jsonAd, "feedAStatusYY");
            interstitialAStatus = JsonUtils.optString(jsonAd, "interstitialAStatusYY");
            bannerAStatus = JsonUtils.optString(jsonAd, "bannerAStatusYY");
        } else if (channelCode == "VI") {
            rewardVideoAStatus = JsonUtils.optString(jsonAd, "rewardVideoAStatusVI");
            feedAStatus = JsonUtils.optString(jsonAd, "feedAStatusVI");
            interstitialAStatus = JsonUtils.optString(jsonAd, "interstitialAStatusVI");
            bannerAStatus = JsonUtils.optString(jsonAd, "bannerAStatusVI");
        } else {
           rewardVideoAStatus = JsonUtils.optString(jsonAd, "rewardVideoAStatus");
            feedAStatus = JsonUtils.optString(jsonAd, "feedAStatus");
            interstitialAStatus = JsonUtils.optString(jsonAd, "interstitialAStatus");
            bannerAStatus = JsonUtils.optString(jsonAd, "bannerAStatus");
        }
        AppConfig.rewardVideoAStatus=rewardVideoAStatus;
        AppConfig.feedAStatus=feedAStatus;
        AppConfig.interstitialAStatus=interstitialAStatus;
        AppConfig.bannerAStatus=bannerAStatus;
        AppConfig.adSelfArray=adSelfArray;

    }


    /**
     * All four arguments go unused; the call always leads to navigateToHome.
     */
    public final void navigateAfterAds(String appchannel, String rewardVideoA,
                                  String interstitialA, String feedA) {
        navigateToHome();
    }

    public final void navigateToHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes this screen, so back from the home screen does not return to the
        // loading view.
        finish();
    }

    /**
     * Finishes the activity through the stored context field, so it must not run before onCreate.
     */
    public void closeActivity() {
        context.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the screen unless the request code is 1024 and every result is granted, so any
        // other request code also finishes it.
        if (requestCode != 1024 || !allPermissionsGranted(grantResults)) {
            ToastUtils.showShort(context, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
            finish();
        }
    }

    /**
     * Returns false on the first denied entry; an empty array counts as all granted.
     */
    public final boolean allPermissionsGranted(int[] grantResults) {
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED)
                return false;
        }

        return true;
    }

}
