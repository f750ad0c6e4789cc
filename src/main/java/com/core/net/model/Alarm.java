/*
 * Builds request packets that read or set a gateway's alarm type and mode, or send a one-byte
 * alarm command, and parses the two-byte alarm reply. Each builder picks the gateway key with
 * NetUtil.selectKey and passes a command code and an optional payload to
 * SendDataController.header. It then flips the returned buffer and copies out exactly the bytes
 * that were written. getAlarm and edit use the same layout: type byte first, mode byte second.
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
 * 报警模式获取
 */
public class Alarm {
    /**
     * 报警类型
     */
    private byte alarmType;

    /**
     * 报警模式
     */
    private byte alarm;

    public byte getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(byte alarmType) {
        this.alarmType = alarmType;
    }

    public byte getAlarm() {
        return alarm;
    }

    public void setAlarm(byte alarm) {
        this.alarm = alarm;
    }


    /**
     * 获取
     *
     * @param seq
     * @param gateway
     * @return
     */
    public static byte[] getInfoData(short seq, Gateway gateway) {
        String key = NetUtil.selectKey(gateway);
        ByteBuffer buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null, seq, DataUtil.fromShort2((short) NetConfig.GW_ALARM_GET_INFO), key);
        // 反转
        buffer.flip();
        // After flip, limit equals the number of bytes header wrote, so this array holds the whole
        // packet with no trailing space.
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }

    /**
     * 获取
     *
     * @param receiveDataObj
     * @return
     */
    public static Alarm getAlarm(ReceiveDataController.ReceiveDataObj receiveDataObj) {
        // Fewer than two bytes cannot hold both type and mode, so null is returned and callers
        // must check for it; any bytes past the second are ignored.
        if (receiveDataObj.data.length < 2) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(receiveDataObj.data.length);
        buffer.put(receiveDataObj.data);

        byte[] type = new byte[1];// 报警类型
        byte[] mode = new byte[1];// 报警模式

        // 反转
        buffer.flip();
        // 取两个字节，从position的位置到limit
        buffer.get(type);
        buffer.get(mode);

        Alarm alarm = new Alarm();
        alarm.setAlarmType(type[0]);
        alarm.setAlarm(mode[0]);

        // 清空缓存
        buffer.clear();
        return alarm;
    }

    /**
     * 编辑
     *
     * @param seq
     * @param gateway
     * @param alarm
     * @return
     */
    public static byte[] edit(short seq, Gateway gateway, Alarm alarm) {
        String key = NetUtil.selectKey(gateway);
        // The payload is exactly two bytes, type then mode, in the same order getAlarm reads them
        // back.
        byte[] payload = new byte[2];
        ByteBuffer buffer = ByteBuffer.allocate(payload.length);

        buffer.put(alarm.getAlarmType());
        buffer.put(alarm.getAlarm());

        buffer.flip();
        buffer.get(payload);
        buffer.clear();

        // This is the same header call as getInfoData, but with the two-byte payload and the set
        // command code in place of a null payload.
        buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.GW_ALARM_GET_SET), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }

    /**
     * 报警
     *
     * @param seq
     * @param gateway
     * @param alarm
     * @return
     */
    public static byte[] alarm(short seq, Gateway gateway, byte alarm) {
        String key = NetUtil.selectKey(gateway);
        // The alarm byte goes out as a one-byte payload, passed through without any range check.
        ByteBuffer buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(),
                gateway.getMac(), new byte[]{alarm}, seq, DataUtil.fromShort2((short) NetConfig.GW_ALARM), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }
}
