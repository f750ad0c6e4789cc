/*
 * Keeps one TCP link to a configured ip and port alive and routes replies back to whoever sent
 * each request. Every state change runs on the single "TCP_SERVICE" handler thread as a message:
 * start() posts CONNECT, connect() tears down the old link and builds a TcpConnect on a worker
 * thread, FINISHED starts the receive thread, and ERRORTIMEOUT or INTERRUPT schedules a reconnect
 * 3 s later. The static tcpStatus gates each case so that duplicate or stale messages are dropped.
 * Replies carry a sequence number that is looked up in callBackPool, where sendData registered the
 * caller's callback.
 */
package com.core.net.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.core.net.NetConfig;
import com.core.net.core.CallBackPool;
import com.core.net.core.ReceiveDataController;
import com.velvinix.MyApplication;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TcpService {
	
	/**
	 * Message codes for tcpHandler; they must differ from
	 * TcpReceiveThread.TCP_STATUS_RECEIVE_DATA, which the same switch also handles, or the case
	 * labels would not compile.
	 */
	public static final int TCP_STATUS_CONNECT = 1;
	
	public static final int TCP_STATUS_CONNECT_FINISHED = 2;
	
	public static final int TCP_STATUS_CONNECT_ERRORTIMEOUT = 3;
	
	public static final int TCP_STATUS_CONNECT_INTERRUPT = 4;
	
	public static final int TCP_STATUS_CONNECT_NETWORK_STATUS=5;
	
	private Handler tcpHandler;
	
	/**
	 * Started once, inside initHandler; a second Thread.start would throw, which is why start()
	 * only calls initHandler while tcpHandler is still null.
	 */
	private final HandlerThread tcpHandlerThread = new HandlerThread("TCP_SERVICE");
	
	/**
	 * Copy-on-write, so listeners can be added or removed while the handler thread is iterating
	 * the list to notify them.
	 */
	private List<TcpStatusCallBack> tcpStatusCallBackList = new CopyOnWriteArrayList<>();
	
	private String ip;
	
	private int port;
	
	private CallBackPool callBackPool;
	
	private TcpConnect tcpConnect;
	
	private TcpReceiveThread receiveThread;
	
	private HeartbeatService heartbeatService;
	
	/**
	 * Public and static, and written by start(), stop() and the handler thread; every handler case
	 * reads it to decide whether to act.
	 */
	public static TcpStatus tcpStatus = TcpStatus.DISCONNECT;
	
	private static class LazyHolder {
		private static final TcpService INSTANCE = new TcpService();
	}

	public static final TcpService getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	
	/**
	 * Duplicates are ignored, so a listener added twice is notified once per change.
	 */
	public void addTcpStatusCallBack(TcpStatusCallBack tcpStatusCallBack){
		if(tcpStatusCallBackList.contains(tcpStatusCallBack))return;
		tcpStatusCallBackList.add(tcpStatusCallBack);
	}
	
	public void delTcpStatusCallBack(TcpStatusCallBack tcpStatusCallBack){
		if(!tcpStatusCallBackList.contains(tcpStatusCallBack))return;
		tcpStatusCallBackList.remove(tcpStatusCallBack);
	}
	
	/**
	 * Only runs after FINISHED, once tcpConnect holds a connected socket; any earlier reader is
	 * interrupted first so that only one thread reads the socket.
	 */
	private void sendReceive(){
		if(receiveThread!=null){
			receiveThread.interrupt();
			receiveThread = null;
		}
		receiveThread = new TcpReceiveThread(tcpConnect.socket, NetConfig.PACKAGE_LENGTH, tcpHandler);
		receiveThread.start();
	}
	
	/**
	 * Needs tcpConnect and tcpHandler to exist; a heartbeat timeout posts INTERRUPT, which takes
	 * the same disconnect-and-retry path as a connect error.
	 */
	public void startHeartbeat(){
		if(heartbeatService!=null){
			heartbeatService.stop();
			heartbeatService = null;
		}
		heartbeatService = new HeartbeatService();
		heartbeatService.start(tcpConnect, new HeartbeatService.HeartbeatTimeout() {
			@Override
			public void heartbeatTimeout() {
				tcpHandler.sendEmptyMessage(TcpService.TCP_STATUS_CONNECT_INTERRUPT);
			}
		});
	}
	
	/**
	 * Called only from the CONNECT case, so listeners are told DOCONNECT. The old link, reader and
	 * heartbeat are cleared before the new TcpConnect is built on its own thread, which keeps the
	 * blocking connect off the handler thread; it is given tcpHandler so it can report back.
	 */
	private void connect(){
		for(TcpStatusCallBack tcpStatusCallBack:tcpStatusCallBackList){
			tcpStatusCallBack.statusChange(tcpStatus);
		}
		if(tcpConnect!=null){
			tcpConnect.close();
			tcpConnect = null;
		}
		if(receiveThread!=null){
			receiveThread.interrupt();
			receiveThread = null;
		}
		if(heartbeatService!=null){
			heartbeatService.stop();
			heartbeatService = null;
		}
		new Thread(){
			public void run() {
				tcpConnect = new TcpConnect(ip, port, tcpHandler);
				tcpConnect.connect(5);
			};
		}.start();
	}

	/**
	 * Setting NOCONNECT first makes the handler drop any pending CONNECT, ERRORTIMEOUT or
	 * INTERRUPT, so no reconnect follows. The handler thread keeps running, so start() can be
	 * called again later.
	 */
	public void stop() {
		tcpStatus = TcpStatus.NOCONNECT;
		if(tcpConnect!=null){
			tcpConnect.close();
			tcpConnect = null;
		}
		if(receiveThread!=null){
			receiveThread.interrupt();
			receiveThread = null;
		}
		if(heartbeatService!=null){
			heartbeatService.stop();
			heartbeatService = null;
		}
	}
	
	/**
	 * 连接
	 */
	public void start(String ip,int port){
		// Repeated calls reuse the pool and handler. INIT lets the CONNECT case proceed, because
		// that case drops only NOCONNECT and DOCONNECT.
		this.ip = ip;
		this.port = port;
		if(callBackPool==null){
			callBackPool = new CallBackPool();
		}
		if (tcpHandler == null) {
			initHandler();
		}
		tcpStatus = TcpStatus.INIT;
		tcpHandler.sendEmptyMessage(TCP_STATUS_CONNECT);
	}
	
	/**
	 * Every case below runs on TCP_SERVICE, so tcpStatus changes and the statusChange calls happen
	 * there in message order.
	 */
	private void initHandler(){
		tcpHandlerThread.start();
		tcpHandler=new Handler(tcpHandlerThread.getLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				switch (msg.what) {
				case TcpReceiveThread.TCP_STATUS_RECEIVE_DATA: {
					ReceiveDataController.ReceiveDataObj receiveDataObj = (ReceiveDataController.ReceiveDataObj) msg.obj;
					if(receiveDataObj==null||receiveDataObj.num==null)return true;
					// A sequence number of 0 marks an unsolicited push that goes to the app
					// broadcast. Any other number is a reply to a request that sendData
					// registered.
					short tcpnum = DataUtil.toShort2(receiveDataObj.num);
					Log.e("收到 tcpnum ==  ", tcpnum+"");
					if(tcpnum==0){
						MyApplication.myApplication.sendBroadcast(receiveDataObj);
						return true;
					}else{
						// A missing entry, such as a number that was never registered or has
						// already been removed, means the reply is dropped. Example: a reply
						// numbered 7 with successInt 0x33 calls error(-51) on the callback stored
						// under 7 and then removes it.
						CallBackPool.PoolObj poolObj = callBackPool.getCallBack(tcpnum);
						if(poolObj!=null){
							poolObj.setBack(true);
							Log.e("收到 tcpnum ==  ", tcpnum+"   success "+receiveDataObj.successInt);
							if(receiveDataObj.successInt==0){
								poolObj.getCallBack().success(receiveDataObj);
							}else if(receiveDataObj.successInt==2){
								poolObj.getCallBack().error(-2);
							}else if(receiveDataObj.successInt==0x33){
								poolObj.getCallBack().error(-51);
							}else{
								poolObj.getCallBack().error(-1);
							}
							callBackPool.removeCallBack(tcpnum);
						}
						return true;
					}
				}
				// Stopped (NOCONNECT) and already connecting (DOCONNECT) are ignored. With no
				// network, the service polls through NETWORK_STATUS every 3 s, and clearing the
				// message first keeps only one poll pending.
				case TCP_STATUS_CONNECT:
					if(tcpStatus==TcpStatus.NOCONNECT){
						return true;
					}
					if(tcpStatus==TcpStatus.DOCONNECT){
						return true;
					}
					if(!Util.isNetworkConnected()){
						tcpHandler.removeMessages(TCP_STATUS_CONNECT_NETWORK_STATUS);
						tcpHandler.sendEmptyMessageDelayed(TCP_STATUS_CONNECT_NETWORK_STATUS, 3000);
						return true;
					}
					tcpStatus = TcpStatus.DOCONNECT;
					connect();
					break;
				// A repeated FINISHED while already connected is ignored, so the reader is not
				// restarted on a live link.
				case TCP_STATUS_CONNECT_FINISHED:
					if(tcpStatus==TcpStatus.CONNECT){
						return true;
					}
					tcpStatus = TcpStatus.CONNECT;
					for(TcpStatusCallBack tcpStatusCallBack:tcpStatusCallBackList){
						tcpStatusCallBack.statusChange(tcpStatus);
					}
					sendReceive();
					break;
				// The guard means several failure reports in one outage cause one retry. Clearing
				// CONNECT before the delayed post keeps a single reconnect pending.
				case TCP_STATUS_CONNECT_ERRORTIMEOUT:
				case TCP_STATUS_CONNECT_INTERRUPT:
					if(tcpStatus==TcpStatus.DISCONNECT||tcpStatus==TcpStatus.NOCONNECT){
						return true;
					}
					tcpStatus = TcpStatus.DISCONNECT;
					System.out.println("服务器断开 3s后重新连接");
					for(TcpStatusCallBack tcpStatusCallBack:tcpStatusCallBackList){
						tcpStatusCallBack.statusChange(tcpStatus);
					}
					tcpHandler.removeMessages(TCP_STATUS_CONNECT);
					tcpHandler.sendEmptyMessageDelayed(TCP_STATUS_CONNECT, 3000);
					break;
				// Once the network is back, CONNECT follows after another 3 s, so a reconnect can
				// come up to about 6 s after the network returns.
				case TCP_STATUS_CONNECT_NETWORK_STATUS:
					if(!Util.isNetworkConnected()){
						tcpHandler.removeMessages(TCP_STATUS_CONNECT_NETWORK_STATUS);
						tcpHandler.sendEmptyMessageDelayed(TCP_STATUS_CONNECT_NETWORK_STATUS, 3000);
						return true;
					}
					tcpHandler.removeMessages(TCP_STATUS_CONNECT);
					tcpHandler.sendEmptyMessageDelayed(TCP_STATUS_CONNECT, 3000); //对应网络监听
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Each constant carries an int code that callers can read through getType.
	 */
	public enum TcpStatus{
		DOCONNECT(-1),CONNECT(1),DISCONNECT(2),NOCONNECT(3),INIT(4);
		
		private TcpStatus(int type){
			this.type = type;
		}
		
		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
		
		
	}
	
	/**
	 * statusChange is always invoked on the TCP_SERVICE handler thread.
	 */
	public interface TcpStatusCallBack{
		
		public void statusChange(TcpStatus tcpStatus);
		
	}
	
	
	/**
	 * 发送数据
	 */
	public void sendData(final byte[] data,final int num,final int timeout,final CallBackPool.CallBackPoolCallBack callBack){
		// Each call uses its own thread. With no link, the caller gets error(-403) and nothing is
		// registered.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(tcpConnect==null){
					if(callBack!=null)
						callBack.error(-403);
					return;
				}
				// Registered before sending, so a prompt reply finds its callback.
				if(callBack!=null)
					callBackPool.addCallBack(num, timeout, callBack);
				// finished() is left empty because the reply arrives later through the handler. On
				// a timeout (-403) or an error (-404), the entry is removed so that a late reply
				// is not matched to it.
				tcpConnect.sendData(data, timeout, new TcpConnect.SendDataCallBack() {
					@Override
					public void finished() {
					}
					@Override
					public void errorTimeout() {
						callBackPool.removeCallBack(num);
						if(callBack!=null)
							callBack.error(-403);
					}
					@Override
					public void error() {
						callBackPool.removeCallBack(num);
						if(callBack!=null)
							callBack.error(-404);
					}
				});
			}
		}).start();
	}
	
}
