/*
 * Holds one RF device record decoded from a gateway reply, and builds the request packets sent to
 * a gateway about such devices. Each static builder lays out a small payload (device id, a mode
 * byte, or a name padded to 17 bytes). It passes that payload to SendDataController.header
 * together with the gateway type, the local MAC, the gateway MAC, the sequence number, a command
 * code from NetConfig and a key from NetUtil.selectKey, then copies the finished buffer into a new
 * array. In the other direction, getRFList cuts a reply payload into 28-byte records, and getRF
 * turns each record into an RFDev.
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

public class RFDev{

	/**
	 * Four bytes when filled by getRF; its second byte also supplies type.
	 */
	private byte[] id;
	private byte type;
	private int typeInt;
	private String name;
	/**
	 * Raw flag byte from the record; setInfo unpacks it into learn and onOrOff.
	 */
	private byte info;
	private int onOrOff;
	private int learn;
	private byte devClass;
	private byte status;
	public byte[] getId() {
		return id;
	}
	public void setId(byte[] id) {
		this.id = id;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	
	public int getTypeInt() {
		return typeInt;
	}
	public void setTypeInt(int typeInt) {
		this.typeInt = typeInt;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public byte getInfo() {
		return info;
	}
	/**
	 * Keeps learn and onOrOff in step with the raw byte: bit 1 (as numbered by DataUtil.getBit)
	 * sets learn and bit 0 sets onOrOff, each to 1 or 0. setOnOrOff and setLearn change the ints
	 * without touching info, and a later setInfo overwrites both.
	 */
	public void setInfo(byte info) {
		this.info = info;
		
		if(DataUtil.getBit(info, 1)){
			learn = 1;
		}else{
			learn = 0;
		}
		
		if(DataUtil.getBit(info, 0)){
			onOrOff = 1;
		}else{
			onOrOff = 0;
		}
	}
	public int getOnOrOff() {
		return onOrOff;
	}
	public void setOnOrOff(int onOrOff) {
		this.onOrOff = onOrOff;
	}
	
	public byte getDevClass() {
		return devClass;
	}
	public void setDevClass(byte devClass) {
		this.devClass = devClass;
	}
	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	public int getLearn() {
		return learn;
	}
	public void setLearn(int learn) {
		this.learn = learn;
	}
	/**
	 * Builds a list request with no payload (data is still null when passed to header) under
	 * RF_DEV_LIST, framed for this gateway with its selected key.
	 */
	public static byte[] searchRFList(short seq, Gateway gateway){
		String key = NetUtil.selectKey(gateway);
		byte[] data = null;
		ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), data, seq,
				DataUtil.fromShort2((short) NetConfig.RF_DEV_LIST), key);
		// flip sets the limit to the bytes header wrote, so the copy below takes exactly the
		// packet; every builder in this class ends with the same flip, copy and clear steps.
		byteBuffer.flip();
		data = new byte[byteBuffer.limit()];
		byteBuffer.get(data);
		byteBuffer.clear();
		return data;
	}
	
	/**
	 * Same framing and command code as searchRFList, but carries the caller's bytes as the
	 * payload; data is then reassigned to hold the finished packet.
	 */
	public static byte[] searchRFInfo(short seq, Gateway gateway, byte[] data){
		String key = NetUtil.selectKey(gateway);
		ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), data, seq,
				DataUtil.fromShort2((short) NetConfig.RF_DEV_LIST), key);
		byteBuffer.flip();
		data = new byte[byteBuffer.limit()];
		byteBuffer.get(data);
		byteBuffer.clear();
		return data;
	}
	
	public static byte[] addRFDev(short seq, Gateway gateway, String devName, int type) {
		String key = NetUtil.selectKey(gateway);
		// 21-byte payload: a zero byte, the type, two zero bytes, then the name padded to 17
		// bytes. Since 1 + 1 + 1 + 1 + 17 = 21, only one byte is left for the type, so
		// DataUtil.fromShort must yield one byte here; a longer result makes a later put throw
		// BufferOverflowException.
		byte[] data = new byte[21];
		ByteBuffer bb = ByteBuffer.allocate(data.length);
		bb.put((byte) 0);
		bb.put(DataUtil.fromShort((short)type));
		bb.put((byte) 0);
		bb.put((byte) 0);
		bb.put(DataUtil.stringToLengthByte00(devName, 17));
		bb.flip();
		bb.get(data);
		bb.clear();
		ByteBuffer byteBuffer = SendDataController
				.header(2, gateway.getType(), Util.getMacAddress(), gateway
						.getMac(), data, seq, DataUtil
						.fromShort2((short) NetConfig.RF_DEV_ADD), key);
		byteBuffer.flip();
		data = new byte[byteBuffer.limit()];
		byteBuffer.get(data);
		byteBuffer.clear();
		return data;
	}
	
	/**
	 * Reads fixed 28-byte records and decodes each non-empty one. A record whose four id bytes are
	 * all zero is skipped, and a tail shorter than 28 bytes is dropped. For example, a 60-byte
	 * payload yields at most two devices and ignores its last 4 bytes, and an empty payload gives
	 * an empty list.
	 */
	public static List<RFDev> getRFList(ReceiveDataController.ReceiveDataObj rec) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(rec.data.length);
		byteBuffer.put(rec.data);
		List<RFDev> list = new ArrayList<>();
		byteBuffer.flip();
		while (true) {
			if ((byteBuffer.limit() - byteBuffer.position()) < 28) {
				break;
			}
			byte[] tmp = new byte[28];
			byteBuffer.get(tmp);
			if (tmp[0] != 0 || tmp[1] != 0 || tmp[2] != 0 || tmp[3] != 0
					) {
				RFDev dev = getRF(tmp);
				list.add(dev);
				// Both branches only end the loop once the buffer is used up; otherwise the size
				// check at the top of the loop decides whether another record fits.
				if (byteBuffer.position() != byteBuffer.limit()) {
					continue;
				} else {
					break;
				}
			} else {
				if (byteBuffer.position() == byteBuffer.limit()) {
					break;
				} else {
					continue;

				}
			}
		}
		byteBuffer.clear();
		return list;
	}
	
	/**
	 * Reads the first 23 bytes in order: id (4), name (17), info (1), class (1). Anything after
	 * that, such as the last 5 bytes of a 28-byte list record, is ignored, and an array shorter
	 * than 23 bytes makes a get throw BufferUnderflowException.
	 */
	public static RFDev getRF(byte[] arr){
		ByteBuffer byteBuffer = ByteBuffer.allocate(arr.length);
		byteBuffer.put(arr);
		byte[] id = new byte[4];
		byte[] name = new byte[17];
		byte[] info = new byte[1];
		byte[] clas = new byte[1];
		byteBuffer.flip();
		byteBuffer.get(id);
		byteBuffer.get(name);
		byteBuffer.get(info);
		byteBuffer.get(clas);
		RFDev r = new RFDev();
		r.setId(id);
		// Zero padding is trimmed before decoding, so the fixed 17-byte field gives just the name.
		r.setName(DataUtil.byteToStringUTF8(DataUtil.trim00(name)));
		r.setInfo(info[0]);
		r.setDevClass(clas[0]);
		// The type is not a separate field in the record: it is the second id byte, and typeInt is
		// that byte passed through DataUtil.toShort1.
		r.setType(id[1]);
		r.setTypeInt(DataUtil.toShort1(r.getType()));
		return r;
	}
	
	/**
	 * The payload is the device id alone, sent under RF_DEV_DEL.
	 */
	public static byte[] delRF(byte[] rfId, short seq, Gateway gateway){
		String key = NetUtil.selectKey(gateway);
		byte[] data = rfId;
		ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), data, seq,
				DataUtil.fromShort2((short) NetConfig.RF_DEV_DEL), key);
		byteBuffer.flip();
		data = new byte[byteBuffer.limit()];
		byteBuffer.get(data);
		byteBuffer.clear();
		return data;
	}
	
	/**
	 * The payload is the id followed by the name padded by DataUtil.stringToLengthByte00 to 17
	 * bytes, sent under RF_DEV_EDIT; the buffer is sized from both actual lengths, so any id
	 * length fits.
	 */
	public static byte[] editRFName(byte[] rfId, String name, short seq, Gateway gateway){
		String key = NetUtil.selectKey(gateway);
		byte[] nameLen = DataUtil.stringToLengthByte00(name, 17);
		ByteBuffer byteBuffer1 = ByteBuffer.allocate(rfId.length + nameLen.length);
		byteBuffer1.put(rfId);
		byteBuffer1.put(nameLen);
		byte[] data = new byte[rfId.length + nameLen.length];
		byteBuffer1.flip();
		byteBuffer1.get(data);
		ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), data, seq,
				DataUtil.fromShort2((short) NetConfig.RF_DEV_EDIT), key);
		byteBuffer1.clear();
		byteBuffer.flip();
		data = new byte[byteBuffer.limit()];
		byteBuffer.get(data);
		byteBuffer.clear();
		return data;
	}
	
	/**
	 * Sends only the device id, under RF_DEV_TRANS_TEMP.
	 */
	public static byte[] getSendTransTemp(byte[] rfId, short seq, Gateway gateway) {
		String key = NetUtil.selectKey(gateway);
		byte[] data = rfId;
		ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), data, seq,
				DataUtil.fromShort2((short) NetConfig.RF_DEV_TRANS_TEMP), key);
		byteBuffer.flip();
		data = new byte[byteBuffer.limit()];
		byteBuffer.get(data);
		byteBuffer.clear();
		return data;
	}
	
	/**
	 * The payload is the id plus one mode byte, sent under RF_DEV_TRANS_ONOFF; the buffer has room
	 * for only one byte after the id, so fromShort must give a single byte, as in addRFDev.
	 */
	public static byte[] getSendTransOnOrOff(byte[] rfId, int mod, short seq, Gateway gateway) {
		String key = NetUtil.selectKey(gateway);
		ByteBuffer byteBuffer1 = ByteBuffer.allocate(rfId.length + 1);
		byteBuffer1.put(rfId);
		byteBuffer1.put(DataUtil.fromShort((short)mod));
	
		byte[] data = new byte[rfId.length + 1];
		byteBuffer1.flip();
		byteBuffer1.get(data);
		ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), data, seq,
				DataUtil.fromShort2((short) NetConfig.RF_DEV_TRANS_ONOFF), key);
		byteBuffer.flip();
		data = new byte[byteBuffer.limit()];
		byteBuffer.get(data);
		byteBuffer.clear();
		return data;
	}
	
	/**
	 * The payload is the id plus one mode byte, sent under RF_DEV_CONTROLLER.
	 */
	public static byte[] getSendDevController(byte[] rfId, int mod, short seq, Gateway gateway) {
		String key = NetUtil.selectKey(gateway);
		ByteBuffer byteBuffer1 = ByteBuffer.allocate(rfId.length + 1);
		byteBuffer1.put(rfId);
		byteBuffer1.put(DataUtil.fromShort((short)mod));
	
		byte[] data = new byte[rfId.length + 1];
		byteBuffer1.flip();
		byteBuffer1.get(data);
		ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), data, seq,
				DataUtil.fromShort2((short) NetConfig.RF_DEV_CONTROLLER), key);
		byteBuffer1.clear();
		byteBuffer.flip();
		data = new byte[byteBuffer.limit()];
		byteBuffer.get(data);
		byteBuffer.clear();
		return data;
	}
	
	/**
	 * Uses the same command code as getSendDevController, but puts RFDevUtil.MD_LED in the mode
	 * slot and appends the step as one more byte, so the payload is the id length plus 2.
	 */
	public static byte[] getSendDevControllerLed(byte[] rfId, int step, short seq, Gateway gateway) {
		String key = NetUtil.selectKey(gateway);
		ByteBuffer byteBuffer1 = ByteBuffer.allocate(rfId.length + 2);
		byteBuffer1.put(rfId);
		byteBuffer1.put(DataUtil.fromShort((short)RFDevUtil.MD_LED));
		byteBuffer1.put(DataUtil.fromShort((short)step));
	
		byte[] data = new byte[rfId.length + 2];
		byteBuffer1.flip();
		byteBuffer1.get(data);
		ByteBuffer byteBuffer = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), data, seq,
				DataUtil.fromShort2((short) NetConfig.RF_DEV_CONTROLLER), key);
		byteBuffer1.clear();
		byteBuffer.flip();
		data = new byte[byteBuffer.limit()];
		byteBuffer.get(data);
		byteBuffer.clear();
		return data;
	}
	
}
