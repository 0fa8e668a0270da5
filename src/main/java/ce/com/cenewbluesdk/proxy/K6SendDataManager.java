/*
 * Builds each phone-to-watch command as a CEDevData with cmd CMD_SEND and hands it to push, which
 * encodes it with K6Protocol.encode and writes the bytes through the K6BleLink given at
 * construction. Plain commands go through send, which sets itemL to the payload length and
 * itemNumber to 1; struct commands take the entity's own toCEDevData instead. Multi-byte integers
 * are packed by le, and times are turned from phone milliseconds into device seconds by TimeUtil.
 * The public methods return nothing, so a caller cannot tell whether the link took the frame.
 */
package ce.com.cenewbluesdk.proxy;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HEART_AUTO_SWITCH;
import ce.com.cenewbluesdk.entity.k6.K6_SEND_APP_SPORT_STRUCT;
import ce.com.cenewbluesdk.entity.k6.K6_SendDevSettingStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SendUserInfo;
import ce.com.cenewbluesdk.uitl.ByteUtil;
import ce.com.cenewbluesdk.uitl.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The send side: each command built as a K6 frame (layouts in K6Protocol) and written to the watch. */
public class K6SendDataManager {
    private final K6BleLink link;

    public K6SendDataManager(K6BleLink link) {
        this.link = link;
    }

    /** Queues the frame on the link; false when there is no link to the watch. */
    boolean push(CEDevData data) {
        return link.write(K6Protocol.encode(data));
    }

    /**
     * itemL mirrors the payload length and itemNumber is 1, so each command is a single item; with
     * no payload, as in sendDevInfo, the encoded frame is the 8 header bytes plus the sum byte, 9
     * bytes in all.
     */
    private void send(int dataType, byte... payload) {
        CEDevData d = new CEDevData(K6Protocol.CMD_SEND, dataType);
        d.setItemL(payload.length);
        d.setItemNumber(1);
        d.setData(payload);
        push(d);
    }

    /**
     * Arguments come in pairs of value and byte width, each written by ByteUtil.put; an odd count
     * makes valueAndSize[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static byte[] le(int... valueAndSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < valueAndSize.length; i += 2) {
            ByteUtil.put(out, valueAndSize[i], valueAndSize[i + 1]);
        }
        return out.toByteArray();
    }

    /** Sets the watch's clock to the phone's; the watch answers with its battery, and its stored history after a pair-finish. */
    public void sendSyncInfo() {
        send(K6Protocol.SYNC_INFO, le(TimeUtil.msToDevSeconds(System.currentTimeMillis()), 4));
    }

    public void sendDevInfo() {
        send(K6Protocol.DEV_INFO);
    }

    /**
     * on is cast to a byte, so only its low 8 bits reach the watch; the same narrowing applies to
     * every byte argument below.
     */
    public void sendHeartRateSwitch(int on) {
        send(K6Protocol.HEART_REAL, (byte) on);
    }

    public void sendHRVSwitch(int on) {
        send(K6Protocol.HRV_REAL, (byte) on);
    }

    public void sendBloodOxygenDetection(int on) {
        send(K6Protocol.O2_REAL, (byte) on);
    }

    public void sendBloodPressureDetection(int on) {
        send(K6Protocol.BP_REAL, (byte) on);
    }

    /** Timed measuring: heart rate all day when on, SpO2 too when asked, every intervalMin minutes. */
    public void sendHeartAutoSwitch(int hr, int spo2, int intervalMin) {
        // hr is passed as both of the struct's first two arguments.
        push(new K6_DATA_TYPE_HEART_AUTO_SWITCH(hr, hr, spo2, intervalMin).toCEDevData());
    }

    public void sendFindDevice() {
        send(K6Protocol.FIND_DEVICE, (byte) 1);
    }

    public void sendTimeFormat(int format) {
        send(K6Protocol.TIME_FORMAT, (byte) format);
    }

    public void sendHandRiseWitch(int startH, int startM, int endH, int endM, int on) {
        // on goes first in the payload although it is the last parameter; changing either order
        // breaks the [on][start h][start m][end h][end m] layout.
        send(K6Protocol.HAND_RISE, (byte) on, (byte) startH, (byte) startM, (byte) endH, (byte) endM);
    }

    public void sendNoDisturb(int startH, int startM, int endH, int endM, int on) {
        send(K6Protocol.NO_DISTURB, (byte) on, (byte) startH, (byte) startM, (byte) endH, (byte) endM);
    }

    public void sendDailyGoals(int steps, int distance, int calories, int sleepMin, int activeHours) {
        // The widths give 4 + 4 + 4 + 2 + 2 = 16 payload bytes, matching the DAILY_GOAL layout.
        send(K6Protocol.DAILY_GOAL, le(steps, 4, distance, 4, calories, 4, sleepMin, 2, activeHours, 2));
    }

    public void sendAppSport(int type, int status, int time, int distance) {
        push(new K6_SEND_APP_SPORT_STRUCT(type, status, time, distance).toCEDevData());
    }

    public void sendDevicePairFinish(byte value) {
        send(K6Protocol.PAIR_FINISH, value);
    }

    public void sendDeviceRestart() {
        send(K6Protocol.RESTART);
    }

    public void sendShutDown() {
        send(K6Protocol.SHUTDOWN);
    }

    public void sendFactoryReset() {
        send(K6Protocol.FACTORY_RESET);
    }

    public void sendSetting(K6_SendDevSettingStruct setting) {
        push(setting.toCEDevData());
    }

    public void sendUserInfo(K6_SendUserInfo info) {
        push(info.toCEDevData());
    }

    public void sendPhotoSwitch(boolean open) {
        // true sends 1 and false sends 0.
        send(K6Protocol.PHOTO_SWITCH, (byte) (open ? 1 : 0));
    }

    public void sendCall(int state) {
        send(K6Protocol.CALL, (byte) state);
    }

    /** A notification: its type, phone time (ms), title (at most 255 UTF-8 bytes) and text. */
    public void sendMessage_notice(long timeMs, String title, String content, byte type) {
        // A null title or content throws NullPointerException at getBytes before anything is sent.
        byte[] t = title.getBytes(StandardCharsets.UTF_8);
        // The title length travels in one byte, so it is capped: a 300-byte title sends tl = 255
        // and only its first 255 bytes.
        int tl = Math.min(t.length, 255);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        ByteUtil.put(out, TimeUtil.msToDevSeconds(timeMs), 4);
        out.write(tl);
        out.write(t, 0, tl);
        byte[] c = content.getBytes(StandardCharsets.UTF_8);
        // The content has no length field of its own; it runs to the end of the payload, whose
        // size the frame header carries.
        out.write(c, 0, c.length);
        send(K6Protocol.MESSAGE, out.toByteArray());
    }
}
