/*
 * Status reply whose data object wraps a WFInstallation under installation, so callers reach it as
 * data.installation; either level is null when absent.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.models.WFInstallation;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFInstallationApiResponse extends WFBaseResponse
{
    @JsonProperty("data")
    public InstallationData data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InstallationData
    {
        @JsonProperty("installation")
        public WFInstallation installation;
    }
}
