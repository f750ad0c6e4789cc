/*
 * Checks that the LAN list's headers match each gateway's status, and that refresh works.
 * offlineLabel reads the visibility of a header's online_status view, which is shown for offline
 * gateways.
 */
package com.velvinix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.core.net.model.GatewayCache;
import com.velvinix.Phone;
import com.velvinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LAN gateway list: headers show online or offline, and refresh reloads the saved gateways. */
@RunWith(RobolectricTestRunner.class)
public class GatewayListTest {

    static int offlineLabel(DevListMainActivity list, String mac) {
        return Phone.row(list.findViewById(R.id.list), Phone.headerOf(list, mac)).findViewById(R.id.online_status).getVisibility();
    }

    @Test
    public void headersShowOnlineStatusAndRefreshReloads() {
        Phone.saveGateway("A1B2C3D4E5FF", "不在线", 3);
        DevListMainActivity list = Phone.lanLogin();
        assertEquals(View.GONE, offlineLabel(list, Phone.GW_SOCKET));
        assertEquals(View.GONE, offlineLabel(list, Phone.GW_SECURITY));
        assertEquals(View.VISIBLE, offlineLabel(list, "A1B2C3D4E5FF"));

        // This gateway is saved after the list has loaded, so it appears only after refresh,
        // taking the headers from three to four.
        Phone.saveGateway("A1B2C3D4E5FE", "新保存", 5);
        Phone.tap(list, R.id.refresh_text);
        ListView listView = list.findViewById(R.id.list);
        Phone.waitFor("four headers", () -> listView.getAdapter().getCount() == 4, 5000);
        // Refresh asks every gateway again: the two real ones come back online.
        Phone.waitFor("found again", () -> Phone.udpOnline(Phone.GW_SOCKET) && Phone.udpOnline(Phone.GW_SECURITY), 30000);
        // No device answers for the newly saved gateway, so its UDP status stays 0.
        assertEquals(0, GatewayCache.getInstance().getGatewayForMac("A1B2C3D4E5FE").getUdpOnline());
    }
}
