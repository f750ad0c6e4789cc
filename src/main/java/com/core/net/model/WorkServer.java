/*
 * Requests the work server's address and decodes the reply into an IP string and a port.
 * getWorkServer is not tied to a gateway: it passes type 1, the broadcast MAC FF:FF:FF:FF:FF:FF
 * and the tcpEncryptKey from NetConfig.getServerIpConfig() to SendDataController.header.
 * getWorkServerObj reads 4 address bytes and 2 port bytes from the reply.
 */
package com.core.net.model;

import com.core.net.NetConfig;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.ByteBuffer;

/**
 * 获取系统工作服务器IP、端口等信息
 */
public class WorkServer {
    private String ip;//服务器IP地址
    private int port;//服务器端口

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public static WorkServer getWorkServerObj(ReceiveDataController.ReceiveDataObj rdObj) {
        byte[] bytes = rdObj.data;
        // Fewer than 6 bytes returns null, so callers must check for it; bytes after the first six
        // are ignored.
        if(bytes.length<6){
            return null;
        }
        ByteBuffer insertByteBuffer = ByteBuffer.allocate(bytes.length);
        insertByteBuffer.put(bytes);
        byte[] ip = new byte[4];
        byte[] port = new byte[2];
        insertByteBuffer.flip();
        insertByteBuffer.get(ip);
        insertByteBuffer.get(port);
        String ipStr = "";
        // Each address byte becomes a number through DataUtil.toShort1, and a dot follows every
        // part but the last, giving four dotted parts.
        for(int i=0; i<ip.length; i++){
            if(i==ip.length-1){
                ipStr = ipStr+DataUtil.toShort1(ip[i]);
            }else {
                ipStr = ipStr+DataUtil.toShort1(ip[i])+".";
            }
        }
        WorkServer workServer = new WorkServer();
        workServer.setIp(ipStr);
        workServer.setPort(DataUtil.toShort2(port));
        insertByteBuffer.clear();
        return workServer;
    }

    /** 获取系统工作服务器IP、端口等信息 */
    public static byte[] getWorkServer(short sq) {
        ByteBuffer byteBuffer = SendDataController.header(2,
                1, Util.getMacAddress(), "FF:FF:FF:FF:FF:FF", null, sq, DataUtil.fromShort2((short) NetConfig.GET_WORK_SERVER),
                NetConfig.getServerIpConfig().tcpEncryptKey);
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        byteBuffer.clear();
        return bytes;
    }
}
