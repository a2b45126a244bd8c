/*
 * Value holder created only through open, which copies its five arguments into private fields that
 * have no setters. After that, the fields cannot be changed from outside.
 */
package com.pridelor.libbase.login.http.entity.bean;

/**
 * A third-party sign-in to send to the sign-in server.
 */
public class LoginParams {

    private String openId;
    private String unionId;
    private String nickname;
    private String avatarUrl;
    private String thirdPlatform;

    public static LoginParams open(String openId, String unionId, String nickname, String avatarUrl,
                                   String platform) {
        LoginParams params = new LoginParams();
        params.openId = openId;
        params.unionId = unionId;
        params.nickname = nickname;
        params.avatarUrl = avatarUrl;
        // The platform argument is stored as thirdPlatform. Null arguments are kept as they are,
        // with no checks.
        params.thirdPlatform = platform;
        return params;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getThirdPlatform() {
        return thirdPlatform;
    }

    @Override
    public String toString() {
        // Prints openId, unionId and platform only. The nickname and avatarUrl stay out of log
        // lines.
        return "LoginParams{openId=" + openId + ", unionId=" + unionId + ", platform=" + thirdPlatform + "}";
    }
}
