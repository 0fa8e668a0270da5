/*
 * Decodes a K6Protocol.HISTORY_TEMP packet into a list of K6_TempStruct records through
 * K6_TempStruct.parseFloat, and posts a non-empty list through the proxy under its type string.
 * Only the CEDevData overload of realProcess parses. The byte-array overload returns null, and
 * processResult returns false without acting.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_TempStruct;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;
import ce.com.cenewbluesdk.proxy.K6Protocol;

import java.util.ArrayList;

public final class ProcessDATA_TYPE_HISTORY_REAL_TEMP extends BaseK6AnalysiDevData<ArrayList<K6_TempStruct>> {
    public ProcessDATA_TYPE_HISTORY_REAL_TEMP(CEDevK6Proxy ceDevK6Proxy) {
        super(ceDevK6Proxy);
        addDataType(K6Protocol.HISTORY_TEMP);
        setDataTypeStr("RCVD_SPORT_TEMP_FOR_SHOW");
    }

    @Override
    public ArrayList<K6_TempStruct> realProcess(byte[] data) {
        return null;
    }

    @Override
    public ArrayList<K6_TempStruct> realProcess(CEDevData value) {
        return dealTemp(value, value.getDataType());
    }

    @Override
    public boolean processResult(ArrayList<K6_TempStruct> data) {
        return false;
    }

    @Override
    protected boolean sendMsg(ArrayList<K6_TempStruct> data) {
        if (data.size() > 0) {
            ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(), data));
        }
        return false;
    }
    private ArrayList<K6_TempStruct> dealTemp(CEDevData data, int type) {
		// skip the three-byte packet header
		byte[] all = data.getData();
		byte[] bytes = new byte[all.length - K6Protocol.LIST_HEADER];
		System.arraycopy(all, K6Protocol.LIST_HEADER, bytes, 0, all.length - K6Protocol.LIST_HEADER);
		// A packet no longer than LIST_HEADER leaves nothing to parse, so null is returned; unlike
		// the heart handlers, no log line is written.
		if (bytes.length > 0){
			return K6_TempStruct.parseFloat(bytes);
		}
		return null;
	}
}
