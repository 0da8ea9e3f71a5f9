/*
 * Turns plain lists of friend ids and phone numbers into a JSON body. Its friendsTagged and
 * phonesTagged arrays hold one object per entry, shaped {"id": ...} and {"number": ...}. The
 * constructor wraps each string in order, so output order matches input order.
 */
package com.dordavo.wyfi.network.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFInvitesSentApiRequest {

    @JsonProperty("friendsTagged")
    public ArrayList<Friend> friendIds;

    @JsonProperty("phonesTagged")
    public ArrayList<PhoneNumber> phoneNumbers;

    /**
     * Both lists must be non-null because each is iterated. An empty list yields an empty JSON
     * array, and duplicate entries are kept as separate objects.
     */
    public WFInvitesSentApiRequest(ArrayList<String> friendIds, ArrayList<String> phoneNumbers) {
        this.friendIds = new ArrayList<>();
        for (String id : friendIds) {
            this.friendIds.add(new Friend(id));
        }

        this.phoneNumbers = new ArrayList<>();
        for (String number : phoneNumbers) {
            this.phoneNumbers.add(new PhoneNumber(number));
        }
    }

    /**
     * A non-static inner class, so each wrapper is created through an enclosing request, as the
     * constructor does.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Friend {
        @JsonProperty("id")
        public String id;

        public Friend(String id) {
            this.id = id;
        }
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class PhoneNumber {
        @JsonProperty("number")
        public String number;

        public PhoneNumber(String number) {
            this.number = number;
        }
    }



}
