/*
 * Routes one request either over the remote TCP link or straight to the gateway on the LAN, and
 * delivers the reply through a NetCallBack. Each send builds a Handler on the calling thread and
 * the transport callbacks post to it, so success and error reach netCallBack on that thread. The
 * no-network error is the exception: it is reported at once. Replies are parsed with
 * ReceiveDataController and passed on together with the raw reply. A LAN failure at or below -400
 * can send the same request again through the handler, and that repeat then takes the remote path.
 */
package com.core.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.core.net.core.CallBackPool;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.ReceiveDataController.ReceiveDataObj;
import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.tcp.TcpOneService;
import com.core.net.tcp.TcpService;
import com.core.net.udp.UdpService;
import com.velvinix.MyApplication;
import com.velvinix.util.Util;

public class NetProxy {
	/**
	 * Uses the current gateway from GatewayCache, AUTO routing and isUdpNum true.
	 */
	public static void sendData(byte[] data, int num, final NetCallBack netCallBack, final int timeout) {
		sendData(data, num, netCallBack, timeout, null);
	}
	
	/**
	 * A null selectGw falls back to the current gateway from GatewayCache, looked up at send time.
	 */
	public static void sendData(byte[] data, int num, final NetCallBack netCallBack, final int timeout, Gateway selectGw){
		sendData(data, num, netCallBack, timeout,selectGw,NetProxyType.AUTO,true);
	}

	/**
	 * Error codes raised here: -405 no network, -404 remote TCP not connected, -406 no gateway or
	 * no gateway key on the LAN path, and -99999 when an error arrives without a code.
	 */
	public static void sendData(byte[] data, int num, final NetCallBack netCallBack, final int timeout, Gateway selectGw, final NetProxyType type, final boolean isUdpNum) {
		if(!Util.isNetworkConnected()){
			netCallBack.error(-405);
			return;
		}

		// new Handler() binds to the calling thread's Looper, so that thread must have one.
		// Message what 0 carries a MessageBackObj, what 1 an error code, and what 2 a ParamsObj to
		// send again.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						MessageBackObj msgObj = (MessageBackObj) msg.obj;
						netCallBack.success(msgObj.object, msgObj.receiveData);
						break;
					case 1:
						netCallBack.error(msg.obj == null ? -99999 : (Integer) msg.obj);
						break;
					case 2:
						ParamsObj paramsObj = (ParamsObj) msg.obj;
						sendData(paramsObj.bytes, paramsObj.num, paramsObj.netCallBack, paramsObj.timeout, paramsObj.gateway, paramsObj.type, paramsObj.isUdpNum);
						break;
					default:
						break;
				}
			}
		};
		final Gateway gw = selectGw == null ?GatewayCache.getInstance().getCurrentGateway():selectGw;
		 
    	 // The remote path is taken only outside LAN login and when there is no gateway or its
    	 // udpOnline is not 1; for example udpOnline 1 sends over the LAN and 0 sends over remote
    	 // TCP.
    	 if(!MyApplication.myApplication.configModel.isLANLogin() 
				 && (gw == null || gw.getUdpOnline() !=1 )){
			 // When the remote TCP link is not connected, nothing is sent and netCallBack gets -404.
			 if(TcpService.tcpStatus != TcpService.TcpStatus.CONNECT){
			   sendMessage(handler, 1, -404);
			   return;
		   }
			 Log.e("sendTcp远程",gw == null?"空":gw.getDev().getMacAddress());
			 // Parsing happens inside the transport callback, before the post, so netCallBack
			 // receives an object that is already parsed.
			 TcpService.getInstance().sendData(data, num, timeout, new CallBackPool.CallBackPoolCallBack() {
			@Override
			public void error(Integer errorCode) {
				sendMessage(handler, 1, errorCode);
			}

			@Override
			public void success(ReceiveDataObj originObj) {
				Object object = ReceiveDataController.getReceiveDataObj(originObj);
				MessageBackObj backObj =new MessageBackObj();
				backObj.object = object;
				backObj.receiveData = originObj;
				sendMessage(handler, 0, backObj);
			}
		});


       }
		 else {
		 	// Under LAN login a null gateway also ends here, because the branch above is skipped
		 	// whenever LAN login is on.
		 	if (gw == null || gw.getEncryptKey() == null || gw.getEncryptKey().isEmpty()) {
			   sendMessage(handler, 1, -406);
			   return;
		   }
		   Log.e("sendTcp本地",gw.getDev().getMacAddress() +"+本地IP:"+ gw.getIp() );
		 	// Sends to the gateway's LAN IP on the fixed Gateway.LAN_TCP_PORT, encrypted with that
		 	// gateway's own key instead of the server key.
		 	TcpOneService.getInstance().sendData(gw.getIp(), Gateway.LAN_TCP_PORT, data, new TcpOneService.TcpOneServiceCallBack<ReceiveDataObj>() {
			 @Override
			 public void error(Integer errorCode) {
			    	// Codes above -400 are passed on. At or below -400, the gateway is marked
			    	// offline and the change is announced; under LAN login, which has no other path,
			    	// the code is passed on too, else the same request is sent again through case 2.
			    	if(errorCode > -400) sendMessage(handler, 1, errorCode);
			    	else {
			    		gw.setUdpOnline(0);
			    		MyApplication.myApplication.sendGWChange(0,0,gw.getMac());
			    		if(MyApplication.myApplication.configModel.isLANLogin()){
			    			sendMessage(handler, 1, errorCode);
			    			return;
			    		}
			    		// The snapshot keeps the caller's selectGw, not the resolved gw. gw was
			    		// just given udpOnline 0, so a repeat that reaches the same gateway object
			    		// fails the LAN test and goes over remote TCP, where a link that is down
			    		// yields -404.
			    		ParamsObj paramsObj = new ParamsObj();
						paramsObj.bytes = data;
						paramsObj.num = num;
						paramsObj.netCallBack = netCallBack;
						paramsObj.gateway = selectGw;
						paramsObj.timeout = timeout;
						paramsObj.isUdpNum = isUdpNum;
						paramsObj.type = type;
						paramsObj.errorCode = errorCode;
						sendMessage(handler,2,paramsObj);
					}
			 }

			 @Override
			 public void success(ReceiveDataObj originObj) {
				 Object object = ReceiveDataController.getReceiveDataObj(originObj);
				 MessageBackObj backObj =new MessageBackObj();
				 backObj.object = object;
				 backObj.receiveData = originObj;
				 sendMessage(handler, 0, backObj);
			 }
		 },timeout,gw.getEncryptKey());


		 }
	}

	/**
	 * Sends to an explicit ip and port over UDP without any gateway routing; checkNum is passed to
	 * UdpService unchanged.
	 */
	public static void sendUdpData(byte[] data, final int num, final NetCallBack netCallBack, final int timeout ,final String ip,final int port, boolean checkNum) {
		if(!Util.isNetworkConnected()){
			netCallBack.error(-405);
			return;
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
					MessageBackObj msgObj = (MessageBackObj) msg.obj;
					netCallBack.success(msgObj.object, msgObj.receiveData);
						break;
					case 1:
						netCallBack.error(msg.obj == null ? -99999 : (Integer) msg.obj);
						break;
					default:
						break;
				}
			}
		};
		UdpService.getInstance().sendData(data, num, timeout, new CallBackPool.CallBackPoolCallBack() {
			@Override
			public void error(Integer errorCode) {
				sendMessage(handler, 1, errorCode);
			}

			@Override
			public void success(ReceiveDataObj originObj) {
				Object object = ReceiveDataController.getReceiveDataObj(originObj);
				MessageBackObj backObj =new MessageBackObj();
				backObj.object = object;
				backObj.receiveData = originObj;
				sendMessage(handler, 0, backObj);

		}}, ip, port, checkNum);
	}

	/**
	 * Broadcasts to ip on the configured UDP port, with the same callback delivery as sendUdpData.
	 */
	public static void sendBroadcastData(byte[] bytes, final int num,
			final NetCallBack netCallBack, final int timeout, String ip) {
		if(!Util.isNetworkConnected()){
			netCallBack.error(-405);
			return;
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						MessageBackObj msgObj = (MessageBackObj) msg.obj;
						netCallBack.success(msgObj.object, msgObj.receiveData);
						break;
					case 1:
						netCallBack.error(msg.obj == null ? -99999 : (Integer) msg.obj);
						break;
					default:
						break;
				}
			}
		};
		UdpService.getInstance().sendBroadcastData(bytes, num, timeout, new CallBackPool.CallBackPoolCallBack() {
			@Override
			public void error(Integer errorCode) {
				sendMessage(handler, 1, errorCode);
			}

			@Override
			public void success(ReceiveDataObj originObj) {
				Object object = ReceiveDataController.getReceiveDataObj(originObj);
				MessageBackObj backObj =new MessageBackObj();
				backObj.object = object;
				backObj.receiveData = originObj;
				sendMessage(handler, 0, backObj);
			}
		}, NetConfig.getServerIpConfig().udpPort,ip);

	}

	/**
	 * Always posts, even when already on the handler's thread, so handleMessage runs on a later
	 * loop pass and never inside the transport call.
	 */
	private static void sendMessage(Handler handler, int sign, Object obj) {
		Message msg = new Message();
		msg.what = sign;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	/**
	 * Pairs the parsed reply object with the raw ReceiveDataObj so both reach NetCallBack.success
	 * in one Message.
	 */
	private static class MessageBackObj{
		public Object object;
		public ReceiveDataObj receiveData;
	}
	
	/**
	 * Copy of every sendData argument, so case 2 can repeat the request; errorCode records the LAN
	 * failure that caused the repeat.
	 */
	private static class ParamsObj{
		byte[] bytes;
		int num;
		NetCallBack netCallBack;
		boolean isUdpNum;
		int timeout;
		Gateway gateway;
		NetProxyType type;
		int errorCode;
	}

	/**
	 * AUTO is the value the shorter sendData overloads pass.
	 */
	public static enum NetProxyType{
		AUTO,
		TCP,
		UDP
	}
	
}
