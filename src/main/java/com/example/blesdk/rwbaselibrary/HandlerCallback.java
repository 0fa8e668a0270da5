package com.example.blesdk.rwbaselibrary;

import android.os.Message;

public interface HandlerCallback {
    void onMessage(Message message);
}
