/*
 * Relays the device's status answer for a setting command to a BaseAnswerCallback. onAnswer and
 * onFail both post a Message with the status code in what and the msgId in obj, so onMessage
 * handles both the same way. A zero status is reported as success and anything else as failure. A
 * CommonStatusCallback hears about every msgId, while a CustomStatusCallback is notified only when
 * msgId equals settingType.
 */
package com.example.blesdk.blering;

import android.os.Message;

import com.example.blesdk.callback.status.CommonStatusCallback;
import com.example.blesdk.callback.status.CustomStatusCallback;
import com.example.blesdk.rwbaselibrary.HandlerCallback;
import com.example.blesdk.rwbaselibrary.WeakHandler;
import com.example.blesdk.rwbaselibrary.XLogUtils;
import com.example.blesdk.utils.ByteConvertUtil;

public class DeviceAnswerCallback implements BleDataCallback<Integer>, HandlerCallback {

    private final BaseAnswerCallback callback;
    /**
     * Stays -1 unless the two-argument constructor sets it. It decides which msgId reaches a
     * CustomStatusCallback.
     */
    private int settingType = -1;
    private final WeakHandler<DeviceAnswerCallback> callbackWeakHandler;

    public DeviceAnswerCallback(BaseAnswerCallback callback) {
        this.callback = callback;
        callbackWeakHandler = new WeakHandler<>(this);

    }

    public DeviceAnswerCallback(int settingType, BaseAnswerCallback callback) {
        this.settingType = settingType;
        this.callback = callback;
        callbackWeakHandler = new WeakHandler<>(this);

    }

    @Override
    public void onFail(int msgId, int error) {
        // Uses the same layout as onAnswer, error in what and msgId in obj, so onMessage cannot
        // tell a local failure from a device status answer.
        Message message = Message.obtain();
        message.what = error;
        message.obj = msgId;
        callbackWeakHandler.sendMessage(message);
    }

    @Override
    public void onAnswer(int msgId, byte error) {
        XLogUtils.saveDeviceLog(DeviceAnswerCallback.class.getSimpleName(), "onAnswer",
                Thread.currentThread().getName() + " msgid " + msgId);
        Message message = Message.obtain();
        // The status byte becomes the message number, so a device error code n arrives in
        // onMessage as what == n.
        message.what = ByteConvertUtil.Byte2Int(error);
        message.obj = msgId;
        callbackWeakHandler.sendMessage(message);
    }

    @Override
    public int[] cmdMsgIds() {
        // A fixed list of four keys. Unlike DataInfoBaseCallback, it does not depend on the
        // callback's type.
        return new int[]{
                BleKey.BLE_KEY_NOTIFICATION_REMINDER.getCode(),
                BleKey.BLE_KEY_IDENTITY.getCode(),
                BleKey.BLE_KEY_USER_PROFILE.getCode(),
                BleKey.BLE_KEY_HOUR_SYSTEM.getCode(),
        };
    }

    @Override
    public BaseAnswerCallback invokeCallback() {
        return callback;
    }

    @Override
    public void onReceiveData(Integer integer) {

    }

    @Override
    public void onMessage(Message msg) {
        XLogUtils.saveDeviceLog(DeviceAnswerCallback.class.getSimpleName(), "onMessage", Thread.currentThread().getName() + " " + msg.obj);

        int msgId = (int) msg.obj;
        // 0 is converted the same way onAnswer converts the status, so the comparison matches that
        // encoding exactly.
        if (msg.what == ByteConvertUtil.Byte2Int((byte) 0)) {
            if (callback instanceof CommonStatusCallback) {
                ((CommonStatusCallback) callback).onSuccess(msgId);
                return;
            }
            // Reaching this point means the callback is not a CommonStatusCallback, so it must be
            // a CustomStatusCallback for the cast to hold. Answers whose msgId differs from
            // settingType are dropped.
            if (msgId == this.settingType) {
                ((CustomStatusCallback) callback).onSuccess();
            }
            return;
        }
        if (callback instanceof CommonStatusCallback) {
            ((CommonStatusCallback) callback).onFail(msgId, msg.what);
            return;
        }
        // Same msgId filter for failures. Here the status code in what is passed on as the error.
        if (msgId == this.settingType) {
            ((CustomStatusCallback) callback).onFail(msg.what);
        }
    }
}
