/*
 * Set-command callback, used by LScaleHelper.setPeel, that declares three failure code constants.
 */
package com.ixreno.mylibrary.interfaces;

/**
 * 置皮指令返回
 */
public interface ZhipiCallback extends DeviceSetOrdersCallback {
    int faild_zhipi_code_1 = 30;
    int faild_zhipi_code_2 = 46;
    int faild_zhipi_code_3 = 62;
}
