/*
 * Binds an Activity to a BaseService subclass and links the two Messengers. On connect it
 * registers mMessenger, which wraps the activity's Handler, as the reply target, so the service's
 * notifications reach that Handler. send forwards messages to the service. doBindService must come
 * first, and doUnbindService unregisters and then unbinds.
 */
package com.core.net;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ServiceBridge {

	public static final String TAG = "ServiceBridge";

	public ServiceBridge(Activity activity, Handler activityHandler,
			Class<?> serviceCls, ServiceBridgeCallBack callBack) {
		this.activity = activity;
		this.handler = activityHandler;
		this.serviceCls = serviceCls;
		this.callBack = callBack;
		// Wraps the activity's Handler, so replies from the service are handled on that Handler's
		// thread.
		mMessenger = new Messenger(this.handler);
	}

	public static interface ServiceBridgeCallBack {
		public void onServiceConnected(Messenger serviceMessenger);
	}

	private Activity activity;
	private Handler handler;
	private Class<?> serviceCls;
	private Messenger serviceMessenger;
	private Messenger mMessenger;
	private boolean isBind = false;
	private ServiceBridgeCallBack callBack;

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceMessenger = new Messenger(service);
			try {
				Message msg = Message.obtain(null,
						BaseService.MSG_OS_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				serviceMessenger.send(msg);
				// Set only after the register message goes through; if send throws, isBind stays
				// false and send drops every message.
				isBind = true;
			} catch (RemoteException e) {

			}
			// Called even when registration failed, with the service Messenger already set.
			callBack.onServiceConnected(serviceMessenger);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Runs when the service process is lost; clearing both fields makes send ignore
			// messages until a new connection arrives.
			serviceMessenger = null;
			isBind = false;
		}
	};

	public void doBindService() {
		activity.bindService(new Intent(activity, serviceCls), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void doUnbindService() {
		// While connected, it unregisters first so the service stops notifying. It then unbinds
		// in any case: the binding outlives a disconnect.
		if (serviceMessenger != null) {
			try {
				Message msg = Message.obtain(null,
						BaseService.MSG_OS_UNREGISTER_CLIENT);
				msg.replyTo = mMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
			}
		}
		activity.unbindService(mConnection);
	}
	
	public void send(Message msg){
		// Messages sent before the connection exists, or after a disconnect, are dropped without
		// notice.
		if(!isBind){
			return;
		}
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	

}
