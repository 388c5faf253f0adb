package cn.wandersnail.ble;

import java.util.UUID;

/**
 * Stands in for EasyBLE (not served by any registry here): what EasyBLE tells its observers, on
 * the main thread.
 */
public interface EventObserver {
    /**
     * @param state BluetoothAdapter.STATE_*
     */
    default void onBluetoothAdapterStateChanged(int state) {
    }

    default void onConnectionStateChanged(Device device) {
    }

    default void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
    }
}
