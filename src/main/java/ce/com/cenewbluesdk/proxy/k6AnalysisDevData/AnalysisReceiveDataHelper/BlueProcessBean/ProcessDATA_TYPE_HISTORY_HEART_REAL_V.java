/*
 * Decodes a K6Protocol.HRV_HISTORY packet into K6_HrvStruct records and posts a non-empty list
 * through the proxy. It registers RCVD_SPORT_HRV_FOR_SHOW, the type string also set by the
 * HRV_REAL handler, so both post their messages under one string. Parsing happens in the CEDevData
 * overload of realProcess via dealHeart. The byte-array overload returns null, and processResult
 * does nothing but return false.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_HrvStruct;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;
import ce.com.cenewbluesdk.proxy.K6Protocol;
import ce.com.cenewbluesdk.uitl.Lg;

import java.util.ArrayList;

public final class ProcessDATA_TYPE_HISTORY_HEART_REAL_V extends BaseK6AnalysiDevData<ArrayList<K6_HrvStruct>> {
    public ProcessDATA_TYPE_HISTORY_HEART_REAL_V(CEDevK6Proxy ceDevK6Proxy) {
        super(ceDevK6Proxy);
        addDataType(K6Protocol.HRV_HISTORY);
        setDataTypeStr("RCVD_SPORT_HRV_FOR_SHOW");
    }

    @Override
    public ArrayList<K6_HrvStruct> realProcess(byte[] data) {
        return null;
    }

    @Override
    public ArrayList<K6_HrvStruct> realProcess(CEDevData value) {
        return dealHeart(value, value.getDataType());
    }

    @Override
    public boolean processResult(ArrayList<K6_HrvStruct> data) {
        return false;
    }

    @Override
    protected boolean sendMsg(ArrayList<K6_HrvStruct> data) {
        if (data.size() > 0) {
            ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(), data));
        }
        return false;
    }

    private ArrayList<K6_HrvStruct> dealHeart(CEDevData data, int type) {
		// skip the three-byte packet header
		byte[] all = data.getData();
		// The size all.length minus LIST_HEADER must not be negative, so the packet needs at least
		// LIST_HEADER bytes.
		byte[] bytes = new byte[all.length - K6Protocol.LIST_HEADER];
		System.arraycopy(all, K6Protocol.LIST_HEADER, bytes, 0, all.length - K6Protocol.LIST_HEADER);
		ArrayList<K6_HrvStruct> parse = null;
		if (bytes.length > 0){
			parse = K6_HrvStruct.parse(bytes);
			Lg.e("心率数据:", "自动心率变异："+parse,true);
		}
		return parse;
	}
}
