package com.pridelor.libbase.advp;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks that the observer passes onChange calls that carry a URI to its listener and drops calls
 * whose URI is null.
 */
@RunWith(RobolectricTestRunner.class)
public class UriChangeObserverTest {

  @Test
  public void handsOnChangesWithUriAndDropsThoseWithout() {
    UriChangeObserver observer = new UriChangeObserver(null);
    List<Uri> seen = new ArrayList<>();
    observer.setChangeListener((selfChange, uri) -> seen.add(uri));
    Uri uri = Uri.parse("content://settings/system/screen_brightness");

    observer.onChange(false, uri);
    // The cast selects the (boolean, Uri) overload with a null URI.
    observer.onChange(false, (Uri) null);

    assertEquals(List.of(uri), seen);
  }
}
