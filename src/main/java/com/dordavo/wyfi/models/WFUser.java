/*
 * Server user profile bound by Jackson, with unknown keys ignored. It adds helpers for display and
 * for editing address details. getProfileImageUrl passes the stored photo URL and a fixed 256 by
 * 256 size query to WFUtils. The two updateDetail overloads overwrite address fields in place but
 * cover different fields.
 */
package com.dordavo.wyfi.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.utils.WFUtils;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFUser extends WFBaseObject {

    @JsonProperty("_id")
    public String userId;

    @JsonProperty("username")
    public String userName;

    @JsonProperty("firstName")
    public String firstName;

    @JsonProperty("lastName")
    public String lastName;

    @JsonProperty("profilePhotoUrl")
    public String profilePhotoUrl;

    /**
     * These counts are Integer, so an absent count stays null rather than 0.
     */
    @JsonProperty("followersCount")
    public Integer followersCount;

    @JsonProperty("networksCount")
    public Integer networksCount;

    @JsonProperty("email")
    public String email;

    /**
     * The date of birth is kept as the raw string received.
     */
    @JsonProperty("dob")
    public String dateOfBirth;

    @JsonProperty("phoneNumber")
    public String phoneNumber;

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

    @JsonProperty("lastLogin")
    public String lastLogin;

    @JsonProperty("hasDetails")
    public String hasDetails;

    @JsonProperty("badge")
    public String badge;

    public String getProfileImageUrl() {
        return WFUtils.getPhotoUrlFromExternal(profilePhotoUrl, "w=256&h=256");
    }

    /**
     * For example, "Jo" with "Ray" gives "Jo Ray"; "Jo" with a null last name gives "Jo"; a null
     * first name with "Ray" gives " Ray" with a leading space; both null gives "".
     */
    public String getFullName() {
        String result = "";
        if (firstName != null) {
            result = firstName;
        }
        if (lastName != null) {
            result += " " + lastName;
        }
        return result;
    }

    /**
     * Sets the date of birth but leaves street2 untouched.
     */
    public void updateDetail(String street1, String city, String state, String zipCode, String dob) {
        this.street1 = street1;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
        this.dateOfBirth = dob;
    }

    /**
     * Sets street2 but not dateOfBirth. Any key missing from the map sets its field to null, and a
     * null map throws.
     */
    public void updateDetail(Map<String, String> mapMailingAddress) {
        this.street1 = mapMailingAddress.get("street1");
        this.street2 = mapMailingAddress.get("street2");
        this.city = mapMailingAddress.get("city");
        this.state = mapMailingAddress.get("state");
        this.zipCode = mapMailingAddress.get("zipCode");

    }
}
