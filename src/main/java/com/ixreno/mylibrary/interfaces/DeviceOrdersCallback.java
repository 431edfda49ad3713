/*
 * Base for command callbacks: err receives a failure code, and two codes named as timeouts are
 * predefined.
 */
package com.ixreno.mylibrary.interfaces;

/**
 * 蓝牙返回接口
 *
 */
public interface DeviceOrdersCallback {

    int faild_code_timerout = 0xff;
    int faild_code_timerout1 =  238;

    void err(int code);

}
