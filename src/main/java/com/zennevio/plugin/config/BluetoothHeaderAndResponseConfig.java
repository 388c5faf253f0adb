/*
 * Byte constants for command ids. BluetoothImpl writes several of them at offset 2 of its frames.
 * The constants no and yes are 0 and 1.
 */
package com.zennevio.plugin.config;

/**
 * 蓝牙指令帧头和返回配置
 */
public class BluetoothHeaderAndResponseConfig {

    public static final byte no = 0;
    public static final byte yes = 1;

    /**
     * Id of the frame from heart(), whose payload is the current time in seconds as decimal text.
     */
    public static final byte heart = 0x01;
    /**
     * 连接
     */
    public static final byte connect = 0x40;
    /**
     * 设置蓝牙名称
     */
    public static final byte bluetoothName = 0x11;
    /**
     * 设置WIFI信息
     */
    public static final byte wifi = 0x10;
    /**
     * 类型
     */
    public static final byte type = 0x50;
    /**
     * 验证身份码
     */
    public static final byte code = 0x1B;
    /**
     * 操作部分
     * 开始拍照
     */
    public static final byte orderPhoto = 0x1E;
    /**
     * 主控升级
     */
    public static final byte machineUpdata = 0x30;
    /**
     * 主控升级
     * 是否升级
     */
    public static final byte isMachineUpdata = 0x31;
    /**
     * ota 升级数据
     */
    public static final byte otaOrder = 0x2E;

}
