/*
 * Holds the fields of one call reminder: an integer remindType, the phoneName and phoneNum
 * strings, and a long timeMill. Every accessor stores or returns its field as it is, so no range,
 * null or format check happens here.
 */
package com.example.blesdk.bean.function;

public class CallRemindBean {
    private int remindType;
    private String phoneName;
    private String phoneNum;
    private long timeMill;

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public long getTimeMill() {
        return timeMill;
    }

    public void setTimeMill(long timeMill) {
        this.timeMill = timeMill;
    }
}
