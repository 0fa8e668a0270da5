/*
 * Pairs a time string with a content string. Both are kept exactly as given, and the time is not
 * parsed.
 */
package com.example.blesdk.bean.sync;

public class LogInfoBean {
    private String time;
    private String content;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
