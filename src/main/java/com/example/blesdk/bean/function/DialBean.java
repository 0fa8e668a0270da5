/*
 * Pairs an int type with a string dial id. dialId starts null, and because toString wraps it in
 * single quotes an unset id prints as dialId='null'.
 */
package com.example.blesdk.bean.function;

public class DialBean {
    private int type;
    private String dialId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDialId() {
        return dialId;
    }

    public void setDialId(String dialId) {
        this.dialId = dialId;
    }

    @Override
    public String toString() {
        return "DialBean{" +
                "type=" + type +
                ", dialId='" + dialId + '\'' +
                '}';
    }
}
