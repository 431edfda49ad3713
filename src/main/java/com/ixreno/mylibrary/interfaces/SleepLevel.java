/*
 * Maps four sleep levels to fixed command strings from RreStrings, and getOrder returns the string
 * a level was built with; LScaleHelper.setSleepLevel passes a level to the dispatcher.
 */
package com.ixreno.mylibrary.interfaces;

import app.ble.util.RreStrings;

/**
 * 休眠模式
 *
 */
public enum SleepLevel {
    LEVEL1(RreStrings.cmdZeroAm),
    LEVEL2(RreStrings.cmdOneAm),
    LEVEL3(RreStrings.cmdZeroAmLower),
    LEVEL4(RreStrings.cmdOneAmLower)
    ;

    private final String order;

    SleepLevel(String order){
        this.order = order;
    }

    public String getOrder() {
        return order;
    }
}
