/*
 * Callback for get commands; it only redeclares the inherited err method.
 */
package com.ixreno.mylibrary.interfaces;

/**
 * 蓝牙指令返回
 */
public interface DeviceGetOrdersCallback extends DeviceOrdersCallback{
    @Override
    void err(int code);
}
