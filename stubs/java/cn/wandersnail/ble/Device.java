package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Stands in for EasyBLE (not served by any registry here): a scanned device and the state of its
 * connection.
 */
public class Device {
    final BluetoothDevice originalDevice;
    private final String name;
    ConnectionState connectionState = ConnectionState.DISCONNECTED;

    Device(BluetoothDevice originalDevice) {
        this.originalDevice = originalDevice;
        this.name = originalDevice.getName();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return originalDevice.getAddress();
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }
}
