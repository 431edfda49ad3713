/*
 * Two peel modes, each holding a float that starts at 1.0; enum constants are shared singletons,
 * so setData changes the value for every user.
 */
package com.ixreno.mylibrary.interfaces;

/**
 * 皮重
 */
public enum PeelMode {
    WeightPell(1.0f),
    DigitPell(1.0f)
    ;

    private float data;

    PeelMode(float data){
        this.data = data;
    }

    public float getData() {
        return data;
    }

    public void setData(float data) {
        this.data = data;
    }
}
