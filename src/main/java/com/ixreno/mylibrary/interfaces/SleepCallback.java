package com.ixreno.mylibrary.interfaces;

/**
 * 置休眠模式
 */
public interface SleepCallback extends DeviceSetOrdersCallback {
}
