/*
 * Builds the keep-alive request and parses the reply into an interval and a time value.
 * sendKeepLive produces the outgoing frame, and getKeepLive reads the fixed 10-byte start of the
 * response.
 */
package com.core.net.model;

import com.core.net.NetConfig;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.ByteBuffer;

/**
 * 保持心跳
 */
public class KeepLive {
    private int interval;
    private int time;

    public int getInterval() {

        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Needs at least 10 bytes: a 2-byte interval followed by an 8-byte time; shorter data yields
     * null. The int cast keeps only the low 32 bits of the 8-byte value.
     */
    public static KeepLive getKeepLive(ReceiveDataController.ReceiveDataObj receiveDataObj) {
        if (receiveDataObj.data.length < 10)
            return null;
        ByteBuffer byteBuffer = ByteBuffer.allocate(receiveDataObj.data.length);
        byteBuffer.put(receiveDataObj.data);
        byte[] interval = new byte[2];
        byte[] time = new byte[8];

        byteBuffer.flip();
        byteBuffer.get(interval);
        byteBuffer.get(time);

        KeepLive keepLive = new KeepLive();
        keepLive.setInterval(DataUtil.toShort2(interval));

        keepLive.setTime((int) DataUtil.toShort8(time));

        byteBuffer.clear();
        return keepLive;
    }

    /**
     * Addressed to the broadcast MAC with device type 1 and signed with the server config's TCP
     * key, so it needs no known gateway.
     */
    public static byte[] sendKeepLive(short msgCode) {
        ByteBuffer byteBuffer = SendDataController.header(2, 1, Util.getMacAddress(), "FF:FF:FF:FF:FF:FF", null,
                msgCode, DataUtil.fromShort2((short) NetConfig.KEEP_LIVE), NetConfig.getServerIpConfig().tcpEncryptKey);
        byteBuffer.flip();
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;
    }


}
