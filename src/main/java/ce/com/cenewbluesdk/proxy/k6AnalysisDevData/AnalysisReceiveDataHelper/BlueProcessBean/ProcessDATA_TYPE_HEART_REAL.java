/*
 * Turns a K6Protocol.HEART_REAL packet into a list of K6_HeartStruct records and posts the list
 * through the proxy under its type string when it holds at least one record. The CEDevData
 * overload of realProcess does the work through dealHeart, which strips the leading LIST_HEADER
 * bytes, parses the rest and logs the result. The byte-array overload returns null, and
 * processResult takes no action and returns false.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_HeartStruct;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;
import ce.com.cenewbluesdk.proxy.K6Protocol;

import java.util.ArrayList;

public final class ProcessDATA_TYPE_HEART_REAL extends BaseK6AnalysiDevData<ArrayList<K6_HeartStruct>> {
    public ProcessDATA_TYPE_HEART_REAL(CEDevK6Proxy ceDevK6Proxy) {
        super(ceDevK6Proxy);
        addDataType(K6Protocol.HEART_REAL);
        setDataTypeStr("RCVD_SPORT_HEART_FOR_SHOW");
    }

    @Override
    public ArrayList<K6_HeartStruct> realProcess(byte[] data) {
        return null;
    }

    @Override
    public ArrayList<K6_HeartStruct> realProcess(CEDevData value) {
        return dealHeart(value, value.getDataType());
    }

    @Override
    public boolean processResult(ArrayList<K6_HeartStruct> data) {
        return false;
    }

    @Override
    protected boolean sendMsg(ArrayList<K6_HeartStruct> data) {
        if (data.size() > 0) {
            ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(), data));
        }
        return false;
    }

    private ArrayList<K6_HeartStruct> dealHeart(CEDevData data, int type) {
		// skip the three-byte packet header
		byte[] all = data.getData();
		// The payload must hold at least LIST_HEADER bytes, or this array size is negative.
		byte[] bytes = new byte[all.length - K6Protocol.LIST_HEADER];
		System.arraycopy(all, K6Protocol.LIST_HEADER, bytes, 0, all.length - K6Protocol.LIST_HEADER);
		ArrayList<K6_HeartStruct> parse = null;
		if (bytes.length > 0){
			parse = K6_HeartStruct.parse(bytes);
			CEDevK6Proxy.lge("接收到了展示心率数据" + parse);
		}
		return parse;
	}
}
