package com.renvonia.bluetooth.utils;

import android.content.Context;
import android.location.LocationManager;

public class Permission {

    /**
     * True when a location provider is on; Bluetooth discovery finds nothing without one.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
