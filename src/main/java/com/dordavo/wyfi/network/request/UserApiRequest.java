/*
 * JSON request body for user calls. It is built either from a username and password or from a
 * country code, device id and number, and fields a constructor does not set stay null.
 */
package com.dordavo.wyfi.network.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserApiRequest extends BaseRequest
{
    @JsonProperty("username")
    public String username;

    @JsonProperty("password")
    public String password;

    @JsonProperty("countryCode")
    public String countryCode;

    @JsonProperty("deviceId")
    public String deviceId;

    @JsonProperty("number")
    public String number;

    public UserApiRequest(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    public UserApiRequest() {}

    /**
     * Fills only the phone-based fields; username and password stay null.
     */
    public UserApiRequest(String countryCode, String deviceId, String number)
    {
        this.countryCode = countryCode;
        this.deviceId = deviceId;
        this.number = number;
    }
}
