/*
 * Models one link task, made of a trigger device, command and four extra bytes plus an execute
 * device, command and four extra bytes, and builds or parses the gateway frames that list, add,
 * delete and edit such tasks. Every frame builder follows one pattern: a payload (none for list,
 * one byte for delete, a 20-byte record for add and edit) is wrapped by SendDataController.header
 * together with the gateway type, the local MAC, the gateway MAC, the sequence number, a NetConfig
 * command code and the key from NetUtil.selectKey, then copied out as a byte array. Replies are
 * cut by getLinkTasks into 20-byte records, which getLinkTask decodes field by field, so the
 * encoders and the decoder must keep the same layout.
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
 * 联动子任务
 * 
 */
public class RFLinkTask implements Cloneable{
	
	/**
	 * Read from byte 0 of each record; getLinkTasks never returns a task whose id is 0.
	 */
	private byte id;
	private byte flag;
	/**
	 * Expected to hold 4 bytes, the width getLinkTask reads. If it is null, the encoders throw
	 * NullPointerException from ByteBuffer.put.
	 */
	private byte[] triggerDevId;
	/**
	 * Kept as an int but carried in the record as one byte. getLinkTask reads a single byte here,
	 * and the encoders narrow the value to short before DataUtil.fromShort.
	 */
	private int triggerCmd;
	/**
	 * Defaults to four zero bytes, so a task that never sets it still fills its 4-byte slot in the
	 * 20-byte payload.
	 */
	private byte[] triggerOther = {0,0,0,0};
	/**
	 * Same 4-byte, non-null rule as triggerDevId.
	 */
	private byte[] executeDevId;
	private int executeCmd;
	private byte[] executeOther = {0,0,0,0};
	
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

	/**
	 * Getters return the stored array itself and setters keep the caller's array, so writing
	 * through either changes this task.
	 */
	public byte[] getTriggerDevId() {
		return triggerDevId;
	}

	public void setTriggerDevId(byte[] triggerDevId) {
		this.triggerDevId = triggerDevId;
	}

	public int getTriggerCmd() {
		return triggerCmd;
	}

	public void setTriggerCmd(int triggerCmd) {
		this.triggerCmd = triggerCmd;
	}

	public byte[] getTriggerOther() {
		return triggerOther;
	}

	public void setTriggerOther(byte[] triggerOther) {
		this.triggerOther = triggerOther;
	}

	public byte[] getExecuteDevId() {
		return executeDevId;
	}

	public void setExecuteDevId(byte[] executeDevId) {
		this.executeDevId = executeDevId;
	}

	public int getExecuteCmd() {
		return executeCmd;
	}

	public void setExecuteCmd(int executeCmd) {
		this.executeCmd = executeCmd;
	}

	public byte[] getExecuteOther() {
		return executeOther;
	}

	public void setExecuteOther(byte[] executeOther) {
		this.executeOther = executeOther;
	}
	
	/**
	 * Object.clone gives a shallow copy: the clone shares all four byte arrays with the original
	 * until a setter replaces them.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	
	
	
	/**
	 * The list request has no payload, only the header carrying the RF_DEV_LINK_TASK_LIST code.
	 */
	public static byte[] getLinkTaskList(short seq, Gateway gateway) {
		 String selectKey = NetUtil.selectKey(gateway);
		 byte[] payload = null;
		ByteBuffer headerBuf = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.RF_DEV_LINK_TASK_LIST), selectKey);
		
		// Assumes header returns the buffer positioned just past the frame. flip then sets the
		// limit to the frame length, so pcb is sized to the frame and not to the buffer's
		// capacity.
		headerBuf.flip();
		byte[] pcb = new byte[headerBuf.limit()];
		  headerBuf.get(pcb);
		  headerBuf.clear();
		return pcb;
	}
	
	
	/**
	 * Decodes every record with a nonzero first byte, keeping reply order, and returns an empty
	 * list for empty data. Example: 60 bytes holding ids 3, 0, 5 yield tasks 3 and 5, and the loop
	 * stops when position reaches 60. A length that is not a multiple of 20 makes buffer.get throw
	 * BufferUnderflowException on the partial last record.
	 */
	public static List<RFLinkTask> getLinkTasks(ReceiveDataController.ReceiveDataObj receiveDataObj) {
		if(receiveDataObj.data.length == 0) return new ArrayList<RFLinkTask>();
		ByteBuffer buffer = ByteBuffer.allocate(receiveDataObj.data.length);
		buffer.put(receiveDataObj.data);
		List<RFLinkTask> list = new ArrayList<RFLinkTask>();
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
			RFLinkTask message = getLinkTask(mpcb);
			list.add(message);
			// This end test and the one for empty slots are the loop's only exits.
			if (buffer.position() == buffer.limit()) {
				break;
			}
		}
		buffer.clear();
		return list;
	}
	
	
	/**
	 * mpcb needs at least 20 bytes. The read order must match the encoding in addRFTLink and
	 * editLinkTask.
	 */
	public static RFLinkTask getLinkTask(byte[] mpcb) {
		ByteBuffer buffer = ByteBuffer.allocate(mpcb.length);
		buffer.put(mpcb);
		byte[] id = new byte[1];
		byte[] flag = new byte[1];
		byte[] triggerDevId = new byte[4];
		byte[] triggerCmd = new byte[1];
		byte[] triggerOther = new byte[4];
		byte[] executeDevId = new byte[4];
		byte[] executeCmd = new byte[1];
		byte[] executeOther = new byte[4];
		
		// Reads 1+1+4+1+4+4+1+4 = 20 bytes in record order; any bytes past 20 are ignored.
		buffer.flip();
		buffer.get(id);
		buffer.get(flag);
		buffer.get(triggerDevId);
		buffer.get(triggerCmd);
		buffer.get(triggerOther);
		buffer.get(executeDevId);
		buffer.get(executeCmd);
		buffer.get(executeOther);
		
		RFLinkTask md = new RFLinkTask();
		md.setId(id[0]);
		md.setFlag(flag[0]);
		// Each field gets a freshly allocated array, so the task shares nothing with mpcb.
		md.setTriggerDevId(triggerDevId);
		// The byte is sign-extended by the short cast before DataUtil.fromShort produces the
		// stored int.
		md.setTriggerCmd(DataUtil.fromShort((short) triggerCmd[0]));
		md.setTriggerOther(triggerOther);
		md.setExecuteDevId(executeDevId);
		md.setExecuteCmd(DataUtil.fromShort((short) executeCmd[0]));
		md.setExecuteOther(executeOther);
		buffer.clear();
		return md;
	}
	
	
	
	
	
	
	
	/**
	 * The id byte is always sent as 0 here; editLinkTask sends the stored id.
	 */
	public static byte[] addRFTLink(short seq,Gateway gateway,RFLinkTask rfTimer) {
		 String selectKey = NetUtil.selectKey(gateway);
		 // The pieces must total exactly 20 bytes. More makes put throw BufferOverflowException;
		 // fewer leaves the limit below 20 after flip, so get(payload) throws
		 // BufferUnderflowException.
		 byte[] payload = new byte[20];
		ByteBuffer buffer = ByteBuffer.allocate(payload.length);
		buffer.put((byte)0x00);
		buffer.put(rfTimer.getFlag());
		buffer.put(rfTimer.getTriggerDevId());
		// Narrowed to short before conversion; the decoder reads this slot as one byte.
		buffer.put(DataUtil.fromShort((short)rfTimer.getTriggerCmd()));
		buffer.put(rfTimer.getTriggerOther());
		buffer.put(rfTimer.getExecuteDevId());
		buffer.put(DataUtil.fromShort((short)rfTimer.getExecuteCmd()));
		buffer.put(rfTimer.getExecuteOther());
		
		buffer.flip();
		buffer.get(payload);
		buffer.clear();
		 
		ByteBuffer headerBuf = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.RF_DEV_LINK_TASK_ADD), selectKey);
		
		headerBuf.flip();
		byte[] pcb = new byte[headerBuf.limit()];
		  headerBuf.get(pcb);
		  headerBuf.clear();
		return pcb;
	}
	
	/**
	 * The payload is the single byte num, sent under RF_DEV_LINK_TASK_DEL.
	 */
	public static byte[] delLinkTask(short seq,Gateway gateway,byte num) {
		 String selectKey = NetUtil.selectKey(gateway);
		 byte[] payload = new byte[1];
		 payload[0] = num;
		ByteBuffer headerBuf = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.RF_DEV_LINK_TASK_DEL), selectKey);
		
		headerBuf.flip();
		byte[] pcb = new byte[headerBuf.limit()];
		  headerBuf.get(pcb);
		  headerBuf.clear();
		return pcb;
	}
	
	
	/**
	 * Encodes the same 20-byte record as addRFTLink and sends it under RF_DEV_LINK_TASK_EDIT. A
	 * task taken from getLinkTasks already has the nonzero id and the 4-byte arrays this needs.
	 */
	public static byte[] editLinkTask(short seq,Gateway gateway,RFLinkTask rfTimer) {
		 String selectKey = NetUtil.selectKey(gateway);
		 byte[] payload = new byte[20];
		 
		ByteBuffer buffer = ByteBuffer.allocate(payload.length);
		buffer.put(rfTimer.getId());
		buffer.put(rfTimer.getFlag());
		buffer.put(rfTimer.getTriggerDevId());
		buffer.put(DataUtil.fromShort((short)rfTimer.getTriggerCmd()));
		buffer.put(rfTimer.getTriggerOther());
		buffer.put(rfTimer.getExecuteDevId());
		buffer.put(DataUtil.fromShort((short)rfTimer.getExecuteCmd()));
		buffer.put(rfTimer.getExecuteOther());
		buffer.flip();
		buffer.get(payload);
		buffer.clear();
		 
		ByteBuffer headerBuf = SendDataController.header(2, gateway.getType(),
				Util.getMacAddress(), gateway.getMac(), payload, seq, DataUtil.fromShort2((short) NetConfig.RF_DEV_LINK_TASK_EDIT), selectKey);
		
		headerBuf.flip();
		byte[] pcb = new byte[headerBuf.limit()];
		  headerBuf.get(pcb);
		  headerBuf.clear();
		return pcb;
	}
	
}
