/*
 * Decodes device packets of type 0x93 into an AI info object that holds only the first byte, read
 * as an unsigned command code. The object is then posted to the proxy as a message tagged with
 * this handler's type string.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_AI_INFO;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;

public class ProcessDATA_TYPE_AI_WATCHFACE_CMD extends BaseK6AnalysiDevData<K6_DATA_TYPE_AI_INFO> {
    public ProcessDATA_TYPE_AI_WATCHFACE_CMD(CEDevK6Proxy ceDevK6Proxy) {
        super(ceDevK6Proxy);
        addDataType(0x93);
        setDataTypeStr("RCVD_DATA_TYPE_AI_WATCHFACE_CMD");
    }

    @Override
    protected K6_DATA_TYPE_AI_INFO realProcess(byte[] data) {


        K6_DATA_TYPE_AI_INFO k6_dataTypeAiInfo = new K6_DATA_TYPE_AI_INFO();

        // Masking with 0xff maps a byte such as -128 to 128. An empty array throws here.
        k6_dataTypeAiInfo.setCmd_type(data[0] & 0xff);

        return k6_dataTypeAiInfo;
    }

    @Override
    protected boolean sendMsg(K6_DATA_TYPE_AI_INFO processResult) {

        ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(),processResult));
        return false;
    }

    @Override
    protected boolean processResult(K6_DATA_TYPE_AI_INFO processResult) {
        return false;
    }

}
