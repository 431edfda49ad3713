package com.ixreno.mylibrary.interfaces;

import app.ble.sdk.util.CommandStrings;

/**
 * 电源模式
 *
 */
public enum PowerLevel {
    /**
     * Each level carries a fixed command string; setPowerLevel hands the enum itself to the
     * dispatcher.
     */
    LEVEL1(CommandStrings.RreStrings.cmdZeroRreAlt),
    LEVEL2(CommandStrings.RreStrings.cmdThreeRreAlt),
    LEVEL3(CommandStrings.RreStrings.cmdFourRreAlt),
    LEVEL4(CommandStrings.RreStrings.cmdPowerLevel4)
    ;

    private final String order;

    PowerLevel(String order){
        this.order = order;
    }

    public String getOrder() {
        return order;
    }
}
