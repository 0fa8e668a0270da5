/*
 * Gives names to the feature flags that DeviceSupportRsp stores. The parent copies the payload
 * first, then each field reads one index through flag(), which returns false for any index past
 * the payload's end, so a short payload simply leaves later features off.
 */
package com.lanriren.ble.base.communication.rsp;

/** DeviceSupportRsp with the flags named (indices there). */
public class DeviceSupportFunctionRsp extends DeviceSupportRsp {
    public boolean supportIntervalBloodOxygen;
    public boolean supportIntervalTemperature;
    public boolean supportGesture;
    public boolean supportTouch;
    public boolean supportRingCamera;
    public boolean supportRingEbook;
    public boolean supportRingGame;
    public boolean supportRingMusic;
    public boolean supportRingPhoneCall;
    public boolean supportRingVideo;
    public boolean supportBlePair;
    public boolean supportAPPRevision;
    public boolean supportMoslin;

    @Override
    public boolean acceptData(byte[] data) {
        // This must run before the flag reads, because flag() reads the copy that this call makes.
        boolean more = super.acceptData(data);
        supportIntervalBloodOxygen = flag(0);
        supportIntervalTemperature = flag(1);
        supportGesture = flag(2);
        supportTouch = flag(3);
        supportRingCamera = flag(4);
        supportRingEbook = flag(5);
        // Index 6 is skipped here; the parent exposes it through isSupportEcgTemp.
        supportRingGame = flag(7);
        supportRingMusic = flag(8);
        supportRingPhoneCall = flag(9);
        supportRingVideo = flag(10);
        supportBlePair = flag(11);
        supportAPPRevision = flag(12);
        supportMoslin = flag(13);
        return more;
    }
}
