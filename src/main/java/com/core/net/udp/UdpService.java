/*
 * Singleton hub for UDP traffic. Datagrams from UdpReceiveThread arrive on the "UDP_SERVICE"
 * thread. Every packet is first copied to the registered listeners on the main thread.
 * Switch-status pushes are then broadcast app-wide, and other packets are matched by sequence
 * number to callbacks that sendData or sendBroadcastData stored in callBackPool. Sends run on
 * short-lived threads, which resend the packet after a delay, and keepLive runs a separate gateway
 * heartbeat.
 */
package com.core.net.udp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.core.net.NetConfig;
import com.core.net.core.CallBackPool;
import com.core.net.core.ReceiveDataController;
import com.velvinix.MyApplication;
import com.velvinix.util.DataUtil;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class UdpService {

	// 消息处理线程
	private final HandlerThread udpHandlerThread = new HandlerThread("UDP_SERVICE");

	// 消息处理
	private Handler udpHandler;

	private UdpReceiveThread receiveThread;
	
	private UdpHeartbeatService udpHeartbeatService;
	
	/**
	 * A plain ArrayList that the main thread iterates; setReceiveDataList swaps in the caller's
	 * list itself.
	 */
	private List<UdpServerReceiveData> receiveDataList = new ArrayList<>();
	
	private Handler mainHandler;

	private CallBackPool callBackPool;
	
	private UdpConnect udpConnect = new UdpConnect();

	public static interface UdpServerReceiveData {

		public void onReceiveData(ReceiveDataController.ReceiveDataObj receiveDataObj);
	}

	private static class LazyHolder {
		private static final UdpService INSTANCE = new UdpService();
	}

	public static final UdpService getInstance() {
		return LazyHolder.INSTANCE;
	}

	public UdpService() {
		callBackPool = new CallBackPool();
		initHandler();
	}

	/**
	 * 开启接收线程
	 */
	public void startReceive(int port) {
		// The old reader is interrupted first so that its socket closes and the port can be bound
		// again. If binding fails, receiveThread stays null and nothing listens.
		if (receiveThread != null) {
			receiveThread.interrupt();
			receiveThread=null;
		}
		try {
			receiveThread = new UdpReceiveThread(port, udpHandler);
			receiveThread.start();
		} catch (SocketException e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Each call stops the previous heartbeat and starts a new instance, because a HandlerThread
	 * cannot be restarted.
	 */
	public void keepLive(){
		if(udpHeartbeatService!=null){
			udpHeartbeatService.stop();
			udpHeartbeatService = null;
		}
		udpHeartbeatService = new UdpHeartbeatService();
		udpHeartbeatService.start();
	}
	

	private void initHandler() {
		udpHandlerThread.start();
		// Delivers each packet to the listeners on the main thread.
		mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				for(UdpServerReceiveData data:receiveDataList){
					data.onReceiveData((ReceiveDataController.ReceiveDataObj) msg.obj);
				}
			}
		};
		udpHandler = new Handler(udpHandlerThread.getLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case UdpReceiveThread.UDP_STATUS_RECEIVE_DATA: {
					ReceiveDataController.ReceiveDataObj receiveDataObj = (ReceiveDataController.ReceiveDataObj) msg.obj;
					// Forwarding happens before any filtering, so listeners see pushes and replies
					// alike, including replies that match no callback.
					Message message = new Message();
					message.what = 0;
					message.obj = receiveDataObj;
					mainHandler.sendMessage(message);
					int command = DataUtil.toShort2(receiveDataObj.command);
					// Pushes bypass the pool, because no request is waiting for them.
					if(command==NetConfig.GW_SWITCH_STATUS_PUSH){
						MyApplication.myApplication.sendBroadcastUdp(receiveDataObj);
						return true;
					}
					short num = DataUtil.toShort2(receiveDataObj.num);
					Log.e("收到 udpnum ==  ", num + "");
					CallBackPool.PoolObj poolObj = callBackPool.getCallBack(num);
					if (poolObj != null) {
						poolObj.setBack(true);
						// Same mapping as the TCP side: 0 is success, 2 gives -2, 0x33 gives -51,
						// and any other value gives -1. The entry is then removed.
						if (receiveDataObj.successInt == 0) {
							poolObj.getCallBack().success(receiveDataObj);
						} else if (receiveDataObj.successInt == 2) {
							poolObj.getCallBack().error(-2);
						} else if (receiveDataObj.successInt == 0x33) {
							poolObj.getCallBack().error(-51);
						} else {
							poolObj.getCallBack().error(-1);
						}
						callBackPool.removeCallBack(num);
					}
				}
					break;
				default:
					break;
				}
				// Returning false lets Handler.handleMessage also run; this Handler does not
				// override it.
				return false;
			}
		});
	}

	

	/**
	 * 发送数据
	 */
	public void sendData(final byte[] data, final int num, final int timeout, final CallBackPool.CallBackPoolCallBack callBack,final String ip,final int port,final boolean isNumber) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Registered before sending, so a prompt reply finds its callback.
				if (callBack != null)
					callBackPool.addCallBack(num, timeout, callBack);
				// With isNumber, the packet is sent twice, 400 ms apart, under the same number.
				// The first reply consumes the pool entry, so a second reply finds nothing and is
				// dropped.
				if(isNumber){
					udpConnect.send(data, ip, port);
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					udpConnect.send(data, ip, port);
				}else{
					udpConnect.send(data, ip, port);
				}
			}
		}).start();
	}

	/**
	 * 广播数据
	 */
	public void sendBroadcastData(final byte[] data, final int num, final int timeout, final CallBackPool.CallBackPoolCallBack callBack,final int port,final String ip) {
		// Sends three broadcasts 300 ms apart, all sharing one pool entry. A null ip uses the
		// computed broadcast address. The parameters are ordered port then ip, the reverse of
		// sendData.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (callBack != null)
					callBackPool.addCallBack(num, timeout, callBack);
				udpConnect.broadcast(data, ip,port);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				udpConnect.broadcast(data, ip,port);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				udpConnect.broadcast(data, ip,port);
			}
		}).start();
	}

	/**
	 * Returns the live list, so changes made through it affect who receives packets.
	 */
	public List<UdpServerReceiveData> getReceiveDataList() {
		return receiveDataList;
	}

	public void setReceiveDataList(List<UdpServerReceiveData> receiveDataList) {
		this.receiveDataList = receiveDataList;
	}

}
