/*
 * Parses incoming packets in two stages: a plain fixed header giving addresses and body length,
 * then an AES-encrypted body holding sequence number, vendor fields, command, status byte and
 * payload. udpReceiveDataObj drives the whole path and fills one ReceiveDataObj across both
 * stages. It chooses the decryption key from the cached gateway matching the destination MAC, or
 * the configured default. getReceiveDataObj then turns a parsed object into a model instance
 * selected by its command.
 */
package com.core.net.core;

import com.core.net.NetConfig;
import com.core.net.model.AntiThief;
import com.core.net.model.ConnectServer;
import com.core.net.model.CountdownTimeTask;
import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.model.KeepLive;
import com.core.net.model.RFDev;
import com.core.net.model.Scene;
import com.core.net.model.TimerTask;
import com.core.net.model.WorkServer;
import com.velvinix.util.DataUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 获取对象工厂
 *
 */
public class ReceiveDataController {

    /**
     * 包头解析
     */
    public static ReceiveDataObj receiveHeader(byte[] src) {
        // Reads 18 bytes (1+1+1+1+6+6+2); extra bytes are ignored, and a shorter src makes a get
        // throw BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.allocate(src.length);
        buffer.put(src);

        ReceiveDataObj receiveDataObj = new ReceiveDataObj();
        ((Buffer) buffer).flip();
        // 读取数据
        buffer.get(receiveDataObj.version);
        buffer.get(receiveDataObj.flag);
        buffer.get(receiveDataObj.other);
        buffer.get(receiveDataObj.gwType);
        buffer.get(receiveDataObj.sourceMAC);
        buffer.get(receiveDataObj.forMAC);
        buffer.get(receiveDataObj.length);
        // lengthData is the encrypted body length taken from the two length bytes and bounds how
        // much udpReceiveDataObj reads next.
        receiveDataObj.lengthData = DataUtil.toShort2(receiveDataObj.length);
        return receiveDataObj;
    }

    /**
     * 包内容解密
     */
    public static ReceiveDataObj receiveHeader(byte[] result, String _key, ReceiveDataObj objSend) {
        // Returns null when decryption fails or the plaintext is shorter than its 9 fixed bytes;
        // otherwise objSend is filled in place and returned.
        byte[] body = FarmUtil.decrypt(result, _key);
        if (body == null || body.length < 9) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(body.length);
        buffer.put(body);
        ((Buffer) buffer).flip();
        buffer.get(objSend.num);
        buffer.get(objSend.plantCode);
        buffer.get(objSend.plantSign);
        buffer.get(objSend.command);
        buffer.get(objSend.success);
        // Example: a 14-byte plaintext leaves 5 payload bytes, while exactly 9 bytes yields an
        // empty array rather than null.
        int lengthData = body.length - 9;   //-2个num,-2个code,-2个sign，-2个cmd,-1个success
        if (lengthData > 0) {
            byte[] data = new byte[lengthData];
            buffer.get(data);
            objSend.data = data;
        } else {
            objSend.data = new byte[0];
        }
        // successInt holds the status byte as a number for callers to compare.
        objSend.successInt = DataUtil.toShort1(objSend.success[0]);
        ((Buffer) buffer).clear();
        return objSend;
    }

    /**
     * 解析数据
     */
    public static ReceiveDataObj udpReceiveDataObj(byte[] packet, int defaultHeaderLength) {
        // receiveHeader reads 18 bytes from this prefix, so a defaultHeaderLength below 18 makes
        // it throw.
        if (packet == null || packet.length < defaultHeaderLength) return null;
        ByteBuffer buffer = ByteBuffer.allocate(packet.length);
        buffer.put(packet);
        byte[] begin = new byte[defaultHeaderLength];
        ((Buffer) buffer).flip();
        buffer.get(begin);
        ReceiveDataObj objBegin = ReceiveDataController.receiveHeader(begin);
        // Example: with an 18-byte header and lengthData 32, packets under 50 bytes are dropped
        // and bytes beyond 50 are ignored.
        if (packet.length < defaultHeaderLength + objBegin.lengthData) {
            ((Buffer) buffer).clear();
            return null;
        }
        byte[] result = new byte[objBegin.lengthData];
        buffer.get(result);

        // The key follows the destination MAC: a cached gateway with a non-empty key overrides the
        // configured default.
        String mac = DataUtil.toHexString(objBegin.forMAC);
        Gateway gateway = GatewayCache.getInstance().getGatewayForMac(mac);
        String key = NetConfig.getServerIpConfig().defEncryptKey;
        if (gateway != null && gateway.getEncryptKey() != null && !"".equals(gateway.getEncryptKey())) {
            key = gateway.getEncryptKey();
        }
        // The body is parsed into objBegin itself, so the returned object carries both header and
        // body fields.
        if (receiveHeader(result, key, objBegin) == null) {
            return null;
        }
        ((Buffer) buffer).clear();
        return objBegin;
    }

    /**
     * 转成对象
     */
    public static Object getReceiveDataObj(ReceiveDataObj objSend) {
        Object result = null;
        // Commands not listed leave result null. Select and add share one parser for anti-theft
        // and for countdown, while the single RF device and timer commands parse only the payload
        // bytes.
        Short cmd = DataUtil.toShort2(objSend.command);
        switch (cmd) {
            case NetConfig.KEEP_LIVE://心跳命令
                result = KeepLive.getKeepLive(objSend);
                break;
            case NetConfig.TO_CONNECT://连接到服务器
                result = ConnectServer.getConnectServer(objSend);
                break;
            case NetConfig.GET_WORK_SERVER://服务器ip返回
                result = WorkServer.getWorkServerObj(objSend);
                break;
            case NetConfig.SEARCH_GW://网关数据
                result = Gateway.getGateway(objSend);
                break;
            case NetConfig.RF_DEV_SCENE_LIST:// 场景
                result = Scene.getSceneList(objSend);
                break;
            case NetConfig.RF_DEV_LIST://遥控器列表
                result = RFDev.getRFList(objSend);
                break;
            case NetConfig.RF_DEV_ADD://遥控器
                result = RFDev.getRF(objSend.data);
                break;
            case NetConfig.GW_TIMER_TASK_LIST://定时器列表
                result = TimerTask.getTimerTaskList(objSend);
                break;
            case NetConfig.GW_TIMER_TASK_ADD://定时器
                result = TimerTask.getTimerTask(objSend.data);
                break;
            case NetConfig.GW_ANTI_THIEF_TASK_SELECT:// 防盗
                result = AntiThief.getAntiThief(objSend);
                break;
            case NetConfig.GW_ANTI_THIEF_TASK_ADD:// 防盗
                result = AntiThief.getAntiThief(objSend);
                break;
            case NetConfig.GW_COUNTDOWN_TASK_SELECT://倒计时
                result = CountdownTimeTask.getCountdown(objSend);
                break;
            case NetConfig.GW_COUNTDOWN_TASK_ADD://倒计时
                result = CountdownTimeTask.getCountdown(objSend);
                break;
        }
        // 按指令转化成不同的对象
        return result;
    }


    /**
     * The fixed-size arrays give each buffer.get its exact field width; data alone is sized per
     * packet.
     */
    public static class ReceiveDataObj {
        /**
         * Body length decoded from length; successInt is likewise decoded from success.
         */
        public int lengthData;
        public byte[] version = new byte[1];//版本
        public byte[] flag = new byte[1];   //标识
        public byte[] other = new byte[1];  //其他
        public byte[] gwType = new byte[1]; //设备种类
        public byte[] sourceMAC = new byte[6];//源mac
        public byte[] forMAC = new byte[6]; //目的mac
        public byte[] length = new byte[2]; //长度

        public byte[] num = new byte[2];    //根据序号回调
        public byte[] plantCode = new byte[2];  //厂商编码
        public byte[] plantSign = new byte[2];  //厂商标识
        public byte[] command = new byte[2];  //指令
        public byte[] success = new byte[1];  //是否成功
        public int successInt;
        public byte[] data;                 //数据
    }
}
