/*
 * Extends BaseReminderBean with one boolean, allDay, which isAllDay reads and setAllDay stores
 * unchecked.
 */
package com.example.blesdk.bean.function;

public class DNDModelBean extends BaseReminderBean {
    private boolean allDay;

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }
}
