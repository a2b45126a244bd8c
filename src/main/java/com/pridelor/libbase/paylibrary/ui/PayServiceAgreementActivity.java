/*
 * Browser screen started through launch, which passes the URL as intent data and adds
 * FLAG_ACTIVITY_NEW_TASK so a non-activity context can start it.
 */
package com.pridelor.libbase.paylibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pridelor.libbase.ui.browser.BrowserActivity;

public class PayServiceAgreementActivity extends BrowserActivity {

    public static void launch(Context context, String url) {
        Intent starter = new Intent(context, PayServiceAgreementActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.setData(Uri.parse(url));
        context.startActivity(starter);
    }
}
