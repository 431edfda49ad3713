package com.ixreno.mylibrary.interfaces;

import java.math.BigDecimal;

/**
 * 重量更新接口
 *
 */
public interface WeightUpdateCallback {
    /**
     * @param weight    返回重量BigDecimal
     * @param complete  True 为稳定， false为不稳定
     * @param over      True 为超载， false为没超载
     * @param tare      True 为皮，   false为毛
     * @param peelMode  模式（皮重状态）
     * @param signal 信号
     */
    void onWeightUpdate(BigDecimal weight, boolean complete, boolean over, boolean tare, PeelMode peelMode, int signal,boolean read);

    /**
     * Receives signal strength on its own, apart from onWeightUpdate's signal argument.
     */
    void onrssi(int rssi);
}
