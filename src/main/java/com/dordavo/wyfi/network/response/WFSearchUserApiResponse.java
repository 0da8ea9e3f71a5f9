/*
 * Status reply whose data property is a list of WFUser; the list stays null if the reply omits
 * data.
 */
package com.dordavo.wyfi.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dordavo.wyfi.models.WFUser;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFSearchUserApiResponse extends WFBaseResponse
{
    @JsonProperty("data")
    public ArrayList<WFUser> data;
}
