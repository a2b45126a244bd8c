/*
 * Returns the channel name fixed in the app_channel string resource.
 */
package com.pridelor.libbase.utils;

import android.content.Context;

import com.pridelor.libbase.R;

public class ChannelUtils {

    public static String getChannel(Context context) {
        return context.getString(R.string.app_channel);
    }
}
