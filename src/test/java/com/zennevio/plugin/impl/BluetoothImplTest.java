/*
 * Checks sendWifiInfo and startPhoto byte for byte against frames assembled here. A value of at
 * most 24 bytes gets a fixed 32-byte frame; a longer one gets four header bytes, the value and
 * four closing bytes.
 */
package com.zennevio.plugin.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zennevio.plugin.bean.WifiBean;

import org.junit.Test;

import java.util.Arrays;

/**
 * The frame builders that the module doesn't call; expected bytes worked out by hand from the
 * rules in the code's comments.
 */
public class BluetoothImplTest {
    private final BluetoothImpl bluetoothImpl = new BluetoothImpl();

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0xAA and 0x81 can be written as plain ints.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void sendWifiInfoBuildsSsidOrPasswordFrameByType() {
        WifiBean bean = new WifiBean();
        bean.setSSID("ab");
        bean.setPassword("1234");
        bean.setType(11);
        // Header AA 55, type 11 written as byte 0x11, length 2 and "ab", with zeros up to byte 27.
        // The two check bytes and 55 AA take bytes 28 to 31.
        byte[] ssid = new byte[32];
        System.arraycopy(bytes(0xAA, 0x55, 0x11, 2, 'a', 'b'), 0, ssid, 0, 6);
        System.arraycopy(bytes(0x81, 0x01, 0x55, 0xAA), 0, ssid, 28, 4);
        assertArrayEquals(ssid, bluetoothImpl.sendWifiInfo(bean));
        bean.setType(12);
        byte[] password = new byte[32];
        // Type 12 gives byte 0x12, and the four password bytes follow length 4.
        System.arraycopy(bytes(0xAA, 0x55, 0x12, 4, '1', '2', '3', '4'), 0, password, 0, 8);
        System.arraycopy(bytes(0x8B, 0x01, 0x55, 0xAA), 0, password, 28, 4);
        assertArrayEquals(password, bluetoothImpl.sendWifiInfo(bean));
        // Over 24 bytes, the frame grows so that the checksum and end follow the whole value.
        bean.setPassword("p".repeat(30));
        // 38 = 4 header bytes + 30 'p' + 4 closing bytes; the length byte is 30.
        byte[] longPassword = new byte[38];
        System.arraycopy(bytes(0xAA, 0x55, 0x12, 30), 0, longPassword, 0, 4);
        Arrays.fill(longPassword, 4, 34, (byte) 'p');
        System.arraycopy(bytes(0xFB, 0x0D, 0x55, 0xAA), 0, longPassword, 34, 4);
        assertArrayEquals(longPassword, bluetoothImpl.sendWifiInfo(bean));
        bean.setSSID("s".repeat(32));
        bean.setType(11);
        // 32 SSID bytes give 4 + 32 + 4 = 40.
        byte[] longSsid = new byte[40];
        System.arraycopy(bytes(0xAA, 0x55, 0x11, 32), 0, longSsid, 0, 4);
        Arrays.fill(longSsid, 4, 36, (byte) 's');
        System.arraycopy(bytes(0x3C, 0x0F, 0x55, 0xAA), 0, longSsid, 36, 4);
        assertArrayEquals(longSsid, bluetoothImpl.sendWifiInfo(bean));
        // Types other than 11 and 12 give an empty array.
        bean.setType(10);
        assertEquals(0, bluetoothImpl.sendWifiInfo(bean).length);
    }

    @Test
    public void startPhotoPadsAndWritesTheLowTimeBytes() {
        // Length 15 = ten time bytes + "a.jpg". Of 0x00011234, only the low bytes 12 34 are
        // written, high first, after eight zeros; its 01 is dropped.
        assertArrayEquals(bytes(0xAA, 0x55, 0x1E, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0x12, 0x34, 'a', '.', 'j', 'p', 'g', 0xEE, 0x02, 0x55, 0xAA),
                bluetoothImpl.startPhoto("a.jpg", 0x00011234));
    }
}
