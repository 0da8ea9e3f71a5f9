/*
 * Plain JSON holder for a raw network entry whose keys are mixed-case, such as SSID_STR and
 * PayloadUUID. Jackson fills the public fields by their property names and drops unknown keys.
 */
package com.dordavo.wyfi.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetworkRawObject {

    @JsonProperty("AutoJoin")
    public String AutoJoin;

    /**
     * This is the only primitive field, so a missing key leaves it at 0 while absent string fields
     * stay null.
     */
    @JsonProperty("EncryptionType")
    public int EncryptionType;

    @JsonProperty("HIDDEN_NETWORK")
    public String HIDDEN_NETWORK;

    @JsonProperty("IsHotspot")
    public String IsHotspot;

    @JsonProperty("Password")
    public String Password;

    @JsonProperty("PayloadDescription")
    public String PayloadDescription;

    @JsonProperty("PayloadDisplayName")
    public String PayloadDisplayName;

    @JsonProperty("PayloadIdentifier")
    public String PayloadIdentifier;

    @JsonProperty("PayloadType")
    public String PayloadType;

    @JsonProperty("PayloadUUID")
    public String PayloadUUID;

    @JsonProperty("PayloadVersion")
    public String PayloadVersion;

    @JsonProperty("ProxyType")
    public String ProxyType;

    @JsonProperty("SSID_STR")
    public String SSID_STR;
}
