package com.velvinix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.core.net.NetCallBack;
import com.core.net.NetConfig;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.velvinix.a433.DevAdd433Activity;
import com.velvinix.a433.DevList433Activity;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.activity.LoginActivity;
import com.velvinix.activity.RegisterActivity;
import com.velvinix.custom.pinnedheaderlistview.SectionedBaseAdapter;
import com.velvinix.model.http.WiFiDev;
import com.velvinix.sqlite.DBHelper;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Drives the app as a user would: opens the screens the app starts, types, taps, and waits while
 * the app's threads talk to the stand-in (the main looper's clock moves on with real time).
 */
public final class Phone {

    /** The stand-in's gateways: a socket gateway with RF (type 3) and a security gateway (type 5). */
    public static final String GW_SOCKET = "A1B2C3D4E501";
    public static final String GW_SECURITY = "A1B2C3D4E502";

    private Phone() {
    }

    /** Lets the main looper and the network threads run until cond holds. */
    public static void waitFor(String what, BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the app for the given time. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor("time", () -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** The launcher screen, as the phone starts the app. */
    public static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Waits for the app to start a screen of this class, then shows it. */
    public static <T extends Activity> T next(Class<T> cls) {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to start", () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000);
        ActivityController<T> controller = Robolectric.buildActivity(cls, found[0]).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** The user comes back to a screen opened by next(): it is paused, stopped, and shown again. */
    public static void returnTo(Activity a) {
        CONTROLLERS.get(a).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account name for this run. */
    public static String newEmail(String who) {
        return who + System.nanoTime() + "@example.com";
    }

    /** Signs up through the login screen's register link; returns to the login screen. */
    public static void register(LoginActivity login, String email, String pwd) {
        tap(login, R.id.register_textView);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.email_edit, email);
        type(register, R.id.pwd_edit, pwd);
        type(register, R.id.pwd_repeat_edit, pwd);
        tap(register, R.id.register_textView);
        toast(register.getString(R.string.ZC_注册成功));
        waitFor("register to close", register::isFinishing, 5000);
    }

    /** Cloud login from the login screen: the gateway list opens once the HTTP login succeeds. */
    public static DevListMainActivity cloudLogin(LoginActivity login, String email, String pwd) {
        type(login, R.id.email_edit, email);
        type(login, R.id.pwd_edit, pwd);
        tap(login, R.id.login_textView);
        return next(DevListMainActivity.class);
    }

    /** Waits until the cloud TCP link is online with its session key. */
    public static void waitOnline() {
        waitFor("cloud online", () -> NetConfig.getServerIpConfig().tcpOnlineStatus == NetConfig.TcpOnlineStatus.ONLINE, 30000);
    }

    /** Saves a gateway in the phone's database, as adding it in LAN mode does. */
    public static void saveGateway(String mac, String name, int type) {
        WiFiDev dev = new WiFiDev();
        dev.setMacAddress(mac);
        dev.setDeviceName(name);
        dev.setDeviceType(String.valueOf(type));
        DBHelper.daoSession.getWiFiDevDao().insert(dev);
    }

    /** LAN login with the stand-in's two gateways saved; returns once both are found on the LAN. */
    public static DevListMainActivity lanLogin() {
        saveGateway(GW_SOCKET, "插座网关", 3);
        saveGateway(GW_SECURITY, "安防网关", 5);
        LoginActivity login = start();
        tap(login, R.id.lan_login_textView);
        DevListMainActivity list = next(DevListMainActivity.class);
        waitFor("gateways found on the LAN", () -> udpOnline(GW_SOCKET) && udpOnline(GW_SECURITY), 30000);
        return list;
    }

    public static boolean udpOnline(String mac) {
        Gateway g = GatewayCache.getInstance().getGatewayForMac(mac);
        return g != null && g.getUdpOnline() == 1;
    }

    /** The list position of a gateway's header row on the main list. */
    public static int headerOf(DevListMainActivity list, String mac) {
        ListView listView = list.findViewById(R.id.list);
        waitFor("header of " + mac, () -> {
            SectionedBaseAdapter adapter = (SectionedBaseAdapter) ((WrapperListAdapter) listView.getAdapter()).getWrappedAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                if (adapter.isSectionHeader(p) && GatewayCache.getInstance().getGatewayList()
                        .get(adapter.getSectionForPosition(p)).getMac().equals(mac)) {
                    return true;
                }
            }
            return false;
        }, 10000);
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) ((WrapperListAdapter) listView.getAdapter()).getWrappedAdapter();
        for (int p = 0; p < adapter.getCount(); p++) {
            if (adapter.isSectionHeader(p) && GatewayCache.getInstance().getGatewayList()
                    .get(adapter.getSectionForPosition(p)).getMac().equals(mac)) {
                return p;
            }
        }
        return -1;
    }

    /** The shown row view at a list position (the list is laid out first). */
    public static View row(ListView listView, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 4000);
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    /** Taps a row of a list. */
    public static void tapRow(ListView listView, int position) {
        View row = row(listView, position);
        listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes a row to the left and taps the item of its menu at index (in the order added). */
    public static void swipeMenu(ListView listView, int position, int index) {
        View row = row(listView, position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, y, 0));
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        if (menu.getVisibility() != View.VISIBLE) {
            throw new AssertionError("swipe menu did not open at row " + position);
        }
        menu.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an online gateway's header: its menu screen opens. */
    public static WIFIDeviceMainActivity openGateway(DevListMainActivity list, String mac) {
        tapRow(list.findViewById(R.id.list), headerOf(list, mac));
        return next(WIFIDeviceMainActivity.class);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with this text. */
    public static void toast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    /** Waits for a dialog with this message and presses its button. */
    public static void answer(String message, int button) {
        waitFor("dialog " + message, () -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        }, 20000);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text field of the dialog shown last. */
    public static EditText dialogEdit(int id) {
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Saves what the screen shows as target/screens/name.png. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The gateway's reply to the command frame(num) builds, sent through the app's network layer; null on an error. */
    public static ReceiveDataController.ReceiveDataObj command(String mac,
            Function<Short, byte[]> frame) {
        final Object[] reply = new Object[2];
        short num = SendDataController.getNumCache();
        NetProxy.sendData(frame.apply(num), num, new NetCallBack() {
            @Override
            public void success(Object obj, ReceiveDataController.ReceiveDataObj r) {
                reply[0] = r;
                reply[1] = true;
            }

            @Override
            public void error(Integer code) {
                reply[1] = false;
            }
        }, 10, GatewayCache.getInstance().getGatewayForMac(mac));
        waitFor("reply from " + mac, () -> reply[1] != null, 20000);
        return (ReceiveDataController.ReceiveDataObj) reply[0];
    }

    /** Adds an RF device on a gateway and pairs it, as its add and learn screens do; returns its id. */
    public static byte[] addRf(String mac, int type, String name) {
        Gateway gw = GatewayCache.getInstance().getGatewayForMac(mac);
        byte[] id = Arrays.copyOf(command(mac, n -> RFDev.addRFDev(n, gw, name, type)).data, 4);
        command(mac, n -> type >= 0x81 ? RFDev.getSendTransTemp(id, n, gw) : RFDev.getSendDevController(id, 2, n, gw));
        return id;
    }

    /** The gateway's own 28-byte record of the RF device with this name (0x0604), or null. */
    public static byte[] rfRecord(String mac, String name) {
        byte[] all = command(mac, n -> RFDev.searchRFList(n, GatewayCache.getInstance().getGatewayForMac(mac))).data;
        for (int o = 0; o + 28 <= all.length; o += 28) {
            byte[] rec = Arrays.copyOfRange(all, o, o + 28);
            if (name.equals(RFDev.getRF(rec).getName())) {
                return rec;
            }
        }
        return null;
    }

    /** The position of the list row that shows this text, or -1. */
    public static int rowOf(ListView listView, String text) {
        row(listView, 0);
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (texts(listView.getChildAt(i)).contains(text)) {
                return listView.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /**
     * Adds an RF device from a gateway's menu: its device row, the add button, name and the row
     * of the type picker, OK; returns once the pairing screen has started.
     */
    public static void addDevice(WIFIDeviceMainActivity menu, int deviceRow, String name, int typeRow) {
        tapRow(menu.findViewById(R.id.list), deviceRow);
        DevList433Activity devs = next(DevList433Activity.class);
        tap(devs, R.id.add);
        DevAdd433Activity add = next(DevAdd433Activity.class);
        type(add, R.id.devaddmod_devname_edit, name);
        tap(add, R.id.dev_type_linear);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        tapRow(d.findViewById(R.id.list), typeRow);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(add, R.id.adddev_ok);
        waitFor("pairing screen of " + name, add::isFinishing, 10000);
    }

    /** In the latest dialog's choice list, taps the row with this text, then OK. */
    public static void choose(String item) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = d.getListView();
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            if (item.equals(String.valueOf(lv.getAdapter().getItem(p)))) {
                tapRow(lv, p);
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            rows.add(String.valueOf(lv.getAdapter().getItem(p)));
        }
        throw new AssertionError("no row " + item + " in the dialog: " + rows);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The position of the list row showing exactly these texts. */
    public static int rowWith(ListView list, String... texts) {
        List<List<String>> all = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            all.add(texts(row(list, p)));
            if (all.get(p).equals(List.of(texts))) {
                return p;
            }
        }
        throw new AssertionError("no row " + List.of(texts) + " in " + all);
    }

    /** Taps an on row's switch that the gateway refuses: it goes back on, also when drawn anew. */
    public static void refusedSwitch(Activity screen, ListView list, int position) {
        CheckBox box = row(list, position).findViewById(R.id.onoff_checkBox);
        box.performClick();
        waitFor("switch back on", box::isChecked, 10000);
        returnTo(screen);
        assertTrue(((CheckBox) row(list, position).findViewById(R.id.onoff_checkBox)).isChecked());
    }
}
