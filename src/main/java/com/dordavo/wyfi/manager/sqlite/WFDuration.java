/*
 * Holds one row of the timestamp table: its id, ssid, connect and disconnect times, and duration,
 * with toString returning the ssid.
 */
package com.dordavo.wyfi.manager.sqlite;

public class WFDuration {
    private int id;
    /**
     * These fields are boxed so they can be null before they are set; WFDurationOperations stores
     * the times as whole seconds.
     */
    private Integer connectAt;
    private Integer disconnectAt;
    private Integer duration;
    private String ssid;

    //getters &setters
    public long getId() {
        // The int id is widened to long on return.
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSsid() {return ssid;}

    public void setSsid(String ssid) { this.ssid = ssid; }

    public Integer getConnectAt() {
        return connectAt;
    }

    public void setConnectAt(Integer connectAt) {
        this.connectAt = connectAt;
    }

    public Integer getDisconnectAt() {
        return this.disconnectAt;
    }

    public void setDisconnectAt(Integer disconnectAt) {
        this.disconnectAt = disconnectAt;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return ssid;
    }
}
