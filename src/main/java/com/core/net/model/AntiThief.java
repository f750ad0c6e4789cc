/*
 * Builds request packets that list, add and delete a gateway's anti-theft time windows, and parses
 * one window from a reply. A window is an id byte, an eight-byte start time, an eight-byte end
 * time and an interval byte. getAntiThief reads that 18-byte layout, and addAnti writes it with
 * the id set to zero. Each builder picks the gateway key, passes a command code and payload to
 * SendDataController.header, then copies the flipped buffer into an array of exact length.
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
 * 防盗列表
 */
public class AntiThief {


    /**
     *  id
     */
    private byte id;
    /**
     *  开始时间
     */
    private long from;
    /**
     *  结束时间
     */
    private long to;
    /**
     *  间隔
     */
    private int interval;

    public byte getId() {
        return id;
    }

    public void setId(byte id) {
        this.id = id;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * 选择
     *
     * @param seq
     * @param gateway
     * @return
     */
    public static byte[] selectAntiThief(short seq, Gateway gateway) {
        String key = NetUtil.selectKey(gateway);
        ByteBuffer buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null, seq, DataUtil.fromShort2((short) NetConfig.GW_ANTI_THIEF_TASK_SELECT), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }

    /**
     * 获取防盗列表
     *
     * @param receiveDataObj
     * @return
     */
    public static AntiThief getAntiThief(ReceiveDataController.ReceiveDataObj receiveDataObj) {
        // The reply must carry at least 18 bytes: id(1) + from(8) + to(8) + interval(1). Fewer
        // makes a get throw BufferUnderflowException; extra bytes are ignored, so only the first
        // window is parsed.
        ByteBuffer buffer = ByteBuffer.allocate(receiveDataObj.data.length);
        buffer.put(receiveDataObj.data);

        byte[] id = new byte[1];// ID
        byte[] from = new byte[8];// 开始
        byte[] to = new byte[8];// 结束
        byte[] interval = new byte[1];// 间隔

        // 反转
        buffer.flip();
        buffer.get(id);
        buffer.get(from);
        buffer.get(to);
        buffer.get(interval);

        AntiThief antiThief = new AntiThief();
        antiThief.setId(id[0]);
        antiThief.setFrom(DataUtil.toShort8(from));
        antiThief.setTo(DataUtil.toShort8(to));
        // The interval arrives as one byte and is converted to the int field with
        // DataUtil.toShort1, while id stays a raw byte.
        antiThief.setInterval(DataUtil.toShort1(interval[0]));
        return antiThief;
    }

    /**
     * 添加
     *
     * @param seq
     * @param gateway
     * @param antiThief
     * @return
     */
    public static byte[] addAnti(short seq, Gateway gateway, AntiThief antiThief) {
        String key = NetUtil.selectKey(gateway);
        // The 18 bytes hold a zero id, two eight-byte times and the interval. The buffer overflows
        // if DataUtil.fromShort returns more than the one byte left after the times.
        byte[] payload = new byte[18];
        ByteBuffer buffer = ByteBuffer.allocate(payload.length);

        // A new window is always sent with id zero, so any id set on the object is not sent.
        buffer.put((byte) 0);
        buffer.put(DataUtil.fromShort8(antiThief.getFrom()));
        buffer.put(DataUtil.fromShort8(antiThief.getTo()));
        buffer.put(DataUtil.fromShort((short) antiThief.getInterval()));

        buffer.flip();
        buffer.get(payload);
        buffer.clear();

        buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.GW_ANTI_THIEF_TASK_ADD), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }

    /**
     * 删除
     *
     * @param seq
     * @param gateway
     * @param id
     * @return
     */
    public static byte[] delAnti(short seq, Gateway gateway, byte id) {
        String key = NetUtil.selectKey(gateway);
        // Only the one-byte id is sent, matching the id byte that getAntiThief reads.
        ByteBuffer buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), new byte[]{id}, seq, DataUtil.fromShort2((short) NetConfig.GW_ANTI_THIEF_TASK_DEL), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }



}
