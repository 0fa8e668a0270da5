package com.lanriren.ble.base.communication.file;

import com.lanriren.ble.base.communication.dfu_temperature.TemperatureEntity;
import com.lanriren.ble.base.communication.dfu_temperature.TemperatureOnceEntity;

import java.util.List;

/** FileHandle results; subclasses override the ones they want, the others are ignored. */
public class SimpleCallback {
    public void onUpdateTemperature(TemperatureEntity entity) {
    }

    public void onUpdateTemperatureList(List<TemperatureOnceEntity> list) {
    }
}
