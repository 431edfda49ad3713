package com.ixreno.mylibrary.interfaces;

/**置皮
 *
 */
public interface PeelCallback extends DeviceSetOrdersCallback {
}
