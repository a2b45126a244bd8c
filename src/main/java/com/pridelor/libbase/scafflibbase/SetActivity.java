/*
 * Inflates activity_set and wires its three rows to open BrowserActivity at the terms, privacy and
 * feedback URL constants. The screen keeps no state of its own.
 */
package com.pridelor.libbase.scafflibbase;

import android.os.Bundle;

import com.pridelor.libbase.AppBaseActivity;
import com.pridelor.libbase.R;
import com.pridelor.libbase.ui.browser.BrowserActivity;

/**
 * The app's settings screen: terms of service, privacy policy and feedback, each opened in the browser.
 */
public class SetActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Each listener captures this activity and passes it as the context that starts the
        // browser.
        findViewById(R.id.set_terms).setOnClickListener(v -> BrowserActivity.startBrowser(this, BrowserActivity.TERMS_URL));
        findViewById(R.id.set_privacy).setOnClickListener(v -> BrowserActivity.startBrowser(this, BrowserActivity.PRIVACY_URL));
        findViewById(R.id.set_feedback).setOnClickListener(v -> BrowserActivity.startBrowser(this, BrowserActivity.FEEDBACK_URL));
    }
}
