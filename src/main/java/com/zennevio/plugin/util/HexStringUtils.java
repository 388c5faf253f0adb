/*
 * Packs an int into four bytes in either byte order and reads bytes back as values without sign
 * extension; for example, toLH(0x12345678) gives 78 56 34 12 and toHH gives 12 34 56 78.
 */
package com.zennevio.plugin.util;

/**
 * 字节序转换工具
 */
public class HexStringUtils {

    /**
     * int 转 4 字节，低字节在前
     */
    public static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * int 转 4 字节，高字节在前
     */
    public static byte[] toHH(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * 单字节转无符号 int (0-255)
     */
    public static int lHtoInt(byte b) {
        return b & 0xff;
    }

    /**
     * 字节数组转无符号 int，低字节在前
     */
    public static int lHtoInt(byte[] b) {
        int n = 0;
        for (int i = b.length - 1; i >= 0; i--) {
            // Walks from the last byte down, so b[0] ends lowest: FE FF FF FF gives the bits
            // 0xFFFFFFFE, which an int holds as -2. From a fifth byte on, the shifts push the
            // highest bytes out.
            n = (n << 8) | (b[i] & 0xff);
        }
        return n;
    }
}
