/*
 * Collects device facts for requests and signs a request's JSON in place. appendDeviceInfo and
 * signParams both modify and return the object passed in. signParams must come last, since fields
 * added after it are not covered by the signature.
 */
package util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * What the server's device checks are sent: the MAC address, the device model, and a signature
 * over the request.
 */
public class DeviceUtils {

  public static String getMacAddress(Context context) {
    try {
      WifiManager wifi = (WifiManager) context.getApplicationContext()
          .getSystemService(Context.WIFI_SERVICE);
      WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
      // Empty when Wi-Fi is unavailable or the lookup throws; a null MAC becomes the text "null"
      // through String.valueOf.
      return info == null ? "" : String.valueOf(info.getMacAddress());
    } catch (Exception e) {
      return "";
    }
  }

  /** Adds the device's brand, model and Android version. */
  public static JSONObject appendDeviceInfo(JSONObject json) throws JSONException {
    json.put("brand", Build.BRAND);
    json.put("model", Build.MODEL);
    json.put("osVersion", Build.VERSION.RELEASE);
    return json;
  }

  /** Adds a timestamp and a SHA-256 signature over the sorted key=value pairs. */
  public static JSONObject signParams(JSONObject json) throws Exception {
    // Added before the keys are gathered, so the timestamp is signed too.
    json.put("timestamp", System.currentTimeMillis());
    List<String> keys = new ArrayList<>();
    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
      keys.add(it.next());
    }
    Collections.sort(keys);
    StringBuilder text = new StringBuilder();
    for (String key : keys) {
      // Keys in String order, each pair followed by &, e.g. {b:2, a:1} with timestamp 5 gives
      // a=1&b=2&timestamp=5&; nested values appear as their JSON text.
      text.append(key).append('=').append(json.opt(key)).append('&');
    }
    byte[] hash = MessageDigest.getInstance("SHA-256")
        .digest(text.toString().getBytes(StandardCharsets.UTF_8));
    StringBuilder sign = new StringBuilder();
    for (byte b : hash) {
      // Each byte as two lowercase hex digits, 64 characters in all.
      sign.append(String.format("%02x", b));
    }
    json.put("sign", sign.toString());
    return json;
  }
}
