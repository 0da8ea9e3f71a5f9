package com.dordavo.wyfi.manager.sqlite;

/**
 * One row of the password table; toString gives only the SSID.
 */
public class WFPassword {
    /**
     * Held as int, but getId widens it to long.
     */
    private int id;
    private String ssid;
    private String password;

    //getters &setters
    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSsid() {return ssid;}

    public void setSsid(String ssid) { this.ssid = ssid; }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return ssid;
    }
}
