package com.pridelor.libbase.adlibrary.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks the order in which the two ad views report lifecycle events to their listeners when they
 * are attached to and removed from a live activity's content view, lose and regain window focus,
 * and are clicked. The layout view reports clicks; the banner view does not.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

  /**
   * JUnit makes a new instance for each test, so the list starts empty every time.
   */
  private final List<String> events = new ArrayList<>();

  @Test
  public void adLayoutReportsAttachFocusDetachAndClick() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    QNetAdLayout layout = new QNetAdLayout(activity);
    layout.setLifeListener(new QNetAdLayout.LifeListener() {
      @Override public void onAttach() { events.add("attach"); }
      @Override public void onFocus() { events.add("focus"); }
      @Override public void onDetach() { events.add("detach"); }
      @Override public void onClick() { events.add("click"); }
    });
    ViewGroup root = activity.findViewById(android.R.id.content);

    root.addView(layout);
    // Losing focus records nothing; only the change back to true records "focus".
    layout.onWindowFocusChanged(false);
    layout.onWindowFocusChanged(true);
    layout.performClick();
    // Removing the view from its parent is what produces "detach".
    root.removeView(layout);

    assertEquals(List.of("attach", "focus", "click", "detach"), events);
  }

  @Test
  public void bannerViewReportsAttachFocusAndDetach() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    QNetBannerView banner = new QNetBannerView(activity);
    banner.setLifeListener(new QNetBannerView.BannerLifeListener() {
      @Override public void onAttach() { events.add("attach"); }
      @Override public void onFocus() { events.add("focus"); }
      @Override public void onDetach() { events.add("detach"); }
      @Override public void onClick() { events.add("click"); }
    });
    ViewGroup root = activity.findViewById(android.R.id.content);

    root.addView(banner);
    banner.onWindowFocusChanged(false);
    banner.onWindowFocusChanged(true);
    banner.performClick();
    root.removeView(banner);

    // performClick ran, yet the banner's listener records no "click".
    assertEquals(List.of("attach", "focus", "detach"), events);
  }
}
