package com.lanriren.ble.base.communication;

import java.util.UUID;

/**
 * The ring's wire format, written down in one place (the SDK and any ring stand-in must agree on it).
 *
 * <p><b>GATT.</b> Command service {@link #UUID_SERVICE}: the phone writes frames to {@link #UUID_WRITE}, the ring
 * answers by notifications on {@link #UUID_READ}. Large-data service {@link #UUID_LARGE_SERVICE}: requests written to
 * {@link #UUID_LARGE_WRITE}, answers notified on {@link #UUID_LARGE_READ}. Notifications are enabled through the
 * client configuration descriptor {@link #UUID_CCCD}. The firmware text is read from the standard Device Information
 * service ({@link #UUID_DEVICE_INFO}, {@link #CHAR_FIRMWARE_REVISION}).
 *
 * <p><b>Command frame</b> (both directions): {@value #FRAME_LENGTH} bytes {@code [cmd][payload, zero-padded to
 * 14][checksum]}, the checksum being the low byte of the sum of bytes 0..14. The ring may set bit 7 of {@code cmd} on
 * a reply; the receiver keys replies by {@code cmd & 0x7F}. Response parsers get the 14 payload bytes (no cmd, no
 * checksum). Sub-commands of "mixture" requests lead the payload: 0x01 read, 0x02 write. Multi-byte numbers are
 * little-endian unless a command says otherwise (the live sport frame, cmd 120, is big-endian).
 *
 * <p><b>Large-data frame</b>: {@code [0xBC][type][len lo][len hi][sum lo][sum hi][payload × len]}, sum = the sum of
 * the payload bytes, low 16 bits. The ring may split one frame over several notifications; the receiver joins them
 * by {@code len}. Requests use the same form.
 *
 * <p><b>Paged replies</b> (history reads): each payload is {@code [index, total, 12 data bytes]}, the reply complete
 * after frame {@code total - 1}; the data layouts are noted per command (zero padding at the end is ignored).
 *
 * <p><b>Command ids</b> are the {@code CMD_*} fields below, with their requests and replies; large-data types are the
 * {@code BIG_*} fields, with their request and answer payloads. Replies of set-only commands are not needed.
 */
public final class Constants {
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_READ = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_LARGE_SERVICE = UUID.fromString("0000ffd0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_LARGE_WRITE = UUID.fromString("0000ffd1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_LARGE_READ = UUID.fromString("0000ffd2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    public static final int FRAME_LENGTH = 16;
    public static final int PAYLOAD_LENGTH = 14;
    public static final int BIG_MAGIC = 0xBC;
    public static final int BIG_HEADER = 6;

    public static final int CMD_SET_TIME = 0x01; // [yy-2000, MM, dd, HH, mm, ss, language]; reply [support bits, state bits] (SetTimeRsp)
    public static final int CMD_CAMERA = 0x02; // [action] 4 enter / 5 keep alive / 6 exit; the ring notifies [action] on it too
    public static final int CMD_BATTERY = 0x03; // []; reply [level, charging]
    public static final int CMD_FIND_DEVICE = 0x04; // [01]
    public static final int CMD_PALM_SCREEN = 0x05; // see PalmScreenReq; reply echoes the sub-command, ring read 03: [03, on, left, light, maxLight, allDay ? 2 : 1, sh, sm, eh, em]
    public static final int CMD_BRIGHTNESS = 0x06; // [02, level]
    public static final int CMD_DND = 0x07; // [02, on, sh, sm, eh, em]
    public static final int CMD_REBOOT = 0x08;
    public static final int CMD_POWER_OFF = 0x09; // [01]
    public static final int CMD_TIME_FORMAT = 0x0A; // [02, is24 ? 0 : 1, unit] / [03, is24 ? 0 : 1, metric ? 0 : 1, gender, age, height, weight, sbp, dbp, warn, open]
    public static final int CMD_BP_SETTING = 0x0C; // [01] / [02, on, sh, sm, eh, em, multiple]; reply [sub, on, sh, sm, eh, em, multiple]
    public static final int CMD_BP_HISTORY = 0x14; // [from u32]; paged reply, data [count, (time u32, sbp, dbp) × count]
    public static final int CMD_HEART_HISTORY = 0x15; // [day start u32]; paged reply, data [day start u32, 288 values (5 min)]
    public static final int CMD_HEART_SETTING = 0x16; // see HeartRateSettingReq; reply [01, on 1 / off 2, interval, start interval]
    public static final int CMD_TARGET = 0x21; // [01] / [02, steps u24, kcal u24, dist u24, sport u16, sleep u16]; reply the same with sub 01
    public static final int CMD_SET_ALARM = 0x23; // [index, enable, hour BCD, minute BCD, 7 day bytes]
    public static final int CMD_READ_ALARM = 0x24; // [index]; reply as CMD_SET_ALARM's payload
    public static final int CMD_SET_SIT_LONG = 0x25; // [sh, sm, eh, em, weekMask, cycle]
    public static final int CMD_READ_SIT_LONG = 0x26; // []; reply as CMD_SET_SIT_LONG's payload
    public static final int CMD_SET_DRINK = 0x27; // as CMD_SET_ALARM
    public static final int CMD_READ_DRINK = 0x28; // as CMD_READ_ALARM
    public static final int CMD_SPO2_SETTING = 0x2C; // see BloodOxygenSettingReq; reply [sub, on, interval]
    public static final int CMD_PRESSURE_SETTING = 0x36; // [01] / [02, on]; reply [sub, on]
    public static final int CMD_PRESSURE_HISTORY = 0x37; // [dayOffset]; paged reply, data [range min, day start u32, count, value × count]
    public static final int CMD_HRV_SETTING = 0x38; // see HrvSettingReq; reply [sub, on]
    public static final int CMD_HRV_HISTORY = 0x39; // [dayOffset]; paged reply as CMD_PRESSURE_HISTORY
    public static final int CMD_SUGAR_LIPIDS = 0x3A; // see SugarLipidsSettingReq; reply [type, 1 read, on, interval, start] (type 3)
    public static final int CMD_TOUCH = 0x3B; // see TouchControlReq; reply [sub, side, appType, strength]
    public static final int CMD_DEVICE_SUPPORT = 0x3C; // []; reply 14 flag bytes, see DeviceSupportRsp
    public static final int CMD_BATTERY_SAVING = 0x3E; // [01] / [02, on]; reply [sub, on]
    public static final int CMD_DETAIL_SPORT = 0x43; // [day, from, to]; paged reply, data [count, (slot, steps u16, dist u16, cal u24) × count]
    public static final int CMD_TODAY_SPORT = 0x48; // []; reply [steps u24, running u24, kcal u24, dist m u24, active s u16], all 0 = none
    public static final int CMD_BLUETOOTH_CLOSE = 0x54;
    public static final int CMD_ANCS = 0x60; // [02, mask lo, mask hi]
    public static final int CMD_HEART_RATE = 0x69; // [type, 1 start / 4 stop] (StartHeartRateReq.TYPE_*); measurement frames [type, err, …]; temperature (7): [7, err, tenths of °C u16]
    public static final int CMD_MESSAGE_PUSH = 0x72; // [type, seq, last, text UTF-8 ≤ 11]
    public static final int CMD_DEVICE_NOTIFY = 0x73; // ring events [sub-type, …]: 45 touch [45, event], 37 tasbih [37, count × 4]
    public static final int SUB_FIND_PHONE = 0x0A; // device-notify sub-type: [0x0A, on]
    public static final int CMD_TEMPERATURE_SETTING = 0x74;
    public static final int CMD_CALIBRATION = 0x75; // [1 start / 0 stop]; answers [dataType 1 PS / 2 BIO, result 1 ok]
    public static final int CMD_SYNC_START = 0x76; // [01]: start measuring and syncing
    public static final int CMD_PHONE_SPORT = 0x77; // [status, type]; reply and ring notifications [status, time u32]
    public static final int CMD_SPORT_LIVE = 0x78; // ring: [type, err, secs u16 BE, hr, steps u24 BE, dist u24 BE, kcal u24 BE]
    public static final int CMD_MUSLIM = 0x79; // [01, dayOffset] / [02, reset]; paged reply as CMD_PRESSURE_HISTORY, 48 bytes = 24 × u16
    public static final int CMD_MUSLIM_TARGET = 0x7A; // [01] / [02, target u16, on]; reply [sub, target u16, on]
    public static final int CMD_PHONE_ID = 0x7C;
    public static final int CMD_RESTORE = 0xFF; // factory reset, sent as the command byte itself
    /** Listener key that calibration answers ({@link #CMD_CALIBRATION}) are handed to. */
    public static final int KEY_CALIBRATION = -223;

    public static final int BIG_MANUAL_HEART = 0x2B; // [offset]; answer [day, (minute u16, value) × n], no pairs = no more pages
    public static final int BIG_SPO2 = 0x2A; // []; answer 49-byte blocks [daysAgo, 24 × (min, max)]
    public static final int BIG_MANUAL_SPO2 = 0x2D; // [offset]; answer as BIG_MANUAL_HEART
    public static final int BIG_SLEEP = 0x27; // [offset]; answer records [0 night / 1 nap, start u32, n, (type, minutes) × n]
    public static final int BIG_INTERVAL_SPO2 = 0x2E; // [dayIndex]; answer [day, interval, value × n]
    public static final int BIG_INTERVAL_TEMPERATURE = 0x74; // 116, [dayIndex]; answer [day, code (0 ok), interval, (°C × 100 u16) × n]
    public static final int BIG_SPORT_PLUS = 0x30; // [index]; answer [count, 22-byte records], see SportPlusHandle
    public static final int BIG_TEMPERATURE_SERIES = 0x25; // file 37, [last day]; answers [0, day, span, (°C × 100 u16) × n] / [1, (time u32, °C × 100 u16) × n]

    private Constants() {
    }

    /** Find-my-phone state reported by the ring; -1 while unknown. */
    public static final class FindMyPhone {
        public static int IsOpen = -1;

        private FindMyPhone() {
        }
    }
}
