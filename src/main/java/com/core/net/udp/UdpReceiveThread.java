/*
 * Listens for UDP datagrams on a fixed port on its own thread. It keeps packets that are at least
 * NetConfig.PACKAGE_LENGTH long and start with the 0x0203 head, parses them with
 * ReceiveDataController.udpReceiveDataObj, and posts each result to the given handler as
 * UDP_STATUS_RECEIVE_DATA.
 */
package com.core.net.udp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.core.net.NetConfig;
import com.core.net.core.ReceiveDataController;
import com.velvinix.util.DataUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Arrays;

public class UdpReceiveThread extends Thread {
	
	public static final int UDP_STATUS_RECEIVE_DATA = 20;
	
	private Handler receiveHandler;
	private DatagramSocket datagramSocket;
	/**
	 * Volatile, so the value written by interrupt() on another thread is seen by the receive loop.
	 */
	private volatile boolean stop = false;
	private ReceiveDataController.ReceiveDataObj receiveDataObj;
	private MulticastSocket receiveMulticastSocket;
	private int receivePort;
	
	/**
	 * The port is bound here, so a bind failure reaches the caller as SocketException before any
	 * thread starts.
	 */
	public UdpReceiveThread(int receivePort, Handler receiveHandler) throws SocketException {
		this.receivePort = receivePort;
		this.receiveHandler = receiveHandler;
		if(datagramSocket==null){
			datagramSocket = new DatagramSocket(receivePort);
		}
	}

	@Override
	public void interrupt() {
		stop = true;
		// 关闭端口，阻塞中的receive随即返回，端口可再绑定
		if (datagramSocket != null) datagramSocket.close();
		super.interrupt();
	}

	@Override
	public void run() {
		while (!stop) {
			try {
				// Datagrams longer than 2048 bytes are truncated to the buffer by DatagramSocket.
				byte[] bytes = new byte[2048];
				byte[] data = receive(bytes.length);
				// The empty array that receive returns on an IOException also fails this check, so
				// the loop simply tries again.
				if(data.length<NetConfig.PACKAGE_LENGTH) continue;
				byte[] temp = new byte[] { data[0], data[1] };
				int head = DataUtil.toShort2(temp);
				if (head != 0x0203) {
					continue;
				}
				receiveDataObj = ReceiveDataController.udpReceiveDataObj(data, NetConfig.PACKAGE_LENGTH);
				if (receiveDataObj == null) {
					continue;
				}
				Message message = new Message();
				message.what = UDP_STATUS_RECEIVE_DATA;
				message.obj = receiveDataObj;
				receiveHandler.sendMessage(message);
			} catch (Exception e) {
				Log.e("udpReceive", "udp接收错误");
			}
		}
	}

	/**
	 * Returns a copy trimmed to the datagram's actual length. On an IOException, such as the
	 * socket being closed by interrupt(), it returns an empty array.
	 */
	public byte[] receive(int revBuffSize) {
		try {
			if(datagramSocket==null){
				datagramSocket = new DatagramSocket(receivePort);
			}
			byte[] buffer = new byte[revBuffSize];
			DatagramPacket packet = new DatagramPacket(buffer, 0, buffer.length);
			datagramSocket.receive(packet);
			return Arrays.copyOf(packet.getData(), packet.getLength());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}
	
}
