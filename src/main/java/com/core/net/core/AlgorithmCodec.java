/*
 * Encrypts and decrypts byte arrays with a symmetric cipher named by an algorithm plus a mode and
 * padding, such as "AES" with "CBC/PKCS5Padding". Both public methods go through doFinal, which
 * builds a new Cipher on each call, so an instance holds no cipher state and each call needs its
 * own key and IV.
 */
package com.core.net.core;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加解密，算法与模式/填充由构造参数决定，如 "AES" 与 "CBC/PKCS5Padding"
 */
public class AlgorithmCodec {
    private final String algorithm;
    private final String modePadding;

    public AlgorithmCodec(String algorithm, String modePadding) {
        this.algorithm = algorithm;
        this.modePadding = modePadding;
    }

    /**
     * 加密，失败返回null
     */
    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    /**
     * 解密，失败返回null
     */
    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private byte[] doFinal(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/" + modePadding);
            cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every failure returns null instead of throwing: an unknown transformation, a bad key
            // or IV, or a padding error on decrypt.
            return null;
        }
    }
}
