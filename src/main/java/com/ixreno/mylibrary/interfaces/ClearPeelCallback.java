package com.ixreno.mylibrary.interfaces;

/**清皮
 *
 */
public interface ClearPeelCallback extends DeviceSetOrdersCallback{
}
