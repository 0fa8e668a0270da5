/*
 * Holds a list of maps from strings to longs, which setList stores by reference.
 */
package com.example.blesdk.bean.function;

import java.util.HashMap;
import java.util.List;

public class MuslimAlarmWakeupBean {
    private List<HashMap<String, Long>> list;

    public void setList(List<HashMap<String, Long>> list) {
        this.list = list;
    }
}
