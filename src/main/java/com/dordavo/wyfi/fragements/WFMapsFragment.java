/*
 * Shows a Google map in a nested SupportMapFragment and draws one marker per network pin.
 * setMapData turns NetworkObjects into PinObjects in mData, clears the old markers and asks for
 * the map again. onMapReady then redraws every pin, picking an icon by organization or tag type,
 * and records each marker in a static table keyed by pin id. moveCameraPosition reads that table
 * to centre near a marker and open its info window. The camera and location methods return
 * silently while the map is not yet ready.
 */
package com.dordavo.wyfi.fragements;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.models.NetworkObject;
import com.dordavo.wyfi.models.PinObject;
import com.dordavo.wyfi.utils.WFUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class WFMapsFragment extends android.support.v4.app.Fragment implements OnMapReadyCallback {

    /**
     * Stays null until the first onMapReady, so every public camera method checks it first.
     */
    private GoogleMap mMap;
    private ArrayList<PinObject> mData = new ArrayList<>();
    private boolean isAvailableMapResize = false;
    /**
     * Shared by moveCameraToAnyLocation and animateCameraTo, so both jumps end at the same zoom.
     */
    private static final float DEFAULT_ZOOM = 16f;
    private SupportMapFragment mapFragment;

    /**
     * Static, so it is shared by every instance of this fragment; setMapData empties it and
     * onMapReady refills it.
     */
    private static Hashtable<String, Marker> mMarkers = new Hashtable<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.view_maps, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map lives in the inflated view_maps layout, so it is found through the child
        // fragment manager; the layout must hold a SupportMapFragment with id map, or this throws.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
    }

    public void setAvailableMapResize(boolean availableMapResize) {
        isAvailableMapResize = availableMapResize;
    }

    /**
     * Replaces all pins and drops old markers. getMapAsync then runs onMapReady again, which
     * redraws from mData. networks must be non-null.
     */
    public void setMapData(ArrayList<NetworkObject> networks) {
        if (mData == null)
            mData = new ArrayList<PinObject>();
        else
            mData.clear();

        // Between this clear and the next onMapReady, lookups in moveCameraPosition miss, so the
        // camera goes to the exact coordinates without an info window.
        mMarkers.clear();

        for (int i = 0; i < networks.size(); i++) {
            NetworkObject networkObject = networks.get(i);
            PinObject obj = new PinObject(networkObject.networkId, networkObject.lat, networkObject.lng, networkObject.displayName, networkObject.desc, networkObject.tagType, networkObject.orgName);
            mData.add(obj);
        }

        // mMap is still null if data arrives before the first onMapReady; otherwise old markers
        // disappear at once rather than waiting for the redraw.
        if (mMap != null)
            mMap.clear();

        if (mapFragment == null)
            mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    public void showCurrentLocation() {
        if (mMap == null)
            return;

        mMap.getUiSettings().setAllGesturesEnabled(true);
        // Turns off the built-in my-location button while the location layer below may still show
        // the user's position.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Either fine or coarse permission is enough; with neither, the layer stays off and no
        // permission is requested here.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
    }

    public void moveCameraPosition(NetworkObject obj) {
        if (mMap == null)
            return;

        // Finds a marker only if one was stored under this networkId in the last onMapReady.
        Marker marker = mMarkers.get(obj.networkId);

        if (marker != null) {
            // Moving the target 0.001 degrees of latitude, about 111 m, north puts the marker
            // below the centre of the view, leaving room above it for the info window.
            animateCameraTo(obj.lat + 0.001f, obj.lng);
            marker.showInfoWindow();
        } else {
            animateCameraTo(obj.lat, obj.lng);
        }
    }

    public void moveCameraToAnyLocation(double lat, double lng) {
        if (mMap == null)
            return;

        LatLng newLatLng = new LatLng(lat, lng);

        // Unlike animateCameraTo, this jumps straight to the position with no animation and no
        // callback.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(newLatLng).zoom(DEFAULT_ZOOM).build();

        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newCameraPosition(cameraPosition);
        mMap.moveCamera(cameraUpdate);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Two pending getMapAsync calls both land here: each redraws the pins from scratch.
        mMap.clear();
        // A 20 dp top padding shifts the map's controls and effective centre down.
        mMap.setPadding(0, WFUtils.dpToPixel(20), 0, 0);

        // Icons are built again on each onMapReady call: six at size 50 and the pin_thed icon at
        // size 70.
        BitmapDescriptor bitmapIconHome = BitmapDescriptorFactory.fromBitmap(WFUtils.resizeIcons("pin_home", 50, 50));
        BitmapDescriptor bitmapIconWork = BitmapDescriptorFactory.fromBitmap(WFUtils.resizeIcons("pin_work", 50, 50));
        BitmapDescriptor bitmapIconPublic = BitmapDescriptorFactory.fromBitmap(WFUtils.resizeIcons("pin_public", 50, 50));
        BitmapDescriptor bitmapIconHotspot = BitmapDescriptorFactory.fromBitmap(WFUtils.resizeIcons("pin_hotspot", 50, 50));
        BitmapDescriptor bitmapIconOnboard = BitmapDescriptorFactory.fromBitmap(WFUtils.resizeIcons("pin_onboard", 50, 50));
        BitmapDescriptor bitmapIconOther = BitmapDescriptorFactory.fromBitmap(WFUtils.resizeIcons("pin_other", 50, 50));
        BitmapDescriptor bitmapIconTheD = BitmapDescriptorFactory.fromBitmap(WFUtils.resizeIcons("pin_thed", 70, 70));

        for (PinObject obj : mData) {

            // organization must be non-null, or this throws and the remaining pins are not drawn.
            String org = obj.organization.toLowerCase();

            LatLng current = new LatLng(obj.latitude, obj.longitude);
            BitmapDescriptor bitmap;

            // An organization match overrides tagType: for example "THE D Lounge" lowercases to
            // "the d lounge", which contains "the d", so it gets the larger icon whatever its tag.
            if (org.length() > 0 && org.contains("the d")) {
                bitmap = bitmapIconTheD;
            } else {
                // Tags 0 to 5 pick home, work, public, hotspot, onboard and other; any other
                // value, such as 7 or -1, falls back to home.
                switch (obj.tagType) {
                    case 0:
                        bitmap = bitmapIconHome;
                        break;
                    case 1:
                        bitmap = bitmapIconWork;
                        break;
                    case 2:
                        bitmap = bitmapIconPublic;
                        break;
                    case 3:
                        bitmap = bitmapIconHotspot;
                        break;
                    case 4:
                        bitmap = bitmapIconOnboard;
                        break;
                    case 5:
                        bitmap = bitmapIconOther;
                        break;
                    default:
                        bitmap = bitmapIconHome;
                        break;
                }
            }

            Marker marker = mMap.addMarker(new MarkerOptions().position(current).title(obj.title).snippet(obj.snippet).icon(bitmap));

            // A duplicate pinId overwrites the earlier entry, so only the last of those markers
            // can be found, although all of them stay on the map.
            mMarkers.put(obj.pinId, marker);
        }
    }

    /**
     * Callers must have checked that mMap is non-null.
     */
    private void animateCameraTo(double lat, double lng) {

        LatLng latlng = new LatLng(lat, lng);
        CameraPosition cameraPosition = new CameraPosition(latlng, DEFAULT_ZOOM, 0, 0);

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // Neither callback disables anything; they re-enable scroll gestures when the
                // animation finishes and all gestures when it is cancelled.
                mMap.getUiSettings().setScrollGesturesEnabled(true);
            }

            @Override
            public void onCancel() {
                mMap.getUiSettings().setAllGesturesEnabled(true);
            }
        });
    }
}
