package qcom.common.a;

import android.app.Activity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import qcom.common.activity.ActivityStackManager;

/**
 * Stand-in for the common SDK's foreground tracker: fed every activity event, it keeps the
 * activity stack and tells its listeners when the first activity starts (foreground) and the
 * last one stops (background).
 */
public final class a_2 {

  private static final a_2 INSTANCE = new a_2();

  private final Set<Activity> started = Collections.newSetFromMap(new IdentityHashMap<>());
  private final List<b_2> listeners = new CopyOnWriteArrayList<>();

  public static a_2 a() {
    return INSTANCE;
  }

  /** Adds a foreground/background listener. */
  public void a(b_2 listener) {
    listeners.add(listener);
  }

  /** Feeds one lifecycle event of an activity. */
  public void a(Activity activity, qcom.common.a.b_2 event) {
    ActivityStackManager.getInstance().onEvent(activity, event);
    boolean wasForeground = f();
    if (event == qcom.common.a.b_2.STARTED) {
      started.add(activity);
    } else if (event == qcom.common.a.b_2.STOPPED || event == qcom.common.a.b_2.DESTROYED) {
      started.remove(activity);
    }
    if (wasForeground != f()) {
      for (b_2 listener : listeners) {
        listener.a(f());
      }
    }
  }

  /** Whether an activity of the app is started. */
  public boolean f() {
    return !started.isEmpty();
  }

  /** Told when the app comes to the foreground (true) or goes to the background (false). */
  public interface b_2 {
    void a(boolean foreground);
  }
}
