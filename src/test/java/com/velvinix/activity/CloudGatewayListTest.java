package com.velvinix.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.model.http.HttpModel;
import com.velvinix.model.http.WiFiDev;
import com.velvinix.okhttp.HTTPUtils;
import com.velvinix.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud gateway list: the server's records are listed, the cloud says which are online, and
 * renaming and deleting go to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGatewayListTest {

    /** A request to the server from another phone of the account; returns what it answered. */
    public static Object server(String path, Object body, TypeToken<?> type, String key) {
        List<Object> got = new ArrayList<>();
        HTTPUtils.postJson(path, body, type, key, new HTTPUtils.OnHttpUtilsCallBack() {
            @Override
            public void success(Object obj, HttpModel model) {
                got.add(obj);
            }

            @Override
            public void error(int code) {
                throw new AssertionError(path + " refused: " + code);
            }
        });
        Phone.waitFor(path, () -> !got.isEmpty(), 10000);
        return got.get(0);
    }

    /** A record on the server, as another phone of the same account added it. */
    public static void serverRecord(String email, String pwd, String mac, String name, String type) {
        WiFiDev dev = new WiFiDev();
        dev.setUsername(email);
        dev.setPassword(Util.aesPwd(pwd));
        dev.setMacAddress(mac);
        dev.setDeviceName(name);
        dev.setDeviceType(type);
        server("/api/device/wifi/edit", dev, null, null);
    }

    public static List<WiFiDev> serverList(String email, String pwd) {
        WiFiDev admin = new WiFiDev();
        admin.setUsername(email);
        admin.setPassword(Util.aesPwd(pwd));
        return (List<WiFiDev>) server("/api/device/wifi/list", admin, new TypeToken<List<WiFiDev>>() {
        }, "list");
    }

    @Test
    public void cloudListShowsOnlineRenamesAndDeletes() {
        LoginActivity login = Phone.start();
        String email = Phone.newEmail("list");
        Phone.register(login, email, "secret123");
        serverRecord(email, "secret123", Phone.GW_SOCKET, "插座网关", "3");
        serverRecord(email, "secret123", "A1B2C3D4E5FF", "不在线", "3");
        DevListMainActivity list = Phone.cloudLogin(login, email, "secret123");
        Phone.waitOnline();
        ListView listView = list.findViewById(R.id.list);
        Phone.waitFor("two headers", () -> listView.getAdapter().getCount() == 2, 10000);
        Phone.waitFor("online through the cloud", () -> GatewayCache.getInstance().getGatewayForMac(Phone.GW_SOCKET).getTcpOnline() == 1, 20000);
        Gateway ghost = GatewayCache.getInstance().getGatewayForMac("A1B2C3D4E5FF");
        assertEquals(0, ghost.getTcpOnline());
        assertEquals(View.VISIBLE, GatewayListTest.offlineLabel(list, "A1B2C3D4E5FF"));

        // Rename: an empty name is refused, a new one goes to the server.
        Phone.swipeMenu(listView, Phone.headerOf(list, Phone.GW_SOCKET), 0);
        Phone.dialogEdit(R.id.devname_edit).setText("");
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        Phone.toast(list.getString(R.string.XZRFSB_请输入设备名字));
        // The dialog closed: the user opens it again.
        Phone.swipeMenu(listView, Phone.headerOf(list, Phone.GW_SOCKET), 0);
        Phone.dialogEdit(R.id.devname_edit).setText("客厅插座");
        Phone.press(DialogInterface.BUTTON_POSITIVE);
        Phone.waitFor("renamed", () -> "客厅插座".equals(GatewayCache.getInstance().getGatewayForMac(Phone.GW_SOCKET).getDev().getDeviceName()), 10000);

        // Delete the offline one, after confirming.
        Phone.swipeMenu(listView, Phone.headerOf(list, "A1B2C3D4E5FF"), 1);
        Phone.answer(list.getString(R.string.TS_确定要删除吗), DialogInterface.BUTTON_POSITIVE);
        Phone.waitFor("one header", () -> listView.getAdapter().getCount() == 1, 10000);

        // The server kept both changes.
        List<WiFiDev> kept = serverList(email, "secret123");
        assertEquals(1, kept.size());
        assertEquals("客厅插座", kept.get(0).getDeviceName());
    }
}
