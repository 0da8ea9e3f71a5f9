/*
 * Server invitation record. It holds the inviting user, the invitee's phone number and whether the
 * invitation was accepted, plus timestamps inherited from WFBaseObject.
 */
package com.dordavo.wyfi.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFInvitation extends WFBaseObject {
    @JsonProperty("_id")
    public String objectId;

    @JsonProperty("inviter")
    public WFUser inviter;

    @JsonProperty("inviteePhoneNumber")
    public String inviteePhoneNumber;

    @JsonProperty("accepted")
    public boolean accepted;


    public WFInvitation() {

    }

}
