package com.ixreno.mylibrary.interfaces;

/**
 * 模式
 *
 */
public enum WeightMode {

    /**
     * 动物
     */
    ANIMAL,
    /**
     * 天平
     */
    BLANCE
}
