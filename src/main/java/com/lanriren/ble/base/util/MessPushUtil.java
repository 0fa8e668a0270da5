/*
 * Sends text to the ring as a run of MESSAGE_PUSH commands, one per frame, numbered from 0, with
 * the last frame flagged.
 */
package com.lanriren.ble.base.util;

import com.lanriren.ble.base.communication.CommandHandle;
import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.req.MixtureReq;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Pushes a message to the ring's screen: UTF-8 text in frames {@code [type, seq, last ? 1 : 0, ≤ 11 text bytes]}
 * (a character is never split across frames).
 */
public final class MessPushUtil {
    public static final int CHUNK = 11;

    private MessPushUtil() {
    }

    public static void pushMsg(int type, String text) {
        byte[] all = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        int seq = 0;
        int off = 0;
        // The do-while means empty or null text still sends one frame: sequence 0, last flag 1, no
        // text.
        do {
            int end = Math.min(all.length, off + CHUNK);
            // Moves the cut back off UTF-8 continuation bytes. Example: ten ASCII bytes followed
            // by € (E2 82 AC) cut at 10, so € goes whole into the second frame.
            while (end < all.length && end > off && (all[end] & 0xC0) == 0x80) {
                end--;
            }
            byte[] sub = new byte[3 + end - off];
            sub[0] = (byte) type;
            sub[1] = (byte) seq++;
            sub[2] = (byte) (end >= all.length ? 1 : 0);
            System.arraycopy(Arrays.copyOfRange(all, off, end), 0, sub, 3, end - off);
            CommandHandle.getInstance().executeReqCmdNoCallback(new MixtureReq((byte) Constants.CMD_MESSAGE_PUSH) {
                {
                    subData = sub;
                }
            });
            off = end;
        } while (off < all.length);
    }
}
