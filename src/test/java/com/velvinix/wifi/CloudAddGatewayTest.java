/*
 * Checks that a WiFi gateway added in cloud mode is saved to the account on the test server. A new
 * account is registered with one gateway already on the server, and the add flow is then run
 * twice. The first run comes after the password has been changed from outside the app, so the
 * app's saved login no longer works and the server refuses. The password is restored before the
 * second run, which succeeds, and both the server list and the screen list grow to two.
 */
package com.velvinix.wifi;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.activity.CloudGatewayListTest;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.activity.LoginActivity;
import com.velvinix.model.http.HttpModel;
import com.velvinix.model.http.WiFiDev;
import com.velvinix.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Adding a WiFi gateway in cloud mode: the new gateway goes to the account on the server. */
@RunWith(RobolectricTestRunner.class)
public class CloudAddGatewayTest {

    @Test
    public void cloudAddPostsTheNewGatewayToTheAccount() {
        LoginActivity login = Phone.start();
        String email = Phone.newEmail("add");
        Phone.register(login, email, "secret123");
        // Seeds one gateway, so the server list starts at 1 and ends at 2.
        CloudGatewayListTest.serverRecord(email, "secret123", Phone.GW_SOCKET, "插座网关", "3");
        DevListMainActivity list = Phone.cloudLogin(login, email, "secret123");
        // Waits until the seeded gateway is online before any add is tried.
        Phone.waitOnline();
        // While another phone has changed the password, the server refuses the gateway: the
        // screen says so.
        changePassword(email, "secret123", "other456");
        AddWiFiActivity refused = AddGatewayTest.openAdd(list);
        AddGatewayTest.send(refused);
        Phone.toast(refused.getString(R.string.TS_用户名或密码错误));
        // Read with the new password, since the old one no longer works; the count stays 1 after
        // the refusal.
        assertEquals(1, CloudGatewayListTest.serverList(email, "other456").size());
        // Restores the password that the app logged in with, so the second add is accepted.
        changePassword(email, "other456", "secret123");

        AddWiFiActivity add = AddGatewayTest.openAdd(list);
        AddGatewayTest.send(add);
        // The screen finishing marks success; 40 s covers the search, which starts 10 s after
        // sending.
        Phone.waitFor("gateway added", add::isFinishing, 40000);
        List<WiFiDev> kept = CloudGatewayListTest.serverList(email, "secret123");
        assertEquals(2, kept.size());

        Phone.returnTo(list);
        Phone.waitFor("listed", () -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() == 2, 10000);
    }

    /** Another phone of the account changes its password. */
    private static void changePassword(String email, String from, String to) {
        HttpModel change = new HttpModel();
        change.setUsername(email);
        // Both passwords go through Util.aesPwd, the same as the app's own requests.
        change.setOld_password(Util.aesPwd(from));
        change.setNew_password(Util.aesPwd(to));
        CloudGatewayListTest.server("/api/account/password/change", change, null, null);
    }
}
