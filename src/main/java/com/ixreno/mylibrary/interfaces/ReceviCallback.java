/*
 * Receives raw bytes read from the device, and the signal strength as an RSSI value.
 */
package com.ixreno.mylibrary.interfaces;

/**
 * 接收数据接口
 */
public interface ReceviCallback {
    void onRecive(byte[] data);

    //Recevi可以直接返回信号
    void onRssi(int rssi);
}
