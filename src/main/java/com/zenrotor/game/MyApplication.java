/*
 * Application class that sets up global services at startup and holds static fields shared across
 * the app. The update dialog's config provider is set in attachBaseContext, before super and
 * before onCreate, so it is the earliest setup step. onCreate then stores the application context,
 * enables Stetho and initializes the network layer with a config built from this application.
 */
package com.zenrotor.game;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.facebook.stetho.Stetho;
import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.game.updateapp.CustomUpdateConfigProvider;

import update.UpdateDialog;

import y3.NetworkInitConfig;

public class MyApplication extends Application {
  /**
   * Assigned in onCreate, so it stays null for any code that runs before that.
   */
  public static Context appContext = null;
  public static String sAppKey = null;
  public static Location lastLocation = null;
  public static String sUserToken = null;
  public static String sDeviceId = null;
  public static String sSessionId = null;
  public static String sChannelCode = null;
  public static String sBaseUrl = null;

  @Override
  public void attachBaseContext(Context base) {
    initUpdateConfig();
    super.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();
    Stetho.initializeWithDefaults(this);
    NetworkApi.init(new NetworkInitConfig(this));
  }

  public final void initUpdateConfig() {
    UpdateDialog.setConfigProvider(new CustomUpdateConfigProvider());
  }
}
