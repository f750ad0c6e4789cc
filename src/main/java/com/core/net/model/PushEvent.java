/*
 * Carries one push event (source MAC, code, command, optional extra bytes) and can pass between
 * Android components as a Parcelable. pushEvent builds the request that turns a gateway's pushes
 * on or off. getPushEvent and getPushEventUdp turn incoming TCP and UDP payloads into events.
 */
package com.core.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.core.net.NetConfig;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.nio.ByteBuffer;

public class PushEvent implements Parcelable {
    /**
     * push的类型
     */
    public static final int GATEWAY_EVENT = 1;
    public static final int GATEWAY_SWITCH_EVENT = 2;
    private String mac;
    private int code;
    private int cmd;
    private byte[] bytes;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    public PushEvent() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: mac, code, cmd, bytes.
     */
    protected PushEvent(Parcel in) {
        mac = in.readString();
        code = in.readInt();
        cmd = in.readInt();
        bytes = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeInt(code);
        dest.writeInt(cmd);
        dest.writeByteArray(bytes);
    }

    /**
     * Android's Parcelable contract requires this public static CREATOR to rebuild instances and
     * arrays from a Parcel.
     */
    public static final Creator<PushEvent> CREATOR = new Creator<PushEvent>() {
        @Override
        public PushEvent createFromParcel(Parcel in) {
            return new PushEvent(in);
        }

        @Override
        public PushEvent[] newArray(int size) {
            return new PushEvent[size];
        }
    };

    /**
     * 开启or关闭网关push
     */
    public static byte[] pushEvent(short msgCode, String mac, int on) {
        // Five-byte parameter: the on value first, then 0, 0, 0 and 1, each converted through
        // DataUtil.fromShort.
        byte[] param = new byte[]{DataUtil.fromShort((short) on), DataUtil.fromShort((short) 0), DataUtil.fromShort((short) 0), DataUtil.fromShort((short) 0), DataUtil.fromShort((short) 1)};

        // Unlike the other builders, this one takes the target MAC directly rather than a Gateway.
        // It always uses type 1 and the server config's TCP key.
        ByteBuffer byteBuffer = SendDataController.header(2, 1, Util.getMacAddress(), mac, param, msgCode, DataUtil.fromShort2((short) NetConfig.GW_EVENT), NetConfig.getServerIpConfig().tcpEncryptKey);
        byteBuffer.flip();
        byte[] data = new byte[byteBuffer.limit()];
        byteBuffer.get(data);
        byteBuffer.clear();
        return data;
    }

    public static PushEvent getPushEvent(ReceiveDataController.ReceiveDataObj receiveDataObj) {
        // The first two bytes are the status (stored as code) and the type (stored as cmd);
        // anything shorter yields null.
        if (receiveDataObj.data.length < 2)
            return null;

        int dataLen = receiveDataObj.data.length;
        ByteBuffer byteBuffer = ByteBuffer.allocate(receiveDataObj.data.length);
        byteBuffer.put(receiveDataObj.data);
        byte[] status = new byte[1];
        byte[] type = new byte[1];
        byteBuffer.flip();
        byteBuffer.get(status);
        byteBuffer.get(type);
        PushEvent pushEvent = new PushEvent();
        pushEvent.setCode(DataUtil.toShort1(status[0]));
        pushEvent.setCmd(DataUtil.toShort1(type[0]));
        // A zero first byte in sourceMAC sends the MAC lookup to forMAC instead; otherwise
        // sourceMAC is used.
        if (receiveDataObj.sourceMAC[0] == 0)
            pushEvent.setMac(DataUtil.toHexString(receiveDataObj.forMAC));
        else
            pushEvent.setMac(DataUtil.toHexString(receiveDataObj.sourceMAC));
        // Bytes after the two header bytes become the event's bytes; with exactly two bytes, bytes
        // stays null. For example, 5 bytes of data give a 3-byte array.
        if (dataLen > 2) {
            byte[] param = new byte[dataLen - 2];
            byteBuffer.get(param);
            pushEvent.setBytes(param);
        }

        byteBuffer.clear();
        return pushEvent;
    }

    /**
     * The UDP form holds only the command byte: code stays 0 and bytes stays null. Empty data
     * yields null.
     */
    public static PushEvent getPushEventUdp(ReceiveDataController.ReceiveDataObj receiveDataObj) {

        if (receiveDataObj.data.length < 1)
            return null;
        PushEvent pushEvent = new PushEvent();
        pushEvent.setCmd(DataUtil.toShort1(receiveDataObj.data[0]));
        if (receiveDataObj.sourceMAC[0] == 0)
            pushEvent.setMac(DataUtil.toHexString(receiveDataObj.forMAC));
        else
            pushEvent.setMac(DataUtil.toHexString(receiveDataObj.sourceMAC));
        return pushEvent;
    }


}
