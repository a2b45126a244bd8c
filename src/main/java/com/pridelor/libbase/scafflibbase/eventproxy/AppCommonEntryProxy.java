/*
 * Starts SetActivity from any context, with the new-task flag added to the intent.
 */
package com.pridelor.libbase.scafflibbase.eventproxy;

import android.content.Context;
import android.content.Intent;

import com.pridelor.libbase.scafflibbase.SetActivity;

/**
 * Entries into the framework's screens for the apps built on it.
 */
public class AppCommonEntryProxy {

    /** Opens the settings screen; the context may be the application's. */
    public static void toSetActivity(Context context) {
        Intent intent = new Intent(context, SetActivity.class);
        // Starting an activity from a context that is not an Activity throws unless NEW_TASK is
        // set, so this flag is what lets an application context work.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
