/*
 * Eager singleton that keeps at most one LogoutListener. Setting another one replaces it, and
 * passing null clears it.
 */
package com.pridelor.libbase.login;

/**
 * Stand-in for the account service: nobody signs in, so nobody is signed out.
 */
public class AccountManager {

    public interface LogoutListener {
        void onLogoutAccount();
    }

    private static final AccountManager instance = new AccountManager();

    private LogoutListener logoutListener;

    public static AccountManager getInstance() {
        return instance;
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }
}
