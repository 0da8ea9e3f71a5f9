/*
 * Adds one NetworkObject, read from the network property, to the common status fields of
 * WFBaseResponse.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.models.NetworkObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetworkJsonApiResponse extends WFBaseResponse {
    @JsonProperty("network")
    public NetworkObject network;
}
