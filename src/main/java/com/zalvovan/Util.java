/*
 * Exposes two values of the internal Utils class, returned unchanged.
 */
package com.zalvovan;

import com.zalvovan.util.Utils;

public class Util {

    public static String getTimeZone() {
        return Utils.getTimeZone();
    }

    public static String getNMDeviceKey() {
        return Utils.getNMDeviceKey();
    }
}
