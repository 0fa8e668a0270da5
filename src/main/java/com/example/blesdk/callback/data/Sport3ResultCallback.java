/*
 * A typed DeviceDataCallback whose onResult delivers a List of SportResultBean.
 */
package com.example.blesdk.callback.data;

import com.example.blesdk.bean.sync.SportResultBean;
import com.example.blesdk.blering.DeviceDataCallback;
import java.util.List;

public interface Sport3ResultCallback extends DeviceDataCallback<List<SportResultBean>> {
}
