/*
 * Serializable value object holding an int battery value and a boolean charger flag, filled by the
 * two-argument constructor or by the setters, with no range check on battery.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseData;
import ce.com.cenewbluesdk.entity.CEDevData;

import java.io.Serializable;

public class K6_DATA_TYPE_BATTERY_INFO extends BaseData implements Serializable {
    private  int battery;
    private  boolean chargerStatus;


    public K6_DATA_TYPE_BATTERY_INFO() {
    }

    public K6_DATA_TYPE_BATTERY_INFO(int battery, boolean chargerStatus) {
        this.battery = battery;
        this.chargerStatus = chargerStatus;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isChargerStatus() {
        return chargerStatus;
    }

    public void setChargerStatus(boolean chargerStatus) {
        this.chargerStatus = chargerStatus;
    }



    /**
     * Returns null instead of a CEDevData, so any caller of toCEDevData on this type must handle a
     * null result.
     */
    @Override
    public CEDevData toCEDevData() {
        return null;
    }
}
