/*
 * Carries a single integer status code, stored unchecked by its setter.
 */
package com.example.blesdk.bean.function;

public class BaseAnswerBean {
    private int statusCode;

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
