/*
 * Describes a Wi-Fi network as a JSON request body: its identifiers, display text, encryption
 * type, password, sharing and tag settings, and coordinates. The full constructor fills every
 * field. It takes the organisation name and device id from constants, not from arguments.
 */
package com.dordavo.wyfi.network.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetworkApiRequest extends BaseRequest
{
    @JsonProperty("ssid")
    public String ssid;

    @JsonProperty("bssid")
    public String bssid;

    @JsonProperty("macAddress")
    public String macAddress;

    @JsonProperty("displayName")
    public String displayName;

    @JsonProperty("orgName")
    public String orgName;

    @JsonProperty("desc")
    public String desc;

    @JsonProperty("encType")
    public int encType;

    @JsonProperty("password")
    public String password;

    @JsonProperty("deviceId")
    public String deviceId;

    @JsonProperty("shareType")
    public String shareType;

    /**
     * Boxed, so it can be null and be sent as JSON null. The primitive encType, lat and lng
     * instead read 0 when never set.
     */
    @JsonProperty("tagType")
    public Integer tagType;

    @JsonProperty("lat")
    public double lat;

    @JsonProperty("lng")
    public double lng;

    public NetworkApiRequest() {}

    /**
     * The mac argument comes after tagType in the argument list but is stored in macAddress, so
     * callers must pass it in that position, not next to bssid.
     */
    public NetworkApiRequest(String ssid, String bssid, String displayName, String desc, int encType, String password, String shareType, Integer tagType,String mac,double lat,double lng)
    {
        this.ssid = ssid;
        this.bssid = bssid;
        this.macAddress = mac;
        this.displayName = displayName;
        // Fixed here: every request built through this constructor carries the same orgName
        // whatever the caller passes.
        this.orgName = "WYFI";
        this.desc = desc;
        this.encType = encType;
        this.password = password;
        // Always blank from this constructor; only the empty constructor plus direct assignment
        // can send a real device id.
        this.deviceId = "";
        this.shareType = shareType;
        this.tagType = tagType;
        this.lat = lat;
        this.lng = lng;
    }

}
