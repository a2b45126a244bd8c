package qcom.common.a;

/** Stand-in for the common SDK's activity lifecycle events, as fed to its foreground tracker. */
public enum b_2 {
  CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
}
