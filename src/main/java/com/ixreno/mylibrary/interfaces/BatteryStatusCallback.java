package com.ixreno.mylibrary.interfaces;

/**
 * 查询电量返回
 *
 */
@FunctionalInterface
public interface BatteryStatusCallback {

    /**
     * 电量返回
     *
     * @param is_battery2percent 是否低于2%
     * @param voltage            电压值
     * @param voltage_s          电压值字符串
     */
    void callback(boolean is_battery2percent, double voltage, String voltage_s);
}
