/*
 * Shows a text toast on the given context, either short or long. Every alias ends in showShort or
 * showLong, so changing how all toasts look or how long they last means changing only those two
 * methods.
 */
package util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts.
 */
public class ToastUtils {

  public static void showShort(Context context, String msg) {
    // Toast.makeText needs a thread with a Looper, so these helpers belong on the main thread or
    // another looper thread.
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

  public static void showLong(Context context, String msg) {
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
  }

  // The same two toasts under the names other screens call them by.

  public static void show(Context context, String msg) {
    showShort(context, msg);
  }

  public static void showToast(Context context, String msg) {
    showShort(context, msg);
  }

  public static void showMessage(Context context, String msg) {
    showShort(context, msg);
  }

  public static void showInfo(Context context, String msg) {
    showShort(context, msg);
  }

  public static void showNotice(Context context, String msg) {
    showShort(context, msg);
  }

  public static void showError(Context context, String msg) {
    showShort(context, msg);
  }

  public static void showErrorToast(Context context, String msg) {
    showShort(context, msg);
  }

  public static void showLongToast(Context context, String msg) {
    showLong(context, msg);
  }
}
