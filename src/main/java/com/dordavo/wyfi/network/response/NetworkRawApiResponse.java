/*
 * Same shape as the network reply, but maps the network property onto NetworkRawObject instead of
 * NetworkObject.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.models.NetworkRawObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetworkRawApiResponse extends WFBaseResponse
{
    @JsonProperty("network")
    public NetworkRawObject network;
}
