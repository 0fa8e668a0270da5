/*
 * Receives the SDK's Bluetooth LE broadcast intents and turns each recognised action into a call
 * on one of its hook methods, first taking the device, address, UUID, byte and status extras out
 * of the intent. Only two hooks do work here: a disconnect or no-callback event clears the map in
 * the LargeDataHandler singleton, and a characteristic change passes its UUID and bytes to the
 * LargeDataParser singleton. The other hooks are empty in this class, so a subclass can override
 * them to react to service discovery, sent commands, descriptor writes and reads.
 */
package com.lanriren.ble.base.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanriren.ble.base.communication.LargeDataHandler;

public  class QCBluetoothCallbackBigDataCloneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions not listed here are ignored, and no hook is called for them.
        switch (action) {
            case "com.qc.sdk.ble.gatt_connected":
                // Receive the connection notification
                BluetoothDevice device = intent.getParcelableExtra("DEVICE");
                connectStatue(device,true);
                break;
            case "com.qc.sdk.ble.gatt_disconnected":
            // Both actions share one branch, so either of them reports the device as disconnected.
            case "com.qc.sdk.ble.BLE_NO_CALLBACK":
                // Disconnect
                BluetoothDevice device2 = intent.getParcelableExtra("DEVICE");
                connectStatue(device2,false);
                break;
            case "com.qc.sdk.ble.service_discovered":
                onServiceDiscovered();
                break;
            // Response after writing directive (response to hardware after writing directive)
            case "com.qc.characteristic_changed_qc":
                String address = intent.getStringExtra("ADDRESS");
                String uuid = intent.getStringExtra("CHARACTER_UUID");
                byte[] value = intent.getByteArrayExtra("VALUE");
                onCharacteristicChange(address, uuid, value);
                break;
            // Send instruction
            case "com.qc.characteristic_write_qc":
                byte[] data = intent.getByteArrayExtra("DATA");
                onCommandSend(data);
                break;
            // Write instruction (response to hardware after sending write instruction)
            case "com.qc.sdk.ble.descriptor.write":
                String value_characteristic = intent.getStringExtra("CHARACTER_UUID");
                // If the broadcast has no STATUS extra, -1 is passed to the hook.
                int status = intent.getIntExtra("STATUS", -1);
                onDescriptorWrite(value_characteristic, status);
                break;
            // Read data
            case "com.qc.sdk.ble.characteristic_read":
                String characteristicUuid = intent.getStringExtra("CHARACTER_UUID");
                byte[] bytes = intent.getByteArrayExtra("VALUE");
                onCharacteristicRead(characteristicUuid, bytes);
                break;
        }
    }


    /**
     * Only a disconnect acts here, by clearing the map held by LargeDataHandler; a connect does
     * nothing, and the device argument is never read.
     */
    public void connectStatue(BluetoothDevice device,boolean state){
        if (!state){
            LargeDataHandler.getInstance().cleanMap();
        }
    }

    /**
     *  Service discovered
     */
    public void onServiceDiscovered() {
    }

    public void onCharacteristicChangeFilter(String address,String uuid, byte[] value) {
    }

    /**
     * Response after writing directive (response to hardware after writing directive)
     */
    public void onCharacteristicChange(String address,String uuid, byte[] value) {
        // The address is ignored, and every changed value is sent with its characteristic UUID to
        // the shared LargeDataParser for parsing.
        LargeDataParser.getInstance().parseBigLargeData( uuid, value);
    }

    /**
     * Send instruction
     */
    public void onCommandSend(byte[] data) {
    }

    /**
     * Write instruction (response to hardware after sending write instruction)
     */
    public void onDescriptorWrite(String uuid, int state) {
    }

    /**
     * Read data
     */
    public void onCharacteristicRead(String uuid, byte[] value) {
    }

}
