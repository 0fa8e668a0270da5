package ce.com.cenewbluesdk.entity;

/** A watch seen by the scan: its MAC, advertised name and last signal strength. */
public class MyBleDevice {
    private final String macId;
    private final String name;
    private int rssi;

    public MyBleDevice(String macId, String name, int rssi) {
        this.macId = macId;
        this.name = name;
        this.rssi = rssi;
    }

    public String getMacId() {
        return macId;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
