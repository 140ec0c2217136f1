/*
 * Stand-in for the phone framework's SystemPropertiesEx (com.huawei.android.os), part of the device's
 * system image and not served by any registry. Reads Android's own system properties.
 */
package com.huawei.android.os;

import android.os.SystemProperties;

/**
 * System-property access: only the members the app calls, answered by android.os.SystemProperties.
 */
public final class SystemPropertiesEx {
    private SystemPropertiesEx() {
    }

    /**
     * Returns the property's value, or "" when it is not set.
     */
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    /**
     * Returns the property's value, or the default when it is not set.
     */
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /**
     * Returns the property as a boolean, or the default when it is not set or not a boolean.
     */
    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    /**
     * Returns the property as an int, or the default when it is not set or not a number.
     */
    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
