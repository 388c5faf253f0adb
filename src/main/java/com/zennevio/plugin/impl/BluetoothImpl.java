/*
 * Builds command frames as byte arrays, with the id byte taken from
 * BluetoothHeaderAndResponseConfig. The frames share one layout: AA 55, an id byte, one length
 * byte, the payload, two checksum bytes and 55 AA. The checksum adds the absolute value of each
 * signed byte and is computed while the checksum and end slots are still zero, so only bytes
 * written before the sum count. The methods keep no state and can be called in any order.
 */
package com.zennevio.plugin.impl;

import android.util.Log;

import com.zennevio.plugin.bean.BluetoothUpdateProgressBean;
import com.zennevio.plugin.bean.WifiBean;
import com.zennevio.plugin.config.BluetoothHeaderAndResponseConfig;
import com.zennevio.plugin.iface.BluetoothInterface;
import com.zennevio.plugin.util.HexStringUtils;

public class BluetoothImpl implements BluetoothInterface {


    public static int ORDER_START = 1;
    public static int ORDER_END = 2;

    // 连接
    @Override
    public byte[] connect(String authInfo, byte type) {
        // Frame length is the auth bytes plus 9: two head bytes, id, len, the type byte, two
        // checksum bytes and two end bytes.
        int in = authInfo.getBytes().length + 8 + 1;
        byte[] frame = new byte[in];
        // head
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        // id
        frame[2] = BluetoothHeaderAndResponseConfig.connect;
        int index = 4;
        // len
        frame[3] = HexStringUtils.toLH(authInfo.getBytes().length + 1)[0];

        // Each getBytes() call encodes the string again with the platform default charset, so
        // lengths are byte counts, and a multi-byte character adds more than one.
        for (int i = 0; i < authInfo.getBytes().length; i++) {
            frame[index] = authInfo.getBytes()[i];
            index++;
        }
        // 校验和在写入type之前计算
        int checkin = 0;
        // For authInfo "ab" the sum is 86 (0xAA is -86 as a signed byte) + 85 + 64 + 3 + 97 + 98 =
        // 433.
        for (int i = 0; i < in; i++) {
            checkin += Math.abs(frame[i]);
        }
        // type
        frame[index] = type;
        index++;
        // CHECK
        frame[index] = HexStringUtils.toLH(checkin)[0];
        index++;
        frame[index] = HexStringUtils.toLH(checkin)[1];
        index++;
        // end
        frame[index] = (byte) 0x55;
        index++;
        frame[index] = (byte) 0xAA;

        return frame;
    }

    @Override
    public byte[] bluetoothName(String name) {
        // Frame length is the name bytes plus 8; with no extra field, len equals the payload
        // length.
        int in = 8 + name.getBytes().length;
        byte[] frame = new byte[in];
        // head
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        // id
        frame[2] = BluetoothHeaderAndResponseConfig.bluetoothName;
        int index = 4;
        // len
        frame[3] = HexStringUtils.toLH(name.getBytes().length)[0];
        for (int i = 0; i < name.getBytes().length; i++) {
            frame[index] = name.getBytes()[i];
            index++;
        }
        int checkin = 0;
        for (int i = 0; i < in; i++) {
            checkin += Math.abs(frame[i]);
        }
        // CHECK
        frame[index] = HexStringUtils.toLH(checkin)[0];
        index++;
        frame[index] = HexStringUtils.toLH(checkin)[1];
        index++;
        // end
        frame[index] = (byte) 0x55;
        index++;
        frame[index] = (byte) 0xAA;

        return frame;
    }

    @Override
    public byte[] heart() {
        // The 18 bytes hold the 4 leading bytes, a 10-digit seconds timestamp and the 4 trailing
        // bytes, so index ends on offset 17.
        int in = 14;
        byte[] frame = new byte[in + 4];
        // head
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        // id
        frame[2] = BluetoothHeaderAndResponseConfig.heart;

        int index = 4;
        // 秒级时间戳
        byte[] bytes = String.valueOf(System.currentTimeMillis() / 1000).getBytes();

        for (int i = 0; i < bytes.length; i++) {
            frame[index] = bytes[i];
            index++;
        }
        // len is set after the payload because it depends on how many digits the timestamp string
        // has.
        frame[3] = HexStringUtils.toLH(bytes.length)[0];
        int checkin = 0;
        for (int i = 0; i < in + 4; i++) {
            checkin += Math.abs(frame[i]);
        }
        // CHECK
        frame[index] = HexStringUtils.toLH(checkin)[0];
        index++;
        frame[index] = HexStringUtils.toLH(checkin)[1];
        index++;
        // end
        frame[index] = (byte) 0x55;
        index++;
        frame[index] = (byte) 0xAA;
        return frame;
    }

    @Override
    public byte[] code() {
        // A fixed 8-byte frame with no payload: len is 0 and the checksum starts at offset 4.
        byte[] frame = new byte[8];
        // head
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        // id
        frame[2] = BluetoothHeaderAndResponseConfig.code;

        int index = 3;

        // len
        frame[index] = 0;
        index++;
        int checkin = 0;
        // The sum is always 86 + 85 + 27 + 0 = 198, since nothing in this frame varies.
        for (int i = 0; i < 8; i++) {
            checkin += Math.abs(frame[i]);
        }
        // CHECK
        frame[index] = HexStringUtils.toLH(checkin)[0];
        index++;
        frame[index] = HexStringUtils.toLH(checkin)[1];
        index++;
        // end
        frame[index] = (byte) 0x55;
        index++;
        frame[index] = (byte) 0xAA;

        return frame;
    }

    @Override
    public byte[] sendWifiInfo(WifiBean bean) {
        // 32字节格式(载荷超过24字节时加长)，按类型分为SSID帧和密码帧
        byte[] frame = new byte[0];
        int index = 4;
        // Type 11 builds an SSID frame and type 12 a password frame; any other type returns the
        // empty array created above.
        switch (bean.getType()) {
            case 11:
                // SSID "home" gives max(32, 12) = 32 bytes, with offsets 8–27 left as zero
                // padding; a 30-byte SSID gives 38 bytes and no padding.
                frame = new byte[Math.max(32, 8 + bean.getSSID().getBytes().length)];
                frame[0] = (byte) 0xAA;
                frame[1] = (byte) 0x55;
                frame[2] = BluetoothHeaderAndResponseConfig.bluetoothName;
                // len
                frame[3] = HexStringUtils.toLH(bean.getSSID().getBytes().length)[0];
                for (int i = 0; i < bean.getSSID().getBytes().length; i++) {
                    frame[index] = bean.getSSID().getBytes()[i];
                    index++;
                }
                // Bytes after the payload up to the checksum are zero, so the sum covers only head,
                // id, len and SSID.
                int checkin = 0;
                for (int i = 0; i < frame.length; i++) {
                    checkin += Math.abs(frame[i]);
                }
                // CHECK
                frame[frame.length - 4] = HexStringUtils.toLH(checkin)[0];
                // Checksum and end take the last four bytes: offsets 28–31 for a payload of up to
                // 24 bytes, right after a longer one.
                frame[frame.length - 3] = HexStringUtils.toLH(checkin)[1];
                // end
                frame[frame.length - 2] = (byte) 0x55;
                frame[frame.length - 1] = (byte) 0xAA;
                break;
            case 12:
                frame = new byte[Math.max(32, 8 + bean.getPassword().getBytes().length)];
                frame[0] = (byte) 0xAA;
                frame[1] = (byte) 0x55;
                // The password frame id is the literal 0x12, which has no named constant in
                // BluetoothHeaderAndResponseConfig.
                frame[2] = 0x12;
                frame[3] = HexStringUtils.toLH(bean.getPassword().getBytes().length)[0];
                for (int i = 0; i < bean.getPassword().getBytes().length; i++) {
                    frame[index] = bean.getPassword().getBytes()[i];
                    index++;
                }
                // checkin was declared in case 11; all cases of a switch share one block scope, so
                // here it is only reassigned.
                checkin = 0;
                for (int i = 0; i < frame.length; i++) {
                    checkin += Math.abs(frame[i]);
                }
                // CHECK
                frame[frame.length - 4] = HexStringUtils.toLH(checkin)[0];
                frame[frame.length - 3] = HexStringUtils.toLH(checkin)[1];
                // end
                frame[frame.length - 2] = (byte) 0x55;
                frame[frame.length - 1] = (byte) 0xAA;
                break;
        }
        return frame;
    }

    @Override
    public byte[] sendWifiInfo2(WifiBean bean) {
        // in is the SSID and password bytes together; the frame adds 9 for head, id, len, an SSID
        // length byte, checksum and end.
        int in = bean.getSSID().getBytes().length + bean.getPassword().getBytes().length;
        int ins = 9 + in;
        Log.d("sendWifiInfo2", ins + "  " + bean.getSSID().getBytes().length + "  " + bean.getPassword().getBytes().length);

        byte[] frame = new byte[ins];
        // head
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        // id
        frame[2] = BluetoothHeaderAndResponseConfig.wifi;

        int index = 4;
        // len
        frame[3] = HexStringUtils.toLH(in + 1)[0];
        // SSID长度
        frame[4] = HexStringUtils.toLH(bean.getSSID().getBytes().length)[0];
        // Step past the SSID length byte at offset 4 so the SSID starts at offset 5.
        index++;
        for (int i = 0; i < bean.getSSID().getBytes().length; i++) {
            frame[index] = bean.getSSID().getBytes()[i];
            index++;
        }
        // The password follows the SSID directly; its length is not stored and equals len minus 1
        // minus the SSID length.
        for (int i = 0; i < bean.getPassword().getBytes().length; i++) {
            frame[index] = bean.getPassword().getBytes()[i];
            index++;
        }
        int checkin = 0;
        for (int i = 0; i < ins; i++) {
            checkin += Math.abs(frame[i]);
        }
        // CHECK
        frame[index] = HexStringUtils.toLH(checkin)[0];
        index++;
        frame[index] = HexStringUtils.toLH(checkin)[1];
        index++;
        // end
        frame[index] = (byte) 0x55;
        index++;
        frame[index] = (byte) 0xAA;

        Log.d("sendWifiInfo2", frame.toString());
        return frame;
    }

    @Override
    public byte[] startPhoto(String filename, int time) {
        // 18 is 4 leading bytes, 8 zero bytes, 2 time bytes and 4 trailing bytes; the file name
        // length is added on top.
        int in = 8 + 4 + 4 + 2;
        byte[] frame = new byte[in + filename.getBytes().length];
        // head
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        // id
        frame[2] = BluetoothHeaderAndResponseConfig.orderPhoto;

        // Offsets 4–11 are never written and stay zero; the file name starts at 14, after the time
        // bytes at 12 and 13.
        int index = 14;

        // time 低两字节
        frame[index - 2] = HexStringUtils.toHH(time)[2];
        frame[index - 1] = HexStringUtils.toHH(time)[3];
        for (int i = 0; i < filename.getBytes().length; i++) {
            frame[index] = filename.getBytes()[i];
            index++;
        }
        // len
        frame[3] = HexStringUtils.toLH(filename.getBytes().length + 2 + 8)[0];
        int checkin = 0;
        for (int i = 0; i < in + filename.getBytes().length; i++) {
            checkin += Math.abs(frame[i]);
        }
        // CHECK
        frame[index] = HexStringUtils.toLH(checkin)[0];
        index++;
        frame[index] = HexStringUtils.toLH(checkin)[1];
        index++;
        // end
        frame[index] = (byte) 0x55;
        index++;
        frame[index] = (byte) 0xAA;

        return frame;
    }


    @Override
    public byte[] startPhoto2(String action, int time, String path) {
        // Base size 10 is 4 leading bytes, 2 time bytes and 4 trailing bytes, with no zero gap as
        // in startPhoto.
        int in = 4 + 4 + 2;
        byte[] frame = new byte[in + action.getBytes().length + path.getBytes().length];
        // head
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        // id
        frame[2] = BluetoothHeaderAndResponseConfig.orderPhoto;

        int index = 4;

        frame[index] = HexStringUtils.toHH(time)[2];
        index++;
        frame[index] = HexStringUtils.toHH(time)[3];
        index++;

        for (int i = 0; i < action.getBytes().length; i++) {
            frame[index] = action.getBytes()[i];
            index++;
        }
        // Path bytes follow action directly with no separator or length of their own, so len
        // records only their total plus 2.
        for (int i = 0; i < path.getBytes().length; i++) {
            frame[index] = path.getBytes()[i];
            index++;
        }
        // len
        frame[3] = HexStringUtils.toLH(action.getBytes().length + path.getBytes().length + 2)[0];
        // CHECK
        int checkin = 0;
        for (int i = 0; i < in + action.getBytes().length + path.getBytes().length; i++) {
            checkin += Math.abs(frame[i]);
        }
        frame[index] = HexStringUtils.toLH(checkin)[0];
        index++;
        frame[index] = HexStringUtils.toLH(checkin)[1];
        index++;
        // end
        frame[index] = (byte) 0x55;
        index++;
        frame[index] = (byte) 0xAA;

        return frame;
    }


    @Override
    public byte[] updataData(String data) {
        // Same layout as bluetoothName under the otaOrder id: the data bytes plus 8.
        int in = data.getBytes().length + 8;
        byte[] frame = new byte[in];
        // head
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        // type
        frame[2] = BluetoothHeaderAndResponseConfig.otaOrder;
        // data length
        frame[3] = HexStringUtils.toLH(data.getBytes().length)[0];
        int index = 4;
        // data
        for (int i = 0; i < data.getBytes().length; i++) {
            frame[index] = data.getBytes()[i];
            index++;
        }
        // check
        int checkin = 0;
        for (int i = 0; i < in; i++) {
            checkin += Math.abs(frame[i]);
        }
        // Post-increments put the checksum and end at the four offsets after the data, ending on
        // the last byte.
        frame[index++] = HexStringUtils.toLH(checkin)[0];
        frame[index++] = HexStringUtils.toLH(checkin)[1];
        // end
        frame[index++] = (byte) 0x55;
        frame[index++] = (byte) 0xAA;
        return frame;
    }

    @Override
    public BluetoothUpdateProgressBean sendUpdateProgress(String data) {
        return null;
    }

}
