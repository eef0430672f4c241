package com.evritec.sifa.tcp;

import java.io.ByteArrayOutputStream;

/**
 * Byte helpers of the relay protocol. Frames run from 0x7E to 0x7E; inside them 0x7D is sent as
 * 7D 01 and 0x7E as 7D 02. Numbers are big-endian on the wire: int2Bytes gives the low byte first
 * and sortToByte reverses the order.
 */
public final class Tools {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Tools() {
    }

    /**
     * Two lower-case hex digits per byte; "" for null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Upper-case hex of the bytes in their order, so Integer.parseInt(s, 16) reads them
     * big-endian.
     */
    public static String parseByte2HexStr(byte[] bytes) {
        return bytesToHexString(bytes).toUpperCase();
    }

    /**
     * Inverse of bytesToHexString; an odd trailing digit is ignored.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr == null) {
            return new byte[0];
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hexStr.charAt(i * 2), 16);
            int low = Character.digit(hexStr.charAt(i * 2 + 1), 16);
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * The lowest {@code length} bytes of the value, least significant byte first.
     */
    public static byte[] int2Bytes(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) ((value >> (8 * i)) & 0xFF);
        }
        return bytes;
    }

    /**
     * The bytes in reverse order (a new array).
     */
    public static byte[] sortToByte(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[bytes.length - 1 - i];
        }
        return result;
    }

    /**
     * Replaces every occurrence of target in a hex string that starts on a byte boundary (even
     * offset), so a match across two bytes such as "a7d3" is left alone.
     */
    public static String replaceStr(String src, String target, String replacement) {
        if (src == null || target == null || target.length() == 0) {
            return src;
        }
        StringBuilder sb = new StringBuilder(src.length() + 16);
        int i = 0;
        while (i < src.length()) {
            if (src.startsWith(target, i)) {
                sb.append(replacement);
                i += target.length();
            } else {
                int end = Math.min(i + 2, src.length());
                sb.append(src, i, end);
                i = end;
            }
        }
        return sb.toString();
    }

    /**
     * Undoes the escaping: 7D 01 becomes 7D and 7D 02 becomes 7E; other bytes are copied.
     */
    public static byte[] unescape(byte[] bytes) {
        if (bytes == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0x7D && i + 1 < bytes.length) {
                if (bytes[i + 1] == 0x01) {
                    out.write(0x7D);
                    i++;
                    continue;
                } else if (bytes[i + 1] == 0x02) {
                    out.write(0x7E);
                    i++;
                    continue;
                }
            }
            out.write(bytes[i]);
        }
        return out.toByteArray();
    }
}
