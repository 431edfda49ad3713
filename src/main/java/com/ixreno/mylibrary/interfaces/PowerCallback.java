package com.ixreno.mylibrary.interfaces;

/**置电源模式
 *
 */
public interface PowerCallback extends DeviceSetOrdersCallback{
}
