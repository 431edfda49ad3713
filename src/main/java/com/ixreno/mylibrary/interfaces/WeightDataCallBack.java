package com.ixreno.mylibrary.interfaces;

/**
 * 实时返回数据
 */
public class WeightDataCallBack {

    /**
     * 蓝牙信号
     */
    public int rssi;

    /**
     * 实时获取重量字符串
     * @param data
     * @param isStable
     * @param isZeroLight
     * @param isPellLight
     * @param peelMode
     */
    public void data_s(String data,boolean isStable,boolean isZeroLight,boolean isPellLight,PeelMode peelMode){

    }

    /**
     * Default bodies do nothing, so subclasses override only the callbacks they need; same flags
     * as data_s.
     */
    public void data_d(double data,boolean isStable,boolean isZeroLight,boolean isPellLight,PeelMode peelMode){

    }

    /**
     * 实时获取的状态
     * @param status
     */
    public void status(DeviceStatus status){

    }

}
