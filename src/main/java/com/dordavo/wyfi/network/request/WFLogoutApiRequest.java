/*
 * JSON body carrying one installation id, which can be set only through the constructor because no
 * empty constructor exists.
 */
package com.dordavo.wyfi.network.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFLogoutApiRequest
{
    @JsonProperty("installationId")
    public String installationId;

    public WFLogoutApiRequest(String installationId)
    {
        this.installationId = installationId;
    }
}
