package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A processor: turns the frames of its data types into one result and posts it under its key.
 * Scalar processors parse the payload (realProcess(byte[])); list processors override
 * realProcess(CEDevData).
 */
public abstract class BaseK6AnalysiDevData<T> {
    protected CEDevK6Proxy ceDevK6Proxy;
    private final Set<Integer> dataTypes = new CopyOnWriteArraySet<>();
    private String dataTypeStr;

    public BaseK6AnalysiDevData(CEDevK6Proxy ceDevK6Proxy) {
        this.ceDevK6Proxy = ceDevK6Proxy;
    }

    protected void addDataType(int dataType) {
        dataTypes.add(dataType);
    }

    public boolean handles(int dataType) {
        return dataTypes.contains(dataType);
    }

    public void setDataTypeStr(String dataTypeStr) {
        this.dataTypeStr = dataTypeStr;
    }

    public String getDataTypeStr() {
        return dataTypeStr;
    }

    protected abstract T realProcess(byte[] data);

    public T realProcess(CEDevData data) {
        return realProcess(data.getData());
    }

    protected abstract boolean processResult(T data);

    protected abstract boolean sendMsg(T data);

    /** Parses the frame and posts the result unless there is none or processResult took it. */
    public void process(CEDevData data) {
        T result = realProcess(data);
        if (result != null && !processResult(result)) {
            sendMsg(result);
        }
    }
}
