/*
 * Server token record holding the token value and its expiry Date, plus inherited timestamps.
 */
package com.dordavo.wyfi.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class WFToken extends WFBaseObject {
    @JsonProperty("_id")
    public String objectId;

    @JsonProperty("token")
    public String token;

    @JsonProperty("expire")
    public Date expireAt;
}
