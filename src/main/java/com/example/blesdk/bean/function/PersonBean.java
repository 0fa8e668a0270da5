/*
 * Holds a person's profile: the integers measureUnit, gender and age, and the floats height and
 * weight.
 */
package com.example.blesdk.bean.function;

public class PersonBean {
    private int measureUnit;
    private int gender;
    private int age;
    private float height;
    private float weight;

    public int getMeasureUnit() {
        return measureUnit;
    }

    /**
     * Each setter here stores its value as given, with no range check or unit conversion, so a
     * negative age or a zero height is kept as it is.
     */
    public void setMeasureUnit(int measureUnit) {
        this.measureUnit = measureUnit;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
