/*
 * Drives the module through ExampleHost: each test feeds it command lines and compares every
 * printed line, in order, with what is expected. A line is a device-received frame, a callback
 * result or a myEvent event. The frames follow one layout: AA55, a command byte, a length byte,
 * the data, two bytes that depend on the rest of the frame, and 55AA. Most tests first reach a
 * connected state with connect(), then check what a command writes and how the device's reply is
 * reported.
 */
package com.zennevio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import cn.wandersnail.ble.EasyBLE;

import com.zennevio.example.ExampleHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Each command and event of the module, joined as the example joins it: the example's host, the
 * EasyBLE replacement and the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenneVioModuleTest {
    /**
     * The device's reply to the doConnection frame: command 40, length 03 and data 01 00 7B. The
     * first data byte is the success flag, and 00 there reports stop (see
     * failureFlagsAreReported). 0x007B, 123, is reported as version 1.23.
     */
    private static final String CONNECTED = "notify AA55400301007B000055AA";
    private final List<String> out = new ArrayList<>();
    private ExampleHost host;

    @Before
    public void setUp() {
        // A fresh host for each test, with the Bluetooth permissions granted and the adapter on;
        // everything it prints lands in out.
        host = new ExampleHost(out::add);
    }

    @After
    public void tearDown() {
        // EasyBLE is reached through getInstance rather than created per test, so it is released
        // after every test.
        EasyBLE.getInstance().release();
    }

    /**
     * What these lines print.
     */
    private List<String> replies(String... lines) throws Exception {
        out.clear();
        for (String line : lines) {
            host.run(line);
        }
        // A copy, so the next call's clear does not empty a list a test still holds.
        return new ArrayList<>(out);
    }

    private void connect() throws Exception {
        // Switches the device on, configures it with debug true, connects with token tok123 and
        // answers with CONNECTED, leaving a link with notifications on.
        replies("device ZV-CAM", "configuration ZV-CAM true", "doConnection tok123", CONNECTED);
    }

    private static String event(String json) {
        return "myEvent: " + json;
    }

    private static String saved(String json) {
        return "doConnection invokeAndKeepAlive: " + json;
    }

    @Test
    public void configurationAnswersAndSetsTheDebugByte() throws Exception {
        // The debug flag is the byte after the token. false gives 01 here, while true gives 00 in
        // the next test. Length 04 is the three token bytes plus that flag.
        assertEquals(List.of("configuration invoke: {\"isSuccess\":true}"), replies("device ZV-CAM", "configuration ZV-CAM false"));
        assertTrue(replies("doConnection tok").contains("device received: AA554004746F6B013D0255AA"));
    }

    @Test
    public void doConnectionConnectsAndReportsTheVersion() throws Exception {
        replies("device ZV-CAM", "configuration ZV-CAM true");
        // The frame is written only after SERVICE_DISCOVERED; the start report comes through the
        // kept-alive callback before either.
        assertEquals(List.of(saved("{\"connectionState\":\"start\"}"),
                event("{\"instruct\":\"connectionState\",\"state\":\"SERVICE_DISCOVERED\"}"),
                "device received: AA554007746F6B31323300D60255AA"), replies("doConnection tok123"));
        // The success report arrives on the same doConnection callback, which stays alive for all
        // later command replies (see saved).
        assertEquals(List.of(saved("{\"connectionState\":\"success\",\"version\":\"1.23\"}")), replies(CONNECTED));
    }

    @Test
    public void doConnectionStopsWithoutDeviceOrPermission() throws Exception {
        // OTHER matches no advertised device, so the attempt reports start and then stop.
        replies("device ZV-CAM", "configuration OTHER true");
        assertEquals(List.of(saved("{\"connectionState\":\"start\"}"), saved("{\"connectionState\":\"stop\"}")),
                replies("doConnection tok"));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // With BLUETOOTH_SCAN denied, the module stops with error 3 and does not report start
        // first.
        assertEquals(List.of(saved("{\"connectionState\":\"stop\",\"error\":3}")), replies("doConnection tok"));
    }

    @Test
    public void doConnectionWifiSendsBothAndReports() throws Exception {
        connect();
        // Data of 12 bytes: 04, the length of "home", then "home" and "secret1" back to back.
        assertEquals(List.of("device received: AA55100C04686F6D65736563726574312B0555AA"), replies("doConnectionWifi home secret1"));
        // A reply of AA55, command, length and one flag byte is enough; no checksum or 55AA end is
        // needed.
        assertEquals(List.of(saved("{\"instruct\":\"wifi\",\"isSuccess\":true}")), replies("notify AA55100101"));
    }

    @Test
    public void doOTAMachineReportsOrderLengthAndResult() throws Exception {
        connect();
        assertEquals(List.of("device received: AA552E05312E302E31CC0155AA"), replies("doOTAMachine 1.0.1"));
        assertEquals(List.of(saved("{\"instruct\":\"otaOrder\",\"success\":true}"),
                event("{\"instruct\":\"machineUpdata\",\"length\":4294967294}"),
                event("{\"instruct\":\"isMachineUpdata\",\"isSuccess\":true}")),
                replies("notify AA552E0101", "notify AA553004FFFFFFFE", "notify AA55310101"));
    }

    @Test
    public void doPhotoSendsUidTimeAndChannel() throws Exception {
        connect();
        // With null as the first argument, doPhoto refuses through its own callback and writes
        // nothing.
        assertEquals(List.of("doPhoto invoke: {\"error\":\"please set bluetoothName\",\"isSuccess\":false}"),
                replies("doPhoto null ch 1"));
        List<String> sent = replies("doPhoto u1 ch 1");
        // 16 data bytes: 00 01, "u1" as 75 31, ten ASCII digits of the time and "ch" as 63 68. The
        // four hex digits before 55AA change with the time.
        assertTrue(sent.toString(), sent.get(0).matches("device received: AA551E1000017531(3\\d){10}6368[0-9A-F]{4}55AA"));
        // The ossId's length 10 runs past the 12-byte frame: the 7 bytes there are taken.
        assertEquals(List.of(saved("{\"instruct\":\"orderPhoto\",\"isSuccess\":true}"),
                event("{\"instruct\":\"photoResult\",\"ossId\":\"oss-001\",\"success\":true}")),
                replies("notify AA551E0101", "notify AA55500A016F73732D303031"));
    }

    @Test
    public void doBluetoothNameSendsAndReports() throws Exception {
        connect();
        // CAM2 goes out as 43 41 4D 32 under length 04.
        assertEquals(List.of("device received: AA55110443414D32C30155AA"), replies("doBluetoothName CAM2"));
        assertEquals(List.of(saved("{\"instruct\":\"bluetoothName\",\"isSuccess\":true}")), replies("notify AA55110101"));
    }

    @Test
    public void doCodeSendsAndReportsTheImageCode() throws Exception {
        connect();
        // No arguments give length 00 and no data.
        assertEquals(List.of("device received: AA551B00C60055AA"), replies("doCode"));
        // The data bytes 41 42 43 44 are reported as the text ABCD.
        assertEquals(List.of(event("{\"imageCode\":\"ABCD\",\"instruct\":\"code\"}")), replies("notify AA551B0441424344"));
    }

    @Test
    public void doHeartSendsTheTimeAndReportsTheState() throws Exception {
        // Before configuration and before the service is discovered there is nothing to write to.
        assertEquals(List.of("configuration invoke: {\"isSuccess\":true}"),
                replies("device ZV-CAM", "doHeart", "configuration ZV-CAM true", "doHeart"));
        // From here on, the service is discovered and the write characteristic exists, so doHeart
        // writes.
        replies("doConnection tok123", CONNECTED);
        List<String> sent = replies("doHeart");
        // Length 0A holds ten ASCII digits of the time.
        assertTrue(sent.toString(), sent.get(0).matches("device received: AA55010A(3\\d){10}[0-9A-F]{4}55AA"));
        // Data 01 64 C8 00 is read as wifi 1, signal 0x64 = 100, power 0xC8 = 200 and error 0.
        assertEquals(List.of(event("{\"error\":0,\"instruct\":\"heart\",\"power\":200,\"signal\":100,\"wifi\":1}")),
                replies("notify AA5501040164C8000055AA"));
        // Called without a callback, the refusal goes out as an event.
        assertEquals(List.of(event("{\"isSuccess\":false}")), replies("doHeart null"));
    }

    @Test
    public void releaseEndsTheConnectionAndConfigurationWorksAgain() throws Exception {
        connect();
        // The callback answers before the RELEASED state event.
        assertEquals(List.of("release invoke: {\"isSuccess\":true}",
                event("{\"instruct\":\"connectionState\",\"state\":\"RELEASED\"}")), replies("release"));
        // After release, the same three steps connect again without a new device line.
        List<String> again = replies("configuration ZV-CAM true", "doConnection tok123", CONNECTED);
        assertTrue(again.toString(), again.contains(event("{\"instruct\":\"connectionState\",\"state\":\"SERVICE_DISCOVERED\"}")));
        assertTrue(again.toString(), again.contains(saved("{\"connectionState\":\"success\",\"version\":\"1.23\"}")));
    }

    @Test
    public void bluetoothOffAndOnAreReported() throws Exception {
        replies("configuration ZV-CAM true");
        // No device or link is needed: after configuration, the adapter's off and on broadcasts
        // come out as events in that order.
        assertEquals(List.of(event("{\"instruct\":\"bluetoothState\",\"state\":7}"),
                event("{\"instruct\":\"bluetoothState\",\"state\":6}")), replies("bluetooth off", "bluetooth on"));
    }

    @Test
    public void droppedLinkIsReported() throws Exception {
        connect();
        // The dropped link reaches the app only as an event, not through the doConnection
        // callback.
        assertEquals(List.of(event("{\"instruct\":\"connectionState\",\"state\":\"DISCONNECTED\"}")), replies("disconnect"));
    }

    @Test
    public void failureFlagsAreReported() throws Exception {
        // The connection is still waiting for the device's reply. Each frame carries flag 00 and
        // one extra byte, and each one is reported as stop or false. A failed photoResult carries
        // no ossId.
        replies("device ZV-CAM", "configuration ZV-CAM true", "doConnection tok123");
        assertEquals(List.of(saved("{\"connectionState\":\"stop\"}"),
                saved("{\"instruct\":\"wifi\",\"isSuccess\":false}"),
                saved("{\"instruct\":\"otaOrder\",\"success\":false}"),
                event("{\"instruct\":\"isMachineUpdata\",\"isSuccess\":false}"),
                saved("{\"instruct\":\"orderPhoto\",\"isSuccess\":false}"),
                event("{\"instruct\":\"photoResult\",\"success\":false}"),
                saved("{\"instruct\":\"bluetoothName\",\"isSuccess\":false}")),
                replies("notify AA5540010000", "notify AA5510010000", "notify AA552E010000", "notify AA5531010000",
                        "notify AA551E010000", "notify AA5550010000", "notify AA5511010000"));
    }

    @Test
    public void shortFramesAreIgnored() throws Exception {
        connect();
        // Each frame claims more data than it carries (length 01 with none, 04 with three, 04 with
        // three, 03 with two), and none of them is reported.
        assertEquals(List.of(), replies("notify AA554001", "notify AA550104010203", "notify AA553004FFFFFF",
                "notify AA5540030100"));
    }
}
