/*
 * Parses the server's key reply and builds the online packet. getConnectServer treats the first
 * byte as a length and every byte after it as a UTF-8 key. sendOnline sends the user string with a
 * length prefix, using the configured TCP key instead of a per-gateway key.
 */
package com.core.net.model;

import com.core.net.NetConfig;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.ByteBuffer;

/**
 * 连接服务器
 */
public class ConnectServer {

    /**
     * key长度
     */
    private int length;

    /**
     * key
     */
    private String key;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 获取连接服务器
     *
     * @param receiveDataObj
     * @return
     */
    public static ConnectServer getConnectServer(ReceiveDataController.ReceiveDataObj receiveDataObj) {
        ByteBuffer buffer = ByteBuffer.allocate(receiveDataObj.data.length);
        buffer.put(receiveDataObj.data);

        byte[] lengthByte = new byte[1];// key长度
        // The key size comes from the data length minus one, not from the length byte, so the
        // stored length and the key's byte count can differ.
        byte[] keyByte = new byte[receiveDataObj.data.length - 1];// key

        // 反转
        buffer.flip();
        buffer.get(lengthByte);// 长度
        buffer.get(keyByte);// key

        ConnectServer connectServer = new ConnectServer();
        connectServer.setLength(DataUtil.toShort1(lengthByte[0]));
        connectServer.setKey(DataUtil.byteToStringUTF8(keyByte));

        // 清空缓存
        buffer.clear();
        return connectServer;
    }

    /**
     * 发送上线数据
     *
     * @param seq
     * @param user 用户名邮箱，电话号，第三方账号
     * @return
     */
    public static byte[] sendOnline(short seq, String user) {
        byte[] cache = DataUtil.stringToByteUTF8(user);// 邮箱、手机号
        // One byte for the length prefix plus the UTF-8 bytes; the buffer overflows if
        // DataUtil.fromShort writes more than one byte.
        byte[] payload = new byte[cache.length + 1];
        ByteBuffer buffer = ByteBuffer.allocate(payload.length);

        buffer.put(DataUtil.fromShort((short) cache.length));// 内容长度（字节数）
        buffer.put(cache);// 内容

        buffer.flip();
        buffer.get(payload);
        buffer.clear();

        // No Gateway is passed here, so the device type is fixed at 1, the destination MAC is all
        // FF, and the key comes from NetConfig.getServerIpConfig().
        buffer = SendDataController.header(2, 1, Util.getMacAddress(), "FF:FF:FF:FF:FF:FF", payload, seq, DataUtil.fromShort2((short) NetConfig.TO_CONNECT), NetConfig.getServerIpConfig().tcpEncryptKey);

        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }
}
