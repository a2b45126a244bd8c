/*
 * Hooks for asking for a login and reporting that the login page closed.
 */
package com.pridelor.libbase.paylibrary.ui.callback;

public interface PayLoginCallback {

    void onLoginRequest();

    void onLoginPageClosed();
}
