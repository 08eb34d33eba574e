/*
 * Sends a WeChat sign-in request with the user-info scope. The answer does not come back here but
 * arrives later at the app's WeChat entry activity. Each getInstance builds a new API object and
 * registers the app id again. login shows a toast instead of sending when the WeChat client is not
 * installed.
 */
package wechat;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.AppConfig;
import util.ToastUtils;

/**
 * Asks WeChat to sign the user in; WeChat answers through wxapi.WXEntryActivity.
 */
public class WxLoginHelper {

  private final Context context;
  private final IWXAPI api;

  private WxLoginHelper(Context context) {
    this.context = context;
    // The SDK gets the application context, so it does not hold on to the calling screen.
    this.api = WXAPIFactory.createWXAPI(context.getApplicationContext(), AppConfig.wxAppid, true);
    api.registerApp(AppConfig.wxAppid);
  }

  public static WxLoginHelper getInstance(Context context) {
    return new WxLoginHelper(context);
  }

  public void login() {
    if (!api.isWXAppInstalled()) {
      ToastUtils.showShort(context, "您还未安装微信客户端");
      return;
    }
    SendAuth.Req req = new SendAuth.Req();
    req.scope = "snsapi_userinfo";
    req.state = "wx_login";
    api.sendReq(req);
  }
}
