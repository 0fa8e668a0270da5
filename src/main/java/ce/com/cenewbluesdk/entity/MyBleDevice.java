package ce.com.cenewbluesdk.entity;

/** A watch seen by the scan: its MAC and advertised name. */
public class MyBleDevice {
    private final String macId;
    private final String name;

    public MyBleDevice(String macId, String name) {
        this.macId = macId;
        this.name = name;
    }

    public String getMacId() {
        return macId;
    }

    public String getName() {
        return name;
    }
}
