/*
 * Decodes the payload for type code 0x38 into a list of little-endian 32-bit integers and posts
 * that list through the proxy under its type string.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;

import java.util.ArrayList;
import java.util.List;

public final class ProcessDATA_TYPE_HEART_PPG extends BaseK6AnalysiDevData {


    public ProcessDATA_TYPE_HEART_PPG(CEDevK6Proxy ceDevK6Proxy) {
        super(ceDevK6Proxy);
        addDataType(0x38);
        setDataTypeStr("RCVD_DATA_TYPE_HEART_PPG");
    }

    @Override
    public Object realProcess(byte[] data) {
        List<Integer> intArr = new ArrayList<>();
        // Only whole 4-byte groups are read: a 10-byte payload yields two values and drops its
        // last two bytes.
        for (int i = 0; i + 3 < data.length; i += 4) {
            intArr.add(bytesToIntLittleEndian(data, i));
        }

        return intArr;
    }

    @Override
    public boolean processResult(Object data) {
        return false;
    }

    @Override
    protected boolean sendMsg(Object data) {
        // Posts the decoded list under this type string.
        ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(), data));
        return false;
    }

    /**
     * Bytes 01 02 00 00 give 513, and a top byte of 0x80 or more makes the result negative.
     */
    public static int bytesToIntLittleEndian(byte[] src, int offset) {
        return (src[offset] & 0xFF)
                | ((src[1 + offset] & 0xFF) << 8)
                | ((src[2 + offset] & 0xFF) << 16)
                | ((src[3 + offset] & 0xFF) << 24);
    }




}
