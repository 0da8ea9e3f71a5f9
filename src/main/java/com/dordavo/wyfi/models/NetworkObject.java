/*
 * Holds one shared Wi-Fi network record. Jackson fills it from JSON and skips unknown keys, and
 * Android passes it between components as a Parcelable. writeToParcel writes the fields, and the
 * Parcel constructor, reached through CREATOR, reads them back in the same sequence. isMine
 * compares the record's author id with the logged-in user's id.
 */
package com.dordavo.wyfi.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.manager.WFBaseUserManager;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetworkObject implements Parcelable {

    /**
     * The JSON key "_id" lands in id, while the separate key "id" lands in networkId.
     */
    @JsonProperty("_id")
    public String id;

    @JsonProperty("id")
    public String networkId;

    @JsonProperty("ssid")
    public String ssid;

    @JsonProperty("desc")
    public String desc;

    @JsonProperty("bssid")
    public String bssid;

    @JsonProperty("displayName")
    public String displayName;

    @JsonProperty("macAddress")
    public String mac;

    @JsonProperty("encType")
    public Integer encType;

    @JsonProperty("tagType")
    public Integer tagType;

    @JsonProperty("orgName")
    public String orgName;

    @JsonProperty("created")
    public String created;

    @JsonProperty("updated")
    public String updated;

    @JsonProperty("shareType")
    public String shareType;

    @JsonProperty("authorId")
    public String authorId;

    @JsonProperty("authorFullName")
    public String authorFullName;

    @JsonProperty("authorProfile")
    public String authorProfile;

    /**
     * The inviter is parcelled with writeSerializable, which works because WFUser inherits
     * Serializable from WFBaseObject.
     */
    @JsonProperty("inviter")
    public WFUser inviter;

    @JsonProperty("username")
    public String username;

    @JsonProperty("lat")
    public double lat;

    @JsonProperty("lng")
    public double lng;

    @JsonProperty("pinImage")
    public String pinImage;

    @JsonProperty("isValid")
    public boolean isValid;

    /**
     * Android rebuilds instances through this creator, which hands each Parcel to the protected
     * constructor.
     */
    public static final Creator<NetworkObject> CREATOR = new Creator<NetworkObject>() {
        @Override
        public NetworkObject createFromParcel(Parcel in) {
            return new NetworkObject(in);
        }

        @Override
        public NetworkObject[] newArray(int size) {
            return new NetworkObject[size];
        }
    };

    public NetworkObject() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both methods, or every later field is read from the wrong slot.
     */
    protected NetworkObject(Parcel in) {
        networkId = in.readString();
        displayName = in.readString();
        authorId = in.readString();
        authorFullName = in.readString();
        authorProfile = in.readString();
        username = in.readString();
        desc = in.readString();
        // encType and tagType go as values, so a null one comes back null.
        encType = (Integer) in.readValue(Integer.class.getClassLoader());
        ssid = in.readString();
        bssid = in.readString();
        mac = in.readString();
        pinImage = in.readString();
        tagType = (Integer) in.readValue(Integer.class.getClassLoader());
        shareType = in.readString();
        orgName = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        // Any nonzero byte reads as true, matching the 1 or 0 written for isValid.
        isValid = in.readByte() != 0;
        created = in.readString();
        updated = in.readString();
        id = in.readString();
        inviter = (WFUser) in.readSerializable();
    }


    /**
     * The int encType and tagType are boxed into the Integer fields. id, networkId, the author
     * fields, inviter and pinImage stay null, and isValid stays false.
     */
    public NetworkObject(String ssid, String bssid, String displayName, String desc, int encType, String shareType, int tagType, String mac, double lat, double lng) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.displayName = displayName;
        this.desc = desc;
        this.encType = encType;
        this.shareType = shareType;
        this.tagType = tagType;
        this.mac = mac;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkId);
        dest.writeString(displayName);
        dest.writeString(authorId);
        dest.writeString(authorFullName);
        dest.writeString(authorProfile);
        dest.writeString(username);
        dest.writeString(desc);
        dest.writeValue(encType);
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeString(mac);
        dest.writeString(pinImage);
        dest.writeValue(tagType);
        dest.writeString(shareType);
        dest.writeString(orgName);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        // Parcel has no boolean writer used here, so the flag travels as a byte: 1 for true, 0 for
        // false.
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeString(created);
        dest.writeString(updated);
        dest.writeString(id);
        // The inviter is written last, so it is also the last value the constructor reads.
        dest.writeSerializable(inviter);
    }

    public boolean isMine(Context context) {
        // Returns false at once when authorId is null, without asking the user manager. Otherwise
        // the result depends on the logged-in user's userId.
        return authorId != null && authorId.equals(WFBaseUserManager.getInstance(context).getLoggedUser().userId);
    }
}
