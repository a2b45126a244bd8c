/*
 * Keeps one random UUID in the private preferences file device_id under the key uuid. The first
 * getUuid makes and stores it, and later calls, from this or any other instance, read it back.
 */
package com.pridelor.libbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept for the install.
 */
public class DeviceId {

    private final SharedPreferences preferences;

    public DeviceId(Context context) {
        preferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
    }

    public String getUuid() {
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply() writes to disk in the background, but the in-memory preferences already hold
            // the id for the next read.
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
