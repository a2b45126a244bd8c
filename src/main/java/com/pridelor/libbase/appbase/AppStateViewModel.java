/*
 * Thin view model that the application uses to show or dismiss ads through AppConfig and to read
 * login state and the user name from UserInfoManager; it keeps no state of its own.
 */
package com.pridelor.libbase.appbase;

import androidx.lifecycle.ViewModel;

import com.pridelor.libbase.appbase.utils.AppUtils;
import com.pridelor.libbase.login.UserInfoManager;

public class AppStateViewModel extends ViewModel {

    /**
     * Calls showAd only when AppConfig reports that no ad is showing.
     */
    public void tryShowAd() {
        if (!isAdShowing()) {
            AppConfig.getInstance().showAd();
        }
    }

    public void dismissAd() {
        AppConfig.getInstance().dismissAd();
    }

    public boolean isAdShowing() {
        return AppConfig.getInstance().isAdShowing();
    }

    /**
     * 是否登录
     */
    public boolean isLoggedIn() {
        return UserInfoManager.getInstance().isLogin();
    }

    public String getUserName() {
        return UserInfoManager.getInstance().getUserInfo().getUserName();
    }

    /**
     * Returns an empty string for a logged-out user; otherwise it builds the text from
     * UserInfoManager's user name, which the pay screens display.
     */
    public String getDisplayName() {
        if (!isLoggedIn()) {
            return "";
        }
        boolean forceLogin = AppUtils.isForceLogin();
        String userName = UserInfoManager.getInstance().getUserInfo().getUserName();
        if (forceLogin) {
            return userName;
        } else {
            return userName + "";
        }
    }
}
