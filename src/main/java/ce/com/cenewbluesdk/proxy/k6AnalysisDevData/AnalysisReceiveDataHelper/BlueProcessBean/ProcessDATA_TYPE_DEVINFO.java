/*
 * Parses the device-info packet by choosing a 7- or 6-byte length from the first byte, copying
 * that prefix and parsing it into a device-info struct. It stores the software version on the
 * proxy and saves the customer id and version to shared preferences. It logs the id to logcat and
 * to a connection log file, then posts the struct to the proxy.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.BleContentProvider.CEBlueSharedPreference;
import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;
import ce.com.cenewbluesdk.proxy.K6Protocol;
import ce.com.cenewbluesdk.uitl.Lg;

public final class ProcessDATA_TYPE_DEVINFO extends BaseK6AnalysiDevData<K6_DevInfoStruct> {


    public ProcessDATA_TYPE_DEVINFO(CEDevK6Proxy ceDevK6Proxy) {
        super(ceDevK6Proxy);
        addDataType(K6Protocol.DEV_INFO);
        setDataTypeStr("RCVD_devInfo_k6");
    }

    @Override
    public K6_DevInfoStruct realProcess(byte[] b) {
        // A first byte of 12 selects the 7-byte layout and any other value selects 6. The length
        // is written to a static field, so every struct shares it.
        if (b[0] == 12) {
            K6_DevInfoStruct.devInfoByteLen = 7;
        } else {
            K6_DevInfoStruct.devInfoByteLen = 6;
        }
        byte[] result = new byte[K6_DevInfoStruct.devInfoByteLen];
        // Copies only the leading bytes and ignores the rest. Input shorter than the chosen length
        // throws.
        System.arraycopy(b, 0, result, 0, K6_DevInfoStruct.devInfoByteLen);
        K6_DevInfoStruct mDevInfoStruct = K6_DevInfoStruct.parseDevInfo(result);

        ceDevK6Proxy.setDevVersion(mDevInfoStruct.getSoftwareVer());
        // The customer id is saved as its decimal text, so 5 becomes "5".
        CEBlueSharedPreference.setCustomerId(mDevInfoStruct.getCustomer_id() + "");
        CEBlueSharedPreference.setSoftwareVersion(mDevInfoStruct.getSoftwareVer());

        Lg.d("BluetoothGatt", "13--> 收到了设备信息~" + mDevInfoStruct.getCustomer_id());
        Lg.e_file("Connection", "13--> 收到了设备信息~" + mDevInfoStruct.getCustomer_id(), "connection.log", true);

        return mDevInfoStruct;
    }

    @Override
    protected boolean sendMsg(K6_DevInfoStruct k6DevInfoStruct) {

        ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(), k6DevInfoStruct));
        return false;
    }

    @Override
    public boolean processResult(K6_DevInfoStruct k6DevInfoStruct) {
        return false;
    }


}
