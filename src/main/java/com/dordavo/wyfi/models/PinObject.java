/*
 * Immutable map-pin value built in a single constructor call. Every field is final.
 */
package com.dordavo.wyfi.models;

public class PinObject {
    public final String pinId;
    public final double longitude;
    public final double latitude;
    public final String title;
    public final String snippet;
    public final Integer tagType;
    public final String organization;

    /**
     * Takes latitude before longitude, the reverse of the field order. A null snippet is stored as
     * an empty string, while title and the other references may stay null.
     */
    public PinObject(String pinId, double latitude, double longitude, String title, String snippet, Integer tagType, String organization) {
        this.pinId = pinId;

        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        if (snippet != null) {
            this.snippet = snippet;
        } else this.snippet = "";

        this.tagType = tagType;
        this.organization = organization;
    }


}
