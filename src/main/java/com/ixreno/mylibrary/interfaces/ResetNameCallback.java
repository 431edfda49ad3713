package com.ixreno.mylibrary.interfaces;

/**
 * 重置蓝牙名称
 */
public interface ResetNameCallback extends DeviceSetOrdersCallback{
}
