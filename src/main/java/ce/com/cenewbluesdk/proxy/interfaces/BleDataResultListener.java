package ce.com.cenewbluesdk.proxy.interfaces;

/** Receives the results posted under one key, as the type the key's processor delivers. */
public interface BleDataResultListener<T> {
    boolean onResult(T data);
}
