/*
 * Models a gateway timer as an 8-byte record (id, flag, hour, minute, command, 3 reserved bytes)
 * and builds or parses the packets that list, create, update and delete timers.
 * getTimerTaskList(rdObj) slices a list reply into 8-byte records, and getTimerTask decodes each
 * one. addTimer and updateTimer encode the same 8-byte layout, addTimer with id 0 and updateTimer
 * with the timer's id. Each builder picks a key with NetUtil.selectKey(gw) and copies the buffer
 * from SendDataController.header into a new array.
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
 * 预约调度 - 定时器
 */
public class TimerTask implements Cloneable {
    private byte id;//定时器ID
    private byte flg;//指令类型
    private int hours;//时
    private int minutes;//分
    private int cmd;//执行命令CMD
    /**
     * addTimer and updateTimer read elements 0 to 2 of this array, so any replacement array needs
     * at least three elements.
     */
    private byte[] bytes = new byte[]{0,0,0};//预留属性

    public byte getId() {
        return id;
    }

    public void setId(byte id) {
        this.id = id;
    }

    public byte getFlg() {
        return flg;
    }

    public void setFlg(byte flg) {
        this.flg = flg;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Shallow Object copy: a clone shares the bytes array with its source.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** 获取定时任务列表 (1294) */
    public static byte[] getTimerTaskList(short sq, Gateway gw) {
        String tk = NetUtil.selectKey(gw);
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), null, sq, DataUtil.fromShort2((short) NetConfig.GW_TIMER_TASK_LIST),
                tk);
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        byteBuffer.clear();
        return bytes;
    }

    /** 获取定时任务列表回包 */
    public static List<TimerTask> getTimerTaskList(ReceiveDataController.ReceiveDataObj rdObj){
        byte[] bytes = rdObj.data;
        // Any body shorter than one 8-byte record, 0 to 7 bytes, gives an empty list; from 8 bytes
        // on the loop runs.
        if(bytes.length<8){
            return new ArrayList<TimerTask>();
        }
        ByteBuffer insertByteBuffer = ByteBuffer.allocate(bytes.length);
        insertByteBuffer.put(bytes);
        List<TimerTask> timerTasks = new ArrayList<TimerTask>();
        insertByteBuffer.flip();
        // Each pass reads one 8-byte record. A length that is not a multiple of 8, such as 12,
        // makes the second get throw BufferUnderflowException.
        do{
            byte[] b = new byte[8];
            insertByteBuffer.get(b);
            // Records whose id byte is zero are skipped. For example, 16 bytes whose second record
            // starts with 0 give one timer, and continue still reaches the loop condition.
            if(b[0]==0x00){
                continue;
            }
            TimerTask timerObj = getTimerTask(b);
            timerTasks.add(timerObj);
        }while (insertByteBuffer.position() != insertByteBuffer.limit());
        return timerTasks;
    }

    /** 获取挂载物理设备定时器对象 */
    public static TimerTask getTimerTask(byte[] bytes) {
        // Reads the first 8 bytes. Hours, minutes and cmd each come from one byte through
        // DataUtil.toShort1, while flg keeps the raw byte.
        ByteBuffer insertByteBuffer = ByteBuffer.allocate(bytes.length);
        insertByteBuffer.put(bytes);
        byte[] id = new byte[1];
        byte[] flg = new byte[1];
        byte[] hours = new byte[1];
        byte[] minutes = new byte[1];
        byte[] cmd = new byte[1];
        byte[] other = new byte[3];
        insertByteBuffer.flip();
        insertByteBuffer.get(id);
        insertByteBuffer.get(flg);
        insertByteBuffer.get(hours);
        insertByteBuffer.get(minutes);
        insertByteBuffer.get(cmd);
        insertByteBuffer.get(other);
        TimerTask obj = new TimerTask();
        obj.setId(id[0]);
        obj.setFlg(flg[0]);
        obj.setHours(DataUtil.toShort1(hours[0]));
        obj.setMinutes(DataUtil.toShort1(minutes[0]));
        obj.setCmd(DataUtil.toShort1(cmd[0]));
        obj.setBytes(other);
        return obj;
    }

    /** 更新定时器 (1297) */
    public static byte[] updateTimer(short sq, Gateway gw, TimerTask timerTask){
        String tk = NetUtil.selectKey(gw);
        // id, hours, minutes and cmd each become a single byte through DataUtil.fromShort, in the
        // order getTimerTask reads them back.
        byte[] otherData = new byte[]{DataUtil.fromShort((short) timerTask.getId()),timerTask.getFlg(),
                DataUtil.fromShort((short) timerTask.getHours()),
                DataUtil.fromShort((short) timerTask.getMinutes()),
                DataUtil.fromShort((short) timerTask.getCmd()),
                timerTask.getBytes()[0],
                timerTask.getBytes()[1],
                timerTask.getBytes()[2]};
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), otherData, sq, DataUtil.fromShort2((short) NetConfig.GW_TIMER_TASK_UPDATE),
                tk);
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        byteBuffer.clear();
        return bytes;
    }

    /** 删除定时器 (1296) */
    public static byte[] delTimer(short sq, Gateway gw, int delId){
        String tk = NetUtil.selectKey(gw);
        // The timer id is sent as the only payload byte.
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), new byte[]{DataUtil.fromShort((short) delId)}, sq, DataUtil.fromShort2((short) NetConfig.GW_TIMER_TASK_DEL),
                tk);
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        byteBuffer.clear();
        return bytes;
    }

    /** 创建定时器 (1295) */
    public static byte[] addTimer(short sq, Gateway gw, TimerTask timerTask){
        String tk = NetUtil.selectKey(gw);
        // The id slot is 0x00 here; the other seven bytes are built exactly as in updateTimer.
        byte[] otherData = new byte[]{0x00,timerTask.getFlg(),
                DataUtil.fromShort((short) timerTask.getHours()),
                DataUtil.fromShort((short) timerTask.getMinutes()),
                DataUtil.fromShort((short) timerTask.getCmd()),
                timerTask.getBytes()[0],
                timerTask.getBytes()[1],
                timerTask.getBytes()[2]};
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), otherData, sq, DataUtil.fromShort2((short) NetConfig.GW_TIMER_TASK_ADD),
                tk);
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        byteBuffer.clear();
        return bytes;
    }
}
