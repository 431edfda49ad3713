package com.ixreno.mylibrary.interfaces;

/**
 * 置零
 */
public interface ZeroCallback extends DeviceSetOrdersCallback {
}
