/*
 * Tracks a picture count, starting at 9, and the current picture index, starting at 0, through
 * plain getters and setters. Nothing ties the two together: setting the index does not check it
 * against the total, and lowering the total does not move the index.
 */
package com.example.blesdk.bean.function;

/**
 * Image switching
 */
public class VaperWallpaperBean {
    /**
     * Total number of pictures
     */
    private int vaperWallpaperTotal = 9;
    /**
     * Current picture index
     */
    private int vaperWallpaperCurrentIndex;

    public int getVaperWallpaperTotal() {
        return vaperWallpaperTotal;
    }

    public void setVaperWallpaperTotal(int vaperWallpaperTotal) {
        this.vaperWallpaperTotal = vaperWallpaperTotal;
    }

    public int getVaperWallpaperCurrentIndex() {
        return vaperWallpaperCurrentIndex;
    }

    public void setVaperWallpaperCurrentIndex(int vaperWallpaperCurrentIndex) {
        this.vaperWallpaperCurrentIndex = vaperWallpaperCurrentIndex;
    }
}
