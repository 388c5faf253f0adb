package cn.wandersnail.ble;

/**
 * Stands in for EasyBLE (not served by any registry here): how EasyBLE scans.
 */
public class ScanConfiguration {
    boolean onlyAcceptBleDevice;

    /**
     * @param onlyAcceptBleDevice true: results from classic-only devices are skipped
     */
    public ScanConfiguration setOnlyAcceptBleDevice(boolean onlyAcceptBleDevice) {
        this.onlyAcceptBleDevice = onlyAcceptBleDevice;
        return this;
    }
}
