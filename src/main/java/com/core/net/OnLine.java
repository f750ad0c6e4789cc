/*
 * Brings the app online once: a singleton drives, on one Handler, a work server lookup (what 0)
 * and UDP listening with keep-alive (what 1). The lookup sends a TCP request to the default server
 * for the work server address, stores that address in the shared ServerIpConfig and starts
 * TcpService to it. status moves through CHECKING, LOADING, FINISHED or ERROR along the way.
 * Failures and unmet preconditions schedule the lookup again on the same Handler.
 */
package com.core.net;

import android.os.Handler;
import android.os.Message;

import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.WorkServer;
import com.core.net.tcp.TcpOneService;
import com.core.net.tcp.TcpService;
import com.core.net.udp.UdpService;
import com.velvinix.MyApplication;
import com.velvinix.util.Util;

public class OnLine {
	public static enum Status {
		CHECKING, LOADING, FINISHED, ERROR
	}

	public Status getStatus() {
		return status;
	}

	private Status status = Status.CHECKING;
	/**
	 * Created along with the instance, so it runs on the Looper of the thread that first calls
	 * getInstance; that thread needs a Looper.
	 */
	private Handler getWorkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				getWorkServer();
			} else if (msg.what == 1) {
				udp();
			}
		};
	};

	public static final OnLine getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * Nothing shown here sets isOnline back to false, so later calls return at once; review is the
	 * way to repeat the lookup.
	 */
	public void online() {
		if (isOnline) {
			return;
		}
		isOnline = true;
		status = Status.CHECKING;
		
		getWorkHandler.sendEmptyMessage(0);
		getWorkHandler.sendEmptyMessage(1);
	}

	/**
	 * Removing pending what-0 messages drops any delayed retry, so only one lookup is queued.
	 * Resetting status first also lets the new lookup start even while an earlier one is still
	 * LOADING.
	 */
	public void review() {
		status = Status.CHECKING;
		getWorkHandler.removeMessages(0);
		getWorkHandler.sendEmptyMessage(0);
	}

	private boolean isOnline = false;

	private void getWorkServer() {
		// Blocks a second request while one is in flight.
		if (status == Status.LOADING) {
			return;
		}
		if (!Util.isNetworkConnected()) {
			status = Status.CHECKING;
			// Retries every 3 s while offline, every 1 s until HTTP login, and 3 s after a failed
			// request or a reply that parses to null.
			getWorkHandler.sendEmptyMessageDelayed(0, 3000);
			return;
		}
		if (!MyApplication.myApplication.configModel.isHttpLogined()) {
			status = Status.CHECKING;
			getWorkHandler.sendEmptyMessageDelayed(0, 1000);
			return;
		}
		status = Status.LOADING;
		short num = SendDataController.getNumCache();
		TcpOneService.getInstance().sendData(NetConfig.getServerIpConfig().defTcpServerIp,
				NetConfig.getServerIpConfig().defTcpServerPort, WorkServer.getWorkServer(num), new TcpOneService.TcpOneServiceCallBack<ReceiveDataController.ReceiveDataObj>() {

					@Override
					public void error(Integer errorCode) {
						status = Status.ERROR;
						getWorkHandler.sendEmptyMessageDelayed(0, 3000);
					}

					@Override
					public void success(ReceiveDataController.ReceiveDataObj originObj) {
						WorkServer server = (WorkServer) ReceiveDataController
								.getReceiveDataObj(originObj);
						if (server == null) {
							status = Status.ERROR;
							getWorkHandler.sendEmptyMessageDelayed(0, 3000);
							return;
						}
						// These writes replace the defaults in the shared config, so later readers
						// of tcpServerIp and tcpServerPort see the work server.
						NetConfig.getServerIpConfig().tcpServerIp = server.getIp();
						NetConfig.getServerIpConfig().tcpServerPort = server.getPort();
						TcpService.getInstance().start(NetConfig.getServerIpConfig().tcpServerIp, NetConfig.getServerIpConfig().tcpServerPort);
						// No retry is scheduled after success; only review can start another
						// lookup.
						status = Status.FINISHED;
					}
				}, 10, NetConfig.getServerIpConfig().tcpEncryptKey);
	}

	private void udp() {

		// Clears a second queued what-1 message, so receive and keep-alive start once for each
		// post.
		getWorkHandler.removeMessages(1);
		UdpService.getInstance().startReceive(NetConfig.getServerIpConfig().udpPort);
		UdpService.getInstance().keepLive();
	}

	private static class LazyHolder {
		private static final OnLine INSTANCE = new OnLine();
	}
}
