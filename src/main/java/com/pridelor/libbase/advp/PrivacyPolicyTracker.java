package com.pridelor.libbase.advp;

import com.pridelor.libbase.LibBaseApplication;
import com.pridelor.libbase.adlibrary.AdManager;
import com.pridelor.libbase.adlibrary.adreview.AdReviewConfig;
import com.pridelor.libbase.adlibrary.adreview.AdReviewManager;
import com.pridelor.libbase.count.sdk.CountSdk;
import com.pridelor.libbase.data.DataReporter;

import java.util.HashMap;

/**
 * Keeps static state about privacy-policy viewing and reports it as events. startTracking stores a
 * stay and a scroll position, and reportAdReview later reads that state to decide whether
 * AdManager applies a review built from the default AdReviewConfig. setLastDisplay stores a size
 * and position that reportSize sends as pa_mesz. Because all of this state is static, every caller
 * shares it, whether or not it goes through getInstance.
 */
public class PrivacyPolicyTracker {
  private PrivacyPolicyTracker() {
  }
  /**
   * Set to true by startTracking and never reset in this class, so it stays true for the life of
   * the process.
   */
  private static boolean tracking;

  /**
   * 最后一个隐私屏的尺寸，-1 表示未设置
   */
  public static float lastDisplaySize = -1f;

  /**
   * 最后一个隐私屏的位置
   */
  public static float lastDisplayPosition = -1f;

  private static long savedDuration;
  private static int savedScrollY;

  private static class InstanceHolder {
    private static final PrivacyPolicyTracker instance =
        new PrivacyPolicyTracker();
  }

  public static PrivacyPolicyTracker getInstance() {
    return InstanceHolder.instance;
  }

  public void reportSize() {
    // The -1 value means setLastDisplay has not been called, so nothing is sent. A size explicitly
    // set to -1 is also treated as unset.
    if(lastDisplaySize != -1) {
      HashMap<String,Object> params = new HashMap<>();
      // Both values are sent as strings, so a size of 120.5 is sent as "120.5".
      params.put("sz", String.valueOf(lastDisplaySize));
      params.put("p", String.valueOf(lastDisplayPosition));
      DataReporter.report(LibBaseApplication.getInstance(), PaEventKeys.MESZ, params);
    }
  }

  /**
   * After consent: applies the ad review that a tracked privacy-policy stay asks for.
   */
  public void checkReadPrivacyPolicy() {
    reportAdReview();
  }

  public void report() {
    reportSize();
  }

  public void reportAdReview() {
    // Both conditions must hold. For example, startTracking(5000, 0) leads to no review, while
    // startTracking(5000, 300) makes the next call apply one.
    if (tracking && savedScrollY > 0) {
      AdManager.getInstance().applyReview(
          AdReviewManager.getInstance().buildReview(AdReviewConfig.getDefault()));
    }
  }

  public void onPageStop() {
    PageStayMonitor.getInstance().onPageStop();
  }

  private void notifyPageShow() {
    PageStayMonitor.getInstance().onPageShow();
  }

  public void reportAboutPageStay(long stayDuration, int scrollY) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("from", "aboutActivity");
    params.put("dur", String.valueOf(stayDuration));
    // The scroll value goes in as an Integer, while the duration is converted to a String.
    params.put("scY", scrollY);
    DataReporter.report(LibBaseApplication.getInstance(), PaEventKeys.SPP, params);
  }

  /**
   * 保存本次停留事件
   * @param stayDuration 停留时长
   * @param scrollY 滚动位置
   */
  public void startTracking(long stayDuration, int scrollY) {
    tracking = true;
    savedDuration = stayDuration;
    savedScrollY = scrollY;
  }

  public void reportIaacEvent() {
    CountSdk.getInstance().getEventCounter().trackEvent(PaEventKeys.IAAC);
  }

  private void reportPrivacyDialogStay(long dur, int scY) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("from", "privacyPolicyDiloag");
    params.put("dur", String.valueOf(dur));
    params.put("scY", scY);
    // This event goes through the CountSdk event counter, not DataReporter as reportAboutPageStay
    // does, under the same SPP key.
    CountSdk.getInstance().getEventCounter().trackEventWithParams(PaEventKeys.SPP, params);
  }

  public static void setLastDisplay(float size, float position) {
    lastDisplaySize = size;
    lastDisplayPosition = position;
  }
}
