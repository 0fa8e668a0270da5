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
 * <p><b>Command ids</b> are the {@code CMD_*} fields below; large-data types the {@code BIG_*} fields.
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

    public static final int CMD_SET_TIME = 0x01;          // [yy-2000, MM, dd, HH, mm, ss, zone]; reply: support flags
    public static final int CMD_CAMERA = 0x02;            // [action]; the ring notifies camera actions on it too
    public static final int CMD_BATTERY = 0x03;           // []; reply [level, charging]
    public static final int CMD_FIND_DEVICE = 0x04;
    public static final int CMD_PALM_SCREEN = 0x05;
    public static final int CMD_BRIGHTNESS = 0x06;        // [02, level]
    public static final int CMD_DND = 0x07;               // [02, on, sh, sm, eh, em]
    public static final int CMD_REBOOT = 0x08;
    public static final int CMD_POWER_OFF = 0x09;         // [01]
    public static final int CMD_TIME_FORMAT = 0x0A;       // [02, is24?0:1, metric?0:1, gender, age, height, weight lo/hi, sbp, dbp, warn, open]
    public static final int CMD_BP_SETTING = 0x0C;        // [01] / [02, on, sh, sm, eh, em, multiple]
    public static final int CMD_BP_HISTORY = 0x14;        // [time u32]; reply pages [index, count, (time u32, sbp, dbp) × 2]
    public static final int CMD_HEART_HISTORY = 0x15;     // [time u32]; reply pages, see ReadHeartRateRsp
    public static final int CMD_HEART_SETTING = 0x16;
    public static final int CMD_TARGET = 0x21;            // [01] / [02, steps u24, kcal u24, dist u24, sport u16, sleep u16]
    public static final int CMD_SET_ALARM = 0x23;         // [index, enable, hour BCD, minute BCD, 7 day bytes]
    public static final int CMD_READ_ALARM = 0x24;        // [index]; reply as CMD_SET_ALARM's payload
    public static final int CMD_SET_SIT_LONG = 0x25;      // [sh, sm, eh, em, weekMask, cycle]
    public static final int CMD_READ_SIT_LONG = 0x26;     // []; reply as CMD_SET_SIT_LONG's payload
    public static final int CMD_SET_DRINK = 0x27;
    public static final int CMD_READ_DRINK = 0x28;
    public static final int CMD_SPO2_SETTING = 0x2C;
    public static final int CMD_PRESSURE_SETTING = 0x36;  // [01] / [02, on]
    public static final int CMD_PRESSURE_HISTORY = 0x37;  // [dayOffset]; reply pages, see HRVRsp
    public static final int CMD_HRV_SETTING = 0x38;
    public static final int CMD_HRV_HISTORY = 0x39;       // [dayOffset]
    public static final int CMD_SUGAR_LIPIDS = 0x3A;
    public static final int CMD_TOUCH = 0x3B;
    public static final int CMD_DEVICE_SUPPORT = 0x3C;    // []; reply 14 flag bytes
    public static final int CMD_BATTERY_SAVING = 0x3E;    // [01] / [02, on]
    public static final int CMD_DETAIL_SPORT = 0x43;      // [day, from, to]; reply pages, see ReadDetailSportDataRsp
    public static final int CMD_TODAY_SPORT = 0x48;       // []; reply totals
    public static final int CMD_BLUETOOTH_CLOSE = 0x54;
    public static final int CMD_ANCS = 0x60;              // [02, mask lo, mask hi]
    public static final int CMD_HEART_RATE = 0x69;       // [type, action 1 start / 4 stop]; measurement frames
    public static final int CMD_MESSAGE_PUSH = 0x72;      // [type, seq, last, text UTF-8 ≤ 11]
    public static final int CMD_DEVICE_NOTIFY = 0x73;     // ring → phone events, payload[0] = sub-type (37, 45 …)
    public static final int SUB_FIND_PHONE = 0x0A;        // device-notify sub-type: [0x0A, on]
    public static final int CMD_TEMPERATURE_SETTING = 0x74;
    public static final int CMD_CALIBRATION = 0x75;       // [1 start / 0 stop]; answers [dataType, result]
    public static final int CMD_SYNC_START = 0x76;        // [01]: start measuring and syncing
    public static final int CMD_PHONE_SPORT = 0x77;       // [status, type]; reply [status, time u32]
    public static final int CMD_SPORT_LIVE = 0x78;
    public static final int CMD_MUSLIM = 0x79;            // [01, dayOffset] / [02, reset]; reply pages of counts
    public static final int CMD_MUSLIM_TARGET = 0x7A;     // [01] / [02, target u16, on]
    public static final int CMD_PHONE_ID = 0x7C;
    public static final int CMD_RESTORE = 0xFF;           // factory reset, sent as the command byte itself
    /** Listener key that calibration answers ({@link #CMD_CALIBRATION}) are handed to. */
    public static final int KEY_CALIBRATION = -223;

    public static final int BIG_MANUAL_HEART = 0x2B;      // [offset]; reply [day, (minute u16, value) × n]
    public static final int BIG_SPO2 = 0x2A;              // []; reply 49-byte blocks [daysAgo, 24 × (min, max)]
    public static final int BIG_MANUAL_SPO2 = 0x2D;       // [offset]
    public static final int BIG_SLEEP = 0x27;             // [offset]; reply days, see LargeDataHandler
    public static final int BIG_INTERVAL_SPO2 = 0x2E;     // [dayIndex]; reply [day, interval, value × n]
    public static final int BIG_INTERVAL_TEMPERATURE = 0x74; // 116, [dayIndex]; reply [day, interval, (°C × 100 u16) × n]
    public static final int BIG_SPORT_PLUS = 0x30;        // [index]; reply [count, 24-byte records]
    public static final int BIG_TEMPERATURE_SERIES = 0x25; // file 37, [day]; reply [day, span, (°C × 100 u16) × n]

    private Constants() {
    }

    /** Find-my-phone state reported by the ring; -1 while unknown. */
    public static final class FindMyPhone {
        public static int IsOpen = -1;

        private FindMyPhone() {
        }
    }
}
