/*
 * Decodes device packets of type 0x9a into an AI info object that holds only the first byte, read
 * as an unsigned command code. The object is then posted to the proxy as a message tagged with
 * this handler's type string.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_AI_INFO;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;

public class ProcessDATA_TYPE_AI_TR_CMD2 extends BaseK6AnalysiDevData<K6_DATA_TYPE_AI_INFO> {
    public ProcessDATA_TYPE_AI_TR_CMD2(CEDevK6Proxy ceDevK6Proxy) {
        super(ceDevK6Proxy);
        addDataType(0x9a);
        setDataTypeStr("RCVD_DATA_TYPE_AI_TR_CMD2");
    }

    @Override
    protected K6_DATA_TYPE_AI_INFO realProcess(byte[] data) {


        K6_DATA_TYPE_AI_INFO k6_dataTypeAiInfo = new K6_DATA_TYPE_AI_INFO();

        // Masking with 0xff turns a signed byte such as -1 into 255. An empty array throws here.
        k6_dataTypeAiInfo.setCmd_type(data[0] & 0xff);

        return k6_dataTypeAiInfo;
    }

    @Override
    protected boolean sendMsg(K6_DATA_TYPE_AI_INFO processResult) {

        ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(),processResult));
        // The message has already been posted before this returns.
        return false;
    }

    @Override
    protected boolean processResult(K6_DATA_TYPE_AI_INFO processResult) {
        return false;
    }

}
