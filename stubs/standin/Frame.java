/*
 * Stand-in for the outside parts (account HTTP server, cloud TCP server, gateway devices):
 * the frame codec they share. An 18-byte header (02 flag 00 gwType srcMAC(6) forMAC(6) len(2))
 * followed by a body in AES/CBC/PKCS5Padding whose key and IV are both the key string's UTF-8
 * bytes. Request body: num(2) factoryCode(2) factorySign(2) cmd(2) data. Reply body: num(2)
 * 00 08 76 68 cmd(2) success(1) data.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Frame {
    static final byte[] BROADCAST = {-1, -1, -1, -1, -1, -1};
    /** Source MAC of replies the cloud server answers itself (first byte non-zero). */
    static final byte[] SERVER_MAC = {1, 0, 0, 0, 0, 1};
    static final int FACTORY_CODE = 0x0008;
    static final int FACTORY_SIGN = 0x7668;

    int flag;
    int gwType;
    final byte[] src = new byte[6];
    final byte[] dst = new byte[6];
    int num;
    int cmd;
    byte[] data = new byte[0];
    /** The key that opened the body. */
    String key;

    private Frame() {
    }

    static byte[] aes(boolean encrypt, byte[] in, String key) throws Exception {
        return aes(encrypt, in, key.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] aes(boolean encrypt, byte[] in, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return c.doFinal(in);
    }

    /**
     * Reads one frame (header and body) from a stream. Bytes before a 0x02 version byte are
     * skipped: the app's urgent-data probes can land in the stream between frames.
     * Returns null at the end of the stream.
     */
    static byte[] read(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
        } while (b != 0x02);
        byte[] rest = in.readNBytes(17);
        if (rest.length < 17) {
            return null;
        }
        int len = ((rest[15] & 0xFF) << 8) | (rest[16] & 0xFF);
        byte[] body = in.readNBytes(len);
        if (body.length < len) {
            return null;
        }
        byte[] raw = new byte[18 + len];
        raw[0] = 0x02;
        System.arraycopy(rest, 0, raw, 1, 17);
        System.arraycopy(body, 0, raw, 18, len);
        return raw;
    }

    /**
     * Parses a request frame, trying each key in turn. A key fits when the body decrypts and
     * carries the factory code and sign. Returns null when the frame is malformed or no key fits.
     */
    static Frame open(byte[] raw, int rawLen, List<String> keys) {
        if (rawLen < 18 || raw[0] != 0x02) {
            return null;
        }
        int len = ((raw[16] & 0xFF) << 8) | (raw[17] & 0xFF);
        if (rawLen < 18 + len || len == 0) {
            return null;
        }
        byte[] body = Arrays.copyOfRange(raw, 18, 18 + len);
        for (String k : keys) {
            if (k == null) {
                continue;
            }
            byte[] plain;
            try {
                plain = aes(false, body, k);
            } catch (Exception e) {
                continue;
            }
            if (plain.length < 8 || u16(plain, 2) != FACTORY_CODE || u16(plain, 4) != FACTORY_SIGN) {
                continue;
            }
            Frame f = new Frame();
            f.flag = raw[1] & 0xFF;
            f.gwType = raw[3] & 0xFF;
            System.arraycopy(raw, 4, f.src, 0, 6);
            System.arraycopy(raw, 10, f.dst, 0, 6);
            f.num = u16(plain, 0);
            f.cmd = u16(plain, 6);
            f.data = Arrays.copyOfRange(plain, 8, plain.length);
            f.key = k;
            return f;
        }
        return null;
    }

    /** Builds a reply (or push) frame with flag 0x03. */
    static byte[] reply(int gwType, byte[] src, byte[] dst, int num, int cmd, int success,
                        byte[] data, String key) {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(num >> 8);
        plain.write(num);
        plain.write(FACTORY_CODE >> 8);
        plain.write(FACTORY_CODE);
        plain.write(FACTORY_SIGN >> 8);
        plain.write(FACTORY_SIGN);
        plain.write(cmd >> 8);
        plain.write(cmd);
        plain.write(success);
        if (data != null) {
            plain.writeBytes(data);
        }
        byte[] body;
        try {
            body = aes(true, plain.toByteArray(), key);
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt with key " + key, e);
        }
        byte[] out = new byte[18 + body.length];
        out[0] = 0x02;
        out[1] = 0x03;
        out[2] = 0x00;
        out[3] = (byte) gwType;
        System.arraycopy(src, 0, out, 4, 6);
        System.arraycopy(dst, 0, out, 10, 6);
        out[16] = (byte) (body.length >> 8);
        out[17] = (byte) body.length;
        System.arraycopy(body, 0, out, 18, body.length);
        return out;
    }

    static int u16(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    static synchronized void log(String link, int cmd, String gw, String result) {
        System.out.printf("%tT %-6s cmd 0x%04x gw %-12s -> %s%n", System.currentTimeMillis(), link, cmd,
                gw == null ? "-" : gw, result);
        System.out.flush();
    }

    static synchronized void log(String line) {
        System.out.printf("%tT %s%n", System.currentTimeMillis(), line);
        System.out.flush();
    }
}
