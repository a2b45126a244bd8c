/*
 * Read-only sign-in result. Its fields have getters only, so they are filled from outside these
 * methods. A missing member value reads as false, and missing strings read as null.
 */
package com.pridelor.libbase.login.http.entity;

/**
 * The sign-in server's answer.
 */
public class LoginEntity {

    private String uid;
    private String avatar;
    private String nickName;
    private String thirdPartyNickname;
    private String thirdPartyAvatar;
    private String thirdPartyType;
    private boolean member;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getThirdPartyNickname() {
        return thirdPartyNickname;
    }

    public String getThirdPartyAvatar() {
        return thirdPartyAvatar;
    }

    public String getThirdPartyType() {
        return thirdPartyType;
    }

    public boolean isMember() {
        return member;
    }

    @Override
    public String toString() {
        // Prints only uid, nickName, thirdPartyType and member. The avatars and the third-party
        // nickname stay out of log lines.
        return "LoginEntity{uid=" + uid + ", nickName=" + nickName + ", thirdPartyType=" + thirdPartyType
                + ", member=" + member + "}";
    }
}
