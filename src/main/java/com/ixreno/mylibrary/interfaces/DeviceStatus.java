/*
 * Lists the scale states that WeightDataCallBack.status reports: working, standby, overload and
 * unknown.
 */
package com.ixreno.mylibrary.interfaces;

/**
 *  返回对应的电子秤状态
 *
 */
public enum  DeviceStatus {
    STATE_DEVICE_DEFAULT("工作"),
    STATE_DEVICE__STDBY("待机"),
    STATE_DEVICE__OVERLOAD("超载"),
    STATE_DEVICE__UNKNOWN("未知")
    ;

    //构造函数，枚举类型只能为私有
    private DeviceStatus(String status ){
    }

}
