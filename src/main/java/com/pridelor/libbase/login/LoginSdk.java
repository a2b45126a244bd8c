/*
 * Singleton whose static init methods only write a line to the log under the tag "LoginSdk". The
 * instance keeps one LoginAdapter, which a new call replaces, and collects LoginCallbacks in the
 * order they are added.
 */
package com.pridelor.libbase.login;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pridelor.libbase.login.adapter.LoginAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sign-in service's SDK: it keeps the adapter and callbacks, and nobody signs in.
 */
public class LoginSdk {

    private static final String TAG = "LoginSdk";

    /**
     * Three ways a sign-in can end: a uid on success, a Throwable on error, or a code string on
     * failure.
     */
    public interface LoginCallback {
        void onSuccess(String uid);

        void onError(Throwable t);

        void onFail(String code);
    }

    private static final LoginSdk instance = new LoginSdk();

    private LoginAdapter loginAdapter;
    private final List<LoginCallback> loginCallbacks = new ArrayList<>();

    public static LoginSdk getInstance() {
        return instance;
    }

    public static void initSimple(Application application) {
        Log.i(TAG, "initSimple");
    }

    public static void init(Application application) {
        Log.i(TAG, "init");
    }

    public static void initUmeng(Context context, String appKey, String appName) {
        // Only appName goes into the log line. appKey is left out of it.
        Log.i(TAG, "initUmeng " + appName);
    }

    public void initAuth(Context context) {
        Log.i(TAG, "initAuth");
    }

    public void initThirdParty(Context context) {
        Log.i(TAG, "initThirdParty");
    }

    public void setLoginAdapter(LoginAdapter loginAdapter) {
        this.loginAdapter = loginAdapter;
    }

    public void addLoginCallback(LoginCallback callback) {
        // Duplicates are kept: adding the same callback twice stores it twice. The list is a plain
        // ArrayList, so adds from several threads need outside locking.
        loginCallbacks.add(callback);
    }
}
