/*
 * Reports connection outcomes: the connected device, a BLE failure, or a disconnect flagged as
 * active or not.
 */
package com.ixreno.mylibrary.interfaces;

import app.ble.exception.BleException;

import android.bluetooth.BluetoothDevice;

/**
 * 连接接口
 *
 */
public interface ConnectCallback {
    void onSuccess(BluetoothDevice device);

    void onFaild(BleException bleException);

    void onDisconnect(boolean active_disconnect);
}
