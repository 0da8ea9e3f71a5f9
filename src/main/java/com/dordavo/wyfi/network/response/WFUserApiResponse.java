/*
 * Status reply carrying a WFUser, a token string, an expiry time and an onboard flag alongside the
 * common fields.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.models.WFUser;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFUserApiResponse extends WFBaseResponse
{
    @JsonProperty("user")
    public WFUser user;

    @JsonProperty("token")
    public String token;

    @JsonProperty("expireTime")
    public Date expireTime;

    /**
     * Boxed, so a reply without onboard leaves it null rather than false.
     */
    @JsonProperty("onboard")
    public Boolean onboard;
}
