/*
 * Reads an Android system property by reflection on android.os.SystemProperties. If any step
 * throws, such as the class being absent off-device, def is returned.
 */
package com.pridelor.libbase.utils;

public class SystemPropUtils {

    public static String get(String key, String def) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Throwable e) {
            return def;
        }
    }
}
