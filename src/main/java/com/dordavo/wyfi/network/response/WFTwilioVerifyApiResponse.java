/*
 * Status reply whose data object holds a created flag, a WFToken and a WFUser, all read from one
 * nested JSON object.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.models.WFToken;
import com.dordavo.wyfi.models.WFUser;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFTwilioVerifyApiResponse extends WFBaseResponse
{
    @JsonProperty("data")
    public WFTwilioVerifyApiResponseData data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WFTwilioVerifyApiResponseData
    {
        /**
         * The JSON name is created while the field is isCreated; being primitive, it reads false
         * when absent.
         */
        @JsonProperty("created")
        public boolean isCreated;

        @JsonProperty("token")
        public WFToken token;

        @JsonProperty("user")
        public WFUser user;
    }
}
