/*
 * A typed DeviceDataCallback whose onResult delivers a single Integer.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.blering.DeviceDataCallback;

public interface DateFormatCallback extends DeviceDataCallback<Integer> {
}
