package com.zenrotor.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the backend stand-in, with the app's static state as
 * it is at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  private static final Map<Field, Object> START_STATE = new HashMap<>();

  protected Backend backend;

  @Before
  public void startBackend() throws Exception {
    for (Class<?> type : new Class<?>[] {AppConfig.class, AppInfo.class}) {
      for (Field field : type.getDeclaredFields()) {
        int mod = field.getModifiers();
        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
          field.setAccessible(true);
          if (START_STATE.containsKey(field)) {
            field.set(null, START_STATE.get(field));
          } else {
            START_STATE.put(field, field.get(null));
          }
        }
      }
    }
    backend = Backend.start();
    AppInfo.baseUrl = backend.url();
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /** Runs the main looper until the condition holds, as the app's replies arrive. */
  protected static void waitFor(BooleanSupplier condition) {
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
