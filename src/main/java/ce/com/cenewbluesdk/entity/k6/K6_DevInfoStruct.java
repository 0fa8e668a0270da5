package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.d_2;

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
        d_2 in = new d_2(b);
        K6_DevInfoStruct info = new K6_DevInfoStruct();
        in.c(1);
        info.hardwareVer = in.c(1);
        info.customer_id = in.c(2);
        info.softwareVer = info.customer_id + "_" + in.c(1) + "." + in.c(1);
        if (in.remaining() > 0) {
            info.softwareVer += "." + in.c(1);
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
