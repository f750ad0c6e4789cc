/*
 * Holds one gateway's identity (MAC, IP, encryption key, name, type) and its TCP/UDP online flags,
 * and builds or parses the binary frames exchanged with it. When the gateway came from a server
 * device list, the MAC, name and type getters fall back to the attached WiFiDev. Each static
 * builder calls SendDataController.header with a command code from NetConfig and a chosen key,
 * then flips the buffer and copies out exactly the bytes written. getGateway does the reverse for
 * a discovery reply. isCheckOnline reads the two online flags differently depending on whether the
 * application is in LAN login mode.
 */
package com.core.net.model;

import com.core.net.NetConfig;
import com.core.net.NetUtil;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.velvinix.MyApplication;
import com.velvinix.model.http.WiFiDev;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.ByteBuffer;
import java.util.List;

public class Gateway {
    public static final int LAN_TCP_PORT = 28536;
    private String mac;
    private String ip;
    private String encryptKey;
    private String name;
    private int type = 0;

    private WiFiDev dev;
    private int tcpOnline = 0;//tcp 是否在线 1是0否
    private int udpOnline = 0;
    private int status;
    /**
     * Starts as two zero bytes, so callers that read it before any reply has set it still get a
     * non-null two-byte array.
     */
    private byte[] statusParam = new byte[]{0, 0};
    /*是否检查过网关的开关状态*/
    public boolean isCheckGWSwitchStatus = false;
    public boolean isTcpCheckGWStatus = false;
    public boolean isUdpCheckGWStatus = false;
    /* 网关保持在线心跳间隔 */
    public int keepLiveInterval;
    private List<RFDev> rfDevs;
    /*心跳错误次数*/
    public int keepLiveErrorNum = 0;

    /**
     * In LAN login mode either link counts, so a UDP flag of 1 alone is enough; otherwise only the
     * TCP flag decides. Any flag value other than 1 counts as offline.
     */
    public boolean isCheckOnline() {
        if (MyApplication.myApplication.configModel.isLANLogin())
            return udpOnline == 1 || tcpOnline == 1;
        else
            return tcpOnline == 1;
    }

    public List<RFDev> getRfDevs() {
        return rfDevs;
    }

    public void setRfDevs(List<RFDev> rfDevs) {
        this.rfDevs = rfDevs;
    }

    /**
     * The device fallback is used only when the stored MAC is empty and a WiFiDev is attached, and
     * it is returned without upper-casing; a stored MAC is returned upper-cased.
     */
    public String getMac() {
        if ((mac == null || "".equals(mac)) && dev != null)
            return dev.getMacAddress();
        return mac.toUpperCase();
    }



    /**
     * The MAC is stored upper-cased. GatewayCache.getGatewayForMac compares with a case-sensitive
     * equals, so lookups must pass an upper-case MAC.
     */
    public void setMac(String mac) {
        this.mac = mac.toUpperCase();
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getName() {
        if ((name == null || "".equals(name)) && dev != null)
            return dev.getDeviceName();

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A type of 0 means not yet known. The first call with a device attached parses the device's
     * type string and caches it, so later calls skip parsing and ignore any later setDev. A
     * non-numeric type string makes Integer.parseInt throw NumberFormatException.
     */
    public int getType() {
        if (type != 0)
            return type;
        else if (dev != null) {
            type = Integer.parseInt(dev.getDeviceType());
            return type;
        }
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public WiFiDev getDev() {
        return dev;
    }

    public void setDev(WiFiDev dev) {
        this.dev = dev;
    }

    public int getTcpOnline() {
        return tcpOnline;
    }

    public void setTcpOnline(int tcpOnline) {
        this.tcpOnline = tcpOnline;
    }

    public int getUdpOnline() {
        return udpOnline;
    }

    public void setUdpOnline(int udpOnline) {
        this.udpOnline = udpOnline;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public byte[] getStatusParam() {
        return statusParam;
    }

    public void setStatusParam(byte[] statusParam) {
        this.statusParam = statusParam;
    }

    /**
     * Payload layout: 6 MAC bytes, 4 IP bytes, key length byte K, K key bytes, name length byte N,
     * then N name bytes. The type comes from receiveDataObj.gwType and not from the payload. For
     * example, K = 16 and N = 8 need 6 + 4 + 1 + 16 + 1 + 8 = 36 bytes; shorter data makes
     * ByteBuffer.get throw BufferUnderflowException.
     */
    public static Gateway getGateway(ReceiveDataController.ReceiveDataObj receiveDataObj) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(receiveDataObj.data.length);
        byteBuffer.put(receiveDataObj.data);

        byte[] mac_byte = new byte[6];
        byte[] ip_byte = new byte[4];
        byte[] encryptLengthL = new byte[1];

        // Flipping after the put sets position back to 0 and limit to the data length, so the
        // reads below start at the MAC.
        byteBuffer.flip();
        byteBuffer.get(mac_byte);
        byteBuffer.get(ip_byte);
        byteBuffer.get(encryptLengthL);

        Gateway gateway = new Gateway();
        gateway.setMac(DataUtil.toHexString(mac_byte));
        gateway.setIp(DataUtil.getIpAddress(ip_byte));
        gateway.setType(DataUtil.toShort1(receiveDataObj.gwType[0]));

        int encryptLength = DataUtil.toShort1(encryptLengthL[0]);
        byte[] encryptKey = new byte[encryptLength];
        byteBuffer.get(encryptKey);
        gateway.setEncryptKey(DataUtil.byteToStringUTF8(encryptKey));

        byte[] nameLengthL = new byte[1];
        byteBuffer.get(nameLengthL);
        int nameLength = DataUtil.toShort1(nameLengthL[0]);
        byte[] nameL = new byte[nameLength];
        byteBuffer.get(nameL);
        nameL = DataUtil.trim00(nameL);
        gateway.setName(DataUtil.byteToStringUTF8(nameL));
        byteBuffer.clear();
        return gateway;
    }

    /**
     * Discovery request: sent to the broadcast MAC with device type 1, no parameter, and the
     * default key from the server config, because the gateway's own identity is not known yet.
     */
    public static byte[] searchGW(short msgCode) {
        ByteBuffer byteBuffer = SendDataController.header(2, 0x01, Util.getMacAddress(), "FF:FF:FF:FF:FF:FF", null,
                msgCode, DataUtil.fromShort2((short) NetConfig.SEARCH_GW), NetConfig.getServerIpConfig().defEncryptKey);
        // Flip, then copy exactly limit bytes, which is only what header wrote.
        byteBuffer.flip();
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;
    }

    /**
     * Sends the same SEARCH_GW command but addresses a gateway that is already known, using its
     * type and MAC. It still signs with the default key, not the gateway's own key.
     */
    public static byte[] searchGWUDP(short msgCode, Gateway gateway) {
        ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null,
                msgCode, DataUtil.fromShort2((short) NetConfig.SEARCH_GW), NetConfig.getServerIpConfig().defEncryptKey);
        byteBuffer.flip();
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;
    }

    /**
     * Builds the GW_STATUS query, signed with the server config's TCP key.
     */
    public static byte[] searchGWOnLineTcp(short msgCode, Gateway gateway) {
        ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null,
                msgCode, DataUtil.fromShort2((short) NetConfig.GW_STATUS), NetConfig.getServerIpConfig().tcpEncryptKey);
        byteBuffer.flip();
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;
    }

    /**
     * Only the low 8 bits of control are sent, as a one-byte parameter; for example, 257 goes out
     * as 1. NetUtil.selectKey chooses the key for this gateway.
     */
    public static byte[] gatewaySwitchController(short msgCode, Gateway gateway, int control) {
        String key = NetUtil.selectKey(gateway);
        ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), new byte[]{(byte) control},
                msgCode, DataUtil.fromShort2((short) NetConfig.GW_SWITCH_CTL), key);
        byteBuffer.flip();
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;

    }

    /**
     * Builds a switch-state query with no parameter, signed with the key that NetUtil.selectKey
     * picks.
     */
    public static byte[] gatewaySwitchStatus(short msgCode, Gateway gateway) {
        String key = NetUtil.selectKey(gateway);
        ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null,
                msgCode, DataUtil.fromShort2((short) NetConfig.GW_SWITCH_STATUS), key);
        byteBuffer.flip();
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;

    }

    /**
     * 更新保持心跳
     * <p>
     * 参数：前4字节为0，后4字节为当前时间（秒）
     */
    public static byte[] updKeepLive(short msgCode, Gateway gateway) {
        byte[] param = new byte[8];
        param[0] = param[1] = param[2] = param[3] = 0;
        // The current time in seconds since the epoch, cast to int, is turned into 4 bytes by
        // DataUtil.fromShort4. Those bytes are copied in the returned order into positions 4 to 7.
        byte[] time = DataUtil.fromShort4((int) (System.currentTimeMillis() / 1000));
        param[4] = time[0];
        param[5] = time[1];
        param[6] = time[2];
        param[7] = time[3];

        // Unlike the other builders, this one signs with the gateway's own encryptKey rather than
        // a selected or default key.
        ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), param,
                msgCode, DataUtil.fromShort2((short) NetConfig.GW_UDP_KEEP_LIVE), gateway.getEncryptKey());
        byteBuffer.flip();
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;

    }


}
