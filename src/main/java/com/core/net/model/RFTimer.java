/*
 * Models one timer record (id, flag, type, an 8-byte time, a 4-byte device id, a command and four
 * extra bytes) and builds or parses the gateway frames that list, add, delete and edit timers.
 * Each builder wraps its payload with SendDataController.header, passing the gateway type, the
 * local MAC, the gateway MAC, the sequence number, a NetConfig timer command code and the
 * NetUtil.selectKey key, then copies the frame out as bytes. Replies are split by getRFTimerList
 * into 20-byte records decoded by getRFTimer, so the encoders and the decoder share one layout.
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
 * RF定时器，联动等
 * 
 */
public class RFTimer  implements Cloneable{
	
	/**
	 * Byte 0 of each record; getRFTimerList never returns a timer whose id is 0.
	 */
	private byte id;
	private byte flag; 
	/**
	 * Carried as one byte in the record: getRFTimer reads a single byte here through
	 * DataUtil.toShort1.
	 */
	private short type;
	/**
	 * Expected to be 8 bytes, the width getRFTimer reads and the only length RFTimerUtil accepts.
	 * If null, the encoders throw NullPointerException.
	 */
	private byte[] time;
	/**
	 * Expected to be 4 bytes, and must not be null when encoding.
	 */
	private byte[] devId;
	private int cmd;
	/**
	 * Defaults to four zero bytes so the slot is filled even when the field is never set.
	 */
	private byte[] other = {0,0,0,0};

	public byte getId() {
		return id;
	}

	public void setId(byte id) {
		this.id = id;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public byte[] getTime() {
		return time;
	}

	public void setTime(byte[] time) {
		this.time = time;
	}

	/**
	 * Getters return the stored arrays and setters keep the caller's arrays, with no copy in
	 * either direction.
	 */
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
	
	/**
	 * Shallow copy: the clone shares the time, devId and other arrays with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	
	
	
	/**
	 * The list request has no payload, only the header with RF_DEV_TIMER_TASK_LIST.
	 */
	public static byte[] getTimerList(short seq, Gateway gateway) {
		 String selectKey = NetUtil.selectKey(gateway);
		 byte[] payload = null;
		ByteBuffer headerBuf = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.RF_DEV_TIMER_TASK_LIST), selectKey);
		
		// flip turns the written frame into the readable range, so pcb gets exactly the frame
		// length.
		headerBuf.flip();
		byte[] pcb = new byte[headerBuf.limit()];
		  headerBuf.get(pcb);
		  headerBuf.clear();
		return pcb;
	}
	
	
	/**
	 * Keeps each record with a nonzero first byte, in reply order, and returns an empty list for
	 * empty data. Example: 40 bytes with ids 0 and 2 yield only timer 2. A length that is not a
	 * multiple of 20 throws BufferUnderflowException on the last, partial record.
	 */
	public static List<RFTimer> getRFTimerList(ReceiveDataController.ReceiveDataObj receiveDataObj) {
		if(receiveDataObj.data.length == 0) return new ArrayList<RFTimer>();
		ByteBuffer buffer = ByteBuffer.allocate(receiveDataObj.data.length);
		buffer.put(receiveDataObj.data);
		List<RFTimer> list = new ArrayList<RFTimer>();
		byte[] mpcb = null;
		buffer.flip();
		
		// Records are 20 bytes each; an id of 0 marks an empty slot
		while (true) {
			mpcb = new byte[20];
			buffer.get(mpcb);
			if (mpcb[0] == 0) {
				if (buffer.position() == buffer.limit()) {
					break;
				} else {
					continue;
				}
			}
			RFTimer message = getRFTimer(mpcb);
			list.add(message);
			if (buffer.position() == buffer.limit()) {
				break;
			}
		}
		buffer.clear();
		return list;
	}
	
	
	/**
	 * mpcb needs at least 20 bytes. The read order must match addRFTimer and editRFTimer.
	 */
	public static RFTimer getRFTimer(byte[] mpcb) {
		ByteBuffer buffer = ByteBuffer.allocate(mpcb.length);
		buffer.put(mpcb);
		byte[] id = new byte[1];
		byte[] flag = new byte[1];
		byte[] type = new byte[1];
		byte[] date = new byte[8];
		byte[] devId = new byte[4];
		byte[] cmd = new byte[1];
		byte[] other = new byte[4];
		
		// Reads 1+1+1+8+4+1+4 = 20 bytes in record order; bytes past 20 are ignored.
		buffer.flip();
		buffer.get(id);
		buffer.get(flag);
		buffer.get(type);
		buffer.get(date);
		buffer.get(devId);
		buffer.get(cmd);
		buffer.get(other);
		
		RFTimer md = new RFTimer();
		md.setId(id[0]);
		md.setFlag(flag[0]);
		md.setType((short)DataUtil.toShort1(type[0]));
		md.setTime(date);
		md.setDevId(devId);
		// The command byte goes through DataUtil.toShort1, the same conversion used for type.
		md.setCmd(DataUtil.toShort1(cmd[0]));
		md.setOther(other);
		buffer.clear();
		return md;
	}
	
	
	
	
	
	
	
	/**
	 * The id byte is always 0 on add; editRFTimer sends the stored id instead.
	 */
	public static byte[] addRFTimer(short seq,Gateway gateway,RFTimer rfTimer) {
		 String selectKey = NetUtil.selectKey(gateway);
		 // The fields must total exactly 20 bytes. An excess throws BufferOverflowException on
		 // put; a shortfall makes get(payload) throw BufferUnderflowException after flip.
		 byte[] payload = new byte[20];
		ByteBuffer buffer = ByteBuffer.allocate(payload.length);
		buffer.put((byte)0x00);
		buffer.put(rfTimer.getFlag());
		buffer.put(DataUtil.fromShort(rfTimer.getType()));
		buffer.put(rfTimer.getTime());
		buffer.put(rfTimer.getDevId());
		// Narrowed to short before conversion, while the decoder reads this slot as one byte.
		buffer.put(DataUtil.fromShort((short)rfTimer.getCmd()));
		buffer.put(rfTimer.getOther());
		
		buffer.flip();
		buffer.get(payload);
		buffer.clear();
		 
		ByteBuffer headerBuf = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.RF_DEV_TIMER_TASK_ADD), selectKey);
		
		headerBuf.flip();
		byte[] pcb = new byte[headerBuf.limit()];
		  headerBuf.get(pcb);
		  headerBuf.clear();
		return pcb;
	}
	
	/**
	 * The payload is the single byte num, sent under RF_DEV_TIMER_TASK_DEL.
	 */
	public static byte[] delRFTimer(short seq,Gateway gateway,byte num) {
		 String selectKey = NetUtil.selectKey(gateway);
		 byte[] payload = new byte[1];
		 payload[0] = num;
		ByteBuffer headerBuf = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.RF_DEV_TIMER_TASK_DEL), selectKey);
		
		headerBuf.flip();
		byte[] pcb = new byte[headerBuf.limit()];
		  headerBuf.get(pcb);
		  headerBuf.clear();
		return pcb;
	}
	
	
	/**
	 * Same 20-byte layout and field order as addRFTimer, sent under RF_DEV_TIMER_TASK_EDIT.
	 */
	public static byte[] editRFTimer(short seq,Gateway gateway,RFTimer rfTimer) {
		 String selectKey = NetUtil.selectKey(gateway);
		 byte[] payload = new byte[20];
		ByteBuffer buffer = ByteBuffer.allocate(payload.length);
		buffer.put(rfTimer.getId());
		buffer.put(rfTimer.getFlag());
		buffer.put(DataUtil.fromShort(rfTimer.getType()));
		buffer.put(rfTimer.getTime());
		buffer.put(rfTimer.getDevId());
		buffer.put(DataUtil.fromShort((short)rfTimer.getCmd()));
		buffer.put(rfTimer.getOther());
		
		buffer.flip();
		buffer.get(payload);
		buffer.clear();
		 
		ByteBuffer headerBuf = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.RF_DEV_TIMER_TASK_EDIT), selectKey);
		
		headerBuf.flip();
		byte[] pcb = new byte[headerBuf.limit()];
		  headerBuf.get(pcb);
		  headerBuf.clear();
		return pcb;
	}
	
}
