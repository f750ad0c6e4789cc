/*
 * Base for bound services that talk to activities through a Messenger: onCreate wraps a MsgHandler
 * in mMessenger, whose binder onBind returns, then calls the subclass's initHandler. Clients
 * register and unregister their reply Messenger with codes 1 and 2. Every other message goes to
 * activityHandleMessage, and sendNotifyToActivity pushes a message to each registered client.
 */
package com.core.net;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

public abstract class BaseService extends Service {

	public static final int MSG_OS_REGISTER_CLIENT = 1;// 注册客户端
	public static final int MSG_OS_UNREGISTER_CLIENT = 2;// 注销客户端
	public static final String TAG = "BaseService";

	
	protected ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	protected Messenger mMessenger;
	protected final HandlerThread handlerThread = new HandlerThread(
			"BaseService_thread");

	protected Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	protected abstract void initHandler();

	/**
	 * 当从Activity中接收到非注册和注销的消息时的回调
	 * 
	 * @param msg
	 */
	protected abstract void activityHandleMessage(Message msg);

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		// new Handler() here binds to the main thread's Looper, because onCreate runs there, so
		// client list changes happen on that thread.
		mMessenger = new Messenger(new MsgHandler());
		initHandler();

	}

	public void onDestroy() {
		handlerThread.quit();
		super.onDestroy();
	};

	protected class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OS_REGISTER_CLIENT:
				mClients.add(msg.replyTo);
				break;
			case MSG_OS_UNREGISTER_CLIENT:
				mClients.remove(msg.replyTo);
				break;
			default:
				activityHandleMessage(msg);
				break;
			}
		}

	}
	
	protected void sendNotifyToActivity(int what,Object obj){
        // Walks backwards so that removing a client whose process died does not shift an index
        // still to be visited.
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, what, obj));
            } catch (RemoteException e) {
                mClients.remove(i);
            }
        }
	}

}
