/*
 * Holds name and content strings and an integer appType, and all three can be read. Content is the
 * only field that has a setter.
 */
package com.example.blesdk.bean.function;

public class QrCodeBean {
    private String name;
    private String content;
    private int appType;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAppType() {
        return appType;
    }
}
