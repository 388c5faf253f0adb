package cn.wandersnail.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.wandersnail.ble.callback.ScanListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Stands in for EasyBLE (cn.wandersnail:easyble-x, not served by any registry here), on Android's
 * own BLE API: scans, connects over GATT and tells observers and scan listeners what happens, on
 * the main thread.
 */
public class EasyBLE {
    private static final String TAG = "EasyBLE";
    private static final long SCAN_PERIOD_MILLIS = 10000;
    private static EasyBLE instance;

    public final ScanConfiguration scanConfiguration = new ScanConfiguration();
    Application application;
    private Handler handler;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner scanner;
    private boolean scanning;
    private boolean logEnabled;
    private final Set<EventObserver> observers = new LinkedHashSet<>();
    private final Set<ScanListener> scanListeners = new LinkedHashSet<>();
    private final Map<String, Connection> connections = new HashMap<>();
    private final Runnable stopScanRunnable = this::stopScan;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            log("bluetooth state " + state);
            notifyObservers(o -> o.onBluetoothAdapterStateChanged(state));
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice bluetoothDevice = result.getDevice();
            if (scanConfiguration.onlyAcceptBleDevice && bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                return;
            }
            Device device = new Device(bluetoothDevice);
            boolean connected = connections.containsKey(device.getAddress());
            post(scanListeners, l -> l.onScanResult(device, connected));
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            handler.removeCallbacks(stopScanRunnable);
            post(scanListeners, l -> l.onScanError(ScanListener.ERROR_SCAN_FAILED, "scan failed: " + errorCode));
        }
    };

    private EasyBLE() {
    }

    public static synchronized EasyBLE getInstance() {
        if (instance == null) {
            instance = new EasyBLE();
        }
        return instance;
    }

    /**
     * Keeps the application and listens for the adapter's state; once only until release().
     */
    public void initialize(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;
        handler = new Handler(Looper.getMainLooper());
        bluetoothAdapter = application.getSystemService(BluetoothManager.class).getAdapter();
        application.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    public void registerObserver(EventObserver observer) {
        observers.add(observer);
    }

    public void addScanListener(ScanListener listener) {
        scanListeners.add(listener);
    }

    /**
     * Scans for LE devices for a fixed period; errors go to the listeners' onScanError.
     */
    public void startScan() {
        if (application == null || scanning) {
            return;
        }
        int error = findScanError();
        if (error < 0) {
            scanner = bluetoothAdapter.isEnabled() ? bluetoothAdapter.getBluetoothLeScanner() : null;
            if (scanner == null) {
                error = ScanListener.ERROR_SCAN_FAILED;
            }
        }
        if (error >= 0) {
            int errorCode = error;
            log("scan error " + errorCode);
            post(scanListeners, l -> l.onScanError(errorCode, "scan not started"));
            return;
        }
        scanning = true;
        post(scanListeners, ScanListener::onScanStart);
        scanner.startScan(null, new ScanSettings.Builder().build(), scanCallback);
        handler.postDelayed(stopScanRunnable, SCAN_PERIOD_MILLIS);
    }

    private int findScanError() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!isGranted(Manifest.permission.BLUETOOTH_SCAN)) {
                return ScanListener.ERROR_LACK_SCAN_PERMISSION;
            }
            if (!isGranted(Manifest.permission.BLUETOOTH_CONNECT)) {
                return ScanListener.ERROR_LACK_CONNECT_PERMISSION;
            }
            return -1;
        }
        if (!isGranted(Manifest.permission.ACCESS_FINE_LOCATION) && !isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return ScanListener.ERROR_LACK_LOCATION_PERMISSION;
        }
        if (!application.getSystemService(LocationManager.class).isLocationEnabled()) {
            return ScanListener.ERROR_LOCATION_SERVICE_CLOSED;
        }
        return -1;
    }

    private boolean isGranted(String permission) {
        return application.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacks(stopScanRunnable);
        if (bluetoothAdapter.isEnabled()) {
            scanner.stopScan(scanCallback);
        }
        post(scanListeners, ScanListener::onScanStop);
    }

    /**
     * Connects over LE; null when EasyBLE is not initialized, Bluetooth is off or GATT can't start.
     */
    public Connection connect(Device device, ConnectionConfiguration configuration) {
        if (application == null || !bluetoothAdapter.isEnabled()) {
            return null;
        }
        Connection connection = new Connection(this, device, configuration);
        if (connection.getGatt() == null) {
            return null;
        }
        connections.put(device.getAddress(), connection);
        return connection;
    }

    void connectionClosed(Connection connection, Device device) {
        connections.remove(device.getAddress(), connection);
        notifyObservers(o -> o.onConnectionStateChanged(device));
    }

    /**
     * Stops the scan, closes every connection (its observers hear RELEASED) and forgets observers,
     * listeners and the application; initialize() works again afterwards.
     */
    public void release() {
        if (application == null) {
            return;
        }
        stopScan();
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.close(ConnectionState.RELEASED);
        }
        observers.clear();
        scanListeners.clear();
        application.unregisterReceiver(receiver);
        application = null;
    }

    void notifyObservers(Consumer<EventObserver> event) {
        post(observers, event);
    }

    /**
     * Calls each of the targets registered now, later on the main thread.
     */
    private <T> void post(Collection<T> targets, Consumer<T> event) {
        List<T> snapshot = new ArrayList<>(targets);
        handler.post(() -> snapshot.forEach(event));
    }
}
