/*
 * Immutable holder of the expiry string that BillingService passes with a paid order. It is null
 * when setPaid was given none.
 */
package com.pridelor.libbase.paylibrary.net.data;

/**
 * The user's membership as the billing service reports it.
 */
public class PayUserStatus {

    private final String expireTime;

    public PayUserStatus(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getExpireTime() {
        return expireTime;
    }
}
