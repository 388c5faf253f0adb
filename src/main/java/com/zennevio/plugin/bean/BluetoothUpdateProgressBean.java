/*
 * Carries a result string and a message string as public fields.
 */
package com.zennevio.plugin.bean;

/**
 * 得到蓝牙升级进度的bean
 */
public class BluetoothUpdateProgressBean {
    public String result;
    public String msg;
}
