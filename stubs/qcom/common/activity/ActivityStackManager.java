package qcom.common.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import qcom.common.a.b_2;

/** Stand-in for the common SDK's activity stack: the app's live activities, the last created or resumed on top. */
public final class ActivityStackManager {

  private static final ActivityStackManager INSTANCE = new ActivityStackManager();

  private final List<Activity> stack = new ArrayList<>();

  public static ActivityStackManager getInstance() {
    return INSTANCE;
  }

  /** Fed by the foreground tracker with each activity event. */
  public synchronized void onEvent(Activity activity, b_2 event) {
    if (event == b_2.CREATED || event == b_2.RESUMED) {
      stack.remove(activity);
      stack.add(activity);
    } else if (event == b_2.DESTROYED) {
      stack.remove(activity);
    }
  }

  /** The top activity, or null when there is none. */
  public synchronized Activity getTopActivity() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1);
  }
}
