/*
 * Models one scene task, a 10-byte record of task id, 4-byte device id, one command byte and 4
 * reserved bytes, and builds the packets that add, edit and delete such tasks inside a scene.
 * getSceneTask decodes a record cut out by Scene.settingTasks, and getAddRevSceneTask decodes the
 * same fields after one leading byte. addSceneTask and editSceneTask send an 11-byte payload, the
 * scene id followed by the task record. They differ only in sending task id 0 or the task's own
 * id.
 */
package com.core.net.model;

import com.core.net.NetConfig;
import com.core.net.NetUtil;
import com.core.net.core.SendDataController;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.ByteBuffer;

/**
 * clone is Object's shallow copy, so a clone shares the devId and other arrays with its source,
 * and changing bytes in one changes the other.
 */
public class SceneTask implements Cloneable{
    private byte id;//预约调度ID
    private byte[] devId;//4byte设备ID
    private int cmd;//执行命令CMD
    /**
     * Defaults to four zero bytes so a task built in code can be sent without setting it;
     * addSceneTask and editSceneTask need this to be exactly 4 bytes.
     */
    private byte[] other = new byte[]{0,0,0,0};//4byte预留属性

    public byte getId() {
        return id;
    }

    public void setId(byte id) {
        this.id = id;
    }

    public byte[] getDevId() {
        return devId;
    }

    public void setDevId(byte[] devId) {
        this.devId = devId;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public byte[] getOther() {
        return other;
    }

    public void setOther(byte[] other) {
        this.other = other;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** 获取挂载物理设备调度任务对象 */
    public static SceneTask getSceneTask(byte[] bytes) {
        // Reads only the first 10 bytes, and a shorter array throws BufferUnderflowException.
        // devId and other are new arrays filled from the buffer, so the result does not share the
        // caller's array.
        ByteBuffer insertByteBuffer = ByteBuffer.allocate(bytes.length);
        insertByteBuffer.put(bytes);
        byte[] id = new byte[1];
        byte[] devId = new byte[4];
        byte[] cmd = new byte[1];
        byte[] other = new byte[4];
        insertByteBuffer.flip();
        insertByteBuffer.get(id);
        insertByteBuffer.get(devId);
        insertByteBuffer.get(cmd);
        insertByteBuffer.get(other);
        SceneTask obj = new SceneTask();
        obj.setId(id[0]);
        obj.setDevId(devId);
        obj.setCmd(DataUtil.toShort1(cmd[0]));
        obj.setOther(other);
        return obj;
    }

    /** 获取挂载物理设备场景回包对象 */
    public static SceneTask getAddRevSceneTask(byte[] bytes) {
        ByteBuffer insertByteBuffer = ByteBuffer.allocate(bytes.length);
        insertByteBuffer.put(bytes);
        byte[] is0 = new byte[1];
        byte[] id = new byte[1];
        byte[] devId = new byte[4];
        byte[] cmd = new byte[1];
        byte[] other = new byte[4];
        insertByteBuffer.flip();
        // The first byte is read and dropped, so an 11-byte reply yields the same fields that
        // getSceneTask reads, taken from bytes 1 to 10.
        insertByteBuffer.get(is0);
        insertByteBuffer.get(id);
        insertByteBuffer.get(devId);
        insertByteBuffer.get(cmd);
        insertByteBuffer.get(other);
        SceneTask obj = new SceneTask();
        obj.setId(id[0]);
        obj.setDevId(devId);
        obj.setCmd(DataUtil.toShort1(cmd[0]));
        obj.setOther(other);
        return obj;
    }

    /** 删除 - 预约调度_情景模式 (1805) */
    public static byte[] delSceneTask(short sq, Gateway gw, byte scId, byte scTaskId){
        String tk = NetUtil.selectKey(gw);
        // The payload is two bytes: the scene id, then the id of the task to remove from it.
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), new byte[]{scId, scTaskId}, sq, DataUtil.fromShort2((short) NetConfig.RF_DEV_SCENE_TASK_DEL),
                tk);
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        byteBuffer.clear();
        return bytes;
    }

    /** 添加 - 预约调度_情景模式 (1804) */
    public static byte[] addSceneTask(short sq, Gateway gw, byte scId, SceneTask sceneTask){
        String tk = NetUtil.selectKey(gw);
        // 1 scene id + 1 task id + 4 device id + 1 cmd + 4 reserved = 11. If devId or other is not
        // 4 bytes long, put overflows or get(payload) underflows.
        byte[] payload = new byte[11];
        ByteBuffer payloadBuffer = ByteBuffer.allocate(payload.length);
        payloadBuffer.put(scId);
        payloadBuffer.put((byte)0x00);
        payloadBuffer.put(sceneTask.getDevId());
        payloadBuffer.put(DataUtil.fromShort((short) sceneTask.getCmd()));
        payloadBuffer.put(sceneTask.getOther());
        payloadBuffer.flip();
        payloadBuffer.get(payload);
        payloadBuffer.clear();
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), payload, sq, DataUtil.fromShort2((short) NetConfig.RF_DEV_SCENE_TASK_ADD),
                tk);
        byteBuffer.flip();
        byte[] sendByte = new byte[byteBuffer.limit()];
        byteBuffer.get(sendByte);
        byteBuffer.clear();
        return sendByte;
    }

    /** 编辑 - 预约调度_情景模式 (1806) */
    public static byte[] editSceneTask(short sq, Gateway gw, byte scId, SceneTask sceneTask){
        String tk = NetUtil.selectKey(gw);
        byte[] payload = new byte[11];
        ByteBuffer payloadBuffer = ByteBuffer.allocate(payload.length);
        payloadBuffer.put(scId);
        // The task's own id goes here, where addSceneTask sends 0.
        payloadBuffer.put(sceneTask.getId());
        payloadBuffer.put(sceneTask.getDevId());
        payloadBuffer.put(DataUtil.fromShort((short) sceneTask.getCmd()));
        payloadBuffer.put(sceneTask.getOther());
        payloadBuffer.flip();
        payloadBuffer.get(payload);
        payloadBuffer.clear();
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), payload, sq, DataUtil.fromShort2((short) NetConfig.RF_DEV_SCENE_TASK_EDIT),
                tk);
        byteBuffer.flip();
        byte[] sendByte = new byte[byteBuffer.limit()];
        byteBuffer.get(sendByte);
        byteBuffer.clear();
        return sendByte;
    }
}
