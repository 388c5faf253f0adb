package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Device;

/**
 * 扫描回调接口
 *
 */
public interface ScanListener {
    /**
     * 缺少定位权限
     */
    int ERROR_LACK_LOCATION_PERMISSION = 0;
    /**
     * 未开启定位服务
     */
    int ERROR_LOCATION_SERVICE_CLOSED = 1;
    /**
     * 蓝牙扫描出错
     */
    int ERROR_SCAN_FAILED = 2;
    /**
     * 缺少扫描权限
     */
    int ERROR_LACK_SCAN_PERMISSION = 3;
    /**
     * 缺少连接权限
     */
    int ERROR_LACK_CONNECT_PERMISSION = 4;

    /**
     * 开始扫描
     */
    void onScanStart();

    /**
     * 结束扫描
     */
    void onScanStop();

    /**
     * 扫描到低功耗蓝牙设备
     *
     * @param device 蓝牙设备
     * @param isConnected 是否已连接
     */
    void onScanResult(Device device, boolean isConnected);

    /**
     * 扫描到低功耗蓝牙设备
     *
     * @param device 蓝牙设备
     */
    @SuppressWarnings("unused") @Deprecated default void onScanResult(Device device){}

    /**
     * 开启扫描报错
     *
     * @param errorCode 报错码
     * @param message 错误信息
     */
    void onScanError(int errorCode, String message);
}
