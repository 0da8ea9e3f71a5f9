package com.dordavo.wyfi.models;

import android.graphics.Bitmap;

import com.google.i18n.phonenumbers.Phonenumber;

/**
 * A phone contact offered on the invite screen. userId is set when the number belongs to a user.
 */
public class WFPhoneContactInfo {
    public int contactId;
    public String name;
    public String email;
    public Bitmap photo;
    public String address;
    public String strPhoneNumber;
    public Phonenumber.PhoneNumber phoneNumber;
    public boolean isChecked;

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
