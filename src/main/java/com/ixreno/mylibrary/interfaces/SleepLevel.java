package com.ixreno.mylibrary.interfaces;

import app.ble.sdk.util.CommandStrings;

/**
 * 休眠模式
 *
 */
public enum SleepLevel {
    /**
     * Each level carries a fixed command string; setSleepLevel hands the enum to the dispatcher.
     */
    LEVEL1(CommandStrings.RreStrings.cmdZeroAm),
    LEVEL2(CommandStrings.RreStrings.cmdOneAm),
    LEVEL3(CommandStrings.RreStrings.cmdZeroAmLower),
    LEVEL4(CommandStrings.RreStrings.cmdOneAmLower)
    ;

    private final String order;

    SleepLevel(String order){
        this.order = order;
    }

    public String getOrder() {
        return order;
    }
}
