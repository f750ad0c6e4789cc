/*
 * Builds the gateway-info request and parses its reply into version bytes, a time byte and two log
 * counters. getInfo produces the outgoing frame, and getGatewayInfo reads the fixed-layout payload
 * of the response.
 */
package com.core.net.model;

import com.core.net.NetConfig;
import com.core.net.NetUtil;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.ByteBuffer;

public class GatewayInfo {
    private byte[] version;
    private byte[] time;
    private int allLogCount;
    private int newLogCount;

    public byte[] getVersion() {
        return version;
    }

    public void setVersion(byte[] version) {
        this.version = version;
    }

    public byte[] getTime() {
        return time;
    }

    public void setTime(byte[] time) {
        this.time = time;
    }

    public int getAllLogCount() {
        return allLogCount;
    }

    public void setAllLogCount(int allLogCount) {
        this.allLogCount = allLogCount;
    }

    public int getNewLogCount() {
        return newLogCount;
    }

    public void setNewLogCount(int newLogCount) {
        this.newLogCount = newLogCount;
    }

    /**
     * Sends the GW_INFO command with no parameter, signed with the key that NetUtil.selectKey
     * chooses for this gateway.
     */
    public static byte[] getInfo(short msgCode, Gateway gateway) {
        String key = NetUtil.selectKey(gateway);
        ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null, msgCode, DataUtil.fromShort2((short) NetConfig.GW_INFO), key);
        byteBuffer.flip();
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;
    }

    /**
     * Fixed layout: 3 version bytes, 1 time byte, a 4-byte total log count and a 4-byte new log
     * count, 12 bytes in all. Fewer bytes make ByteBuffer.get throw BufferUnderflowException; any
     * extra bytes are ignored.
     */
    public static GatewayInfo getGatewayInfo(ReceiveDataController.ReceiveDataObj receiveDataObj) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(receiveDataObj.data.length);
        byteBuffer.put(receiveDataObj.data);
        byte[] version = new byte[3];
        byte[] time = new byte[1];
        byte[] allLog = new byte[4];
        byte[] newsLog = new byte[4];

        byteBuffer.flip();
        byteBuffer.get(version);
        byteBuffer.get(time);
        byteBuffer.get(allLog);
        byteBuffer.get(newsLog);

        GatewayInfo gatewayInfo = new GatewayInfo();
        // Version and time are kept as raw bytes; only the two counters are converted through
        // DataUtil.toShort4.
        gatewayInfo.setVersion(version);
        gatewayInfo.setTime(time);
        gatewayInfo.setAllLogCount(DataUtil.toShort4(allLog));
        gatewayInfo.setNewLogCount(DataUtil.toShort4(newsLog));
        byteBuffer.clear();
        return gatewayInfo;
    }

}
