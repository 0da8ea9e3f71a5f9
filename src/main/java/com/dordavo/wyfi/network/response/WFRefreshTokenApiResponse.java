/*
 * Status reply that reads the data property as a WFToken and exposes it under the field name
 * accessToken.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.models.WFToken;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFRefreshTokenApiResponse extends WFBaseResponse
{
    @JsonProperty("data")
    public WFToken accessToken;
}
