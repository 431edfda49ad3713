/*
 * Maps four power levels to fixed command strings from RreStrings, and getOrder returns the string
 * a level was built with; LScaleHelper.setPowerLevel passes a level to the dispatcher.
 */
package com.ixreno.mylibrary.interfaces;

import app.ble.util.RreStrings;

/**
 * 电源模式
 *
 */
public enum PowerLevel {
    LEVEL1(RreStrings.cmdZeroRreAlt),
    LEVEL2(RreStrings.cmdThreeRreAlt),
    LEVEL3(RreStrings.cmdFourRreAlt),
    LEVEL4(RreStrings.cmdPowerLevel4)
    ;

    private final String order;

    PowerLevel(String order){
        this.order = order;
    }

    public String getOrder() {
        return order;
    }
}
