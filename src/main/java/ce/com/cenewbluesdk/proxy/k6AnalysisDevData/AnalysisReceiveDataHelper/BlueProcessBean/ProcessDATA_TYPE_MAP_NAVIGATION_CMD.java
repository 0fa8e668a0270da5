/*
 * Reads the command of a type-0x95 packet into a K6_DATA_TYPE_NAVIGATION and posts it through the
 * proxy under its type string.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_NAVIGATION;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;

public class ProcessDATA_TYPE_MAP_NAVIGATION_CMD extends BaseK6AnalysiDevData<K6_DATA_TYPE_NAVIGATION>{

    public ProcessDATA_TYPE_MAP_NAVIGATION_CMD(CEDevK6Proxy ceDevK6Proxy){
        super(ceDevK6Proxy);
        addDataType(0x95);
        setDataTypeStr("RCVD_DATA_TYPE_MAP_NAVIGATION_CMD");
    }

    @Override
    protected K6_DATA_TYPE_NAVIGATION realProcess(byte[] data) {
        K6_DATA_TYPE_NAVIGATION k6_navigation = new K6_DATA_TYPE_NAVIGATION();
        // Only the first byte is read, and the 0xff mask keeps it in 0 to 255 rather than
        // negative, so 0xF0 becomes 240. An empty payload throws here.
        k6_navigation.setCmd_type(data[0] & 0xff);
        return k6_navigation;
    }

    @Override
    protected boolean processResult(K6_DATA_TYPE_NAVIGATION data) {
        return false;
    }

    @Override
    protected boolean sendMsg(K6_DATA_TYPE_NAVIGATION data) {
        ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(),data));
        return false;
    }
}
