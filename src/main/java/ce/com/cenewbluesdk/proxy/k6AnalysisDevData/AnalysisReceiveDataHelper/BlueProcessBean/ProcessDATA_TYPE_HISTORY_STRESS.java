/*
 * Decodes a K6Protocol.STRESS_HISTORY packet into K6_StressStruct records and posts a non-empty
 * list through the proxy under its type string. The CEDevData overload of realProcess does the
 * parsing via dealStress. The byte-array overload returns null, and processResult takes no action
 * and returns false.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_StressStruct;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;
import ce.com.cenewbluesdk.proxy.K6Protocol;

import java.util.ArrayList;

public  final class ProcessDATA_TYPE_HISTORY_STRESS extends BaseK6AnalysiDevData<ArrayList<K6_StressStruct>> {
    public ProcessDATA_TYPE_HISTORY_STRESS(CEDevK6Proxy ceDevK6Proxy) {
        super(ceDevK6Proxy);
        addDataType(K6Protocol.STRESS_HISTORY);
        setDataTypeStr("RCVD_STRESS_SHOW");
    }

    @Override
    public ArrayList<K6_StressStruct> realProcess(byte[] data) {
        return null;
    }

    @Override
    public ArrayList<K6_StressStruct> realProcess(CEDevData value) {
        return dealStress(value, value.getDataType());
    }
    @Override
    public boolean processResult(ArrayList<K6_StressStruct> data) {
        return false;
    }

    @Override
    protected boolean sendMsg(ArrayList<K6_StressStruct> data) {
        if (data.size() > 0) {
            ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(), data));
        }
        return false;
    }

	private ArrayList<K6_StressStruct> dealStress(CEDevData data, int type) {
		// skip the three-byte packet header
		byte[] all = data.getData();
		// Everything after the first LIST_HEADER bytes is copied, so a packet shorter than
		// LIST_HEADER makes this size negative.
		byte[] bytes = new byte[all.length - K6Protocol.LIST_HEADER];
		System.arraycopy(all, K6Protocol.LIST_HEADER, bytes, 0, all.length - K6Protocol.LIST_HEADER);
		// An empty remainder returns null without calling parse.
		if (bytes.length > 0){
			return K6_StressStruct.parse(bytes);
		}
		return null;
	}
}
