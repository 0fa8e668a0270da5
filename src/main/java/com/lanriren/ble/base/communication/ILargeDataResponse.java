package com.lanriren.ble.base.communication;

/** Receives a whole large-data frame (header included) of the type it asked for. */
public interface ILargeDataResponse {
    void parseData(int cmdType, byte[] response);
}
