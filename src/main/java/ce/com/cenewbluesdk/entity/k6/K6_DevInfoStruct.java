package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;

/**
 * Device info: [format][hardware version][customer id u16][software major][software minor], and
 * with format 12 one more byte, the software patch. The software version reads
 * "customer_major.minor[.patch]", so a customer's own firmware is known by its prefix.
 */
public class K6_DevInfoStruct implements Serializable {
    public static int devInfoByteLen = 6;

    private int hardwareVer;
    private int customer_id;
    private String softwareVer;

    public static K6_DevInfoStruct parseDevInfo(byte[] b) {
        ByteReader in = new ByteReader(b);
        K6_DevInfoStruct info = new K6_DevInfoStruct();
        in.readInt(1);
        info.hardwareVer = in.readInt(1);
        info.customer_id = in.readInt(2);
        info.softwareVer = info.customer_id + "_" + in.readInt(1) + "." + in.readInt(1);
        if (in.remaining() > 0) {
            info.softwareVer += "." + in.readInt(1);
        }
        return info;
    }

    public int getHardwareVer() {
        return hardwareVer;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }
}
