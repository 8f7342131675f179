/*
 * Holds one row of a call-history query: contact display data, a time value, two integer type
 * codes and the linked number id. The adapter fills it through the setters. The getters return the
 * stored values, except getContactLocalImage, which turns the stored path into a file URI.
 */
package com.draronia.zipt.models;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.structure.BaseQueryModel;

public class UserCall extends BaseQueryModel {

    private long callId;

    private String contactName;

    private String contactWebImage;

    private String contactLocalImage;

    private String contactColorHex;

    private String contactPhoneId;

    private int time;

    private int typeCall;

    private int typeZipt;

    private long numberId;

    public UserCall() {
    }

    /**
     * Leaves callId, contactColorHex and contactPhoneId at their defaults (0, null, null);
     * numberId arrives as an int and is widened into the long field.
     */
    public UserCall(String name, String urlAng, String pathPhone, int time, int typeCall, int typeZipt, int numberId) {
        this.contactName = name;
        this.contactWebImage = urlAng;
        this.contactLocalImage = pathPhone;
        this.time = time;
        this.typeCall = typeCall;
        this.typeZipt = typeZipt;
        this.numberId = numberId;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactWebImage() {
        return contactWebImage;
    }

    public void setContactWebImage(String contactWebImage) {
        this.contactWebImage = contactWebImage;
    }

    public String getContactLocalImage() {
        return !TextUtils.isEmpty(contactLocalImage) ? "file://" + contactLocalImage : null;
    }

    public void setContactLocalImage(String contactLocalImage) {
        this.contactLocalImage = contactLocalImage;
    }

    public String getContactColorHex() {
        return contactColorHex;
    }

    public void setContactColorHex(String contactColorHex) {
        this.contactColorHex = contactColorHex;
    }

    public String getContactPhoneId() {
        return contactPhoneId;
    }

    public void setContactPhoneId(String contactPhoneId) {
        this.contactPhoneId = contactPhoneId;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTypeCall() {
        return typeCall;
    }

    public void setTypeCall(int typeCall) {
        this.typeCall = typeCall;
    }

    public int getTypeZipt() {
        return typeZipt;
    }

    public void setTypeZipt(int typeZipt) {
        this.typeZipt = typeZipt;
    }

    public long getNumberId() {
        return numberId;
    }

    public void setNumberId(long numberId) {
        this.numberId = numberId;
    }

}
