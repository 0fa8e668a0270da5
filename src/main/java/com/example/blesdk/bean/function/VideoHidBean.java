/*
 * Holds two video hiding settings, a boolean default-open flag that starts false and an int
 * hidOpen code that starts at 0, each stored as given by its setter.
 */
package com.example.blesdk.bean.function;

/**
 * Video hiding settings
 */
public class VideoHidBean {
    private boolean isDefaultOpen = false;
    private int hidOpen = 0;

    public boolean isDefaultOpen() {
        return isDefaultOpen;
    }

    public void setDefaultOpen(boolean defaultOpen) {
        isDefaultOpen = defaultOpen;
    }

    public int getHidOpen() {
        return hidOpen;
    }

    public void setHidOpen(int hidOpen) {
        this.hidOpen = hidOpen;
    }
}
