/*
 * Reports the outcome of a write: onSuccess, or onFailed with a state code such as the FAILED_
 * constants below.
 */
package com.ixreno.mylibrary.interfaces;

/**
 * 指令结果返回
 *
 */
public interface WriteCallback {
    int FAILED_BLUETOOTH_DISABLE = 1;
    int FAILED_INVALID_SERVICE = 2;
    int FAILED_INVALID_CHARACTER = 3;
    int FAILED_OPERATION = 5;
    int FAILED_BLUETOOTH_DISCONNECT = 6;

    void onSuccess();

    void onFailed(int state);
}
