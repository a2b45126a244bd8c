/*
 * Public entry point to the package-private PayPageConfig.reset.
 */
package com.pridelor.libbase.paylibrary;

/**
 * Forgets the state of a checkout once an account or purchase changed.
 */
public class PayStateReset {

    public void reset() {
        PayPageConfig.getInstance().reset();
    }
}
