package com.ixreno.mylibrary.interfaces;

/**
 * 查询当前模式
 *
 */
public interface QModeCallback extends DeviceSetOrdersCallback{
}
