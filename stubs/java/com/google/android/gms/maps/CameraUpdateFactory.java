/*
 * Stand-in for Google Play services Maps: the maps draw through the Play services app, which is not
 * on this host, and no registry here serves the library. The map is kept in memory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition);
    }
}
