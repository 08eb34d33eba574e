/*
 * Reads and writes string values in one private SharedPreferences file, always opened through the
 * application context so any Context can be passed. Writes use apply, so they return before the
 * file reaches disk, while reads in the same process already see the new value.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: one preferences file.
 */
public class Analytics {

  private static final String FILE = "zenrotor_game";

  private static SharedPreferences prefs(Context context) {
    return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
  }

  public static void putString(Context context, String key, String value) {
    prefs(context).edit().putString(key, value).apply();
  }

  public static String getString(Context context, String key, String defaultValue) {
    return prefs(context).getString(key, defaultValue);
  }

  public static void remove(Context context, String key) {
    prefs(context).edit().remove(key).apply();
  }

  /** Forgets the stored sign-in token and its key, so the next start registers anew. */
  public static void onLogout(Context context) {
    prefs(context).edit().remove("tno").remove("akey").apply();
  }
}
