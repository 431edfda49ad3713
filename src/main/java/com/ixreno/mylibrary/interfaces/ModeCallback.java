package com.ixreno.mylibrary.interfaces;

/**
 * 设置模式
 */
public interface ModeCallback extends DeviceSetOrdersCallback {
}
