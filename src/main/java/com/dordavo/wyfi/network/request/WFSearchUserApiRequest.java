/*
 * JSON body holding a list of string-to-string maps under queries; the list starts null and
 * callers assign it directly.
 */
package com.dordavo.wyfi.network.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFSearchUserApiRequest
{
    @JsonProperty("queries")
    public ArrayList<HashMap<String, String>> queries;
}
