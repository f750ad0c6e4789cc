/*
 * Sets up the app process, loads the cached configuration and drives the TCP link to the server
 * from connect to online. onCreate counts started activities to track foreground and background,
 * and loads the config once; init() must then be called to register the network receiver and the
 * TCP status callback and to start DNS resolution. Going online is attempted from two places, an
 * activity start and a TCP CONNECT, and both go through tcpOnline, whose guards and the shared
 * tcpOnlineStatus in NetConfig keep a request from being sent twice. Results and pushed events
 * reach screens as local broadcasts.
 */
package com.velvinix;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.core.net.NetCallBack;
import com.core.net.NetConfig;
import com.core.net.NetProxy;
import com.core.net.OnLine;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.ConnectServer;
import com.core.net.model.PushEvent;
import com.core.net.tcp.TcpService;
import com.google.gson.Gson;
import com.velvinix.activity.LoginActivity;
import com.velvinix.config.Config;
import com.velvinix.config.ConfigModel;
import com.velvinix.sqlite.DBHelper;
import com.velvinix.util.KeyValuePreferences;
import com.velvinix.util.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    public static Context context;
    public static MyApplication myApplication;

    /**
     * Activities registered through addActivity, so exit() can finish them all; entries leave only
     * through removeActivity.
     */
    private List<Activity> activityList = new ArrayList<Activity>();

    private ConnectionChangeReceiver changeReceiver;// 广播接收者
    public ConfigModel configModel;
    /**
     * Last TCP status this app acted on, so a DISCONNECT or DOCONNECT only clears the online
     * status after a CONNECT was seen.
     */
    private TcpService.TcpStatus tcpStatusOn = TcpService.TcpStatus.DISCONNECT;
    /**
     * Set by the lifecycle counter below and read in onTrimMemory to decide whether the process
     * may be killed.
     */
    public static  boolean isBackgroundRun=false;
    // 处于前台的Activity数量
    private int count = 0;

    @Override
    public void onTerminate() {
        super.onTerminate();
        System.exit(0);
        unregisterReceiver(changeReceiver);
    }

    /**
     * Work is done only in the process whose name matches the fixed name; any other process of the
     * app returns at once and leaves the static fields unset.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        String p = Util.getCurrentProcessName(this);
        if (!p.equals("com.velvinix.wifi.bolan")) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // Login, register and similar entry screens are skipped, so opening them never
                    // marks the user as logged in or starts going online.
                    String name = activity.getClass().getSimpleName();
                    if (!name.equals("FirstPageActivity") && !name.equals("LoginActivity") && !name.equals("ForgetPasswordActivity") && !name.equals("RegisterActivity") && !name.equals("TestIpActivity")) {
                        // Only possible before initConfig has run; onCreate calls it right after
                        // registering these callbacks.
                        if(myApplication.configModel == null){
                            return;
                        }
                        if (!myApplication.configModel.isLANLogin()) {
                            configModel.setLogined(true);
                            tcpOnline();
                        }
                    }
                    // count holds started minus stopped activities: going from 0 to 1 means the
                    // app came to the foreground, and falling back to 0 in onActivityStopped means
                    // it went to the background.
                    if (count == 0) {
                        isBackgroundRun =false;
                        Log.v("devtag",">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                    }
                    count++;

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    count--;
                    if(count == 0) {
                        isBackgroundRun =true;
                        Log.v("devtag",">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }
            });
        }
        DBHelper.getDaoSession(getApplicationContext());
        // The statics are set before initConfig, because it reads preferences through context.
        MyApplication.myApplication = this;
        MyApplication.context = getApplicationContext();
        initConfig();
    }

    private void initConfig() {
        // Makes the load a one-time step, so the call from init() after onCreate keeps the same
        // object.
        if (this.configModel != null) {
            return;
        }
        String host = KeyValuePreferences.getKey(context, Config.YUN_NET_SERVER_IP_KEY);
        int port = KeyValuePreferences.getKeyInt(context, Config.YUN_NET_SERVER_PORT_KEY);
        String hostIp = KeyValuePreferences.getKey(context, Config.YUN_NET_SERVER_HTTP_HOST_KEY);
        int netMethod = KeyValuePreferences.getKeyInt(context, Config.NET_TYPE_VALUE_KEY);
        // Stored host and port replace the NetConfig defaults only when present: an empty host or
        // a port of 0 or less leaves the default in place.
        NetConfig.getServerIpConfig().tcpType = netMethod;
        if (!(host == null || "".equals(host))) {
            NetConfig.getServerIpConfig().defTcpServerIp = host;
        }
        if (port > 0) {
            NetConfig.getServerIpConfig().defTcpServerPort = port;
        }
        if (!(hostIp == null || "".equals(hostIp))) {
            Config.getServerIpConfig().serverHost = hostIp;
        }
        String ConfigModelStr = KeyValuePreferences.getKey(context, Config.CONFIG_MODEL_CACHE_KEY);
        ConfigModel configModel = null;
        // A cache that is missing, unparsable or parsed to null each ends with a fresh
        // ConfigModel.
        if (ConfigModelStr != null) {
            System.out.println(ConfigModelStr);
            Gson gson = new Gson();
            try {
                configModel = gson.fromJson(ConfigModelStr, ConfigModel.class);
            } catch (Exception e) {
                // 缓存无法解析时使用新的配置
            }
            if (configModel == null) {
                configModel = new ConfigModel();
            }
        } else {
            configModel = new ConfigModel();
        }
        // Both login flags are cleared on every load, so each process start begins logged out even
        // though syncConfigModel stores them.
        configModel.setLogined(false);
        configModel.setHttpLogined(false);
        this.configModel = configModel;
    }

    /**
     * Call once after onCreate; each call registers one more receiver and one more status
     * callback.
     */
    public void init() {
        initConfig();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        changeReceiver = new ConnectionChangeReceiver();
        registerReceiver(changeReceiver, filter);

        TcpService.getInstance().addTcpStatusCallBack(new TcpService.TcpStatusCallBack() {
            @Override
            public void statusChange(TcpService.TcpStatus tcpStatus) {
                System.out.println("连接状态 " + tcpStatus);
                // A drop from an established connection, or a new connection replacing it, clears
                // the online status, so a later CONNECT can go online again.
                if (tcpStatus == TcpService.TcpStatus.DISCONNECT && tcpStatusOn == TcpService.TcpStatus.CONNECT) {
                    NetConfig.getServerIpConfig().tcpOnlineStatus = NetConfig.TcpOnlineStatus.NOONLINE;
                }
                // On every CONNECT the heartbeat starts, and a user already marked logged in is
                // sent online again right away.
                if (tcpStatus == TcpService.TcpStatus.CONNECT) {//连接
                    tcpStatusOn = TcpService.TcpStatus.CONNECT;
                    TcpService.getInstance().startHeartbeat();
                    if (configModel.isLogined()) {
                        tcpOnline();
                    }
                }
                if (tcpStatus == TcpService.TcpStatus.DOCONNECT && tcpStatusOn == TcpService.TcpStatus.CONNECT) {//断开
                    tcpStatusOn = TcpService.TcpStatus.DOCONNECT;
                    NetConfig.getServerIpConfig().tcpOnlineStatus = NetConfig.TcpOnlineStatus.NOONLINE;
                }
            }
        });
        // Resolution runs after the callback is added, so the first status change is not missed.
        DNS();
    }

    /**
     * DNS解析
     */
    private void DNS() {
        // The lookup blocks, so it runs on its own thread; a resolved address replaces the host
        // name in NetConfig, so later connects use the address.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress address = InetAddress.getByName(NetConfig.getServerIpConfig().defTcpServerIp);
                    String ip = address.getHostAddress();
                    if (ip != null) {
                        NetConfig.getServerIpConfig().defTcpServerIp = ip;
                        getDNSHandler.sendEmptyMessage(0);
                    } else {
                        // Failure posts message 1 after 3000 ms, which runs DNS() again; this
                        // repeats until the host resolves.
                        getDNSHandler.sendEmptyMessageDelayed(1, 3000);
                    }
                } catch (UnknownHostException e) {
                    getDNSHandler.sendEmptyMessageDelayed(1, 3000);
                }

            }
        }).start();
    }

    /**
     * Built with no Looper argument, so it is tied to the thread that creates the application
     * object, and OnLine.online runs there.
     */
    private Handler getDNSHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 means the host was resolved and the client can go online; 1 means try the lookup
            // again.
            if (msg.what == 0) {
                OnLine.getInstance().online();
            } else if (msg.what == 1) {
                DNS();
            }
        }
    };

    /**
     * Sends the online request only when no login screen is busy, TCP is CONNECT, no request is
     * pending or done, and the config has a username and is marked logged in; if any of these
     * fails it does nothing.
     */
    private void tcpOnline() {
        if (LoginActivity.isLogining) {
            return;
        }
        System.out.println("11111111--------------------");
        if (TcpService.tcpStatus != TcpService.TcpStatus.CONNECT) {//连接
            return;
        }
        if (NetConfig.getServerIpConfig().tcpOnlineStatus == NetConfig.TcpOnlineStatus.ONLINEING || NetConfig.getServerIpConfig().tcpOnlineStatus == NetConfig.TcpOnlineStatus.ONLINE) {
            return;
        }
        ConfigModel configModel = MyApplication.myApplication.configModel;
        if (configModel == null || configModel.getUsername() == null || !configModel.isLogined()) {
            return;
        }
        short packageId = SendDataController.getNumCache();
        Log.e("上线11", "sendOnline");
        // Marked ONLINEING before sending, so a second call from the lifecycle or status callback
        // returns at the guard above.
        NetConfig.getServerIpConfig().tcpOnlineStatus = NetConfig.TcpOnlineStatus.ONLINEING;
        NetProxy.sendData(ConnectServer.sendOnline(packageId, configModel.getUsername()), packageId, new NetCallBack() {

            @Override
            public void success(Object obj, ReceiveDataController.ReceiveDataObj receiveObj) {//返回秘钥的
                ConnectServer c = (ConnectServer) obj;
                System.out.println("重新上线11");
                // The key from the reply is kept in NetConfig for later traffic, and the online
                // broadcast tells screens the link is ready.
                NetConfig.getServerIpConfig().tcpEncryptKey = c.getKey();
                NetConfig.getServerIpConfig().tcpOnlineStatus = NetConfig.TcpOnlineStatus.ONLINE;
                System.out.println("重新上线11");
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent();
                intent.setAction("com.velvinix.gw.online");
                mLocalBroadcastManager.sendBroadcast(intent);
            }

            @Override
            public void error(Integer errorCode) {
                Log.e("上线失败11", "11111111111111111111   ");
                // Going back to NOONLINE lets the next CONNECT or activity start retry; the toast
                // is shown only for cloud login, not LAN login.
                NetConfig.getServerIpConfig().tcpOnlineStatus = NetConfig.TcpOnlineStatus.NOONLINE;
                if (myApplication.configModel.isLANLogin()) {
                    return;
                }
                Util.showToast(context, context.getString(R.string.TS_与云服务器断开连接));
            }
        }, 10);
    }

    /**
     * Writes under the same key initConfig reads, so the saved settings come back on the next
     * start.
     */
    public void syncConfigModel() {
        Gson gson = new Gson();
        String ConfigModelStr = gson.toJson(configModel);
        System.out.println(ConfigModelStr);
        KeyValuePreferences.setKey(context, Config.CONFIG_MODEL_CACHE_KEY, ConfigModelStr);
    }

    /**
     * 发送广播
     */
    public void sendBroadcast(ReceiveDataController.ReceiveDataObj receiveObj) {
        // A null event means the packet holds no push the app knows; nothing is sent then.
        PushEvent event = PushEvent.getPushEvent(receiveObj);
        if (event == null) {
            return;
        }
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("com.velvinix.dev.status");
        intent.putExtra("event", event);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Same as sendBroadcast, but the packet is parsed as UDP data and sent under its own action,
     * so listeners can tell the two sources apart.
     */
    public void sendBroadcastUdp(ReceiveDataController.ReceiveDataObj receiveObj) {
        PushEvent event = PushEvent.getPushEventUdp(receiveObj);
        if (event == null) {
            return;
        }
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("com.velvinix.dev.status.udp");
        intent.putExtra("event", event);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 发送网关改变的广播
     */
    public void sendGWChange(int lan_mode, int tc_online, String mac) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("com.velvinix.gw.change");
        intent.putExtra("mac", mac);
        // The LAN mode goes out under "event" and the online flag under "status"; receivers must
        // read those keys.
        intent.putExtra("event", lan_mode);
        intent.putExtra("status", tc_online);
        localBroadcastManager.sendBroadcast(intent);
    }

    public void addActivity(Activity ac) {
        activityList.add(ac);
    }

    public void removeActivity(Activity ac) {
        activityList.remove(ac);
    }

    /**
     * 关闭所有Activity
     */
    public void exit() {
        // Finishing does not remove entries; each activity is expected to call removeActivity
        // itself.
        System.out.println("1111111111111  + " + activityList.size());
        for (Activity ac : activityList) {
            ac.finish();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 在后台且内存紧张时退出进程
        if (MyApplication.isBackgroundRun && level >= TRIM_MEMORY_BACKGROUND) {
            exit();
            System.exit(0);
        }
    }

    /**
     * Type of the last active network seen by ConnectionChangeReceiver, null until the first
     * broadcast.
     */
    private Integer netType = null;

    /**
     * 网络状态变化
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return;
            }
            if (netType != null && (networkInfo == null || networkInfo.getType() == netType)) {
                return;
            }
            netType = networkInfo.getType();
        }
    }

}
