/*
 * Holds the common status fields that every response type here inherits: success and showToUser
 * flags, error text, id and message. Booleans missing from a reply read false.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFBaseResponse
{
    @JsonProperty("success")
    public boolean success;

    @JsonProperty("showToUser")
    public boolean showToUser;

    @JsonProperty("error")
    public String error;

    @JsonProperty("id")
    public String id;

    @JsonProperty("message")
    public String message;
}
