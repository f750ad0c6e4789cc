/*
 * Supplies the symmetric AES/CBC/PKCS5Padding cipher that the send and receive controllers apply
 * to packet bodies, plus small formatting and random-string helpers. Cipher failures surface as a
 * null return, which callers treat as an unreadable or unbuildable body.
 */
package com.core.net.core;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FarmUtil {

    /**
     * 加密
     */
    public static byte[] encrypt(byte[] origin, String key) {
        AlgorithmCodec codec = new AlgorithmCodec("AES", "CBC/PKCS5Padding");
        byte[] encode = null;
        try {
            // The same UTF-8 bytes of the key fill both byte-array arguments of the codec call.
            encode = codec.encrypt(origin, key.getBytes("UTF-8"),
                    key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
        // Stays null if UTF-8 encoding is unavailable.
        return encode;
    }

    /**
     * 解密
     */
    public static byte[] decrypt(byte[] origin, String key) {
        AlgorithmCodec codec = new AlgorithmCodec("AES", "CBC/PKCS5Padding");
        byte[] decode = null;
        try {
            decode = codec.decrypt(origin, key.getBytes("UTF-8"),
                    key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
        return decode;
    }

    /**
     * 转成ip地址
     */
    public static String getIpAddress(byte[] data) {
        if (data == null || data.length != 4) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF prints each byte unsigned, so the byte -64 becomes 192 rather than
            // a negative number.
            sb.append(data[i] & 0xFF);
            if (i != 3)
                sb.append(".");
        }
        return sb.toString();
    }

    /**
     * 随机生成16位
     */
    public static String randomStr() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Each round draws three candidates: a lowercase letter (97 to 122), an uppercase
            // letter (65 to 90) and a digit (48 to 57); g then picks one of them with equal
            // chance.
            int n = (int) (Math.random() * 26 + 97);
            int u = (int) (Math.random() * 26 + 65);
            int k = (int) (Math.random() * 10 + 48);
            int g = (int) (Math.random() * 3);

            if (g == 0) {
                g = n;
            } else {
                if (g == 1) {
                    g = u;
                } else {
                    g = k;
                }
            }
            result.append((char) g);
        }
        return result.toString();
    }

    /**
     * 生成key
     */
    public static void getKey() {

        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128);
            SecretKey sk = kg.generateKey();
            byteToHexString(sk.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            System.out.println("没有此算法。");
        }
    }

    /**
     * 字节数组转16进制字符串
     */
    private static String byteToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so -1 gives ffffffff and only the
            // last two characters are kept; a single-digit value such as 5 is padded to 05.
            String hex = Integer.toHexString(bytes[i]);
            if (hex.length() > 3) {
                sb.append(hex.substring(6));
            } else {
                if (hex.length() < 2) {
                    sb.append("0" + hex);
                } else {
                    sb.append(hex);
                }
            }
        }
        return sb.toString();
    }

}
