package qcom.common;

import android.app.Application;

/** Stand-in for the maker's common SDK entry point: the maker's services are not reached, so starting it does nothing. */
public final class c_2 {

  private static final c_2 INSTANCE = new c_2();

  public static c_2 a() {
    return INSTANCE;
  }

  /** Starts the SDK for the application, app id and channel. */
  public void a(Application application, String appId, String channel) {
  }

  /** Chooses the test environment. */
  public void a(boolean testEnv) {
  }
}
