/*
 * Switches on the privacy flow of AppBaseActivity by always answering true to needsPrivacyFlow.
 */
package com.pridelor.libbase.appbase.ui;

import com.pridelor.libbase.AppBaseActivity;

/**
 * The home activity: it runs the privacy flow.
 */
public class MainActivity extends AppBaseActivity {

    @Override
    protected boolean needsPrivacyFlow() {
        return true;
    }
}
