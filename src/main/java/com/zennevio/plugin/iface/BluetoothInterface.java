/*
 * Declares one byte-array builder per device command, each taking that command's arguments, plus a
 * method that maps a data string to a BluetoothUpdateProgressBean. BluetoothImpl builds the arrays
 * as framed commands.
 */
package com.zennevio.plugin.iface;

import com.zennevio.plugin.bean.BluetoothUpdateProgressBean;
import com.zennevio.plugin.bean.WifiBean;

public interface BluetoothInterface {

    // 连接
    byte[] connect(String authInfo, byte type);

    byte[] bluetoothName(String name);

    byte[] heart();

    byte[] code();

    byte[] sendWifiInfo(WifiBean wifiBean);

    byte[] sendWifiInfo2(WifiBean wifiBean);

    byte[] startPhoto(String filename, int time);

    byte[] startPhoto2(String action, int time, String path);// 自定义路径和action

    byte[] updataData(String data);

    // 获取OTA升级的进度
    BluetoothUpdateProgressBean sendUpdateProgress(String data);

}
