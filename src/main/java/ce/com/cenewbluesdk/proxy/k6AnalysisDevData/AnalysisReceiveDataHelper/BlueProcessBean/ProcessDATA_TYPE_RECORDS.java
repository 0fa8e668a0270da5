/*
 * Handles one list data type: the constructor registers the type and result key with the base
 * class, realProcess strips the LIST_HEADER bytes and hands the remaining records to the parser,
 * and sendMsg posts the parsed list through the proxy under the key.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean;

import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;
import ce.com.cenewbluesdk.proxy.K6Protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

/** A list frame: the 3-byte header skipped, the fixed-size records parsed, a non-empty list posted. */
public final class ProcessDATA_TYPE_RECORDS<E> extends BaseK6AnalysiDevData<ArrayList<E>> {
    private final Function<byte[], ArrayList<E>> parser;

    public ProcessDATA_TYPE_RECORDS(CEDevK6Proxy ceDevK6Proxy, int dataType, String key,
                                    Function<byte[], ArrayList<E>> parser) {
        super(ceDevK6Proxy);
        this.parser = parser;
        addDataType(dataType);
        setDataTypeStr(key);
    }

    @Override
    protected ArrayList<E> realProcess(byte[] data) {
        // A payload of 3 bytes or fewer holds no record, so null is returned and process posts
        // nothing; a payload of 3 + n bytes passes n bytes to the parser, and the header's record
        // count is not checked.
        if (data.length <= K6Protocol.LIST_HEADER) {
            return null;
        }
        return parser.apply(Arrays.copyOfRange(data, K6Protocol.LIST_HEADER, data.length));
    }

    @Override
    protected boolean processResult(ArrayList<E> data) {
        return false;
    }

    @Override
    protected boolean sendMsg(ArrayList<E> data) {
        // An empty list from the parser is not posted.
        if (data.size() > 0) {
            ceDevK6Proxy.sendMeg(ceDevK6Proxy.createMessage(getDataTypeStr(), data));
        }
        return false;
    }
}
