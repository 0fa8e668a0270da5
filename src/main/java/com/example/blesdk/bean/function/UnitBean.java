/*
 * Holds four int settings codes for language, measurement unit, temperature unit and time format,
 * with plain getters and setters. All four start at 0 and no range is checked, so the meaning of
 * each number rests with whoever sets and reads it.
 */
package com.example.blesdk.bean.function;

/**
 * Language, measurement unit, temperature unit and time format settings
 */
public class UnitBean {
    private int lang;
    private int measureUnit;
    private int tempUnit;
    private int timeFont;

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getMeasureUnit() {
        return measureUnit;
    }

    public void setMeasureUnit(int measureUnit) {
        this.measureUnit = measureUnit;
    }

    public int getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(int tempUnit) {
        this.tempUnit = tempUnit;
    }

    public int getTimeFont() {
        return timeFont;
    }

    public void setTimeFont(int timeFont) {
        this.timeFont = timeFont;
    }


    /**
     * Prints the four raw codes, not what they stand for.
     */
    @Override
    public String toString() {
        return "UnitBean{" +
                "lang=" + lang +
                ", measureUnit=" + measureUnit +
                ", tempUnit=" + tempUnit +
                ", timeFont=" + timeFont +
                '}';
    }
}
