/*
 * Base for the server models. It carries the shared timestamps and version key, and converts
 * objects to and from JSON with a new Jackson ObjectMapper on each call. Being Serializable lets
 * subclasses such as WFUser travel inside a Parcel.
 */
package com.dordavo.wyfi.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WFBaseObject implements Serializable {

    @JsonProperty("updatedAt")
    public Date updatedAt;

    @JsonProperty("createdAt")
    public Date createdAt;

    /**
     * The "__v" key is kept as a String.
     */
    @JsonProperty("__v")
    public String version;

    /**
     * Returns null when json is null or cannot be parsed. objectClass must be WFBaseObject or a
     * subclass, or the cast throws.
     */
    public static WFBaseObject objectFromJson(String json, Class objectClass) {
        if (json != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Jackson builds an instance of objectClass, and the cast then narrows it to the
                // base type.
                return (WFBaseObject) mapper.readValue(json, objectClass);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Returns null when Jackson cannot write the object; the exception is only printed.
     */
    public String toJson() {
        String result = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Serializes the runtime class, so a subclass's own annotations apply, such as
            // WFInstallation's NON_NULL and JsonIgnore.
            result = mapper.writer().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return result;
    }
}
