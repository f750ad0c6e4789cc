/*
 * Checks that a LAN login lists gateways saved beforehand and marks each one found by UDP.
 */
package com.velvinix.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.velvinix.Phone;
import com.velvinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LAN login lists the gateways saved in the database and finds them on the LAN by UDP. */
@RunWith(RobolectricTestRunner.class)
public class LanLoginTest {

    @Test
    public void lanLoginListsSavedGatewaysAndFindsThemByUdp() {
        Phone.saveGateway("A1B2C3D4E501", "客厅", 3);
        Phone.saveGateway("A1B2C3D4E502", "门口", 5);
        LoginActivity login = Phone.start();
        Phone.tap(login, R.id.lan_login_textView);
        DevListMainActivity list = Phone.next(DevListMainActivity.class);
        ListView listView = list.findViewById(R.id.list);
        // Exactly the two saved gateways make up the headers.
        Phone.waitFor("two gateway headers", () -> listView.getAdapter().getCount() == 2, 5000);
        // Polls every cached gateway until all of them report UDP online, for up to 30 s.
        Phone.waitFor("gateways found by UDP", () -> {
            for (Gateway g : GatewayCache.getInstance().getGatewayList()) {
                if (g.getUdpOnline() != 1) {
                    return false;
                }
            }
            return true;
        }, 30000);
        Gateway first = GatewayCache.getInstance().getGatewayForMac("A1B2C3D4E501");
        // saveGateway was given no key or address, so both were filled in once the gateway was
        // found.
        assertEquals("GwFrrR9R8X2E9Q99", first.getEncryptKey());
        assertEquals(com.velvinix.PhoneApp.HOST, first.getIp());
    }
}
