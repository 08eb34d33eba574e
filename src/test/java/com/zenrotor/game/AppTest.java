/*
 * Base class for the Robolectric tests. Before each test it puts the static fields of AppConfig
 * and AppInfo back as they stood when first seen, starts a fresh backend and points
 * AppInfo.baseUrl at it. After the test it stops that backend. Helpers start the app past the
 * consent and build whatever activity a screen started. Others read texts and dialogs. waitFor
 * drives the main looper while replies come in from other threads.
 */
package com.zenrotor.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrotor.game.ui.HomeActivity;
import com.zenrotor.game.ui.InitActivity;

import common.Analytics;

import backend.Backend;
import config.AppConfig;
import config.AppInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the backend stand-in, with the app's static state as
 * it is at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  /**
   * JUnit makes a new instance for every test, so the map is static to keep the values recorded by
   * the first test for all later ones.
   */
  private static final Map<Field, Object> START_STATE = new HashMap<>();

  protected Backend backend;

  @Before
  public void startBackend() throws Exception {
    for (Class<?> type : new Class<?>[] {AppConfig.class, AppInfo.class}) {
      for (Field field : type.getDeclaredFields()) {
        int mod = field.getModifiers();
        // A final static collection cannot be reassigned, so it is emptied in place; it goes back
        // to empty, not to what it held when the class loaded.
        if (Modifier.isStatic(mod) && Modifier.isFinal(mod)
            && java.util.Collection.class.isAssignableFrom(field.getType())) {
          field.setAccessible(true);
          ((java.util.Collection<?>) field.get(null)).clear();
        } else if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
          field.setAccessible(true);
          // The first time a field is seen, its current value is recorded. Every later run writes
          // that value back, undoing assignments made by earlier tests such as AppConfig.token.
          if (START_STATE.containsKey(field)) {
            field.set(null, START_STATE.get(field));
          } else {
            START_STATE.put(field, field.get(null));
          }
        }
      }
    }
    backend = Backend.start();
    // This is set after the restore loop, so the loop cannot replace this test's backend URL with
    // the recorded one.
    AppInfo.baseUrl = backend.url();
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /** The intent the launcher starts the app with. */
  protected static Intent launcherIntent() {
    return RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
  }

  /** Starts the app as the launcher does, the privacy consent given before, up to its home screen. */
  protected HomeActivity startApp() {
    // This helper relies on storing "prpr" as "Y" before start to take the already-consented path;
    // AppStart, which stores nothing, gets the consent dialog.
    Analytics.putString(RuntimeEnvironment.getApplication(), "prpr", "Y");
    InitActivity init = Robolectric.buildActivity(InitActivity.class, launcherIntent()).setup().get();
    waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
    return next(init);
  }

  /** Builds and shows the activity that the given one started last. */
  @SuppressWarnings("unchecked")
  protected static <T extends Activity> T next(Activity from) {
    // getNextStartedActivity removes the intent from the queue, so asking twice for one start
    // finds null and fails the assertion.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("no activity was started", intent);
    try {
      // The class comes from the intent's component, so the caller gets the screen that was really
      // started; a wrong T fails at the caller's assignment.
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** The text of the TextView with this id on the screen, or under the view. */
  protected static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  protected static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** Waits until the latest toast says this. */
  protected static void toastIs(String expected) {
    waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
  }

  /** The dialog shown under the tag, or null. */
  protected static DialogFragment dialog(FragmentActivity host, String tag) {
    return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
  }

  /** Runs the main looper until the condition holds, as the app's replies arrive. */
  protected static void waitFor(BooleanSupplier condition) {
    // Gives up after ten seconds of wall time. Each round runs every due main-looper task, checks
    // the condition, then sleeps 10 ms so other threads can post their replies.
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting");
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
