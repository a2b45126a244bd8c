/*
 * Base hook class. onLogin does nothing unless a subclass overrides it.
 */
package com.pridelor.libbase.login.adapter;

/**
 * Hooks the app sets on the sign-in SDK.
 */
public class LoginAdapter {

    public void onLogin(String uid) {
    }
}
