/*
 * Handles one single-struct data type: the constructor registers the type and key, realProcess
 * hands the whole payload to the parser, and sendMsg posts the result through the proxy under the
 * key, since processResult never claims it.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;

import java.util.function.Function;

/** A single-struct frame: the whole payload parsed into one result and posted. */
public final class ProcessDATA_TYPE_STRUCT<T> extends BaseK6AnalysiDevData<T> {
    private final Function<byte[], T> parser;

    public ProcessDATA_TYPE_STRUCT(CEDevK6Proxy ceDevK6Proxy, int dataType, String key, Function<byte[], T> parser) {
        super(ceDevK6Proxy);
        this.parser = parser;
        addDataType(dataType);
        setDataTypeStr(key);
    }

    @Override
    protected T realProcess(byte[] data) {
        // A parser returning null stops the post in process; one that throws is caught by
        // dispatch.
        return parser.apply(data);
    }

    @Override
    protected boolean processResult(T data) {
        return false;
    }

    @Override
    protected boolean sendMsg(T data) {
        ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(), data));
        return false;
    }
}
