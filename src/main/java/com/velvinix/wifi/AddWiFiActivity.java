/*
 * Provisions a Wi-Fi device and registers it as a new gateway. The user enters an SSID and
 * password, and add() starts an EsptouchAsyncTask with them. After 10 s it broadcasts a UDP
 * gateway search every 3 s until a reply arrives from a gateway not yet in GatewayCache, or until
 * 45 s pass. Replies reach onReceiveData through the shared UdpService receiver list, and update()
 * turns them into WiFiDev records. In LAN login mode those records go into the local database;
 * otherwise each one is posted to the server, and then the screen closes. The searchFinished flag,
 * shared by add, the handler, the UDP callback and onDestroy, controls when the search loop stops.
 */
package com.velvinix.wifi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.core.net.NetConfig;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.udp.UdpConnect;
import com.core.net.udp.UdpService;
import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.config.ConfigModel;
import com.velvinix.config.HttpErrorToast;
import com.velvinix.custom.FontTextView;
import com.velvinix.esptouch.EspWifiAdminSimple;
import com.velvinix.esptouch.EsptouchAsyncTask;
import com.velvinix.esptouch.IEsptouchListener;
import com.velvinix.esptouch.IEsptouchResult;
import com.velvinix.model.http.HttpModel;
import com.velvinix.model.http.WiFiDev;
import com.velvinix.okhttp.HTTPUtils;
import com.velvinix.sqlite.DBHelper;
import com.velvinix.util.DataUtil;
import com.velvinix.util.KeyValuePreferences;
import com.velvinix.util.Util;
import com.mukesh.permissions.EasyPermissions;
import com.mukesh.permissions.OnPermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Both interfaces are callbacks. Only the UDP one is registered here, in searchGWForUdp, and it is
 * unregistered in onDestroy.
 */
public class AddWiFiActivity extends Activity implements SmartLinkManipulator.ConnectCallBack, UdpService.UdpServerReceiveData {

    private ImageView back;
    private EditText add_wifi_name;
    private EditText add_wifi_pwd;
    private FontTextView pwd_status;
    private TextView add_btn;

    /**
     * Tracks whether the password field shows plain text; only pwdShow flips it.
     */
    private boolean showPwd = false;

    /**
     * Built in initText before any permission request is made; onRequestPermissionsResult forwards
     * results to it.
     */
    private EasyPermissions easyPermissions;

    /**
     * Must run after setContentView, because initText and add read the fields bound here.
     */
    private void settingView() {
        back = findViewById(R.id.back);
        add_wifi_name = findViewById(R.id.add_wifi_name);
        add_wifi_pwd = findViewById(R.id.add_wifi_pwd);
        add_btn = findViewById(R.id.add_btn);

        pwd_status = findViewById(R.id.pwd_status);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add();
            }
        });


        pwd_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdShow();
            }
        });
    }

    /**
     * Swaps the input type between plain text and password, and swaps the icon text to match.
     */
    private void pwdShow() {

        if (!showPwd) {
            showPwd = true;
            pwd_status.setText(getString(R.string.密码可见icn));
            add_wifi_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
            add_wifi_pwd.setSelection(add_wifi_pwd.getText().toString().length());
        } else {
            showPwd = false;
            pwd_status.setText(getString(R.string.密码不可见icn));
            add_wifi_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // A new input type can move the cursor, so both branches put it back at the end of the
        // text.
        String pwd = add_wifi_pwd.getText().toString();
        if(pwd != null && pwd.length() > 0) {
            add_wifi_pwd.setSelection(pwd.length());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wifi_dev_add);

        settingView();
        // Runs after settingView because it may write the SSID into add_wifi_name.
        initText();


    }


    /**
     * On API 28 and above the SSID is read only after location services are on and fine location
     * is granted. Each failed check shows a dialog or permission request and returns. initText
     * runs again from onActivityResult (request code 10016) or from onAllPermissionsGranted.
     */
    private void initText() {
        // Below API 28 the SSID is read directly, with no location or permission checks.
        if (Build.VERSION.SDK_INT >= 28) {
            if (!Util.isGPSOpen(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.提示));
                builder.setMessage(getString(R.string.XZWIFI_请打开系统定位服务));
                builder.setPositiveButton(getString(R.string.WGXQ_设置), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 10016);
                    }
                });
                builder.setNegativeButton(getString(R.string.取消), null);
                builder.show();

                return;
            }


            // hasPermission is given both permissions, so both must be granted before the SSID is
            // read.
            String[] hasPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,};

            easyPermissions = new EasyPermissions.Builder().with(this).
                    listener(new OnPermissionListener() {
                        @Override
                        public void onPermissionsGranted(@NonNull List<String> list) {
                        }

                        @Override
                        public void onAllPermissionsGranted(@NonNull List<String> list) {
                            initText();
                        }

                        @Override
                        public void onPermissionsDenied(@NonNull List<String> list) {
                            // Marks in preferences, under the coarse permission name, that
                            // location was denied once; the check below uses this mark.
                            KeyValuePreferences.setKey(AddWiFiActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, true);
                        }
                    }).build();

            if (!easyPermissions.hasPermission(hasPermissions)) {
                // A past denial with no rationale to show means a new request would end at once,
                // so the user is sent to the app's details settings instead.
                if (KeyValuePreferences.getKeyBoolean(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, hasPermissions[0])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.提示));
                    builder.setMessage(getString(R.string.XZWIFI_请开启手机定位权限));
                    builder.setPositiveButton(getString(R.string.WGXQ_设置), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Builds the package URI from the current process name.
                            Uri uri = Uri.parse("package:" + Util.getCurrentProcessName(AddWiFiActivity.this));
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                            startActivityForResult(intent, 10016);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.取消), null);
                    builder.show();
                } else {
                    easyPermissions.request(hasPermissions);
                }
                // Both branches stop here; the SSID is read once onAllPermissionsGranted or
                // onActivityResult calls initText again.
                return;
            }

        }

        String wifiName = Util.getWIFISSID(this);
        // An empty SSID means none could be read, so the name field gets focus for typing it in.
        if ("".equals(wifiName)) {
            add_wifi_name.requestFocus();
        } else {
            add_wifi_name.setText(wifiName);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both settings intents use 10016, so the checks run again after either screen, whatever
        // resultCode is.
        if (requestCode == 10016) {
            initText();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared UDP receiver list so no replies reach a destroyed activity,
        // and ends the search so no later round registers it again.
        UdpService.getInstance().getReceiveDataList().remove(this);
        searchFinished = true;
        // Drops any pending search round and the 45 s timeout, so update() never runs on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A new task is created on each add(); this field only keeps the latest one.
     */
    private EsptouchAsyncTask esptouchAsyncTask;

    /**
     * An empty password is rejected just like an empty name, so the progress, Esptouch task and
     * search start only when both fields have text.
     */
    private void add() {
        String wifiName = add_wifi_name.getText().toString();
        String wifiPwd = add_wifi_pwd.getText().toString();

        if (Util.isEmpty(wifiName)) {
            Util.showToast(this, getString(R.string.TS_请输入名字));
            return;
        }

        if (Util.isEmpty(wifiPwd)) {
            Util.showToast(this, getString(R.string.XZWIFI_请输入WLAN密码));
            return;
        }

        progressDialog = Util.showLater(this);
        // Clears gateways from any earlier attempt and reopens the search, so onReceiveData
        // accepts replies again.
        gatewayList.clear();
        searchFinished = false;


        // Created on the first add() and reused afterwards.
        if (espWifiAdminSimple == null) {
            espWifiAdminSimple = new EspWifiAdminSimple(this);
        }

        // The BSSID of the currently connected network goes to the task along with the typed SSID.
        String bssid = espWifiAdminSimple.getWifiConnectedBssid();


        esptouchAsyncTask = new EsptouchAsyncTask(this, new IEsptouchListener() {
            @Override
            public void onEsptouchResultAdded(IEsptouchResult result) {

            }
        });
        // The task receives strings in this order: SSID, BSSID, password, then two fixed values.
        esptouchAsyncTask.execute(wifiName, bssid, wifiPwd,
                "NO",
                Integer.MAX_VALUE + "");


        // start searching for the new gateway after 10s, give up after 45s
        handler.sendEmptyMessageDelayed(SEARCH_UDP_GW, 10 * 1000);
        handler.sendEmptyMessageDelayed(SEARCH_UDP_OK, 45 * 1000);
    }

    /**
     * The three SmartLink callbacks only print to standard output; nothing else in this class
     * reacts to them.
     */
    @Override
    public void onConnect(ModuleInfo moduleInfo) {

        System.out.print(moduleInfo);

    }

    @Override
    public void onConnectTimeOut() {
        System.out.println("超时");
    }

    @Override
    public void onConnectOk() {
        System.out.println("ok");
    }


    /**
     * what codes for handler messages: one search round, and the overall timeout.
     */
    private final int SEARCH_UDP_GW = 0;
    private final int SEARCH_UDP_OK = 1;
    /**
     * Once true, no further search rounds are scheduled and onReceiveData ignores replies. add()
     * resets it for each attempt.
     */
    private boolean searchFinished = false;

    /**
     * Created without a Looper argument while the activity is being constructed, so it runs
     * messages on the main thread. Search rounds and update() therefore touch views safely.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_UDP_GW:
                    searchGWForUdp();
                    break;
                // This message is removed as soon as a gateway is accepted, so when it fires
                // gatewayList is empty and update() shows the no-device toast.
                case SEARCH_UDP_OK:
                    searchFinished = true;
                    update();
                    break;
            }
        }
    };

    /**
     * Serial number of the latest search packet; a fresh one is taken for each round.
     */
    private short num;

    /**
     * Broadcasts one gateway search and reschedules itself every 3 s. The loop stops only when
     * searchFinished is set, by the 45 s timeout, by the first new gateway or by leaving the
     * screen.
     */
    private void searchGWForUdp() {
        if (searchFinished) return;

        num = SendDataController.getNumCache();

        // Removing before adding keeps a single entry for this activity, rather than adding one
        // more every 3 s round.
        UdpService.getInstance().getReceiveDataList().remove(this);
        UdpService.getInstance().getReceiveDataList().add(this);

        // The broadcast runs on a worker thread because Android does not allow network I/O on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UdpConnect udpConnect = new UdpConnect();

                byte[] data = Gateway.searchGW(num);
                udpConnect.broadcast(data, NetConfig.getServerIpConfig().udpPort);

                // Posted only after the broadcast returns, so rounds are 3 s plus send time apart.
                // The searchFinished check at the top of the next round ends the chain.
                handler.sendEmptyMessageDelayed(SEARCH_UDP_GW, 3000);
            }
        }).start();
    }


    /**
     * Shown by add() and dismissed on every path of update() and of the HTTP callbacks.
     */
    private KProgressHUD progressDialog = null;
    /**
     * Gateways accepted in the current attempt, kept unique by MAC.
     */
    private List<Gateway> gatewayList = new ArrayList<>();

    /**
     * Filters replies in order: search already ended, other commands, gateways already known, and
     * MACs already collected. The first gateway that passes all of them ends the search, so later
     * replies return at the first check.
     */
    @Override
    public void onReceiveData(ReceiveDataController.ReceiveDataObj receiveDataObj) {

        if (searchFinished) return;

        // The UDP receiver list is shared, so replies to other commands arrive here too and are
        // dropped by their command code.
        if (DataUtil.toShort2(receiveDataObj.command) != NetConfig.SEARCH_GW) return;

        Gateway gateway = Gateway.getGateway(receiveDataObj);

        // A gateway already in the cache is one the user has already added, so only newly
        // provisioned devices are counted.
        if (GatewayCache.getInstance().getGatewayForMac(gateway.getMac()) != null) return;

        for (Gateway gw : gatewayList) {
            if (gw.getMac().equals(gateway.getMac())) return;
        }

        gatewayList.add(gateway);

        // Cancels the 45 s timeout, so update() is not run a second time with the same list.
        handler.removeMessages(SEARCH_UDP_OK);

        searchFinished = true;

        update();
    }


    /**
     * Closes the progress and shows a toast when nothing new was found. Otherwise it saves the
     * devices locally in LAN mode, or posts them to the server.
     */
    private void update() {
        if (gatewayList.size() <= 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Util.showToast(this, getString(R.string.TS_没有可添加的WiFi设备));
            return;
        }

        // getWifiDevs checks the cache again, so this list can be empty even when gatewayList is
        // not.
        List<WiFiDev> wiFiDevList = getWifiDevs(gatewayList);
        if (wiFiDevList == null || wiFiDevList.size() <= 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Util.showToast(this, getString(R.string.TS_没有可添加的WiFi设备));
            return;
        }


        // LAN login stores devices only in the local database, with no server call.
        if (MyApplication.myApplication.configModel.isLANLogin()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            for (WiFiDev wiFiDev : wiFiDevList) {
                // Loads by MAC first, so a device already stored is skipped instead of being
                // inserted twice.
                WiFiDev dev = DBHelper.daoSession.getWiFiDevDao().load(wiFiDev.getMacAddress());
                if (dev != null) continue;
                DBHelper.daoSession.getWiFiDevDao().insert(wiFiDev);
            }

            // The static flag is set on every path that closes the screen after devices were
            // found.
            DevListMainActivity.isCreate = true;
            finish();

            return;
        }



        // Sends one independent POST per device; index is copied to a final local so each callback
        // knows its position.
        for (int i = 0; i < wiFiDevList.size(); i++) {
            final int index = i;
            HTTPUtils.postJson("/api/device/wifi/edit", wiFiDevList.get(i), null, new HTTPUtils.OnHttpUtilsCallBack() {
                @Override
                public void success(Object data, HttpModel httpModel) {
                    // Only the callback of the last request closes the progress and the screen,
                    // whether it succeeded or failed. A failed request shows its error.
                    if (index == wiFiDevList.size() - 1) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        DevListMainActivity.isCreate = true;
                        AddWiFiActivity.this.finish();
                    }
                }

                @Override
                public void error(final int errorType) {
                    // Each failed request shows its own error toast, even when it is not the last
                    // one.
                    Util.showToast(AddWiFiActivity.this, HttpErrorToast.errorToString(errorType));
                    if (index == wiFiDevList.size() - 1) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        DevListMainActivity.isCreate = true;
                        AddWiFiActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Builds one WiFiDev for each gateway still missing from the cache. Account credentials are
     * added only when not in LAN mode, and the password is passed through Util.aesPwd first.
     */
    private List<WiFiDev> getWifiDevs(List<Gateway> gatewayList) {
        List<WiFiDev> list = new ArrayList<>();

        ConfigModel configModel = MyApplication.myApplication.configModel;

        for (int i = 0; i < gatewayList.size(); i++) {
            Gateway gateway = gatewayList.get(i);

            if (GatewayCache.getInstance().getGatewayForMac(gateway.getMac()) != null) continue;

            WiFiDev wiFiDev = new WiFiDev();
            if (!MyApplication.myApplication.configModel.isLANLogin()) {
                wiFiDev.setUsername(configModel.getUsername());
                wiFiDev.setPassword(Util.aesPwd(configModel.getPassword()));
            }
            wiFiDev.setDeviceName(gateway.getName());
            wiFiDev.setMacAddress(gateway.getMac());
            wiFiDev.setImageName("2.png");
            wiFiDev.setOrderNumber(1);
            // The cast to int makes the concatenation produce a decimal string, such as "3" for a
            // value of 3.
            wiFiDev.setAuthCode((int) NetConfig.getServerIpConfig().factorySign + "");
            wiFiDev.setDeviceType(gateway.getType() + "");
            // Seconds since the epoch: 1700000000123 ms becomes 1700000000.
            wiFiDev.setLastOperation(System.currentTimeMillis() / 1000);
            list.add(wiFiDev);
        }

        return list;
    }

    /**
     * Created on the first add() and used to read the connected BSSID.
     */
    private EspWifiAdminSimple espWifiAdminSimple;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes results to EasyPermissions, which then calls the listener built in initText.
        easyPermissions.onRequestPermissionsResult(permissions, grantResults);

    }
}
