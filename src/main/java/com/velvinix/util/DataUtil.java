/*
 * Converts between primitive values, strings and byte arrays, and assembles outgoing packets. The
 * hex, binary and IP helpers mask each byte with 0xFF so that negative bytes print as 0 to 255.
 * Integer codecs come in a little-endian pair (intToBytes and bytesToInt) and big-endian pairs
 * (intToBytes2 and the fromShort and toShort methods), and each decoder reads only the first bytes
 * it needs. dataPacket(byte, byte[], byte[]) builds a frame from a fixed header, the snBytes
 * argument, MAC bytes from Util, the current server's SN from the application's config model, and
 * a payload.
 */
package com.velvinix.util;

import com.velvinix.MyApplication;
import com.velvinix.config.Config;
import com.velvinix.config.ConfigModel;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 字节转相关工具类
 */
public class DataUtil {

    // 自定义数据格式头
    public static byte TCP_HEADER_FLAG_APPTOGW = (byte) 0x00;
    public static byte TCP_HEADER_FLAG_APPTOSERVER = (byte) 0x01;
    public static byte TCP_HEADER_FLAG_GWTOAPP = (byte) 0x02;
    public static byte TCP_HEADER_FLAG_GWTOAPPS = (byte) 0x04;
    public static byte TCP_HEADER_FLAG_SERVERTOAPP = (byte) 0x05;
    public static byte TCP_HEADER_FLAG_SERVERHEARTBEAT = (byte) 0x07;


    public static String toHexString(byte[] b) {
        // With an empty separator the hex digits are joined directly, so {0x01, 0xAB} gives
        // "01AB".
        return toHexString(b, "");
    }

    public static String toHexString(byte[] b, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // The separator is appended after every byte, including the last, so {0x01, 0xAB} with
            // " " gives "01 AB " with a trailing space.
            sb.append(toHexString(b[i]));
            sb.append(sep);
        }
        return sb.toString();
    }

    public static byte parseBinaryString(String bytestr) {
        // The binary text is parsed as an int and then narrowed, so "10000001" gives 129, which
        // becomes (byte) -127. A string holding anything other than 0 and 1 makes parseInt throw
        // NumberFormatException.
        return (byte) Integer.parseInt(bytestr, 2);
    }

    public static String toHexString(byte b) {
        // Masking with 0xFF stops sign extension, so (byte) 0xF0 gives "f0" rather than
        // "fffffff0".
        String s = Integer.toHexString(b & 0xFF);
        if (s.length() < 2) {
            // Integer.toHexString drops leading zeros, so a value below 0x10 such as 0x0A comes
            // back as "a" and is widened here to "0a" before being upper-cased.
            s = "0" + s;
        }
        return s.toUpperCase();
    }

    public static String getIpAddress(byte[] ipBytes) {
        // Returns null for anything other than exactly four bytes, so only IPv4 addresses are
        // formatted.
        if (ipBytes == null || ipBytes.length != 4) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Each octet is masked so that a byte such as (byte) 0xC0 prints as 192 instead of -64.
        builder.append(ipBytes[0] & 0xFF).append('.');
        builder.append((ipBytes[1]) & 0xFF).append('.');
        builder.append((ipBytes[2]) & 0xFF).append('.');
        builder.append((ipBytes[3]) & 0xFF);
        return builder.toString();
    }

    public static String toBinaryString(byte b) {
        // Masking keeps the value at 0 to 255, so the string is at most 8 characters long. Leading
        // zeros are then restored, so 5 gives "101", which becomes "00000101".
        String tmp = Integer.toBinaryString(b & 0xFF);
        int tmpLen = tmp.length();
        if (tmpLen < 8) {
            int loop = 8 - tmpLen;
            for (int i = 0; i < loop; i++) {
                tmp = "0" + tmp;
            }
        }
        return tmp;
    }

    public static byte setBit(byte b, int position, boolean isSet) {
        // Position 0 is the least significant bit, so setBit(0x00, 3, true) gives 0x08 and
        // setBit(0x0F, 0, false) gives 0x0E.
        byte tmp = (byte) (0x01 << position);
        if (isSet)
            return (byte) (b | tmp);
        else
            return (byte) (b & ~tmp);
    }

    /**
     * 指定位是否为1
     * @param b
     * @param position 0~7
     * @return
     */
    public static boolean getBit(byte b, int position) {
        // The 8-character string lists bit 7 first, so bit position p is the character at index 7
        // - p. A position outside 0 to 7 makes charAt throw StringIndexOutOfBoundsException.
        String str = toBinaryString(b);
        return str.charAt(7 - position) == '1';
    }

    /**
     * Little-endian: the lowest byte goes first, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     * bytesToInt reverses it.
     */
    public static byte[] intToBytes(int i) {
        byte[] b = new byte[4];
        b[3] = (byte) ((i >> 24) & 0xFF);
        b[2] = (byte) ((i >> 16) & 0xFF);
        b[1] = (byte) ((i >> 8) & 0xFF);
        b[0] = (byte) (i & 0xFF);
        return b;
    }

    public static int bytesToInt(byte[] b) {
        // Reads the first four bytes as little-endian, the inverse of intToBytes. A shorter array
        // throws ArrayIndexOutOfBoundsException, and any extra bytes are ignored.
        return (b[0] & 0xFF)
                | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16
                | (b[3] & 0xFF) << 24;
    }

    public static byte[] intToBytes2(int i) {
        // 由高位到低位
        byte[] result = new byte[4];
        // Big-endian, so 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}. bytesToInt2 reverses it.
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    public static int bytesToInt2(byte[] b) {
        // Big-endian inverse of intToBytes2. Each byte is masked so that a byte such as 0x80 adds
        // 128 rather than a negative value.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    // 从short到byte
    public static byte fromShort(short i) {
        // Keeps only the low 8 bits, so 0x0102 gives 0x02.
        return (byte) (i & 0xFF);
    }

    public static int toShort1(byte b) {
        // Reads the byte as unsigned, so (byte) 0xFF gives 255 instead of -1.
        return b & 0xFF;
    }

    public static byte[] fromShort4(int i) {
        // 由高位到低位
        byte[] result = new byte[4];
        // Produces the same big-endian layout as intToBytes2.
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

    public static byte[] fromShort2(short i) {
        // 由高位到低位
        byte[] result = new byte[2];
        // Big-endian two bytes: 0x1234 becomes {0x12, 0x34}.
        result[0] = (byte) ((i >> 8) & 0xFF);
        result[1] = (byte) (i & 0xFF);
        return result;
    }

    public static long toShort8(byte[] bb) {
        // Reads the first eight bytes as a big-endian long. Each byte is widened to long before
        // shifting, because an int shift by 32 or more would wrap the shift distance.
        return ((long) (bb[0] & 0xFF) << 56) | ((long) (bb[1] & 0xFF) << 48)
                | ((long) (bb[2] & 0xFF) << 40) | ((long) (bb[3] & 0xFF) << 32)
                | ((long) (bb[4] & 0xFF) << 24) | ((long) (bb[5] & 0xFF) << 16)
                | ((long) (bb[6] & 0xFF) << 8) | ((long) bb[7] & 0xFF);
    }

    public static int toShort4(byte[] bb) {
        // Reads the same big-endian layout as bytesToInt2.
        return ((bb[0] & 0xFF) << 24) | ((bb[1] & 0xFF) << 16)
                | ((bb[2] & 0xFF) << 8) | (bb[3] & 0xFF);
    }

    public static short toShort2(byte[] bb) {
        // Casting back to short restores the sign, so {0xFF, 0xFF} gives -1 and {0x01, 0x00} gives
        // 256.
        return (short) (((bb[0] & 0xFF) << 8) | (bb[1] & 0xFF));
    }

    public static byte[] fromShort8(long value) {
        // 由高位到低位
        byte[] result = new byte[8];
        // This is the big-endian inverse of toShort8, so toShort8(fromShort8(v)) == v.
        result[0] = (byte) ((value >> 56) & 0xFF);
        result[1] = (byte) ((value >> 48) & 0xFF);
        result[2] = (byte) ((value >> 40) & 0xFF);
        result[3] = (byte) ((value >> 32) & 0xFF);
        result[4] = (byte) ((value >> 24) & 0xFF);
        result[5] = (byte) ((value >> 16) & 0xFF);
        result[6] = (byte) ((value >> 8) & 0xFF);
        result[7] = (byte) (value & 0xFF);
        return result;
    }

    public static byte[] trim00(byte[] in) {
        return trim(in, (byte) 0x00);
    }

    public static byte[] trimFF(byte[] in) {
        return trim(in, (byte) 0xFF);
    }

    public static byte[] trim(byte[] in, byte check) {
        // A value of -1 means "not found". It stays -1 when the array is empty or when every byte
        // equals check.
        int start = -1;
        int end = -1;

        for (int i = 0, len = in.length; i < len; i++) {
            if (in[i] != check) {
                start = i;
                break;
            }
        }

        // Scans from the right for the last byte that differs, and end is set one past it for
        // copyOfRange. For {0, 0, 5, 6, 0}, start is 2 and end is 4, giving {5, 6}.
        for (int i = in.length - 1; i > -1; i--) {
            if (in[i] != check) {
                end = i + 1;
                break;
            }
        }

        if (start == -1 || end == -1) {
            // An empty input, or one made entirely of the check byte, returns null rather than an
            // empty array.
            return null;
        }
        return Arrays.copyOfRange(in, start, end);
    }

    /**
     * string转成byte数组
     *
     * @param str
     * @return
     */
    public static byte[] stringToByteUTF8(String str) {
        byte[] result = null;
        try {
            // A null str throws NullPointerException here and is not caught. The catch only covers
            // an unknown charset name.
            result = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * byte数组转成string
     *
     * @param value
     * @return
     */
    public static String byteToStringUTF8(byte[] value) {
        if (value == null || value.length <= 0) {
            // Null or empty input gives "", not null. Null is only returned if the UTF-8 decode
            // throws.
            return "";
        }
        String result = null;
        try {
            result = new String(value, "UTF-8");
            System.out.println(result.length());
        } catch (UnsupportedEncodingException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * byte数组拼包
     *
     * @param value1 控制字节
     * @param value2 拼包内容
     * @param value3 拼包尾
     * @return
     */
    public static byte[] dataPacket(byte[] value1, byte[] value2, byte[] value3) {
        // The buffer is sized to the exact total, so after flip the limit equals the capacity and
        // result holds the three arrays back to back in argument order.
        ByteBuffer buffer = ByteBuffer.allocate(value1.length + value2.length + +value3.length);
        buffer.put(value1);
        buffer.put(value2);
        buffer.put(value3);
        // flip sets the limit to the number of bytes written and rewinds the position, so that get
        // copies from index 0.
        buffer.flip();

        byte[] result = new byte[buffer.limit()];
        buffer.get(result);
        buffer.clear();
        return result;
    }

    /**
     * byte数组拼包
     *
     * @param flagBit1 控制字节
     * @param value2 拼包内容
     * @return
     */
    public static byte[] dataPacket(byte flagBit1, byte[] snBytes, byte[] value2) {
        // Capacity is PACKAGE_LENGTH plus the payload. If the four header bytes, snBytes, the MAC
        // bytes and the SN bytes together exceed PACKAGE_LENGTH, put throws
        // BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(Config.PACKAGE_LENGTH + value2.length);
        // The header is three fixed bytes followed by the caller's flag byte.
        buffer.put(new byte[]{(byte) 0xFF, (byte) 0xEE, (byte) 0x01, flagBit1}); // 4
        buffer.put(snBytes);
        buffer.put(Util.getMacBytes());
        buffer.put(getSNBytes());
        buffer.put(value2);
        buffer.flip();

        byte[] result = new byte[buffer.limit()];
        buffer.get(result);
        buffer.clear();
        return result;
    }

    /**
     * 获取当前网关SN码
     *
     * @return
     */
    private static byte[] getSNBytes() {
        // When there is no config model or no current server, "00000000" is used, which is 8 bytes
        // in UTF-8.
        ConfigModel model = MyApplication.myApplication.configModel;
        String snStr = "00000000";
        if (model != null) {
            if (model.getCurrentServer() != null) {
                snStr = model.getCurrentServer().getSn();
            }
        }
        return stringToByteUTF8(snStr);
    }

    /**
     * 字符串转成指定长度的byte数组，高于指定长度则舍弃，不足则补零
     *
     * @param value
     * @param length
     * @return
     */
    public static byte[] stringToLengthByte00(String value, int length) {
        byte[] valueByte = stringToByteUTF8(value);
        byte[] result = new byte[length];

        // Copies at most length bytes and zero-fills the rest, so "abc" with length 5 gives 61 62
        // 63 00 00, and "abcdef" with length 4 gives 61 62 63 64.
        for (int i = 0; i < length; i++) {
            if (i <= (valueByte.length - 1)) {
                result[i] = valueByte[i];
            } else {
                result[i] = (byte) 0;
            }
        }

        return result;
    }
}
