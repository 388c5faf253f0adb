package com.zennevio.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Stand-in for the BLE camera, a device these machines lack, on Robolectric's Bluetooth shadows.
 * It advertises its name, accepts a GATT connection with service abf0 (write characteristic abf3,
 * notify characteristic abf2), hands on each frame written to abf3, sends a given frame as a
 * notification on abf2 once notifications are on, and can drop the link. It answers nothing on
 * its own.
 */
public class BleCameraDevice {
    private static final UUID SERVICE = UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000abf2-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000abf3-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final Consumer<byte[]> received;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * @param received is given each frame written to abf3
     */
    public BleCameraDevice(String name, String address, Consumer<byte[]> received) {
        this.received = received;
        device = ShadowBluetoothDevice.newInstance(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    /**
     * Advertises: the phone's LE scans report this device from now on.
     */
    public void switchOn() {
        BluetoothManager manager = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
        shadowOf(manager.getAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    /**
     * Each connection discovers a fresh service, as a phone does.
     */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE) {
            // The shadow's writeCharacteristic sets the written value here.
            @Override
            public boolean setValue(byte[] value) {
                received.accept(value);
                return super.setValue(value);
            }
        });
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        shadowGatt.notifyConnection(device.getAddress());
    }

    /**
     * Sends the frame as a notification on abf2; false when not connected or notifications are off.
     */
    public boolean send(byte[] frame) {
        if (gatt == null || !shadowOf(gatt).isConnected() || !Arrays.equals(
                notifyCharacteristic.getDescriptor(CLIENT_CONFIG).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic, frame);
        return true;
    }

    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }
}
