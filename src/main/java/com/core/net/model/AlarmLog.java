/*
 * Builds the request packets that fetch a gateway's unread or complete alarm log, or delete the
 * log, and splits the reply into fixed 16-byte log records. Each request picks the gateway key and
 * calls SendDataController.header with a command code and an optional payload. It then copies the
 * flipped buffer into an array of exactly the written length. getAlarmLogList walks the reply and
 * hands each 16-byte slice to getAlarmLog, which fills event, time and rfId. devName and devType
 * are left for callers to set.
 */
package com.core.net.model;

import com.core.net.NetConfig;
import com.core.net.NetUtil;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 *  报警日志
 */
public class AlarmLog {
    /**
     *  事件类型
     */
    private int event;

    /**
     *  产生时间
     */
    private long time;

    /**
     *  rfid
     */
    private byte[] rfId;

    /**
     *  设备名称
     */
    private String devName;
    /**
     *  设备类型
     */
    private int devType;

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getRfId() {
        return rfId;
    }

    public void setRfId(byte[] rfId) {
        this.rfId = rfId;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    /**
     * 获取未读的日志
     * @param seq
     * @param gateway
     * @return
     */
    public static byte[] getNotRead(short seq, Gateway gateway) {
        String key = NetUtil.selectKey(gateway);
        ByteBuffer buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null, seq, DataUtil.fromShort2((short) NetConfig.GW_ALARM_LOG_GET_NOT_READ), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }

    /**
     * 获取所有日志
     * @param seq
     * @param gateway
     * @return
     */
    public static byte[] getAll(short seq, Gateway gateway,int index) {
        String key = NetUtil.selectKey(gateway);
        // The index is the only payload, encoded by DataUtil.fromShort4; getNotRead and del send
        // no payload at all.
        ByteBuffer buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), DataUtil.fromShort4(index), seq, DataUtil.fromShort2((short) NetConfig.GW_ALARM_LOG_GET_ALL), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }

    /**
     * 删除报警日志
     * @param seq
     * @param gateway
     * @return
     */
    public static byte[] del(short seq, Gateway gateway) {
        String key = NetUtil.selectKey(gateway);
        ByteBuffer buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null, seq, DataUtil.fromShort2((short) NetConfig.GW_ALARM_LOG_DEL), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }


    public static List<AlarmLog> getAlarmLogList(ReceiveDataController.ReceiveDataObj receiveDataObj) {
        ByteBuffer buffer = ByteBuffer.allocate(receiveDataObj.data.length);
        buffer.put(receiveDataObj.data);
        List<AlarmLog> list = new ArrayList<>();

        // 反转
        buffer.flip();
        // Only whole 16-byte records are read, and a remainder shorter than 16 is dropped. For
        // example, a 40-byte reply gives two logs and leaves 8 bytes unread; an empty reply gives
        // an empty list, never null.
        while ((buffer.limit() - buffer.position()) >= 16) {
            byte[] alarmLog = new byte[16];
            // 取出
            buffer.get(alarmLog);
            // Each record is copied into its own array before parsing, so records never share
            // storage.
            list.add(getAlarmLog(alarmLog));
            if (buffer.position() == buffer.limit()) {
                break;
            }
        }
        // 清空缓存
        buffer.clear();
        return list;
    }

    /**
     * 解析 每个日志
     *
     * @param alarmbyte
     * @return
     */
    public static AlarmLog getAlarmLog(byte[] alarmbyte) {
        // Expects 16 bytes: 4 for the event, 8 for the time and 4 for the rfid. A shorter array
        // makes one of the gets throw BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.allocate(alarmbyte.length);
        buffer.put(alarmbyte);
        byte[] event = new byte[4];// event
        byte[] time = new byte[8];// time
        byte[] rfId = new byte[4];// rfid

        // 反转
        buffer.flip();
        // 取4个字节，从position的位置到limit
        buffer.get(event);
        buffer.get(time);
        // 取4个字节，从position的位置到limit
        buffer.get(rfId);

        AlarmLog alarmLog = new AlarmLog();
        alarmLog.setEvent(DataUtil.toShort4(event));
        // Only the last four bytes of the eight-byte time field (indexes 4 to 7) are decoded with
        // toShort4, so the first four bytes have no effect on the stored time.
        alarmLog.setTime(DataUtil.toShort4(new byte[]{time[4], time[5], time[6], time[7]}));
        // rfId keeps the four raw bytes without decoding them.
        alarmLog.setRfId(rfId);

        // 清空缓存
        buffer.clear();
        return alarmLog;
    }
}
