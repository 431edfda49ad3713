/*
 * Adds ok to err; ok receives whatever result values a set command passes back.
 */
package com.ixreno.mylibrary.interfaces;

/**
 * set指令
 *
 */
public interface DeviceSetOrdersCallback extends DeviceOrdersCallback {
    void ok(Object... os);

}
