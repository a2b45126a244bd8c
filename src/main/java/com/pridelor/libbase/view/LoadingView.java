/*
 * Wraps one Dialog whose whole content is a ProgressBar; show, isShowing and dismiss pass straight
 * through to it.
 */
package com.pridelor.libbase.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A modal spinner over the activity.
 */
public class LoadingView {

    private final Dialog dialog;

    public LoadingView(Activity activity) {
        dialog = new Dialog(activity);
        // Back presses and outside touches can't close it; only dismiss() can.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
