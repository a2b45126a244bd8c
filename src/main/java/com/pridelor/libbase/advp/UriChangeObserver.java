package com.pridelor.libbase.advp;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Passes content-change notifications, delivered through the given Handler, on to one optional
 * ChangeListener along with the changed Uri.
 */
public class UriChangeObserver extends ContentObserver {

  public interface ChangeListener {

    void onSettingChanged(boolean selfChange, Uri uri);
  }

  private ChangeListener changeListener;

  public UriChangeObserver(Handler handler) {
    super(handler);
  }

  @Override
  public void onChange(boolean selfChange, Uri uri) {
    super.onChange(selfChange, uri);
    // A notification is dropped when it has no Uri or when no listener has been set yet.
    if (changeListener != null && uri != null) {
      changeListener.onSettingChanged(selfChange, uri);
    }
  }

  public void setChangeListener(ChangeListener listener) {
    changeListener = listener;
  }
}
