package com.pridelor.libbase.adlibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import qcom.common.banner.BannerView;

/**
 * Extends BannerView to report window attach, focus gain and detach to an optional
 * BannerLifeListener, calling the listener after the superclass has handled each event. Unlike
 * QNetAdLayout, this class registers no click listener, so nothing here ever calls onClick.
 */
public class QNetBannerView extends BannerView {

  private BannerLifeListener lifeListener;

  public interface BannerLifeListener {
    void onAttach();

    void onFocus();

    void onDetach();

    void onClick();
  }

  public QNetBannerView(Context context) {
    super(context);
  }

  public QNetBannerView(Context context,
      AttributeSet attrs) {
    super(context, attrs);
  }

  public QNetBannerView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (lifeListener != null) {
      lifeListener.onAttach();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // Only gaining focus is reported; losing focus calls nothing, so onFocus may fire once per
    // regain.
    if (hasWindowFocus && lifeListener != null) {
      lifeListener.onFocus();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (lifeListener != null) {
      lifeListener.onDetach();
    }
  }

  public void setLifeListener(BannerLifeListener lifeListener) {
    this.lifeListener = lifeListener;
  }
}
