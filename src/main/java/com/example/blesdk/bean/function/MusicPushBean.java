/*
 * Holds a content string and two integers, entity and attr. The content field is read and written
 * exactly as given.
 */
package com.example.blesdk.bean.function;

public class MusicPushBean {
    private String content;
    private int entity;
    private int attr;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getEntity() {
        return entity;
    }

    public int getAttr() {
        return attr;
    }
}
