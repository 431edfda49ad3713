/*
 * Receives BD data from the scale, one string per call.
 */
package com.ixreno.mylibrary.interfaces;

/**
 * BD数据回调
 */
public interface BDCallback {
    void call(String data);
}
