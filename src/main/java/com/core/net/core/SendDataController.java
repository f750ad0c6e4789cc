/*
 * Builds outgoing packets in the same layout that ReceiveDataController parses: a plaintext header
 * followed by an AES body of sequence number, factory code, factory sign, command and optional
 * payload. The sequence number comes from getNumCache and travels inside the encrypted body.
 * decryptSendHeader reverses the construction to read back a built packet.
 */
package com.core.net.core;

import android.util.Log;

import com.core.net.NetConfig;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 发送报文控制
 *
 */
public class SendDataController {
    private static short numCache = 1;

    /**
     * Writes an 18-byte header and then the body, and returns the buffer with its position just
     * after the body, not flipped.
     */
    public static ByteBuffer header(int flag, int gwType, String sourceMAC, String forMAC, byte[] data, short num, byte[] cmd, String _key) {
        byte[] body = encrypt(data, num, cmd, _key);
        ByteBuffer buffer = ByteBuffer.allocate(26 + body.length);
        byte[] vOf = {2};// 版本号
        byte[] fl = {(byte) flag};// 数据类型
        byte[] ot = {0};// 其他 暂时无
        byte[] ds = {(byte) gwType};// 设备种类
        byte[] etMAC = Util.getMacBytes(sourceMAC);
        byte[] forMACTemp;
        // A null or empty destination is addressed to the broadcast MAC FF:FF:FF:FF:FF:FF.
        if (forMAC != null && !"".equals(forMAC)) {
            forMACTemp = Util.getMacBytes(forMAC);
        } else {
            forMACTemp = Util.getMacBytes("FF:FF:FF:FF:FF:FF");
        }
        // The length field counts only the encrypted body bytes, matching lengthData on the
        // receive side.
        byte[] lt = DataUtil.fromShort2((short) body.length);
        buffer.put(vOf);// 版本号
        buffer.put(fl);
        buffer.put(ot);
        buffer.put(ds);
        buffer.put(etMAC);
        buffer.put(forMACTemp);
        buffer.put(lt);
        buffer.put(body);
        return buffer;
    }

    public static short getNumCache() {
        // Trace: 1024 is returned and the counter becomes 1025; the next call resets it to 0, so
        // after the first pass from 1, numbers cycle through 0 to 1024.
        if (numCache > 1024) {
            numCache = 0;
        }
        return numCache++;
    }

    private static byte[] encrypt(byte[] data, short num, byte[] cmd, String _key) {
        try {
            // Eight fixed bytes: num, factory code, factory sign and a 2-byte command; a longer
            // cmd overflows the buffer and the catch returns null.
            int length = 8;
            if (data != null && data.length > 0) {
                length = length + data.length;
            }
            ByteBuffer buffer = ByteBuffer.allocate(length);
            byte[] numbs = DataUtil.fromShort2(num);
            byte[] fCode = DataUtil.fromShort2(NetConfig.getServerIpConfig().factoryCode);
            byte[] fSign = DataUtil.fromShort2(NetConfig.getServerIpConfig().factorySign);
            Log.e("加密前 num == ", num + "");
            buffer.put(numbs);
            buffer.put(fCode);
            buffer.put(fSign);
            buffer.put(cmd);
            if (data != null && data.length > 0) {
                buffer.put(data);
            }
            ((Buffer) buffer).flip();
            byte[] content = new byte[buffer.limit()];
            buffer.get(content);
            ((Buffer) buffer).clear();
            return FarmUtil.encrypt(content, _key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析并解密发送的报文
     */
    public static ReceiveDataController.ReceiveDataObj decryptSendHeader(byte[] send, String _key) {
        ByteBuffer buffer = ByteBuffer.allocate(send.length);
        buffer.put(send);
        ((Buffer) buffer).flip();
        // The first PACKAGE_LENGTH bytes are the plain header; everything after them is treated as
        // ciphertext.
        byte[] head = new byte[NetConfig.PACKAGE_LENGTH];
        buffer.get(head);
        byte[] content = new byte[send.length - head.length];
        buffer.get(content);
        ((Buffer) buffer).clear();
        ReceiveDataController.ReceiveDataObj objSend = ReceiveDataController.receiveHeader(head);
        byte[] result = FarmUtil.decrypt(content, _key);
        // Built packets carry no status byte, so the minimum is 8 bytes rather than the 9 the
        // receive side requires.
        if (result == null || result.length < 8) {
            return null;
        }
        ByteBuffer bufferContent = ByteBuffer.allocate(result.length);
        bufferContent.put(result);
        ((Buffer) bufferContent).flip();
        bufferContent.get(objSend.num);
        bufferContent.get(objSend.plantCode);
        bufferContent.get(objSend.plantSign);
        bufferContent.get(objSend.command);
        int lengthDataContent = result.length - 8;   //-2个num,-2个code,-2个sign，-2个cmd
        if (lengthDataContent > 0) {
            byte[] data = new byte[lengthDataContent];
            bufferContent.get(data);
            objSend.data = data;
        } else {
            objSend.data = new byte[0];
        }
        ((Buffer) bufferContent).clear();
        return objSend;
    }
}
