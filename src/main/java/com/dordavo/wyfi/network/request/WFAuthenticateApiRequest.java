/*
 * JSON body carrying only a phone number; unlike most requests here, it does not extend
 * BaseRequest.
 */
package com.dordavo.wyfi.network.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WFAuthenticateApiRequest
{
    @JsonProperty("phoneNumber")
    public String phoneNumber;

    public WFAuthenticateApiRequest(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public WFAuthenticateApiRequest() {}
}
