package qcom.common;

import android.app.Application;

/** Stand-in for the maker's common SDK under its plain name: its services are not reached, so init does nothing. */
public final class CommonSdk {

  private static final CommonSdk INSTANCE = new CommonSdk();

  public static CommonSdk getInstance() {
    return INSTANCE;
  }

  public void init(Application application) {
  }
}
