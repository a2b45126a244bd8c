/*
 * Mutable holder for one flag, read and written directly by VipInfoManager.
 */
package com.pridelor.libbase.libvipinfo.http.entity;

/**
 * The user's VIP state.
 */
public class VipInfoEntity {

    public boolean isVip;
}
