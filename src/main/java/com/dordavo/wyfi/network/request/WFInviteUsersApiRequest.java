/*
 * JSON body with a single invitee count. It has only the one-argument constructor, so instances
 * are built in code rather than with an empty constructor.
 */
package com.dordavo.wyfi.network.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFInviteUsersApiRequest
{
    @JsonProperty("inviteeCount")
    public int inviteeCount;

    public WFInviteUsersApiRequest(int inviteeCount)
    {
        this.inviteeCount = inviteeCount;
    }

}
