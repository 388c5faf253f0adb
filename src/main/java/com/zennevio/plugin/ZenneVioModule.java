/*
 * Connects a uni-app JavaScript page to one BLE device by name through EasyBLE, then exchanges
 * byte frames with it. configuration initializes EasyBLE, stores the target name and registers
 * this object for scan and connection events. doConnection stores the token and callback and
 * starts a scan. onScanResult connects to the first device whose name matches. When services are
 * discovered, onConnectionStateChanged looks up the characteristics, requests an MTU, flips
 * notifications and writes the connect frame. Command methods encode frames through bluetoothImpl,
 * and onCharacteristicChanged routes each reply by its header byte either to the callback stored
 * by doConnection or to the global "myEvent" event.
 */
package com.zennevio.plugin;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import cn.wandersnail.ble.ChangeMtuBuilder;
import cn.wandersnail.ble.Connection;
import cn.wandersnail.ble.ConnectionConfiguration;
import cn.wandersnail.ble.ConnectionState;
import cn.wandersnail.ble.Device;
import cn.wandersnail.ble.EasyBLE;
import cn.wandersnail.ble.EventObserver;
import cn.wandersnail.ble.Request;
import cn.wandersnail.ble.RequestBuilderFactory;
import cn.wandersnail.ble.WriteCharacteristicBuilder;
import cn.wandersnail.ble.WriteOptions;
import cn.wandersnail.ble.callback.ScanListener;

import com.alibaba.fastjson.JSONObject;
import com.zennevio.plugin.bean.WifiBean;
import com.zennevio.plugin.config.BluetoothHeaderAndResponseConfig;
import com.zennevio.plugin.config.BluetoothStatus;
import com.zennevio.plugin.config.VersionConfig;
import com.zennevio.plugin.impl.BluetoothImpl;
import com.zennevio.plugin.util.HexStringUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements both EventObserver and ScanListener so that one instance receives adapter,
 * connection, notification and scan events once configuration has registered it.
 */
public class ZenneVioModule extends UniModule implements EventObserver, ScanListener {
    /**
     * Supplies every byte array passed to writeCharacteristic, from the connect frame to the
     * photo, Wi-Fi, OTA, name, code and heart commands.
     */
    private BluetoothImpl bluetoothImpl = new BluetoothImpl();
    /**
     * Target device name set by configuration. onScanResult sets it to null on the first match, so
     * later scan results cannot start a second connection, and onScanStop reports only while it is
     * still non-null.
     */
    private String bluetoothName;
    /**
     * Stored by doConnection and reused for every invokeAndKeepAlive reply. It stays null until
     * doConnection runs with a non-null callback.
     */
    private UniJSCallback callback;
    /**
     * Assigned in bluetoothConnection and read by every request and characteristic lookup. It is
     * null if EasyBLE.connect returned null.
     */
    private Connection connection;
    /**
     * Filled on SERVICE_DISCOVERED together with the two characteristics below. Until then
     * writeCharacteristic drops messages, and onCharacteristicChanged cannot compare UUIDs.
     */
    private BluetoothGattService service;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic readCharacteristic;
    /**
     * Mode value passed into the connect frame. configuration replaces it according to isDebugger.
     */
    private byte mDebug = VersionConfig.DEBUG;
    /**
     * Sent inside the connect frame when services are discovered, so doConnection must set it
     * before the scan finds the device.
     */
    private String token = "";

    /**
     * With a null callback nothing is initialized, and only a global "myEvent" with isSuccess
     * false is fired. The same fallback is used by every command method below.
     */
    @UniJSMethod(uiThread = true)
    public void configuration(String bluetoothName, boolean isDebugger, UniJSCallback callback) {
        if (callback != null) {
            EasyBLE.getInstance().scanConfiguration.setOnlyAcceptBleDevice(true);
            EasyBLE.getInstance().initialize(getCurApplication());
            this.bluetoothName = bluetoothName;
            EasyBLE.getInstance().registerObserver(this);
            EasyBLE.getInstance().addScanListener(this);
            EasyBLE.getInstance().setLogEnabled(isDebugger);
            // The single isDebugger flag controls both the library's logging and the mode sent to
            // the device in the connect frame.
            if (isDebugger) {
                mDebug = VersionConfig.DEBUG;
            } else {
                mDebug = VersionConfig.RELEASE;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", true);
            callback.invoke(jsonObject);
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", false);
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        }
    }

    /**
     * The token and callback are saved before the scan starts because the scan, connect and
     * device-reply results all come back through this callback. A device is matched only if
     * configuration has set bluetoothName.
     */
    @UniJSMethod(uiThread = true)
    public void doConnection(String token, UniJSCallback callback) {
        if (callback != null) {
            this.token = token;
            this.callback = callback;
            EasyBLE.getInstance().startScan();
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", false);
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        }
    }

    /**
     * Releases the EasyBLE instance and reports success. This module's own fields, such as
     * connection and the characteristics, are left as they are.
     */
    @UniJSMethod(uiThread = true)
    public void release(UniJSCallback callback) {
        if (callback != null) {
            EasyBLE.getInstance().release();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", true);
            callback.invoke(jsonObject);
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", false);
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        }
    }

    /**
     * The callback is only checked for null. The device's answer arrives later in
     * onCharacteristicChanged under the wifi header, through the callback stored by doConnection.
     */
    @UniJSMethod(uiThread = true)
    public void doConnectionWifi(String wifiName, String wifiPassword, UniJSCallback callback) {
        if (callback != null) {
            WifiBean wifiBean = new WifiBean();
            wifiBean.setSSID(wifiName);
            wifiBean.setPassword(wifiPassword);
            writeCharacteristic(bluetoothImpl.sendWifiInfo2(wifiBean));
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", false);
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        }
    }

    /**
     * The version string goes to bluetoothImpl.updataData. Progress and results come back as
     * machineUpdata and isMachineUpdata global events or as an otaOrder callback reply.
     */
    @UniJSMethod(uiThread = true)
    public void doOTAMachine(String version, UniJSCallback callback) {
        if (callback != null) {
            writeCharacteristic(bluetoothImpl.updataData(version));
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", false);
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        }
    }

    @UniJSMethod(uiThread = true)
    public void doPhoto(String uid, String channelId, int cameraOrientation, UniJSCallback callback) {
        if (callback != null) {
            // A null uid is answered on this call's own callback rather than being sent to the
            // device.
            if (uid == null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isSuccess", false);
                jsonObject.put("error", "please set bluetoothName");
                callback.invoke(jsonObject);
            } else {
                // The seconds since the epoch are appended to uid as decimal text. For example,
                // uid "u1" at second 1234 becomes "u11234".
                long unixTime = System.currentTimeMillis() / 1000L;
                writeCharacteristic(bluetoothImpl.startPhoto2(uid + unixTime, cameraOrientation, channelId));
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", false);
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        }
    }

    /**
     * Sends a new name to the device but does not change the bluetoothName field used for scan
     * matching.
     */
    @UniJSMethod(uiThread = true)
    public void doBluetoothName(String bluetoothName, UniJSCallback callback) {
        if (callback != null) {
            writeCharacteristic(bluetoothImpl.bluetoothName(bluetoothName));
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", false);
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        }
    }

    /**
     * The reply comes back under the code header as a global "code" event.
     */
    @UniJSMethod(uiThread = true)
    public void doCode(UniJSCallback callback) {
        if (callback != null) {
            writeCharacteristic(bluetoothImpl.code());
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", false);
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        }
    }

    /**
     * The reply comes back under the heart header as a global "heart" event with four byte-sized
     * values.
     */
    @UniJSMethod(uiThread = true)
    public void doHeart(UniJSCallback callback) {
        if (callback != null) {
            writeCharacteristic(bluetoothImpl.heart());
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", false);
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        }
    }

    /**
     * Only STATE_OFF and STATE_ON fill the object. Any other adapter state still fires "myEvent",
     * but with an empty object.
     */
    @Override
    public void onBluetoothAdapterStateChanged(int state) {
        EventObserver.super.onBluetoothAdapterStateChanged(state);
        JSONObject jsonObject = new JSONObject();
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                jsonObject.put("instruct", "bluetoothState");
                jsonObject.put("state", BluetoothStatus.OFF);
                break;

            case BluetoothAdapter.STATE_ON:
                jsonObject.put("instruct", "bluetoothState");
                jsonObject.put("state", BluetoothStatus.ON);
                break;
        }
        mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
    }

    /**
     * Only SERVICE_DISCOVERED, DISCONNECTED and RELEASED produce an event. Other states, such as
     * connecting, are silent.
     */
    @Override
    public void onConnectionStateChanged(Device device) {
        EventObserver.super.onConnectionStateChanged(device);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("instruct", "connectionState");
        if (device.getConnectionState() == ConnectionState.SERVICE_DISCOVERED) {
            // The GATT is taken from the connection field set by bluetoothConnection, not from the
            // device argument, so this relies on that connection being the one that reached this
            // state.
            this.service = connection.getGatt().getService(UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb"));
            this.writeCharacteristic = service.getCharacteristic(UUID.fromString("0000abf3-0000-1000-8000-00805f9b34fb"));
            this.readCharacteristic = service.getCharacteristic(UUID.fromString("0000abf2-0000-1000-8000-00805f9b34fb"));
            RequestBuilderFactory factory = new RequestBuilderFactory();
            // An MTU of 420 is requested before the notification switch and the connect frame are
            // issued on the same connection.
            ChangeMtuBuilder mtuBuilder = factory.getChangeMtuBuilder(420);
            Request request = mtuBuilder.build();
            connection.execute(request);
            // Flips the notification state of the read characteristic. When it is off, this turns
            // it on so that device replies reach onCharacteristicChanged.
            setReadCharacteristic(service.getUuid(),readCharacteristic.getUuid());
            // The reply to this frame is handled by the connect case, which answers the
            // doConnection callback with success plus the version, or with stop.
            writeCharacteristic(bluetoothImpl.connect(token, mDebug));
            jsonObject.put("state", "SERVICE_DISCOVERED");
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        } else if (device.getConnectionState() == ConnectionState.DISCONNECTED) {
            jsonObject.put("state", "DISCONNECTED");
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        } else if (device.getConnectionState() == ConnectionState.RELEASED) {
            jsonObject.put("state", "RELEASED");
            mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
        }
    }

    /**
     * Reads the current notification state and requests its opposite, so two calls in a row
     * restore the original state.
     */
    private void setReadCharacteristic(UUID uuidService,UUID uuidCharacter){
        boolean isNotify = connection.isNotificationEnabled(uuidService, uuidCharacter);
        //切换通知开关
        RequestBuilderFactory builderFactory = new RequestBuilderFactory();
        Request setNotification = builderFactory.getSetNotificationBuilder(uuidService,uuidCharacter, !isNotify).build();
        setNotification.execute(connection);
    }

    @Override
    public void onCharacteristicChanged(Device device, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        EventObserver.super.onCharacteristicChanged(device, serviceUuid, characteristicUuid, value);
        // Every case reads value[4], so frames shorter than five bytes are dropped. Cases that
        // read further check their own minimum length.
        if (value == null || value.length < 5) {
            return;
        }
        // Only notifications from the read characteristic are handled. The check dereferences
        // service and readCharacteristic, which SERVICE_DISCOVERED sets.
        if (serviceUuid.equals(service.getUuid()) && characteristicUuid.equals(readCharacteristic.getUuid())) {
            // Frame layout used below: byte 2 selects the case, byte 3 carries a payload length
            // where one is used, and byte 4 holds the result flag or the first payload byte.
            byte header = value[2];
            byte result = value[4];
            JSONObject jsonObject = new JSONObject();
            // The wifi, connect, otaOrder, orderPhoto and bluetoothName replies go to the
            // doConnection callback. The other cases fire the global "myEvent".
            switch (header) {
                //  WiFi配置
                case BluetoothHeaderAndResponseConfig.wifi:
                    if (value[4] == 1) {
                        jsonObject.put("instruct", "wifi");
                        jsonObject.put("isSuccess", true);
                    } else {
                        jsonObject.put("instruct", "wifi");
                        jsonObject.put("isSuccess", false);
                    }
                    callback.invokeAndKeepAlive(jsonObject);
                    break;

                //  设备升级数据长度
                case BluetoothHeaderAndResponseConfig.machineUpdata:
                    // Bytes 4 to 7 form the length, so at least eight bytes are needed.
                    if (value.length < 8) {
                        break;
                    }
                    byte[] values = new byte[4];
                    System.arraycopy(value, 4, values, 0, 4);
                    // ByteBuffer reads big-endian, and the mask makes the result unsigned. For
                    // example, FF FF FF FE gives getInt -2, which becomes 4294967294.
                    long valuesLong = ByteBuffer.wrap(values).getInt() & 0xFFFFFFFFL;
                    jsonObject.put("instruct", "machineUpdata");
                    jsonObject.put("length", valuesLong);
                    mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
                    break;

                //  设备升级结果
                case BluetoothHeaderAndResponseConfig.isMachineUpdata:
                    if (value[4] == 1) {
                        jsonObject.put("instruct", "isMachineUpdata");
                        jsonObject.put("isSuccess", true);
                    } else {
                        jsonObject.put("instruct", "isMachineUpdata");
                        jsonObject.put("isSuccess", false);
                    }
                    mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
                    break;

                //  拍照结果
                case (byte) 0x50:
                    int length = HexStringUtils.lHtoInt(value[3]);
                    if (value[4] == 1) {
                        // The ID starts after the result byte at index 5 and is capped at the
                        // array end. For example, a length of 10 in a 12-byte frame copies indices
                        // 5 to 11, which is 7 bytes, decoded with the platform default charset.
                        byte[] ossIdBytes = Arrays.copyOfRange(value, 5, Math.min(length + 5, value.length));
                        String ossId = new String(ossIdBytes);
                        jsonObject.put("instruct", "photoResult");
                        jsonObject.put("success", true);
                        jsonObject.put("ossId", ossId);
                    } else {
                        jsonObject.put("instruct", "photoResult");
                        jsonObject.put("success", false);
                    }
                    mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
                    break;

                //  二维码
                case BluetoothHeaderAndResponseConfig.code:
                    length = HexStringUtils.lHtoInt(value[3]);
                    // This payload has no result byte and starts at index 4. For example, a length
                    // of 3 in a 10-byte frame copies indices 4 to 6.
                    byte[] imageCodes = Arrays.copyOfRange(value, 4, Math.min(length + 4, value.length));
                    String imageCode = new String(imageCodes);
                    jsonObject.put("instruct", "code");
                    jsonObject.put("imageCode", imageCode);
                    mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
                    break;

                //  心跳
                case BluetoothHeaderAndResponseConfig.heart:
                    // Reads four single bytes at indices 4 to 7, so at least eight bytes are
                    // needed.
                    if (value.length < 8) {
                        break;
                    }
                    jsonObject.put("instruct", "heart");
                    jsonObject.put("wifi", HexStringUtils.lHtoInt(value[4]));
                    jsonObject.put("signal", HexStringUtils.lHtoInt(value[5]));
                    jsonObject.put("power", HexStringUtils.lHtoInt(value[6]));
                    jsonObject.put("error", HexStringUtils.lHtoInt(value[7]));
                    mWXSDKInstance.fireGlobalEventCallback("myEvent", jsonObject);
                    break;

                //  连接
                case BluetoothHeaderAndResponseConfig.connect:
                    if (result == 1) {
                        // The version bytes sit at indices 5 and 6, so at least seven bytes are
                        // needed. A shorter success frame sends no reply at all.
                        if (value.length < 7) {
                            break;
                        }
                        // The two bytes are placed in reverse order, index 6 first, before
                        // conversion.
                        byte[] hexVersion = new byte[2];
                        hexVersion[0] = value[6];
                        hexVersion[1] = value[5];
                        double version = HexStringUtils.lHtoInt(hexVersion);
                        // The integer is divided by 100 and formatted with two decimals using US
                        // symbols, so the separator is always a period. For example, 105 becomes
                        // "1.05" and 300 becomes "3.00".
                        version = version / 100;
                        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                        String versionStr = df.format(version);
                        jsonObject.put("connectionState", "success");
                        jsonObject.put("version", versionStr);
                        callback.invokeAndKeepAlive(jsonObject);
                    } else {
                        jsonObject.put("connectionState", "stop");
                        callback.invokeAndKeepAlive(jsonObject);
                    }
                    break;

                //  OTA指令
                case BluetoothHeaderAndResponseConfig.otaOrder:
                    if (value[4] == 1) {
                        jsonObject.put("instruct", "otaOrder");
                        jsonObject.put("success", true);
                    } else {
                        jsonObject.put("instruct", "otaOrder");
                        jsonObject.put("success", false);
                    }
                    callback.invokeAndKeepAlive(jsonObject);
                    break;

                //  拍照指令
                case BluetoothHeaderAndResponseConfig.orderPhoto:
                    if (value[4] == 1) {
                        jsonObject.put("instruct", "orderPhoto");
                        jsonObject.put("isSuccess", true);
                    } else {
                        jsonObject.put("instruct", "orderPhoto");
                        jsonObject.put("isSuccess", false);
                    }
                    callback.invokeAndKeepAlive(jsonObject);
                    break;

                //  蓝牙命名
                case BluetoothHeaderAndResponseConfig.bluetoothName:
                    if (value[4] == 1) {
                        jsonObject.put("instruct", "bluetoothName");
                        jsonObject.put("isSuccess", true);
                    } else {
                        jsonObject.put("instruct", "bluetoothName");
                        jsonObject.put("isSuccess", false);
                    }
                    callback.invokeAndKeepAlive(jsonObject);
                    break;
            }
        }
    }

    //  扫描
    @Override
    public void onScanStart() {
        // Uses the callback stored by doConnection to report that scanning has begun.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("connectionState", "start");
        callback.invokeAndKeepAlive(jsonObject);
    }

    @Override
    public void onScanStop() {
        // bluetoothName is non-null only while no device has matched, so "stop" is reported here
        // only for a scan that found nothing. After a match, the outcome comes from the connection
        // events instead.
        if (bluetoothName != null) {
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("connectionState", "stop");
                callback.invokeAndKeepAlive(jsonObject);
            }
        }
    }

    @Override
    public void onScanResult(Device device, boolean isConnectedDevice) {
        // The target is trimmed but the device name is not. For example, a target of " Cam "
        // matches a device named "Cam", but not one named "Cam ".
        if (device.getName() != null && bluetoothName != null) {
            if (device.getName().equals(bluetoothName.trim())) {
                // Cleared before connecting so that repeated results for the same device are
                // ignored. A later doConnection then finds nothing until configuration sets the
                // name again.
                bluetoothName = null;
                bluetoothConnection(device);
            }
        }
    }

    /**
     * Codes 0 to 3 each reply with "stop" and the code. ERROR_LACK_CONNECT_PERMISSION and any
     * other code produce no reply.
     */
    @Override
    public void onScanError(int errorCode, String message) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("connectionState", "stop");
        switch (errorCode) {
            //未获取地理位置权限: ERROR_LACK_LOCATION_PERMISSION=0;
            case ERROR_LACK_LOCATION_PERMISSION:
                jsonObject.put("error", ERROR_LACK_LOCATION_PERMISSION);
                callback.invokeAndKeepAlive(jsonObject);
                break;

            //未开启位置: ERROR_LOCATION_SERVICE_CLOSED=1;
            case ERROR_LOCATION_SERVICE_CLOSED:
                jsonObject.put("error", ERROR_LOCATION_SERVICE_CLOSED);
                callback.invokeAndKeepAlive(jsonObject);
                break;

            //蓝牙扫描出错: ERROR_SCAN_FAILED=2;
            case ERROR_SCAN_FAILED:
                jsonObject.put("error", ERROR_SCAN_FAILED);
                callback.invokeAndKeepAlive(jsonObject);
                break;

            //缺少扫描权限: ERROR_LACK_SCAN_PERMISSION=3
            case ERROR_LACK_SCAN_PERMISSION:
                jsonObject.put("error", ERROR_LACK_SCAN_PERMISSION);
                callback.invokeAndKeepAlive(jsonObject);
                break;
        }
    }

    /**
     * Uses ten-second connect and request timeouts and no automatic reconnection, so after a drop
     * the page receives DISCONNECTED and must scan again. A successful connection is reported
     * later through onConnectionStateChanged, not here.
     */
    private void bluetoothConnection(Device device) {
        ConnectionConfiguration configuration = new ConnectionConfiguration();
        configuration.setConnectTimeoutMillis(10000);
        configuration.setRequestTimeoutMillis(10000);
        configuration.setAutoReconnect(false);
        connection = EasyBLE.getInstance().connect(device, configuration);
        // A null connection is reported at once as "stop" with a "connection fail" error.
        if (connection == null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("connectionState", "stop");
            jsonObject.put("error", "connection fail");
            callback.invokeAndKeepAlive(jsonObject);
        }
    }

    /**
     * Needs service and writeCharacteristic from SERVICE_DISCOVERED; before that, msg is dropped.
     * Write-without-response is used when the characteristic offers it, otherwise a default write.
     */
    private void writeCharacteristic(byte[] msg) {
        if (writeCharacteristic == null) {
            return;
        }
        WriteCharacteristicBuilder builder = new RequestBuilderFactory().getWriteCharacteristicBuilder(
                service.getUuid(), writeCharacteristic.getUuid(), msg
        );
        builder.setTag("single_write_test");
        int writeType;
        if (connection.hasProperty(service.getUuid(), writeCharacteristic.getUuid(), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) {
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        } else {
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        }
        // The package size equals the message length, so each message is sent as a single package.
        builder.setWriteOptions(new WriteOptions.Builder()
                .setPackageSize(msg.length) //设置分包发送长度
                .setPackageWriteDelayMillis(5) //设置分包发送间隔
                .setRequestWriteDelayMillis(10) //设置写入数据包之间的间隔
                .setWaitWriteResult(true) //是否等待写结果返回才发送下一包数据
                .setWriteType(writeType)
                .build());
        Request request = builder.build();
        request.execute(connection);
    }

    /**
     * Finds the running Application by reflection, first through ActivityThread.currentApplication
     * and then through AppGlobals.getInitialApplication. Each failure is only logged, and if both
     * fail the method returns null, which configuration then passes to EasyBLE.initialize.
     */
    public static Application getCurApplication() {
        Application sCurApplication = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getDeclaredMethod("currentApplication");
            method.setAccessible(true);
            sCurApplication = (Application) method.invoke(null);
            Log.d("fw_create", "curApp class1:" + sCurApplication);
        } catch (Exception e) {
            Log.d("fw_create", "e:" + e.toString());
        }

        if (sCurApplication != null) {
            return sCurApplication;
        }

        try {
            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method method = appGlobalsClass.getDeclaredMethod("getInitialApplication");
            method.setAccessible(true);
            sCurApplication = (Application) method.invoke(null);
            Log.d("fw_create", "curApp class2:" + sCurApplication);
        } catch (Exception e) {
            Log.d("fw_create", "e:" + e.toString());
        }

        return sCurApplication;
    }
}
