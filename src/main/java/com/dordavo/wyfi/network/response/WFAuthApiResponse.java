/*
 * Status reply whose data object carries a single regex string; the nested class is static, so
 * Jackson can instantiate it without an outer instance.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFAuthApiResponse extends WFBaseResponse
{
    @JsonProperty("data")
    public WFAuthApiResponseData data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WFAuthApiResponseData
    {
        @JsonProperty("regex")
        public String regex;
    }
}
