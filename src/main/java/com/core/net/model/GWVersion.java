/*
 * Requests a gateway's version, parses the reply into a three-byte version plus a length-prefixed
 * download URL, and builds an upgrade packet from that same URL. gwVersion keeps the raw length
 * byte and URL bytes alongside their decoded forms, and up sends those raw values back unchanged.
 * A GWVersion passed to up must therefore come from gwVersion or have lengthByte and urlByte set.
 * versionStr is not filled anywhere in this code.
 */
package com.core.net.model;

import com.core.net.NetConfig;
import com.core.net.NetUtil;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.ByteBuffer;

/**
 * 网关版本
 */
public class GWVersion {

    /**
     * 版本
     */
    private byte[] version;

    /**
     * 版本
     */
    private String versionStr;

    /**
     * 长度
     */
    private short length;

    /**
     * 长度
     */
    private byte lengthByte;


    /**
     * 网关链接
     */
    private String url;

    /**
     * 网关连接
     */
    private byte[] urlByte;


    public String getVersionStr() {
        return versionStr;
    }

    public void setVersionStr(String versionStr) {
        this.versionStr = versionStr;
    }

    public byte[] getVersion() {
        return version;
    }

    public void setVersion(byte[] version) {
        this.version = version;
    }

    public short getLength() {
        return length;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public byte getLengthByte() {
        return lengthByte;
    }

    public void setLengthByte(byte lengthByte) {
        this.lengthByte = lengthByte;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getUrlByte() {
        return urlByte;
    }

    public void setUrlByte(byte[] urlByte) {
        this.urlByte = urlByte;
    }

    /**
     * 获取网关版本信息
     *
     * @param seq
     * @param gateway
     * @return
     */
    public static byte[] getVersion(short seq, Gateway gateway) {
        String key = NetUtil.selectKey(gateway);
        ByteBuffer buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null, seq, DataUtil.fromShort2((short) NetConfig.GET_GW_VERSION), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }

    /**
     * 网关版本模型
     *
     * @param receiveDataObj
     * @return
     */
    public static GWVersion gwVersion(ReceiveDataController.ReceiveDataObj receiveDataObj) {
        // Empty data returns null, so callers must check for it; any other reply must hold at
        // least four bytes.
        if (receiveDataObj.data.length == 0) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(receiveDataObj.data.length);
        buffer.put(receiveDataObj.data);
        byte[] version = new byte[3];//网关版本
        byte[] urlLength = new byte[1];//网关下载链接长度

        // 反转
        buffer.flip();
        // 取字节，从position的位置到limit
        buffer.get(version);// version
        buffer.get(urlLength);// url length
        GWVersion gwVersion = new GWVersion();
        gwVersion.setVersion(version);
        gwVersion.setLengthByte(urlLength[0]);
        // The URL length is decoded from the byte after the version with DataUtil.toShort1 and
        // sizes the url array. If fewer bytes remain, buffer.get throws BufferUnderflowException;
        // any bytes after the URL are ignored.
        gwVersion.setLength((short) DataUtil.toShort1(urlLength[0]));
        byte[] url = new byte[gwVersion.getLength()];
        buffer.get(url);// url
        gwVersion.setUrlByte(url);
        // The URL bytes are kept raw for up and are also decoded as UTF-8 into url.
        gwVersion.setUrl(DataUtil.byteToStringUTF8(url));

        // 清空缓存
        buffer.clear();
        return gwVersion;
    }

    /**
     * 网关升级
     * @param seq
     * @param gateway
     * @return
     */
    public static byte[] up(short seq, Gateway gateway, GWVersion gwVersion) {
        String key = NetUtil.selectKey(gateway);
        // The payload is one length byte followed by the URL bytes, the same layout gwVersion read
        // after the version; the version bytes are not sent.
        byte[] payload = new byte[gwVersion.getUrlByte().length + 1];
        ByteBuffer buffer = ByteBuffer.allocate(payload.length);

        // The stored length byte is sent as is rather than recomputed from urlByte, so the two
        // must agree.
        buffer.put(gwVersion.getLengthByte());// url length
        buffer.put(gwVersion.getUrlByte());// url

        buffer.flip();
        buffer.get(payload);
        buffer.clear();

        buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.GW_UP), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }
}
