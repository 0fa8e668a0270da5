/*
 * Decodes a K6Protocol.HRV_REAL packet into K6_HrvStruct records and posts a non-empty list
 * through the proxy under RCVD_SPORT_HRV_FOR_SHOW, the same string the HRV_HISTORY handler uses.
 * The work runs through the CEDevData overload of realProcess and dealHeart. The byte-array
 * overload returns null, and processResult returns false without acting.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_HrvStruct;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;
import ce.com.cenewbluesdk.proxy.K6Protocol;
import ce.com.cenewbluesdk.uitl.Lg;

import java.util.ArrayList;

public final class ProcessDATA_TYPE_HEART_REAL_V extends BaseK6AnalysiDevData<ArrayList<K6_HrvStruct>> {
    public ProcessDATA_TYPE_HEART_REAL_V(CEDevK6Proxy ceDevK6Proxy) {
        super(ceDevK6Proxy);
        addDataType(K6Protocol.HRV_REAL);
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
        // An empty parse result posts no message.
        if (data.size() > 0) {
            ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(), data));
        }
        return false;
    }

    private ArrayList<K6_HrvStruct> dealHeart(CEDevData data, int type) {
		// skip the three-byte packet header
		byte[] all = data.getData();
		byte[] bytes = new byte[all.length - K6Protocol.LIST_HEADER];
		System.arraycopy(all, K6Protocol.LIST_HEADER, bytes, 0, all.length - K6Protocol.LIST_HEADER);
		ArrayList<K6_HrvStruct> parse = null;
		// When the packet is exactly LIST_HEADER bytes long the copy is empty, so nothing is
		// parsed or logged and null comes back.
		if (bytes.length > 0){
			parse = K6_HrvStruct.parse(bytes);
			Lg.e("心率数据:", "手自动心率变异："+parse,true);
		}
		return parse;
	}
}
