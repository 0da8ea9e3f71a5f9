/*
 * Round-trips a NetworkObject parsed by Jackson from server JSON through an Android Parcel and
 * checks that the fields survive. It also checks that tagType stays null when the JSON has no type
 * fields.
 */
package com.dordavo.wyfi.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkObjectTest {

    @Test
    public void aServerNetworkWithoutTypesGoesThroughAParcel() throws Exception {
        // The JSON id maps to networkId, as the assertion after the round trip shows.
        NetworkObject sent = new ObjectMapper().readValue("{\"id\":\"n1\",\"ssid\":\"Cafe-1\",\"displayName\":\"Corner Cafe\",\"lat\":40.5}", NetworkObject.class);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        NetworkObject received = NetworkObject.CREATOR.createFromParcel(parcel);
        assertEquals("n1", received.networkId);
        assertEquals("Corner Cafe", received.displayName);
        assertEquals(40.5, received.lat, 0);
        assertNull(received.tagType);
    }
}
