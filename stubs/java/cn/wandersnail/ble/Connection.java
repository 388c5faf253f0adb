/*
 * Opens the GATT link in the constructor, discovers services once connected and passes each
 * notified frame to EasyBLE's observers. A failed discovery, a disconnect or the connect timeout
 * closes it for good, and a closed connection ignores later callbacks and requests.
 */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;

/**
 * Stands in for EasyBLE (not served by any registry here): one GATT connection over LE. Its GATT
 * callbacks and requests run on the main thread; requests run one at a time, each ended by its
 * callback or by the request timeout.
 */
public class Connection {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final EasyBLE easyBLE;
    private final Device device;
    private final ConnectionConfiguration configuration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Queue<Request> queue = new ArrayDeque<>();
    private final BluetoothGatt gatt;
    private Request current;
    private boolean running;
    private int packageIndex;
    private boolean closed;
    private final Runnable connectTimeout = () -> close(ConnectionState.DISCONNECTED);
    private final Runnable requestTimeout = () -> finish(0);

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(() -> connectionStateChanged(newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> servicesDiscovered(status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            handler.post(() -> requestDone(Request.Type.CHANGE_MTU));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> requestDone(Request.Type.SET_NOTIFICATION));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                if (running && current.type == Request.Type.WRITE_CHARACTERISTIC && current.writeOptions.waitWriteResult) {
                    packageWritten(status == BluetoothGatt.GATT_SUCCESS);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            UUID service = characteristic.getService().getUuid();
            handler.post(() -> {
                if (!closed) {
                    easyBLE.notifyObservers(o -> o.onCharacteristicChanged(device, service, characteristic.getUuid(), value));
                }
            });
        }
    };

    Connection(EasyBLE easyBLE, Device device, ConnectionConfiguration configuration) {
        this.easyBLE = easyBLE;
        this.device = device;
        this.configuration = configuration;
        gatt = device.originalDevice.connectGatt(easyBLE.application, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt != null) {
            handler.postDelayed(connectTimeout, configuration.connectTimeoutMillis);
        }
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    private void connectionStateChanged(int newState) {
        if (closed) {
            return;
        }
        easyBLE.log("connection state " + newState + ": " + device.getAddress());
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            close(ConnectionState.DISCONNECTED);
        }
    }

    private void servicesDiscovered(int status) {
        if (closed) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            close(ConnectionState.DISCONNECTED);
            return;
        }
        handler.removeCallbacks(connectTimeout);
        device.connectionState = ConnectionState.SERVICE_DISCOVERED;
        easyBLE.notifyObservers(o -> o.onConnectionStateChanged(device));
    }

    /**
     * Ends the link for good: nothing runs on it afterwards, and the observers hear the state.
     */
    void close(ConnectionState state) {
        closed = true;
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        gatt.disconnect();
        gatt.close();
        device.connectionState = state;
        easyBLE.connectionClosed(this, device);
    }

    public void execute(Request request) {
        if (closed) {
            return;
        }
        queue.add(request);
        if (current == null) {
            next();
        }
    }

    private void next() {
        current = queue.poll();
        if (current == null) {
            return;
        }
        running = true;
        packageIndex = 0;
        handler.postDelayed(requestTimeout, configuration.requestTimeoutMillis);
        BluetoothGattCharacteristic characteristic = getCharacteristic(current.service, current.characteristic);
        boolean started;
        if (current.type == Request.Type.CHANGE_MTU) {
            started = gatt.requestMtu(current.mtu);
        } else if (characteristic == null) {
            started = false;
        } else if (current.type == Request.Type.SET_NOTIFICATION) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
            started = descriptor != null && gatt.setCharacteristicNotification(characteristic, current.enable)
                    && gatt.writeDescriptor(descriptor, current.enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == BluetoothStatusCodes.SUCCESS;
        } else {
            started = writePackage(characteristic);
        }
        easyBLE.log(current.type + (current.tag == null ? "" : " " + current.tag) + (started ? " started" : " failed"));
        if (!started) {
            finish(0);
        }
    }

    private void requestDone(Request.Type type) {
        if (running && current.type == type) {
            finish(0);
        }
    }

    private boolean writePackage(BluetoothGattCharacteristic characteristic) {
        WriteOptions options = current.writeOptions;
        int from = packageIndex * options.packageSize;
        byte[] data = Arrays.copyOfRange(current.value, from, Math.min(from + options.packageSize, current.value.length));
        packageIndex++;
        if (!options.waitWriteResult) {
            Request request = current;
            handler.post(() -> {
                if (running && current == request) {
                    packageWritten(true);
                }
            });
        }
        return gatt.writeCharacteristic(characteristic, data, options.writeType) == BluetoothStatusCodes.SUCCESS;
    }

    private void packageWritten(boolean success) {
        WriteOptions options = current.writeOptions;
        if (!success || packageIndex * options.packageSize >= current.value.length) {
            finish(options.requestWriteDelayMillis);
            return;
        }
        Request request = current;
        handler.postDelayed(() -> {
            if (running && current == request && !writePackage(getCharacteristic(request.service, request.characteristic))) {
                finish(0);
            }
        }, options.packageWriteDelayMillis);
    }

    /**
     * Ends the running request; the next one starts after the delay.
     */
    private void finish(long delayMillis) {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(requestTimeout);
        handler.postDelayed(this::next, delayMillis);
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattService gattService = service == null ? null : gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    /**
     * Reads the characteristic's client configuration descriptor as last written.
     */
    public boolean isNotificationEnabled(UUID service, UUID characteristic) {
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(service, characteristic);
        BluetoothGattDescriptor descriptor = gattCharacteristic == null ? null : gattCharacteristic.getDescriptor(CLIENT_CONFIG);
        return descriptor != null && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /**
     * @param property BluetoothGattCharacteristic.PROPERTY_*
     */
    public boolean hasProperty(UUID service, UUID characteristic, int property) {
        BluetoothGattCharacteristic gattCharacteristic = getCharacteristic(service, characteristic);
        return gattCharacteristic != null && (gattCharacteristic.getProperties() & property) != 0;
    }
}
