/*
 * Stand-in for Google Play services Maps: the maps draw through the Play services app, which is not
 * on this host, and no registry here serves the library. The map is kept in memory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
