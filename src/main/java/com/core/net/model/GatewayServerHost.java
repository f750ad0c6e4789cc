/*
 * Queries and sets the server host and port a gateway connects to. selectGWHost builds the query,
 * getServerHost parses the reply (port, then length-prefixed UTF-8 host), and setHost builds the
 * update frame with the same parameter layout. The port is kept both as raw bytes and as an
 * unsigned int.
 */
package com.core.net.model;

import com.core.net.NetConfig;
import com.core.net.NetUtil;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.ByteBuffer;

public class GatewayServerHost {
    private byte[] port;
    private int portInt;
    private byte[] host;
    private String hostStr;
    public byte[] getPort() {
        return port;
    }
    public void setPort(byte[] port) {
        this.port = port;
    }
    public int getPortInt() {
        return portInt;
    }
    public void setPortInt(int portInt) {
        this.portInt = portInt;
    }
    public byte[] getHost() {
        return host;
    }
    public void setHost(byte[] host) {
        this.host = host;
    }

    public String getHostStr() {
        return hostStr;
    }

    public void setHostStr(String hostStr) {
        this.hostStr = hostStr;
    }

    /**
     * Sends the GW_SERVER_SELECT_HOST command with no parameter, signed with the key that
     * NetUtil.selectKey picks.
     */
    public static byte[] selectGWHost(short msgCode,Gateway gateway){
        String key= NetUtil.selectKey(gateway);
        ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null, msgCode, DataUtil.fromShort2((short) NetConfig.GW_SERVER_SELECT_HOST),key);
        byteBuffer.flip();
        byte[] data=new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;
    }

    /**
     * An empty payload yields null. Otherwise the layout is 2 port bytes, 1 host length byte L,
     * then L UTF-8 host bytes; fewer than 3 + L bytes make ByteBuffer.get throw
     * BufferUnderflowException.
     */
    public static GatewayServerHost getServerHost(ReceiveDataController.ReceiveDataObj receiveDataObj){
        if(receiveDataObj.data.length==0)
            return null;
        ByteBuffer byteBuffer = ByteBuffer.allocate(receiveDataObj.data.length);
        byteBuffer.put(receiveDataObj.data);
        byte[] port = new byte[2];
        byte[] hostLength = new byte[1];
        byteBuffer.flip();
        byteBuffer.get(port);
        byteBuffer.get(hostLength);
        GatewayServerHost serverHost=new GatewayServerHost();
        serverHost.setPort(port);
        // The mask keeps the port unsigned: if toShort2 yields -1, the stored port is 65535.
        serverHost.setPortInt(DataUtil.toShort2(port) & 0xFFFF);
        byte[] host=new byte[DataUtil.toShort1(hostLength[0])];
        byteBuffer.get(host);
        serverHost.setHost(host);
        serverHost.setHostStr(DataUtil.byteToStringUTF8(host));
        byteBuffer.clear();
        return serverHost;
    }


    /**
     * The parameter mirrors the reply layout: 2 port bytes, 1 length byte, then the host bytes.
     * For example, a 9-byte host gives a 12-byte parameter. The port is cast to short, so 65535
     * keeps its two bytes.
     */
    public static byte[] setHost(short msgCode,Gateway gateway,int port,String host){
        String key= NetUtil.selectKey(gateway);
        byte[] hostByte=DataUtil.stringToByteUTF8(host);
        // The buffer is sized to exactly 3 plus the host length, so after the flip the get fills
        // param completely.
        byte[] param=new byte[hostByte.length+3];
        ByteBuffer byteBuffer1=ByteBuffer.allocate(param.length);
        byteBuffer1.put(DataUtil.fromShort2((short) port));
        byteBuffer1.put(DataUtil.fromShort((short) hostByte.length));
        byteBuffer1.put(hostByte);
        byteBuffer1.flip();
        byteBuffer1.get(param);
        byteBuffer1.clear();
        // Sent as GW_SERVER_HOST, signed with the key that NetUtil.selectKey chooses.
        ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), param, msgCode, DataUtil.fromShort2((short) NetConfig.GW_SERVER_HOST),key);
        byteBuffer.flip();
        byte[] data=new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;
    }
}
