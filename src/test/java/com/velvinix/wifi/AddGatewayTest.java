package com.velvinix.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;

import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.activity.LoginActivity;
import com.velvinix.model.http.WiFiDev;
import com.velvinix.sqlite.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Adding a WiFi gateway in LAN mode: the form's checks, then the search saves a new gateway. */
@RunWith(RobolectricTestRunner.class)
public class AddGatewayTest {

    /** Opens the add screen from the list; the user allows the location permission it asks for. */
    static AddWiFiActivity openAdd(DevListMainActivity list) {
        Phone.tap(list, R.id.add);
        AddWiFiActivity add = Phone.next(AddWiFiActivity.class);
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (add.checkSelfPermission(perms[0]) != PackageManager.PERMISSION_GRANTED) {
            // The first visit asks for the permission (no settings detour): the precise location
            // that Android 10 and later want for the SSID, with the approximate one it comes with.
            assertEquals(10002, shadowOf(add).getLastRequestedPermission().requestCode);
            assertEquals(List.of(perms), List.of(shadowOf(add).getLastRequestedPermission().requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
            add.onRequestPermissionsResult(10002, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        // The WiFi the phone is on is filled in.
        assertEquals("HomeWiFi", ((EditText) add.findViewById(R.id.add_wifi_name)).getText().toString());
        return add;
    }

    /** Types the WiFi password and starts; the search begins 10 s later. */
    static void send(AddWiFiActivity add) {
        Phone.type(add, R.id.add_wifi_pwd, "wifipass");
        Phone.tap(add, R.id.add_btn);
    }

    @Test
    public void lanAddChecksTheFormSavesTheNewGatewayAndSaysWhenNoneIsNew() {
        Phone.saveGateway(Phone.GW_SOCKET, "插座网关", 3);
        LoginActivity login = Phone.start();
        Phone.tap(login, R.id.lan_login_textView);
        DevListMainActivity list = Phone.next(DevListMainActivity.class);
        AddWiFiActivity add = openAdd(list);
        Phone.type(add, R.id.add_wifi_name, "");
        Phone.tap(add, R.id.add_btn);
        Phone.toast(add.getString(R.string.TS_请输入名字));
        Phone.type(add, R.id.add_wifi_name, "HomeWiFi");
        Phone.tap(add, R.id.add_btn);
        Phone.toast(add.getString(R.string.XZWIFI_请输入WLAN密码));
        send(add);
        // The known gateway answers too; the new one is saved.
        Phone.waitFor("gateway saved", add::isFinishing, 40000);
        List<WiFiDev> saved = DBHelper.daoSession.getWiFiDevDao().loadAll();
        assertEquals(2, saved.size());
        assertEquals("安防网关", DBHelper.daoSession.getWiFiDevDao().load(Phone.GW_SECURITY).getDeviceName());

        // Back on the list the new gateway shows, and comes online.
        Phone.returnTo(list);
        Phone.waitFor("listed", () -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() == 2, 5000);
        Phone.waitFor("online", () -> Phone.udpOnline(Phone.GW_SECURITY), 30000);

        // Now every gateway that answers is known: after 45 s the screen says so.
        AddWiFiActivity again = openAdd(list);
        send(again);
        Phone.toast(again.getString(R.string.TS_没有可添加的WiFi设备));
        assertEquals(2, DBHelper.daoSession.getWiFiDevDao().loadAll().size());
    }
}
