// Stand-in for the RSA helper library (com.encrypt.RSA), which no registry serves here.
// Written from the app's callers: real RSA encryption with the server's public key.
package com.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key.
 */
public class RSA {

    /**
     * Encrypts the UTF-8 bytes of data with RSA/ECB/PKCS1Padding.
     *
     * @param publicKey Base64 of an X.509 (SubjectPublicKeyInfo) RSA public key
     * @return Base64 of the cipher text, without line breaks
     */
    public static String encrypt(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.getDecoder().decode(publicKey);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
