/*
 * Receives the SDK's results for login authorization and message sharing. onCreate and onNewIntent
 * pass the intent to IWXAPI.handleIntent, which reports back through onReq and onResp on this
 * activity. An approved authorization sends its code to the server in sendAuthCode. A 200 reply
 * sets the login fields in AppConfig and, for bound accounts, stores the token and key in
 * encrypted form, then opens WithdrawActivity. Denied or failed authorizations and every share
 * result show a toast and finish.
 */
package com.zenrotor.game.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;
import com.zenrotor.game.ui.WithdrawActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import api.ApiService;

import util.JsonUtils;
import util.ToastUtils;

import okhttp3.RequestBody;

import org.json.JSONObject;

import crypto.AesCipher;
import crypto.CryptoManager;

import common.Analytics;
import log.Logger;

import config.AppConfig;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set in onCreate, which always runs before onNewIntent uses it.
     */
    public IWXAPI wxApi;

    public Activity activity;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        activity = this;

        setContentView(R.layout.activity_wxentry);

        this.getWindow().setStatusBarColor(Color.parseColor("#000000"));

        // The client is built from the application context with AppConfig.wxAppid and signature
        // checking on.
        wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), AppConfig.wxAppid, true);

        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. Without it, the next line would handle
        // the old launch intent again.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
        // This path finishes right after handling the intent. onCreate instead leaves finishing to
        // onResp and sendAuthCode.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //微信发起的请求，此处不处理
    }


    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法中。errCode=0才表示授权成功
    @Override
    public void onResp(BaseResp baseResp) {
        //授权
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // Only ERR_OK continues to the server. Every other code says so and closes the
            // activity.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:   //用户同意
                    // A COMMAND_SENDAUTH response is a SendAuth.Resp carrying the one-time code.
                    // The activity stays open until the server answers.
                    sendAuthCode(((SendAuth.Resp) baseResp).code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                    ToastUtils.showShort(getApplicationContext(), "取消授权");
                    finish();
                    break;
                // A denial gives the same toast as a cancel.
                case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝
                    ToastUtils.showShort(getApplicationContext(), "取消授权");
                    finish();
                    break;
                default:
                    ToastUtils.showShort(getApplicationContext(), "授权失败");
                    finish();
                    break;
            }
            //分享
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            String result;
            // Every other code counts as a failed share.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = "分享成功";
            } else {
                result = "分享失败";
            }
            ToastUtils.showShort(getApplicationContext(), result);
            finish();
        }
    }

    /**
     * 发送code给后台
     */
    @SuppressLint("CheckResult")
    public final void sendAuthCode(String code) {
        // If the put fails, the error is printed and the body is sent without the code.
        JSONObject dataJson = JsonUtils.createParams();
        try {
            dataJson.put("code", code);
        } catch(Exception e) {
            e.printStackTrace();
        }

        RequestBody body = JsonUtils.toRequestBody(dataJson);

        NetworkApi.createService(ApiService.class)
                .wxUserInfo(body)
                .compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean baseResponse) {
                        try{
                            // Any status other than "200" shows the server message and leaves the
                            // activity open.
                            if("200".equals(baseResponse.getStatus())) {
                                JSONObject dataJson = JsonUtils.getData(baseResponse);
                                // Only bound accounts refresh the cached token and key. Unbound
                                // ones still set isLogin, the nickname and the avatar below.
                                if (JsonUtils.getBoolean(dataJson, "isBinded")) {
                                    AppConfig.saveUserInfo(dataJson);
                                    String token = JsonUtils.getString(dataJson, "token");
                                    String aesKey = JsonUtils.getString(dataJson, "aesKey");
                                    // 更新token和aesKey缓存
                                    Analytics.putString(activity, "tno", AesCipher.encrypt(token, aesKey));
                                    CryptoManager manager = CryptoManager.getInstance();
                                    Analytics.putString(activity, "akey", manager.encrypt(aesKey));
                                }
                                AppConfig.isLogin = true;
                                AppConfig.nickName = JsonUtils.getString(dataJson, "nickname");
                                AppConfig.headImageUrl = JsonUtils.getString(dataJson, "headImgUrl");

                                ToastUtils.showShort(getApplicationContext(), "绑定成功");
                                Intent intent = new Intent(WXEntryActivity.this, WithdrawActivity.class);
                                // WithdrawActivity gets the string "WXEntryActivity" under the
                                // indexFlag extra.
                                intent.putExtra("indexFlag", "WXEntryActivity");
                                startActivity(intent);
                                finish();
                            } else {
                                String errorMessage = baseResponse.getMessage();
                                if(!JsonUtils.isNotEmpty(errorMessage).booleanValue()) {
                                    errorMessage = "网络异常009";
                                }

                                // This branch neither finishes nor retries, so the screen stays up
                                // behind the toast.
                                ToastUtils.showLong(activity, errorMessage);
                            }
                        } catch (Exception e) {
                            // A parsing error is printed, logged with Logger and closes the
                            // activity with no toast.
                            e.printStackTrace();
                            Logger.log("WXEntryActivity", e.toString());
                            finish();
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        // A transport failure is printed, logged, shown as a long toast and closes
                        // the activity.
                        throwable.printStackTrace();
                        Logger.log("WXEntryActivity", throwable.toString());
                        ToastUtils.showLong(activity, "访问失败");
                        finish();
                    }
                }));
    }
}
