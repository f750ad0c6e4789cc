/*
 * Shows the Wi-Fi gateways as section headers, each followed by its RF devices as rows, in a
 * swipe-menu list. The list comes from the local database under LAN login, or otherwise from an
 * HTTP list request. It is stored in GatewayCache and handed to the static adapter. When asked to
 * review, it then probes each gateway's TCP online state and, for gateways found online, their
 * switch status. Four local broadcast receivers and a TCP status callback update the cached
 * Gateway objects and refresh the list. Swipe items and dialogs rename or delete gateways
 * (database or HTTP) and RF devices (commands sent through NetProxy).
 */
package com.velvinix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.model.PushEvent;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.core.net.tcp.TcpOneService;
import com.core.net.tcp.TcpService;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.activity.devcontrol.DevDimmerControlActivity;
import com.velvinix.activity.setting.SettingMainActivity;
import com.velvinix.adapter.DevListMainAdapter;
import com.velvinix.config.ConfigModel;
import com.velvinix.config.ErrorToast;
import com.velvinix.config.HttpErrorToast;
import com.velvinix.custom.FontTextView;
import com.velvinix.custom.swipemenulistview.SwipeMenu;
import com.velvinix.custom.swipemenulistview.SwipeMenuCreator;
import com.velvinix.custom.swipemenulistview.SwipeMenuItem;
import com.velvinix.custom.swipemenulistview.SwipeMenuListView;
import com.velvinix.model.http.HttpModel;
import com.velvinix.model.http.WiFiDev;
import com.velvinix.okhttp.HTTPUtils;
import com.velvinix.sqlite.DBHelper;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;
import com.velvinix.wifi.AddWiFiActivity;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import java.util.List;

/**
 * Handles the header buttons through onClick and list taps through onItemClick; swipe-menu taps
 * use a separate listener set up in onCreate.
 */
public class DevListMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView add;
    private FontTextView settings;
    private SwipeMenuListView list;
    private FontTextView refresh_text;
    /**
     * Static, so it keeps the adapter of the last created instance; receivers and callbacks return
     * early or skip refreshing while it is null.
     */
    public static DevListMainAdapter devListAdapter;
    /**
     * Chooses whether onResume also reviews gateways: onCreate sets it true and onPause sets it
     * false. So the first resume after creation reloads and probes; a later resume, such as
     * returning from a device screen, only reloads.
     */
    public static boolean isCreate = true;
    private TextView roomName_textView;
    private LinearLayout add_linear;

    @Override
    protected void onPause() {
        super.onPause();
        isCreate = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No gateway stays selected while this list is showing; onItemClick sets one again just
        // before opening a gateway's device screen.
        GatewayCache.getInstance().setCurrentGateway(null);

        // Recovery path: it re-initialises the application and marks the user logged in, but loads
        // no list on this pass.
        if (MyApplication.myApplication == null || MyApplication.myApplication.configModel == null) {
            MyApplication.myApplication.init();
            MyApplication.myApplication.configModel.setLogined(true);
        } else {
            // The adapter exists only after onCreate, so this branch is skipped if onResume
            // somehow runs first; the load path follows the login mode.
            if (devListAdapter != null) {
                devListAdapter.notifyDataSetChanged();
                if (MyApplication.myApplication.configModel.isLANLogin()) {
                    loadLANData(isCreate);
                } else {
                    loadData(isCreate);
                }
            }
        }

    }

    /**
     * Holds the double-back-press state; it is static and is reset by mHandler two seconds after
     * the first press.
     */
    private static boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown, so the default back handling is skipped and
        // exit() decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First press sets isExit, shows a toast and posts message 0 after 2000 ms; mHandler's else
     * branch clears the flag. A second press inside that window calls the application's exit. For
     * example, presses at t=0 and t=1.5 s exit, while presses at t=0 and t=2.5 s only show the
     * toast twice.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Util.showToast(this, getString(R.string.TS_再按一次退出程序));
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            MyApplication.myApplication.exit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreate = true;
        // Starts from an empty gateway cache so the adapter does not show gateways left from an
        // earlier instance before the first load.
        GatewayCache.getInstance().getGatewayList().clear();
        MyApplication.myApplication.addActivity(this);
        setContentView(R.layout.dev_list_main_wifi);
        settingView();
        // A new adapter replaces the static one each time the activity is created; any loads that
        // follow fill it through setDevs.
        devListAdapter = new DevListMainAdapter(this);
        list.setAdapter(devListAdapter);
        list.setOnItemClickListener(this);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(R.color.暗绿);
                openItem.setWidth(120);
                openItem.setIconFont(getString(R.string.编辑icn));
                openItem.setIconFontFile("iconfont.ttf");
                openItem.setIconFontColor(Color.WHITE);
                openItem.setIconFontSize(35);
                // Added first, so a tap on it arrives as index 0 in onMenuItemClick; the delete
                // item is added second and arrives as index 1.
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(120);
                deleteItem.setIconFont(getString(R.string.deleteicn));
                deleteItem.setIconFontFile("iconfont.ttf");
                deleteItem.setIconFontColor(Color.WHITE);
                deleteItem.setIconFontSize(35);
                menu.addMenuItem(deleteItem);
            }
        };
        list.setMenuCreator(creator);
        // swipe to the left
        list.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        // step 2. listener item click event
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // For a header row, the section index is the gateway's position in the adapter's
                // list and goes straight to the gateway dialogs. Any index other than 0 is treated
                // as delete.
                if (devListAdapter.isSectionHeader(position)) {
                    switch (index) {
                        case 0:
                            editDevAlert(devListAdapter.getSectionForPosition(position));
                            break;
                        default:
                            delAlert(devListAdapter.getSectionForPosition(position));
                            break;
                    }
                } else {

                    // A device row is turned into a section (gateway) index and a position inside
                    // that section, which then index the gateway's RF device list.
                    final int sectionForPosition = devListAdapter.getSectionForPosition(position);
                    final int positionInSectionForPosition = devListAdapter.getPositionInSectionForPosition(position);
                    Gateway gateway = devListAdapter.getDevs().get(sectionForPosition);
                    RFDev rfDev = gateway.getRfDevs().get(positionInSectionForPosition);

                    switch (index) {
                        case 0:
                            rfDevEditAlert(rfDev, gateway);
                            break;
                        default:
                            delRfDevAlert(gateway, rfDev);
                            break;
                    }
                }
                return false;
            }
        });

        // Runs last, after the adapter exists, because the receivers read devListAdapter as soon
        // as a broadcast arrives.
        registerReceiver();

    }

    /**
     * Everything is removed before it is added: the TCP callback, the cached gateways and all four
     * local receivers. A repeated call therefore leaves exactly one registration of each. Each
     * receiver listens on its own action: device status, device status over UDP, gateway online,
     * and gateway change.
     */
    private void registerReceiver() {
        TcpService.getInstance().delTcpStatusCallBack(tcpStatusCallBack);
        GatewayCache.getInstance().getGatewayList().clear();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(broadcastReceiverUdp);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(gWbroadcastReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(gWChangebroadcastReceiver);
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
        instance.registerReceiver(broadcastReceiver,
                new IntentFilter("com.velvinix.dev.status"));
        instance.registerReceiver(broadcastReceiverUdp,
                new IntentFilter("com.velvinix.dev.status.udp"));
        instance.registerReceiver(gWbroadcastReceiver,
                new IntentFilter("com.velvinix.gw.online"));
        instance.registerReceiver(gWChangebroadcastReceiver,
                new IntentFilter("com.velvinix.gw.change"));

        TcpService.getInstance().addTcpStatusCallBack(tcpStatusCallBack);
    }

    /**
     * Undoes what onCreate and registerReceiver set up: it drops the TCP callback, clears the
     * gateway cache, leaves the application's activity list and unregisters all four receivers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TcpService.getInstance().delTcpStatusCallBack(tcpStatusCallBack);
        GatewayCache.getInstance().getGatewayList().clear();
        MyApplication.myApplication.removeActivity(this);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(broadcastReceiverUdp);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(gWbroadcastReceiver);
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(gWChangebroadcastReceiver);
    }

    /**
     * 设备状态推送监听
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // Finds the first gateway in the adapter whose MAC equals the event's MAC and stops after
        // it. A GATEWAY_EVENT with cmd 1 marks it TCP-online and any other cmd marks it offline;
        // this is reported as change event 0. A GATEWAY_SWITCH_EVENT stores cmd as the status and
        // the bytes as its parameter, reported as change event 1. An event matching no gateway is
        // ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (devListAdapter == null) {
                return;
            }
            PushEvent pushevent = intent.getParcelableExtra("event");
            if (devListAdapter.getDevs() == null || devListAdapter.getDevs().size() == 0) {
                return;
            }
            for (Gateway g : devListAdapter.getDevs()) {
                if (g.getMac().equals(pushevent.getMac())) {
                    if (pushevent.getCode() == PushEvent.GATEWAY_EVENT) {
                        if (pushevent.getCmd() == 1) {
                            g.setTcpOnline(1);
                        } else {
                            g.setTcpOnline(0);
                        }
                        MyApplication.myApplication.sendGWChange(0, g.getTcpOnline(), g.getMac());
                    }

                    if (pushevent.getCode() == PushEvent.GATEWAY_SWITCH_EVENT) {
                        g.setStatus(pushevent.getCmd());
                        g.setStatusParam(pushevent.getBytes());
                        MyApplication.myApplication.sendGWChange(1, g.getStatus(), g.getMac());
                    }
                    return;
                }
            }
        }
    };
    /**
     * udp监听
     */
    private BroadcastReceiver broadcastReceiverUdp = new BroadcastReceiver() {

        // Like the status receiver, but every UDP event for a matching MAC is treated as a
        // switch-status update; it is reported as change event 1 without checking the event code.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (devListAdapter == null) {
                return;
            }
            PushEvent pushevent = intent.getParcelableExtra("event");
            if (devListAdapter.getDevs() == null || devListAdapter.getDevs().size() == 0) {
                return;
            }
            for (Gateway g : devListAdapter.getDevs()) {
                if (g.getMac().equals(pushevent.getMac())) {
                    g.setStatus(pushevent.getCmd());
                    g.setStatusParam(pushevent.getBytes());
                    MyApplication.myApplication.sendGWChange(1, g.getStatus(), g.getMac());
                    return;
                }
            }
        }
    };

    /**
     * 网关在线广播
     */
    private BroadcastReceiver gWbroadcastReceiver = new BroadcastReceiver() {

        // A gateway-online broadcast always reloads with review set, so each gateway's TCP state
        // is probed again.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyApplication.myApplication.configModel.isLANLogin()) {
                loadLANData(true);
            } else {
                loadData(true);
            }
        }
    };

    /**
     * 网关改变监听
     */
    private BroadcastReceiver gWChangebroadcastReceiver = new BroadcastReceiver() {

        // Missing extras read as -1, so an intent without them only refreshes the list. Event 0
        // with status 1 matches what this class reports when a gateway becomes TCP-online, and it
        // triggers a switch-status query for that MAC. For example, (0, 1, mac) queries, while (0,
        // 0, "") from a disconnect only refreshes.
        @Override
        public void onReceive(Context context, Intent intent) {
            int event = intent.getIntExtra("event", -1);
            int status = intent.getIntExtra("status", -1);
            String mac = intent.getStringExtra("mac");
            if (devListAdapter != null)
                devListAdapter.notifyDataSetChanged();
            if (event == 0 && status == 1) {
                // 网关tcp在线
                Gateway gateway = GatewayCache.getInstance().getGatewayForMac(mac);
                if (gateway != null) {
                    getGWSwitchStatus(gateway);// 网关tcp 在线  check 网关开关状态
                }
            }
        }
    };


    /**
     * Created on the thread that builds the activity, so view updates from the TCP callback run
     * there. what 10, 11 and 12 set the title for disconnected, connected and connecting. what 1
     * does nothing, and any other value, including the 0 posted by exit(), clears isExit.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                roomName_textView.setText(getString(R.string.TS_与云服务器断开连接));
            } else if (msg.what == 11) {
                roomName_textView.setText(getString(R.string.WGLB_WiFi设备));
            } else if (msg.what == 12) {
                roomName_textView.setText(getString(R.string.TS_正在连接云服务器));
            } else if (msg.what == 1) {

            } else {
                isExit = false;
            }
        }
    };
    /**
     * Last TCP status this screen has seen; it starts as CONNECT so that the first DISCONNECT is
     * treated as a drop.
     */
    private TcpService.TcpStatus tcpStatusOn = TcpService.TcpStatus.CONNECT;
    TcpService.TcpStatusCallBack tcpStatusCallBack = new TcpService.TcpStatusCallBack() {

        // Only a CONNECT-to-DISCONNECT change marks every cached gateway TCP-offline and reports
        // (0, 0, ""). In LAN mode it just records the status and returns. Every other change only
        // records the status and posts a title message. Example: CONNECT, then DISCONNECT posts
        // 10; DOCONNECT posts 12; CONNECT posts 11. A second DISCONNECT in a row takes the else
        // branch and posts nothing.
        @Override
        public void statusChange(TcpService.TcpStatus status) {
            if (tcpStatusOn == TcpService.TcpStatus.CONNECT && status == TcpService.TcpStatus.DISCONNECT) {
                tcpStatusOn = status;
                if (MyApplication.myApplication.configModel.isLANLogin()) {
                    return;
                }
                mHandler.sendEmptyMessage(10);

                for (Gateway g : GatewayCache.getInstance().getGatewayList()) {
                    g.setTcpOnline(0);
                }
                MyApplication.myApplication.sendGWChange(0, 0, "");
            } else {
                tcpStatusOn = status;
                if (tcpStatusOn == TcpService.TcpStatus.DOCONNECT)
                    mHandler.sendEmptyMessage(12);
                if (tcpStatusOn == TcpService.TcpStatus.CONNECT)
                    mHandler.sendEmptyMessage(11);
            }
        }
    };


    /**
     * Binds the header views and routes all four clickable views to this activity's onClick.
     */
    private void settingView() {
        roomName_textView = (TextView) findViewById(R.id.roomName_textView);
        list = (SwipeMenuListView) findViewById(R.id.list);
        settings = (FontTextView) findViewById(R.id.settings);
        add = (ImageView) findViewById(R.id.add);
        refresh_text = (FontTextView) findViewById(R.id.refresh_text);
        add_linear = (LinearLayout) findViewById(R.id.add_linear);
        add.setOnClickListener(this);
        settings.setOnClickListener(this);
        refresh_text.setOnClickListener(this);
        add_linear.setOnClickListener(this);
    }

    /**
     * Builds the gateway list from every stored WiFiDev row. A null result leaves both the cache
     * and the list unchanged. The adapter is given GatewayCache's gateway list, so section indices
     * match that list.
     */
    private void loadLANData(boolean isRev) {
        List<WiFiDev> list = DBHelper.daoSession.getWiFiDevDao().loadAll();
        if (list == null)
            return;
        GatewayCache.getInstance().setGatewayWiFiDevList(list);
        devListAdapter.setDevs(GatewayCache.getInstance().getGatewayList());
        devListAdapter.notifyDataSetChanged();
        if (isRev)
            reviewGW();
    }

    /**
     * Blocks overlapping list requests; both HTTP callbacks reset it. For example, tapping refresh
     * twice before the reply arrives sends only one request.
     */
    private boolean isLoad = false;

    /**
     * Posts the configured username and the password passed through Util.aesPwd. The success
     * callback casts obj to List<WiFiDev>, matching the TypeToken given here, and stores it in
     * GatewayCache before pointing the adapter at the cache's gateway list. The progress HUD is
     * dismissed on both success and error.
     */
    private void loadData(boolean isRev) {
        if (isLoad) {
            return;
        }
        isLoad = true;
        final ConfigModel configModel = MyApplication.myApplication.configModel;
        WiFiDev admin = new WiFiDev();
        admin.setUsername(configModel.getUsername());
        admin.setPassword(Util.aesPwd(configModel.getPassword()));
        final KProgressHUD laterDialog = Util.showLater(this);
        final Activity self = this;
        HTTPUtils.postJson("/api/device/wifi/list", admin, new TypeToken<List<WiFiDev>>() {
                }, "list",
                new HTTPUtils.OnHttpUtilsCallBack() {

                    @Override
                    public void success(Object obj, HttpModel model) {
                        laterDialog.dismiss();
                        isLoad = false;
                        List<WiFiDev> list = (List<WiFiDev>) obj;
                        GatewayCache.getInstance().setGatewayWiFiDevList(list);

                        devListAdapter.setDevs(GatewayCache.getInstance().getGatewayList());
                        devListAdapter.notifyDataSetChanged();
                        if (isRev)
                            reviewGW();
                    }

                    @Override
                    public void error(int error) {
                        laterDialog.dismiss();
                        isLoad = false;
                        Util.showToast(self, HttpErrorToast.errorToString(error));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Both add views open the add flow. Refresh reloads by login mode with review set, so it
        // also re-probes gateway state.
        switch (v.getId()) {
            case R.id.add_linear:
            case R.id.add:
                toAdd();
                break;
            case R.id.refresh_text:
                if (MyApplication.myApplication.configModel.isLANLogin()) {
                    loadLANData(true);
                } else {
                    loadData(true);
                }
                break;
            case R.id.settings:
                startActivity(new Intent(this, SettingMainActivity.class));
                break;
        }
    }

    /**
     * Adding needs Util.isWIFI to report true; otherwise only a toast is shown.
     */
    private void toAdd() {
        if (!Util.isWIFI(this)) {
            Util.showToast(this, getString(R.string.TS_请检查手机网络));
            return;
        }
        Intent intent = new Intent(this, AddWiFiActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Header taps read the gateway from GatewayCache's list, which uses the same indices as
        // the adapter because loads pass that list to setDevs. A gateway offline on both TCP and
        // UDP is refused. Otherwise it becomes the current gateway before the device screen
        // starts, reversing the reset in onResume.
        if (devListAdapter.isSectionHeader(position)) {
            final int sectionForPosition = devListAdapter.getSectionForPosition(position);
            Gateway gateway = GatewayCache.getInstance().getGatewayList().get(sectionForPosition);
            if (gateway.getTcpOnline() == 0 && gateway.getUdpOnline() == 0) {
                Util.showToast(this, getString(R.string.TS_请检查网关状态));
                return;
            }

            GatewayCache.getInstance().setCurrentGateway(gateway);
            Intent intent = new Intent(this, WIFIDeviceMainActivity.class);
            startActivity(intent);
            return;
        }

        int sectionForPosition = devListAdapter.getSectionForPosition(position);
        int positionInSectionForPosition = devListAdapter.getPositionInSectionForPosition(position);
        Gateway gateway = devListAdapter.getDevs().get(sectionForPosition);
        RFDev rfDev = gateway.getRfDevs().get(positionInSectionForPosition);
        // Only LEDBulbDim rows open a screen, passing the section and in-section position as
        // "section" and "poi"; taps on other device types do nothing.
        switch (rfDev.getTypeInt()) {
            case RFDevUtil.LEDBulbDim:
                Intent intent2 = new Intent(this, DevDimmerControlActivity.class);
                intent2.putExtra("section", sectionForPosition);
                intent2.putExtra("poi", positionInSectionForPosition);
                startActivity(intent2);
                break;
        }

    }

    /**
     * The position here is a section (gateway) index; deletion runs only after the user confirms.
     */
    private void delAlert(final int position) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.提示));
        b.setMessage(getString(R.string.TS_确定要删除吗));
        b.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                del(position);
            }
        });
        b.setNegativeButton(getString(R.string.取消), null);
        b.show();
    }

    /**
     * In LAN mode the WiFiDev row is deleted by its MAC address, and the section is removed from
     * the adapter's list at once. In cloud mode the gateway's own WiFiDev object gets the
     * credentials and is posted. The section is removed only when the server reports success, so a
     * failed request leaves the list as it was.
     */
    private void del(final int position) {
        if (MyApplication.myApplication.configModel.isLANLogin()) {
            Gateway g = devListAdapter.getDevs().get(position);
            WiFiDev dev = g.getDev();
            DBHelper.daoSession.getWiFiDevDao().deleteByKey(dev.getMacAddress());
            devListAdapter.getDevs().remove(position);
            devListAdapter.notifyDataSetChanged();
            return;
        }

        final ConfigModel configModel = MyApplication.myApplication.configModel;
        Gateway g = devListAdapter.getDevs().get(position);
        WiFiDev admin = g.getDev();
        admin.setUsername(configModel.getUsername());
        admin.setPassword(Util.aesPwd(configModel.getPassword()));
        final KProgressHUD laterDialog = Util.showLater(this);
        final Activity self = this;
        HTTPUtils.postJson("/api/device/wifi/delete", admin, null,
                new HTTPUtils.OnHttpUtilsCallBack() {

                    @Override
                    public void success(Object obj, HttpModel model) {
                        laterDialog.dismiss();
                        devListAdapter.getDevs().remove(position);
                        devListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void error(int error) {
                        laterDialog.dismiss();
                        Util.showToast(self, HttpErrorToast.errorToString(error));
                    }
                });

    }

    private void editDevAlert(final int position) {
        // Guards against a section index that no longer exists, for example after the list was
        // reloaded.
        if (position >= devListAdapter.getDevs().size()) {
            return;
        }
        final WiFiDev dev = devListAdapter.getDevs().get(position).getDev();
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dev_edit_alert_new, null);
        final EditText devname_edit = (EditText) view
                .findViewById(R.id.devname_edit);
        devname_edit.setText(dev.getDeviceName());
        // Puts the cursor after the current name, or at 0 when the name is null.
        devname_edit.setSelection(dev.getDeviceName() != null ? dev.getDeviceName()
                .length() : 0);
        b.setView(view);
        final Activity self = this;
        b.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = devname_edit.getText().toString();
                // An empty name shows a toast and skips devEdit.
                if (s == null || "".equals(s)) {
                    Util.showToast(self, getString(R.string.XZRFSB_请输入设备名字));
                    return;
                }
                dialog.dismiss();
                devEdit(dev, s);
            }
        });
        b.setNegativeButton(getString(R.string.取消), null);
        b.create().show();
    }

    /**
     * In LAN mode the entity is renamed and written back to the database directly. In cloud mode
     * the request is built on a clone, so the credentials and new name go only into the copy. The
     * shown device is renamed only after the server reports success. If cloning fails, nothing is
     * sent.
     */
    private void devEdit(final WiFiDev dev, final String name) {
        if (MyApplication.myApplication.configModel.isLANLogin()) {
            dev.setDeviceName(name);
            DBHelper.daoSession.getWiFiDevDao().update(dev);
            devListAdapter.notifyDataSetChanged();
            return;
        }
        final ConfigModel configModel = MyApplication.myApplication.configModel;
        WiFiDev admin;
        try {
            admin = (WiFiDev) dev.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            admin = null;
        }
        if (admin == null) {
            return;
        }
        admin.setUsername(configModel.getUsername());
        admin.setPassword(Util.aesPwd(configModel.getPassword()));
        admin.setDeviceName(name);
        // Seconds, not milliseconds: 12345 ms since the epoch becomes 12.
        admin.setLastOperation(System.currentTimeMillis() / 1000);
        final KProgressHUD laterDialog = Util.showLater(this);
        final Activity self = this;
        HTTPUtils.postJson("/api/device/wifi/edit", admin, null, new HTTPUtils.OnHttpUtilsCallBack() {

            @Override
            public void success(Object obj, HttpModel model) {
                laterDialog.dismiss();
                dev.setDeviceName(name);
                devListAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(int error) {
                laterDialog.dismiss();
                Util.showToast(self, HttpErrorToast.errorToString(error));
            }
        });
    }

    /**
     * Resets the UDP-online flag of every cached gateway; in LAN mode nothing more is done.
     * Otherwise, each gateway with no probe in flight gets an online query, sent only while
     * TcpService is connected. isTcpCheckGWStatus stops overlapping probes and is cleared in both
     * callbacks. An error marks the gateway offline and reports it.
     */
    private void reviewGW() {
        for (final Gateway gateway : GatewayCache.getInstance().getGatewayList()) {
            gateway.setUdpOnline(0);
            if (MyApplication.myApplication.configModel.isLANLogin()) {
                continue;
            }
            // The same num goes into the query bytes and into sendData.
            final short num = SendDataController.getNumCache();
            final byte[] sdata = Gateway.searchGWOnLineTcp(num, gateway);
            if (!gateway.isTcpCheckGWStatus) {
                if (TcpService.getInstance().tcpStatus == TcpService.TcpStatus.CONNECT) {
                    gateway.isTcpCheckGWStatus = true;
                    NetProxy.sendData(sdata, num, new NetCallBack() {

                        @Override
                        public void error(Integer error) {
                            gateway.isTcpCheckGWStatus = false;
                            gateway.setTcpOnline(0);
                            MyApplication.myApplication.sendGWChange(0, 0, gateway.getMac());
                        }

                        @Override
                        public void success(Object obj,
                                            ReceiveDataController.ReceiveDataObj rdo) {
                            gateway.isTcpCheckGWStatus = false;
                            // A result of 0 is treated as an answer: data byte 1 means online and
                            // also queries the switch status, and any other value means offline.
                            // Either way it is reported as change event 0. A non-zero result
                            // changes nothing except clearing the in-flight flag.
                            int result = DataUtil.toShort1(rdo.success[0]);
                            if (result == 0) {
                                int state = DataUtil.toShort1(rdo.data[0]);
                                if (state == 1) {
                                    gateway.setTcpOnline(1);
                                    getGWSwitchStatus(gateway);
                                } else {
                                    gateway.setTcpOnline(0);
                                }
                                MyApplication.myApplication.sendGWChange(0, gateway.getTcpOnline(), gateway.getMac());
                                return;
                            }
                        }
                    }, 3, null, NetProxy.NetProxyType.TCP, false);
                }
            }

        }
    }


    // 查询网关开关状态
    private void getGWSwitchStatus(Gateway gateway) {
        // isCheckGWSwitchStatus allows one switch query per gateway at a time; every callback
        // below clears it. In LAN mode the query goes straight to the gateway's IP on LAN_TCP_PORT
        // using its encryption key. Otherwise it goes through NetProxy with the gateway. Success
        // stores data[0] as the status and reports change event 1.
        final short num = SendDataController.getNumCache();
        final byte[] sdata = Gateway.gatewaySwitchStatus(num, gateway);
        if (gateway.isCheckGWSwitchStatus) {
            return;
        }
        gateway.isCheckGWSwitchStatus = true;
        if (MyApplication.myApplication.configModel.isLANLogin()) {
            TcpOneService.getInstance().sendData(gateway.getIp(), Gateway.LAN_TCP_PORT,
                    sdata, new TcpOneService.TcpOneServiceCallBack<ReceiveDataController.ReceiveDataObj>() {

                        @Override
                        public void error(Integer error) {
                            gateway.isCheckGWSwitchStatus = false;
                        }

                        @Override
                        public void success(ReceiveDataController.ReceiveDataObj obj) {
                            gateway.isCheckGWSwitchStatus = false;
                            int status = DataUtil.toShort1(obj.data[0]);
                            gateway.setStatus(status);
                            MyApplication.myApplication.sendGWChange(1, gateway.getStatus(), gateway.getMac());
                        }
                    }, 3, gateway.getEncryptKey());
            return;
        }
        NetProxy.sendData(sdata, num, new NetCallBack() {

            @Override
            public void error(Integer error) {
                gateway.isCheckGWSwitchStatus = false;
            }

            @Override
            public void success(Object obj,
                                ReceiveDataController.ReceiveDataObj rdo) {
                gateway.isCheckGWSwitchStatus = false;
                int status = DataUtil.toShort1(rdo.data[0]);
                gateway.setStatus(status);
                MyApplication.myApplication.sendGWChange(1, gateway.getStatus(), gateway.getMac());
            }
        }, 3, gateway);
    }

    /**
     * Confirms before rfDel; g is the gateway that owns dev.
     */
    private void delRfDevAlert(final Gateway g, final RFDev dev) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.提示));
        b.setMessage(getString(R.string.TS_确定要删除吗));
        b.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                rfDel(g, dev);
            }
        });
        b.setNegativeButton(getString(R.string.取消), null);
        b.show();
    }

    /**
     * Sends the delete command built from the device id for gateway g. On success, that RFDev
     * object is removed from g's device list and the list is refreshed. On error, the code is
     * shown through ErrorToast, not the HTTP error mapper.
     */
    private void rfDel(final Gateway g, final RFDev dev) {
        final KProgressHUD laterDialog = Util.showLater(this);
        final short num = SendDataController.getNumCache();
        final Activity self = this;
        NetProxy.sendData(RFDev.delRF(dev.getId(), num, g), num, new NetCallBack() {

            @Override
            public void error(Integer error) {
                laterDialog.dismiss();
                Util.showToast(self, ErrorToast.errorToString(error));
            }

            @Override
            public void success(Object obj, ReceiveDataController.ReceiveDataObj rdo) {
                laterDialog.dismiss();
                Util.showToast(self, getString(R.string.TS_操作成功));
                g.getRfDevs().remove(dev);
                devListAdapter.notifyDataSetChanged();
            }
        }, 5, g);
    }

    /**
     * A null device is ignored. The name must be non-empty, and the array from
     * DataUtil.stringToByteUTF8 may hold at most 17 bytes. The limit is on that byte count, not on
     * characters, so a name that encodes to 18 bytes is rejected even if it has fewer characters.
     */
    private void rfDevEditAlert(final RFDev dev, final Gateway g) {
        if (dev == null)
            return;
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dev_edit_alert_new, null);
        final EditText devname_edit = (EditText) view
                .findViewById(R.id.devname_edit);
        devname_edit.setText(dev.getName());
        b.setView(view);
        final Activity self = this;
        b.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String s = devname_edit.getText().toString();
                if (s == null || "".equals(s)) {
                    Util.showToast(self, getString(R.string.XZRFSB_请输入设备名字));
                    return;
                }
                if (DataUtil.stringToByteUTF8(s).length > 17) {
                    Util.showDialog(self, getString(R.string.TS_设备名称不能超过n个字符, 17));
                    return;
                }
                dialog.dismiss();
                rfDevEdit(dev, s, g);
            }
        });
        b.setNegativeButton(getString(R.string.取消), null);
        b.create().show();
    }

    /**
     * The shown name is changed only after the gateway confirms. An error leaves the old name and
     * shows the mapped error code.
     */
    private void rfDevEdit(final RFDev dev, final String name, final Gateway g) {
        final short num = SendDataController.getNumCache();
        byte[] data = RFDev.editRFName(dev.getId(), name, num, g);
        final KProgressHUD laterDialog = Util.showLater(this);
        final Activity self = this;
        NetProxy.sendData(data, num, new NetCallBack() {

            @Override
            public void error(Integer error) {
                laterDialog.dismiss();
                Util.showToast(self, ErrorToast.errorToString(error));
            }

            @Override
            public void success(Object obj, ReceiveDataController.ReceiveDataObj rdo) {
                laterDialog.dismiss();
                Util.showToast(self, getString(R.string.TS_操作成功));
                dev.setName(name);
                devListAdapter.notifyDataSetChanged();
            }
        }, 5, g);
    }
}
