/*
 * Status reply that maps the data property straight onto a WFInvitation, held in the invitation
 * field.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.models.WFInvitation;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFInviteUsersApiResponse extends WFBaseResponse
{
    @JsonProperty("data")
    public WFInvitation invitation;
}
