/*
 * Int codes 0 to 7, one per named state: five connection stages, a released state, and on and off
 * values.
 */
package com.zennevio.plugin.config;

/**
 * 蓝牙状态
 */
public class BluetoothStatus {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_PAIRING = 2;
    public static final int STATE_PAIRED = 3;
    public static final int STATE_CONNECTED = 4;
    public static final int STATE_RELEASED = 5;// 释放
    public static final int ON = 6;//开
    public static final int OFF = 7;//关
}
