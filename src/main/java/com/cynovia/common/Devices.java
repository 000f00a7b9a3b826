package com.cynovia.common;

import android.os.Build;

public class Devices {

    /**
     * Manufacturer and model, e.g. "Google Pixel 8"; a model that already starts with the
     * manufacturer is given alone.
     */
    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
