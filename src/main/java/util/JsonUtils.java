/*
 * Builds the JSON sent with requests and reads data out of replies without throwing. createParams
 * fills the common fields from AppConfig and AppInfo, createUserParams adds a sign-in check, and
 * toRequestBody wraps the result for OkHttp. On the reply side, getData parses the envelope's data
 * text, and the number and boolean getters accept either JSON values or their string forms.
 * loadAppConfig reads the stored sound switches back into AppConfig.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.zenrotor.game.bean.BaseResponseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.Analytics;
import config.AppConfig;
import config.AppInfo;
import http.JsonRequestBody;

/**
 * Request building and reply reading. Getters answer null where a key is missing or not of the
 * asked type.
 */
public class JsonUtils {

  /** A request with the fields every call sends: the user's token, the game and the build. */
  public static JSONObject createParams() {
    JSONObject json = new JSONObject();
    try {
      // org.json drops a key whose value is null, so a missing token or appVersionNo is left out
      // of the request rather than sent as null.
      json.put("token", AppConfig.token);
      json.put("gameCode", AppInfo.gameCode);
      json.put("appVersionCode", AppInfo.appVersionCode);
      json.put("appVersionNo", AppInfo.appVersionNo);
      json.put("channelCode", AppInfo.channelCode);
      // Both channel fields carry the same channelCode.
      json.put("appAdChannelCode", AppInfo.channelCode);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return json;
  }

  /** createParams for a signed-in user; null, with a toast when asked, when there is none. */
  public static JSONObject createUserParams(Activity activity, boolean showTip) {
    // An empty token counts as signed out, the same as null.
    if (TextUtils.isEmpty(AppConfig.token)) {
      if (showTip) {
        ToastUtils.showShort(activity, "用户信息失效，请重新登录");
      }
      return null;
    }
    return createParams();
  }

  public static JsonRequestBody toRequestBody(JSONObject json) {
    // A null object sends an empty JSON object instead of failing.
    return new JsonRequestBody(json == null ? "{}" : json.toString());
  }

  /** The reply's data object, or null. */
  public static JSONObject getData(BaseResponseBean bean) {
    // Null for a null bean, empty data, or data that is not a JSON object, such as an array.
    return bean == null ? null : parseObject(bean.getData());
  }

  public static Boolean isNotEmpty(String text) {
    return !TextUtils.isEmpty(text);
  }

  public static String getString(JSONObject json, String key) {
    // A key holding JSON null gives null rather than the text "null", and other values come back
    // as text, e.g. 5 gives "5".
    return json == null || json.isNull(key) ? null : json.optString(key);
  }

  /** Like getString, but "" for a missing key. */
  public static String optString(JSONObject json, String key) {
    return json == null ? "" : json.optString(key);
  }

  public static Integer getInt(JSONObject json, String key) {
    Object value = json == null ? null : json.opt(key);
    // Decimals are cut toward zero, so 2.9 gives 2, and numbers outside the int range wrap as
    // intValue does.
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    try {
      // Strings must be plain integers: "12" gives 12, while "12.5" or "abc" give null.
      return value instanceof String ? Integer.valueOf((String) value) : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static Long getLong(JSONObject json, String key) {
    Object value = json == null ? null : json.opt(key);
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    try {
      // Same rules as getInt, for the long range.
      return value instanceof String ? Long.valueOf((String) value) : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static Boolean getBoolean(JSONObject json, String key) {
    Object value = json == null ? null : json.opt(key);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    // Only the exact lower-case texts count; "TRUE" or the number 1 gives null.
    return "true".equals(value) || "false".equals(value) ? Boolean.valueOf((String) value) : null;
  }

  public static JSONArray getJsonArray(JSONObject json, String key) {
    return json == null ? null : json.optJSONArray(key);
  }

  public static JSONObject getJsonObject(JSONObject json, String key) {
    return json == null ? null : json.optJSONObject(key);
  }

  public static JSONObject parseObject(String text) {
    try {
      // Null or empty text gives null without an attempt to parse.
      return TextUtils.isEmpty(text) ? null : new JSONObject(text);
    } catch (JSONException e) {
      return null;
    }
  }

  public static JSONArray parseArray(String text) {
    try {
      return TextUtils.isEmpty(text) ? null : new JSONArray(text);
    } catch (JSONException e) {
      return null;
    }
  }

  public static String getVersionNo(Context context) {
    PackageInfo info = packageInfo(context);
    return info == null ? null : info.versionName;
  }

  public static int getVersionCode(Context context) {
    PackageInfo info = packageInfo(context);
    // 0 when the package information cannot be read.
    return info == null ? 0 : info.versionCode;
  }

  private static PackageInfo packageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      return null;
    }
  }

  /** Reloads the stored music and sound switches: missing, empty or "Y" is on. */
  public static void loadAppConfig(Context context) {
    String music = Analytics.getString(context, "background_music", null);
    String sound = Analytics.getString(context, "game_sound", null);
    AppConfig.backgroundMusicOn = TextUtils.isEmpty(music) || "Y".equals(music);
    AppConfig.gameSoundOn = TextUtils.isEmpty(sound) || "Y".equals(sound);
  }
}
