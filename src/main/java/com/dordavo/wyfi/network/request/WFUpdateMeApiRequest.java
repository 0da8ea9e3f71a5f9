/*
 * JSON body of profile fields: name, email, birth date, address lines, photo URL, default payment
 * method type and latestAS. It declares no constructor, so callers set the public fields directly,
 * and any field left unset stays null.
 */
package com.dordavo.wyfi.network.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFUpdateMeApiRequest
{
    @JsonProperty("firstName")
    public String firstName;

    @JsonProperty("lastName")
    public String lastName;

    @JsonProperty("email")
    public String email;

    /**
     * Sent as a plain string, so the date format is whatever the caller puts in.
     */
    @JsonProperty("dateOfBirth")
    public String dateOfBirth;

    @JsonProperty("street1")
    public String street1;

    @JsonProperty("street2")
    public String street2;

    @JsonProperty("city")
    public String city;

    @JsonProperty("state")
    public String state;

    @JsonProperty("zipCode")
    public String zipCode;

    @JsonProperty("profilePhotoUrl")
    public String profilePhotoUrl;

    @JsonProperty("defaultPaymentMethodType")
    public String defaultPaymentMethodType;

    @JsonProperty("latestAS")
    public String latestAS;
}
