/*
 * Holds one pushed message: a long timeMill, an integer msgType, and the appId, title and content
 * strings. Every accessor stores or returns its field as given, so null strings and any msgType
 * value pass through unchanged.
 */
package com.example.blesdk.bean.function;

public class MsgPushBean {
    private long timeMill;
    private int msgType;
    /**
     * Each string field stays null until its setter has run.
     */
    private String appId;
    private String title;
    private String content;

    public long getTimeMill() {
        return timeMill;
    }

    public void setTimeMill(long timeMill) {
        this.timeMill = timeMill;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
