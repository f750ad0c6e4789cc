/*
 * Models a scene and builds or parses the gateway packets that list, add, edit, delete and trigger
 * scenes. Each builder takes a key from NetUtil.selectKey(gw), hands a payload and a command code
 * to SendDataController.header, then copies the flipped buffer into a new array. A list reply is
 * cut into 70-byte records. getScene reads a 20-byte head (id, 17-byte name, type, reserved byte),
 * and settingTasks splits the rest of the record into 10-byte SceneTask records. addScene and
 * editScene send the same 20-byte head layout that getScene reads; addScene puts id 0 in it.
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
 * 预约调度 - 情景模式
 */
public class Scene {
    private byte id;//情景模式ID
    private String name;//情景模式名称
    /**
     * settingTasks appends parsed tasks to this list on a freshly created Scene, so this
     * initializer is what lets parsing work without any setter call.
     */
    private List<SceneTask> sceneTasks = new ArrayList<SceneTask>();//支持的调度任务
    private int type = 0;//类型
    private byte other;//预留

    public byte getId() {
        return id;
    }

    public void setId(byte id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SceneTask> getSceneTasks() {
        return sceneTasks;
    }

    public void setSceneTasks(List<SceneTask> sceneTasks) {
        this.sceneTasks = sceneTasks;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte getOther() {
        return other;
    }

    public void setOther(byte other) {
        this.other = other;
    }

    /** 获取情景模式列表 (1796) */
    public static byte[] getSceneList(short sq, Gateway gw) {
        String tk = NetUtil.selectKey(gw);
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), null, sq, DataUtil.fromShort2((short) NetConfig.RF_DEV_SCENE_LIST),
                tk);
        // flip sets the limit to the position header left, so the array below holds exactly the
        // written packet.
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        byteBuffer.clear();
        return bytes;
    }

    /** 获取情景模式列表回包 */
    public static List<Scene> getSceneList(ReceiveDataController.ReceiveDataObj rdObj){
        byte[] bytes = rdObj.data;
        // An empty body yields an empty list; without this check the do-while would try to read a
        // record from an empty buffer.
        if(bytes.length==0){
            return new ArrayList<Scene>();
        }
        ByteBuffer insertByteBuffer = ByteBuffer.allocate(bytes.length);
        insertByteBuffer.put(bytes);
        List<Scene> sceneList = new ArrayList<Scene>();
        insertByteBuffer.flip();
        // Each pass reads one 70-byte record: 1 id + 17 name + 1 type + 1 reserved leaves 50
        // bytes, room for five 10-byte tasks. A body whose length is not a multiple of 70 makes
        // get throw BufferUnderflowException on the last partial record.
        do{
            byte[] b = new byte[70];
            insertByteBuffer.get(b);
            // A record whose scene id byte is zero is skipped. continue in a do-while still
            // evaluates the condition, so the position check still ends the loop.
            if(b[0]==0x00){
                continue;
            }
            Scene scene = getScene(b);
            sceneList.add(scene);
        }while (insertByteBuffer.position() != insertByteBuffer.limit());
        insertByteBuffer.clear();
        return sceneList;
    }

    /** 解析情景模式对象 */
    public static Scene getScene(byte[] bytes) {
        // Needs at least 20 bytes; a shorter array makes the tasks length negative, and the
        // allocation throws NegativeArraySizeException. For a 70-byte record the task area is
        // 70-1-17-1-1 = 50 bytes.
        ByteBuffer insertByteBuffer = ByteBuffer.allocate(bytes.length);
        insertByteBuffer.put(bytes);
        byte[] id = new byte[1];
        byte[] name = new byte[17];
        byte[] type = new byte[1];
        byte[] other = new byte[1];
        byte[] tasks = new byte[bytes.length-1-17-1-1];
        insertByteBuffer.flip();
        insertByteBuffer.get(id);
        insertByteBuffer.get(name);
        insertByteBuffer.get(type);
        insertByteBuffer.get(other);
        insertByteBuffer.get(tasks);
        Scene obj = new Scene();
        obj.setId(id[0]);
        obj.setName(DataUtil.byteToStringUTF8(DataUtil.trim00(name)));
        obj.setType(DataUtil.toShort1(type[0]));
        obj.setOther(other[0]);
        settingTasks(tasks,obj);
        insertByteBuffer.clear();
        return obj;
    }

    private static void settingTasks(byte[] bytes, Scene scene){
        ByteBuffer insertByteBuffer = ByteBuffer.allocate(bytes.length);
        insertByteBuffer.put(bytes);
        insertByteBuffer.flip();
        do{
            // The check comes before reading, so a tail shorter than 10 bytes, including an empty
            // task area, ends the loop instead of throwing.
            if((insertByteBuffer.limit()-insertByteBuffer.position())<10){
                break;
            }
            byte[] b = new byte[10];
            insertByteBuffer.get(b);
            // A slot whose task id byte is zero is skipped; for example, five slots with two
            // filled ones yield two tasks.
            if(b[0]==0x00){
                continue;
            }
            SceneTask sceneTask = SceneTask.getSceneTask(b);
            scene.getSceneTasks().add(sceneTask);
        }while (insertByteBuffer.position() != insertByteBuffer.limit());
    }

    /** 删除 - 情景模式 (1798) */
    public static byte[] delScene(short sq, Gateway gw, byte scId){
        String tk = NetUtil.selectKey(gw);
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), new byte[]{scId}, sq, DataUtil.fromShort2((short) NetConfig.RF_DEV_SCENE_DEL),
                tk);
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        byteBuffer.clear();
        return bytes;
    }

    /** 编辑 - 情景模式 (1799) */
    public static byte[] editScene(short sq, Gateway gw, byte id, String name, int type){
        String tk = NetUtil.selectKey(gw);
        // get(bytes) below needs exactly 20 bytes written, so this name field must come back 17
        // bytes long.
        byte[] nameByte = DataUtil.stringToLengthByte00(name, 17);
        // Layout: id, name, type, one zero reserved byte = 1+17+1+1 = 20 bytes, the same head that
        // getScene reads.
        ByteBuffer payloadBuffer = ByteBuffer.allocate(20);
        payloadBuffer.put(id);
        payloadBuffer.put(nameByte);
        payloadBuffer.put(DataUtil.fromShort((short) type));
        payloadBuffer.put((byte) 0x00);
        byte[] bytes = new byte[20];
        payloadBuffer.flip();
        payloadBuffer.get(bytes);
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), bytes, sq, DataUtil.fromShort2((short) NetConfig.RF_DEV_SCENE_EDIT),
                tk);
        payloadBuffer.clear();
        byteBuffer.flip();
        byte[] bytes2 = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes2);
        byteBuffer.clear();
        return bytes2;
    }

    /** 添加 - 情景模式 (1797) */
    public static byte[] addScene(short sq, Gateway gw, Scene scene){
        String tk = NetUtil.selectKey(gw);
        byte[] payload = new byte[20];
        ByteBuffer payloadBuffer = ByteBuffer.allocate(payload.length);
        // The id slot is 0 for a new scene; only the name and type are sent, and the scene's task
        // list is not.
        payloadBuffer.put((byte)0x00);
        payloadBuffer.put(DataUtil.stringToLengthByte00(scene.getName(), 17));
        payloadBuffer.put(DataUtil.fromShort((short) scene.getType()));
        payloadBuffer.put((byte) 0x00);
        payloadBuffer.flip();
        payloadBuffer.get(payload);
        payloadBuffer.clear();
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), payload, sq, DataUtil.fromShort2((short) NetConfig.RF_DEV_SCENE_ADD),
                tk);
        byteBuffer.flip();
        byte[] sendByte = new byte[byteBuffer.limit()];
        byteBuffer.get(sendByte);
        byteBuffer.clear();
        return sendByte;
    }

    /** 情景模式操作 (1803) */
    public static byte[] sceneCTRL(short sq, Gateway gw, byte id){
        String tk = NetUtil.selectKey(gw);
        ByteBuffer byteBuffer = SendDataController.header(2,
                gw.getType(), Util.getMacAddress(), gw.getMac(), new byte[]{id}, sq, DataUtil.fromShort2((short) NetConfig.RF_DEV_SCENE_CTL),
                tk);
        byteBuffer.flip();
        byte[] sendByte = new byte[byteBuffer.limit()];
        byteBuffer.get(sendByte);
        byteBuffer.clear();
        return sendByte;
    }
}
