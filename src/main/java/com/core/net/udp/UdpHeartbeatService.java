/*
 * Periodically re-probes cached gateways over UDP on its own "UDP_HEARTBEAT_SERVICE" thread,
 * starting 2 s after start() and repeating 5 s after each pass. Each pass skips gateways with no
 * MAC or already marked udpOnline 1, and sends the rest a search packet through
 * NetProxy.sendBroadcastData. A matching reply copies the gateway's ip, name and key and marks it
 * online. Two failed probes mark it offline, and app-wide notices go out only when the online flag
 * changes.
 */
package com.core.net.udp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.core.net.NetCallBack;
import com.core.net.NetConfig;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.velvinix.MyApplication;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

public class UdpHeartbeatService {

	// 消息处理线程
	private final HandlerThread udpHandlerThread = new HandlerThread("UDP_HEARTBEAT_SERVICE");

	// 消息处理
	private Handler udpHandler;

	private UdpConnect udpConnect;

	/**
	 * Call once per instance, since the HandlerThread cannot be started twice; UdpService creates
	 * a fresh instance for each keepLive.
	 */
	public void start() {
		udpConnect = new UdpConnect();
		udpHandlerThread.start();
		udpHandler = new Handler(udpHandlerThread.getLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Without Wi-Fi no probes are sent, and the check repeats in 5 s.
				if (!Util.isWIFI(MyApplication.context)) {
					if (udpHandler != null) udpHandler.sendEmptyMessageDelayed(0, 5000);
					return true;
				}
				try {
					for (Gateway gateway : GatewayCache.getInstance().getGatewayList()) {
						if (gateway.getMac() == null || gateway.getUdpOnline()==1) {
							continue;
						}
						// Probes are spaced 500 ms apart on this thread, so a pass over N probed
						// gateways takes about N × 0.5 s before the 5 s wait.
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						udpReviewGW(gateway);
					}
				} catch (Exception e) {
				}
				// After stop() nulls udpHandler, the loop stops rescheduling.
				if (udpHandler != null) udpHandler.sendEmptyMessageDelayed(0, 5000);
				return true;
			}
		});
		udpHandler.removeMessages(0);
		udpHandler.sendEmptyMessageDelayed(0, 2000);
	}

	private void udpReviewGW(final Gateway gateway) {
		// The same number goes into the packet and serves as the key that matches the reply to
		// this callback.
		short num = SendDataController.getNumCache();
		byte[] data = Gateway.searchGWUDP(num, gateway);
		Log.e("senTcpUDP搜索包广播地址:", "mac:" + gateway.getMac());
		NetProxy.sendBroadcastData(data, num, new NetCallBack() {

			@Override
			public void success(Object data, ReceiveDataController.ReceiveDataObj receiveDataObj) {
				int cmd = DataUtil.toShort2(receiveDataObj.command);
				// A reply with another command is ignored and not counted as a failure.
				if (cmd != NetConfig.SEARCH_GW) {
					return;

				}
				Gateway gatewayByGW = Gateway.getGateway(receiveDataObj);
				if (gatewayByGW == null) {
					return;
				}
				Log.e("senTcpUDP搜索包广播地址成功:", "mac:" + gatewayByGW.getMac());
				gateway.keepLiveErrorNum = 0;
				gateway.setIp(gatewayByGW.getIp());
				gateway.setName(gatewayByGW.getName());
				gateway.setEncryptKey(gatewayByGW.getEncryptKey());
				// sendGWChange fires only on the transition to online.
				if (gateway.getUdpOnline() != 1) {
					gateway.setUdpOnline(1);
					MyApplication.myApplication.sendGWChange(0, 1, gateway.getMac());
				} else {
					gateway.setUdpOnline(1);
				}
			}

			@Override
			public void error(Integer errorCode) {
				Log.e("senTcpUDP搜索包广播地址失败:", "mac:" + gateway.getMac());
				// Trace: the first failure makes the count 1 with no change; the second makes it
				// 2, marks the gateway offline and resets the count to 0.
				gateway.keepLiveErrorNum++;
				if (gateway.keepLiveErrorNum >= 2) {
					if (gateway.getUdpOnline() != 0) {
						gateway.setUdpOnline(0);
						MyApplication.myApplication.sendGWChange(0, 0, gateway.getMac());
					} else {
						gateway.setUdpOnline(0);
					}
					gateway.keepLiveErrorNum = 0;
				}
			}
		}, 3, null);
	}

	/**
	 * quit() ends the looper, and udpHandler set to null stops the callback from rescheduling.
	 */
	public void stop() {
		udpHandlerThread.quit();
		udpHandler = null;
	}

}
