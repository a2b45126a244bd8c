/*
 * Eager singleton that holds a user-change listener. showLogin opens no screen and reports the
 * exit at once.
 */
package com.pridelor.libbase.login;

import android.app.Activity;

/**
 * Stand-in for the sign-in service's helper: the sign-in page is not available, so it is left at
 * once.
 */
public class LoginHelper {

    public interface OnUserChangedListener {
        void onUserChanged();
    }

    public interface LoginExitListener {
        void onLoginExit();
    }

    private static final LoginHelper instance = new LoginHelper();

    private OnUserChangedListener onUserChangedListener;

    public static LoginHelper getInstance() {
        return instance;
    }

    public void setOnUserChangedListener(OnUserChangedListener listener) {
        onUserChangedListener = listener;
    }

    /**
     * onLoginExit runs on the caller's thread before showLogin returns, and a null listener throws
     * NullPointerException.
     */
    public void showLogin(Activity activity, LoginExitListener listener) {
        listener.onLoginExit();
    }
}
