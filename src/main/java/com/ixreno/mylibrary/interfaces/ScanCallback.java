/*
 * Extends the library's scan callback with integer error codes; the fields are static but not
 * final, so any code can reassign them.
 */
package com.ixreno.mylibrary.interfaces;

import app.ble.scan.BleScanCallback;

/**
 * 扫描接口
 *
 */
public abstract class ScanCallback extends BleScanCallback{

    public static int ble_errcode_bledisable = 1;
    public static int ble_errcode_bluetoothdisable = 2;
    //打开蓝牙
    public static int ble_errcode_openblue = 3;
}
