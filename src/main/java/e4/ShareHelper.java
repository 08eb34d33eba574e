/*
 * Builds a WeChat web-page message and sends it through the WeChat SDK. Every getInstance call
 * makes a new helper that registers AppConfig.wxAppid, so that id must be loaded before the first
 * share. Any scene other than 1 goes to a chat.
 */
package e4;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import config.AppConfig;

/**
 * Shares a web page to WeChat: scene 0 a friend, 1 the moments.
 */
public class ShareHelper {

  private final IWXAPI api;

  private ShareHelper(Context context) {
    api = WXAPIFactory.createWXAPI(context.getApplicationContext(), AppConfig.wxAppid, true);
    api.registerApp(AppConfig.wxAppid);
  }

  public static ShareHelper getInstance(Context context) {
    return new ShareHelper(context);
  }

  public boolean isWeChatInstalled() {
    return api.isWXAppInstalled();
  }

  public void shareWebpage(String url, String title, Bitmap thumb, String description, int scene) {
    WXWebpageObject page = new WXWebpageObject();
    page.webpageUrl = url;
    WXMediaMessage msg = new WXMediaMessage(page);
    msg.title = title;
    msg.description = description;
    if (thumb != null) {
      // The thumbnail is always 120 by 120, stretched if the source is not square, and sent as
      // JPEG at quality 85.
      Bitmap small = Bitmap.createScaledBitmap(thumb, 120, 120, true);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      small.compress(Bitmap.CompressFormat.JPEG, 85, out);
      msg.thumbData = out.toByteArray();
    }
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // The current time makes each request's transaction tag distinct.
    req.transaction = "webpage" + System.currentTimeMillis();
    req.message = msg;
    req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    api.sendReq(req);
  }
}
