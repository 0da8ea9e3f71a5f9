/*
 * JSON body pairing a phone number with a code; the empty constructor leaves both null, and the
 * other sets both.
 */
package com.dordavo.wyfi.network.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WFTwilioVerifyApiRequest
{
    @JsonProperty("phoneNumber")
    public String phoneNumber;

    @JsonProperty("code")
    public String code;

    public WFTwilioVerifyApiRequest() {}

    public WFTwilioVerifyApiRequest(String phoneNumber, String code)
    {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }
}
