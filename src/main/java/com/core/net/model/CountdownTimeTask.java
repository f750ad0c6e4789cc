/*
 * Builds request packets that list, add and delete countdown tasks on a gateway, and parses one
 * task from a reply. A task is eight bytes: an id byte, a two-byte countdown, a command byte,
 * three parameter bytes and an other byte. getCountdown reads that layout and addCountdown writes
 * it. Each builder picks the gateway key, calls SendDataController.header with a command code and
 * payload, then copies the flipped buffer into an array of exact length.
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
 * 倒计时任务
 */
public class CountdownTimeTask {

    /**
     * id
     */
    private byte id;

    /**
     * 倒计时
     */
    private int countdown;

    /**
     * 命令
     */
    private int cmd;

    /**
     * 其他
     */
    private byte other;

    /**
     * 参数
     */
    private byte[] params;

    public byte getId() {
        return id;
    }

    public void setId(byte id) {
        this.id = id;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public byte[] getParams() {
        return params;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public byte getOther() {
        return other;
    }

    public void setOther(byte other) {
        this.other = other;
    }

    /**
     * 选择倒计时任务
     *
     * @param seq
     * @param gateway
     * @return
     */
    public static byte[] selectCountdown(short seq, Gateway gateway) {
        String key = NetUtil.selectKey(gateway);
        ByteBuffer buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), null, seq, DataUtil.fromShort2((short) NetConfig.GW_COUNTDOWN_TASK_SELECT), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }

    /**
     * 获取倒计时任务
     *
     * @param receiveDataObj
     * @return id+倒计时时间（2） + command(1) +参数（3）+ other(1)
     */
    public static CountdownTimeTask getCountdown(ReceiveDataController.ReceiveDataObj receiveDataObj) {
        // The reply must hold at least 8 bytes or a get throws BufferUnderflowException; bytes
        // after the eighth are ignored, so each call parses one task.
        ByteBuffer buffer = ByteBuffer.allocate(receiveDataObj.data.length);
        buffer.put(receiveDataObj.data);

        byte[] id = new byte[1];// 倒计时id
        byte[] countdown = new byte[2];// 倒计时
        byte[] command = new byte[1];// 命令
        byte[] params = new byte[3];// 参数
        byte[] other = new byte[1];// 其他

        // 反转
        buffer.flip();
        buffer.get(id);// id
        buffer.get(countdown);// 倒计时
        buffer.get(command);// 命令
        buffer.get(params);// 参数
        buffer.get(other);// 其他

        CountdownTimeTask countdownTimeTask = new CountdownTimeTask();
        countdownTimeTask.setId(id[0]);
        // The countdown is decoded with DataUtil.toShort2, and addCountdown encodes the same two
        // bytes with fromShort2.
        countdownTimeTask.setCountdown(DataUtil.toShort2(countdown));
        countdownTimeTask.setCmd(DataUtil.toShort1(command[0]));
        // params keeps the three raw bytes without decoding them.
        countdownTimeTask.setParams(params);
        countdownTimeTask.setOther(other[0]);
        return countdownTimeTask;
    }

    /**
     * 添加倒计时任务
     *
     * @param seq
     * @param gateway           网关信息
     * @param countdownTimeTask 倒计时任务
     */
    public static byte[] addCountdown(short seq, Gateway gateway, CountdownTimeTask countdownTimeTask) {
        String key = NetUtil.selectKey(gateway);
        // Eight bytes: 1 id + 2 countdown + 1 command + 3 params + 1 other. The buffer overflows
        // if fromShort writes more than one byte for the command.
        byte[] payload = new byte[8];
        ByteBuffer buffer = ByteBuffer.allocate(payload.length);

        // A new task is always sent with id 0, whatever id the object holds.
        buffer.put((byte) 0);// id
        // The cast to short wraps values above 32767; for example, 40000 becomes -25536, whose two
        // bytes are still the low 16 bits of 40000.
        buffer.put(DataUtil.fromShort2((short) countdownTimeTask.getCountdown()));// 倒计时
        buffer.put(DataUtil.fromShort((short) countdownTimeTask.getCmd()));// 命令
        // The task's params and other fields are not sent; the three parameter bytes and the other
        // byte are all written as zero.
        buffer.put((byte) 0);//参数
        buffer.put((byte) 0);// 参数
        buffer.put((byte) 0);// 参数
        buffer.put((byte) 0);// 其他

        buffer.flip();
        buffer.get(payload);
        buffer.clear();

        buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.GW_COUNTDOWN_TASK_ADD), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }

    /**
     * 删除倒计时任务
     *
     * @param seq
     * @param gateway
     * @return
     */
    public static byte[] delCountdown(short seq, Gateway gateway, byte countdownId) {
        String key = NetUtil.selectKey(gateway);
        // Only the task id is sent, as a one-byte payload.
        ByteBuffer buffer = SendDataController.header(2, gateway.getType(), Util.getMacAddress(), gateway.getMac(), new byte[]{countdownId}, seq, DataUtil.fromShort2((short) NetConfig.GW_COUNTDOWN_TASK_DEL), key);
        // 反转
        buffer.flip();
        byte[] send = new byte[buffer.limit()];
        buffer.get(send);
        // 清空缓存
        buffer.clear();
        return send;
    }
}
