/*
 * Writes debug and error lines to Logcat; String.valueOf turns a null message into the text
 * "null".
 */
package log;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {

  public static void log(String tag, String msg) {
    Log.d(tag, String.valueOf(msg));
  }

  public static void error(String tag, String msg) {
    Log.e(tag, String.valueOf(msg));
  }
}
