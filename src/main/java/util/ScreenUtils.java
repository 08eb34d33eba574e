/*
 * Reads the current display metrics to give the width in pixels and to convert dp to pixels.
 */
package util;

import android.content.Context;

/**
 * Screen sizes.
 */
public class ScreenUtils {

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int dpToPx(Context context, float dp) {
    // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
    // + 0.5 = 28 px.
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }
}
