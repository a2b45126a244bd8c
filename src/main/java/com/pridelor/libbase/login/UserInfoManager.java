/*
 * Reads and writes the user's fields in the private SharedPreferences file "user_info". The file
 * is fetched from the application instance on every call, so LibBaseApplication must be set up
 * before any method here runs. String fields give null when absent and booleans give false. Every
 * write goes through apply(), which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.pridelor.libbase.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridelor.libbase.LibBaseApplication;

/**
 * The signed-in user as stored on this device.
 */
public class UserInfoManager {

    private static final UserInfoManager instance = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        // getSharedPreferences returns the same cached object for the same name, so fetching it on
        // each call costs little.
        return LibBaseApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return preferences().getString(key, null);
    }

    private void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public boolean isLogin() {
        return preferences().getBoolean("login", false);
    }

    public void setLogin(boolean login) {
        preferences().edit().putBoolean("login", login).apply();
    }

    public void setMember(boolean member) {
        preferences().edit().putBoolean("member", member).apply();
    }

    public void setNeedRefresh(boolean needRefresh) {
        preferences().edit().putBoolean("need_refresh", needRefresh).apply();
    }

    public String getUserId() {
        return get("user_id");
    }

    public void setUserId(String userId) {
        put("user_id", userId);
    }

    public String getAvatar() {
        return get("avatar");
    }

    public void setAvatar(String avatar) {
        put("avatar", avatar);
    }

    public String getNickname() {
        return get("nickname");
    }

    public void setNickname(String nickname) {
        put("nickname", nickname);
    }

    public void setThirdPartyNickname(String nickname) {
        put("third_party_nickname", nickname);
    }

    public void setThirdPartyAvatar(String avatar) {
        put("third_party_avatar", avatar);
    }

    public void setThirdPartyType(String type) {
        put("third_party_type", type);
    }

    public void setIdentityType(String identityType) {
        put("identity_type", identityType);
    }

    public String getLoginType() {
        return get("login_type");
    }

    public String getUnionId() {
        return get("union_id");
    }

    /**
     * Reads the same "user_id" key as getUserId, but returns an empty string instead of null when
     * the key is absent.
     */
    public String getOpenId() {
        return preferences().getString("user_id", "");
    }

    /**
     * Builds a new UserInfo from the nickname on each call, so a later setNickname does not change
     * one already handed out.
     */
    public UserInfo getUserInfo() {
        return new UserInfo(getNickname());
    }

    /**
     * Immutable snapshot that holds only the user name.
     */
    public static class UserInfo {

        private final String userName;

        UserInfo(String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }
    }
}
