/*
 * Stand-in for the device maker's edge-screen SDK, which no registry serves. It answers as the
 * SDK would on a device: initialize fails unless the device's maker is samsung, and a feature is
 * enabled only after an initialize that succeeded.
 */
package com.samsung.android.sdk.look;

import android.content.Context;
import android.os.Build;

public class Slook {

    private boolean initialized = false;

    public void initialize(Context context) {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER))
            throw new UnsupportedOperationException("This device is not supported");
        initialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        return initialized;
    }
}
