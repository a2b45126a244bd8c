/*
 * Returns the root view of the activity window's view tree.
 */
package com.pridelor.libbase.utils;

import android.app.Activity;
import android.view.View;

public class StatusBarUtils {

    public static View getDecorView(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
