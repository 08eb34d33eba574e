package config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * What this build is and where its server lives. baseUrl points at this machine by default; a
 * start or a test sets it to the server it runs.
 */
public class AppInfo {
  public static Context context;
  public static String baseUrl = "http://127.0.0.1:8080/";
  public static String gameCode = "ZRQ";
  public static String appName = "zenrotor";
  public static String channelCode = "GF";
  public static String channelName = "官方";
  public static String channel = "GF";
  public static String clCode = "GF";
  public static String appStore = "GF";
  public static String platform = "android";
  public static String buildType = "release";
  /**
   * Built once when the class loads, from the values above at that moment; setting baseUrl or
   * channel later leaves it unchanged.
   */
  public static String updateUrl = baseUrl + "update/" + appName + "_" + channel + "_" + buildType + ".json";
  public static int appVersionCode;
  public static String appVersionNo;

  public static void init(Context appContext) {
    context = appContext;
  }

  public static String buildUrl(String path) {
    return baseUrl + path;
  }

  /** The text of an asset file, or null when it cannot be read. */
  public static String readAsset(String path) {
    try (InputStream in = context.getAssets().open(path)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Copies in 4 KB chunks until read no longer returns a positive count.
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      return out.toString(StandardCharsets.UTF_8.name());
    } catch (Exception e) {
      return null;
    }
  }
}
