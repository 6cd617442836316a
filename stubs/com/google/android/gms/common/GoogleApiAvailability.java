/*
 * Stand-in for Google Play services' availability check
 * (com.google.android.gms.common.GoogleApiAvailability). The real check asks the Play services app
 * on the device, which is not here; the stand-in device has Play services, so every check
 * succeeds.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
