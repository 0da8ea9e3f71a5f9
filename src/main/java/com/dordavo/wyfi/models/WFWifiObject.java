/*
 * Describes one Wi-Fi entry. It combines an optional shared NetworkObject with the signal level,
 * tag and security types, a device name and the BSSIDs seen for it, and passes between components
 * as a Parcelable. The two add methods create bssidList lazily and keep it free of duplicates.
 * writeToParcel and the Parcel constructor must keep the same field order, which differs from the
 * declaration order.
 */
package com.dordavo.wyfi.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WFWifiObject implements Parcelable {
    public int type;

    public NetworkObject network;
    public int level;
    public int tagType;
    public int securityType;
    public String deviceName;
    public ArrayList<String> bssidList;

    /**
     * Creates the list on first use and skips a BSSID already present. The contains check scans
     * the whole list each time.
     */
    public void addBSSIDToList(String bssid) {
        if (bssidList == null) {
            bssidList = new ArrayList<>();
        }
        if (!bssidList.contains(bssid)) bssidList.add(bssid);
    }

    /**
     * The list is created even when bssidArray is null or empty, so after this call bssidList is
     * never null.
     */
    public void addAllBSSIDToList(ArrayList<String> bssidArray) {
        if (bssidList == null) {
            bssidList = new ArrayList<>();
        }
        if (bssidArray == null || bssidArray.size() == 0) return;
        for (String bssid : bssidArray) {
            if (!bssidList.contains(bssid)) bssidList.add(bssid);
        }
    }

    public static final Creator<WFWifiObject> CREATOR = new Creator<WFWifiObject>() {
        @Override
        public WFWifiObject createFromParcel(Parcel in) {
            return new WFWifiObject(in);
        }

        @Override
        public WFWifiObject[] newArray(int size) {
            return new WFWifiObject[size];
        }
    };

    protected WFWifiObject(Parcel in) {
        type = in.readInt();
        // The nested network is rebuilt through NetworkObject's CREATOR, and a null network comes
        // back null.
        network = in.readParcelable(NetworkObject.class.getClassLoader());
        deviceName = in.readString();
        // Returns null if a null list was written.
        bssidList = in.createStringArrayList();
        // Level, then security type, then tag type: this matches the writer, not the field
        // declarations.
        level = in.readInt();
        securityType = in.readInt();
        tagType = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(network, flags);

        dest.writeString(deviceName);
        dest.writeStringList(bssidList);
        dest.writeInt(level);
        dest.writeInt(securityType);
        dest.writeInt(tagType);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public WFWifiObject() {

    }
}
