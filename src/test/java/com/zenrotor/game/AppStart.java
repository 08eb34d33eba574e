/*
 * Runs a first launch under Robolectric. It starts InitActivity from the launcher intent and waits
 * for the consent dialog, then taps agree. It follows the started activity to HomeActivity and
 * waits until home has sent an answerCount request. After each step, show idles the main looper,
 * prints every visible text and the latest toast, and renders the view tree into a numbered PNG.
 * Toasts are reset after each print, so a screen reports only toasts raised since the screen
 * before it.
 */
package com.zenrotor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.InitActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app as a first launch from the launcher, against the backend stand-in.
 * Each screen that comes up is printed with its visible texts and toasts and saved as a PNG
 * under target/screens/. Where the app waits for the user, it taps what a user taps to go on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

  /**
   * Counts the screens shown so far and numbers both the printed header and the file name; the
   * third screen, "home", becomes 03-home.png.
   */
  private int shot;

  @Test
  public void start() throws Exception {
    System.out.println("Backend stand-in at " + backend.url());
    InitActivity init = Robolectric.buildActivity(InitActivity.class, launcherIntent()).setup().get();
    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    Dialog consent = ShadowDialog.getLatestDialog();
    show("privacy consent", consent.getWindow().getDecorView());

    consent.findViewById(R.id.agree_btn).performClick();
    // Agreeing lets InitActivity go on and start its next activity; waiting for that intent gives
    // next(init) something to build.
    waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
    show("start", init.getWindow().getDecorView());
    HomeActivity home = next(init);
    waitFor(() -> backend.requests("answerCount").size() > 0);
    show("home", home.getWindow().getDecorView());
  }

  private void show(String name, View root) throws Exception {
    shadowOf(android.os.Looper.getMainLooper()).idle();
    System.out.println("=== screen " + (++shot) + ": " + name);
    List<String> texts = new ArrayList<>();
    collectTexts(root, texts);
    for (String text : texts) {
      System.out.println("  " + text);
    }
    if (ShadowToast.shownToastCount() > 0) {
      System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
    }
    ShadowToast.reset();
    // A view that was never laid out has zero size, which createBitmap rejects, so a 1080 by 1920
    // bitmap is used instead.
    int width = root.getWidth() > 0 ? root.getWidth() : 1080;
    int height = root.getHeight() > 0 ? root.getHeight() : 1920;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File("target/screens");
    dir.mkdirs();
    // Spaces in the name become dashes, so "privacy consent" is saved as 01-privacy-consent.png.
    File file = new File(dir, String.format("%02d-%s.png", shot, name.replace(' ', '-')));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("  saved " + file);
  }

  private static void collectTexts(View view, List<String> texts) {
    // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
    // whole and its texts are never printed.
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }

}
