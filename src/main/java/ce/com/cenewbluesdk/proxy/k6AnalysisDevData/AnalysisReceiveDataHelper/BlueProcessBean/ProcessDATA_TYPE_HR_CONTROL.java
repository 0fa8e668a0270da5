/*
 * Wraps each payload for type code 0x15 in a K6_DATA_TYPE_HR_CONTROL built from the raw bytes and
 * posts it through the proxy under its type string; processResult takes no action and returns
 * false.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HR_CONTROL;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;

public final class ProcessDATA_TYPE_HR_CONTROL extends BaseK6AnalysiDevData<K6_DATA_TYPE_HR_CONTROL> {
    public ProcessDATA_TYPE_HR_CONTROL(CEDevK6Proxy ceDevK6Proxy) {
        super(ceDevK6Proxy);
        addDataType(0x15);
        setDataTypeStr("RCVD_DATA_TYPE_HR_CONTROL");
    }

    @Override
    protected K6_DATA_TYPE_HR_CONTROL realProcess(byte[] data) {
        return new K6_DATA_TYPE_HR_CONTROL(data);
    }

    @Override
    protected boolean processResult(K6_DATA_TYPE_HR_CONTROL data) {
        return false;
    }

    @Override
    protected boolean sendMsg(K6_DATA_TYPE_HR_CONTROL data) {
        // Unlike the list handlers, the object is posted without any emptiness check.
        ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(), data));
        return false;
    }
}
