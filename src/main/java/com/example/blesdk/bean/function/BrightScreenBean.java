/*
 * Extends BaseReminderBean with one boolean flag, stored by setHasData.
 */
package com.example.blesdk.bean.function;

public class BrightScreenBean extends BaseReminderBean {
    private boolean hasData;

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
