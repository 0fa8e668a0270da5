/*
 * Pairs a name string, initially empty rather than null, with a separate length int. Nothing here
 * keeps the two in step.
 */
package com.example.blesdk.bean.function;

public class BtNameBean {
    private int nameLen;
    private String btName="";
    public int getNameLen() {
        return nameLen;
    }

    public void setNameLen(int nameLen) {
        this.nameLen = nameLen;
    }

    public String getBtName() {
        return btName;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }
}
