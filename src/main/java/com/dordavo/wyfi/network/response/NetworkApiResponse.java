/*
 * Reads a network list reply on top of the common status fields: results, nearby and shared lists
 * of NetworkObject, a hasMore flag and a tag type.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.models.NetworkObject;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetworkApiResponse extends WFBaseResponse
{
    @JsonProperty("results")
    public ArrayList<NetworkObject> results;

    @JsonProperty("nearby")
    public ArrayList<NetworkObject> nearby;

    @JsonProperty("shared")
    public ArrayList<NetworkObject> shared;

    /**
     * Boxed, so it stays null when the reply omits it instead of reading false.
     */
    @JsonProperty("hasMore")
    public Boolean hasMore;

    @JsonProperty("tagType")
    public Integer tagType;
}
