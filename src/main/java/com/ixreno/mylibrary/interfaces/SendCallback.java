package com.ixreno.mylibrary.interfaces;

/**
 * 发送接口
 *
 */
public interface SendCallback {
}
