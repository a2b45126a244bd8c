package com.pridelor.libbase.adlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that forwards its own window lifecycle and taps to one optional LifeListener:
 * attaching to a window, gaining window focus, detaching, and clicks on the layout itself. Each
 * callback runs after the framework's own handling and is skipped while no listener is set, so
 * events that happen before setLifeListener are not replayed.
 */
public class QNetAdLayout extends FrameLayout {

  private LifeListener lifeListener;

  public interface LifeListener {

    void onAttach();

    void onFocus();

    void onDetach();

    void onClick();
  }

  public QNetAdLayout(Context context) {
    super(context);
    initClickListener(context);
  }

  public QNetAdLayout(Context context,
          AttributeSet attrs) {
    super(context, attrs);
    initClickListener(context);
  }

  public QNetAdLayout(Context context,
          AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initClickListener(context);
  }

  private void initClickListener(Context context) {
    // Setting a click listener also makes the layout clickable. A click listener set later on this
    // view replaces this one and stops onClick forwarding.
    setOnClickListener(this::onAdClick);
  }

  private void onAdClick(View view) {
    if (lifeListener != null) {
      lifeListener.onClick();
    }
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
    // Losing focus is ignored, so onFocus can fire again each time the window regains focus.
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

  public void setLifeListener(LifeListener lifeListener) {
    this.lifeListener = lifeListener;
  }
}
