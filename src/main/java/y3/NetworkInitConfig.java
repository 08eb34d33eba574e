/*
 * Carries the Application handed to the network layer at start; the field is set once and is
 * final.
 */
package y3;

import android.app.Application;

/**
 * What NetworkApi needs at start: the application.
 */
public class NetworkInitConfig {

  public final Application application;

  public NetworkInitConfig(Application application) {
    this.application = application;
  }
}
