/*
 * Checks that the socket gateway's relay state agrees between this phone's list icon, the gateway
 * and a second client. otherPhone plays the second client: it builds its own Gateway for
 * GW_SOCKET, sends a status read or a switch frame straight through TcpOneService, and waits for
 * the first reply. icon reads which drawable resource the row's switch image was created from. The
 * test sets the relay before login, toggles it from the row, then sets it again from outside,
 * watching the icon each time.
 */
package com.velvinix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.tcp.TcpOneService;
import com.velvinix.Phone;
import com.velvinix.PhoneApp;
import com.velvinix.R;
import com.velvinix.model.http.WiFiDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The gateway relay: read when the gateway comes online, toggled from the list, pushed back. */
@RunWith(RobolectricTestRunner.class)
public class RelayTest {

    /** Another phone on the LAN that knows the socket gateway's key. */
    static ReceiveDataController.ReceiveDataObj otherPhone(boolean set, int on) {
        // The gateway is built here instead of taken from GatewayCache, so the frame does not
        // depend on this phone's cached state.
        WiFiDev dev = new WiFiDev();
        dev.setMacAddress(Phone.GW_SOCKET);
        dev.setDeviceType("3");
        Gateway gw = new Gateway();
        gw.setDev(dev);
        gw.setIp(PhoneApp.HOST);
        gw.setEncryptKey("GwFrrR9R8X2E9Q99");
        gw.setUdpOnline(1);
        short num = SendDataController.getNumCache();
        // set picks a switch frame carrying on; otherwise a status read is sent, whose reply's
        // data[0] the test compares with 0.
        byte[] frame = set ? Gateway.gatewaySwitchController(num, gw, on) : Gateway.gatewaySwitchStatus(num, gw);
        List<Object> got = new ArrayList<>();
        TcpOneService.getInstance().sendData(PhoneApp.HOST, 28536, frame,
                new TcpOneService.TcpOneServiceCallBack<ReceiveDataController.ReceiveDataObj>() {
                    @Override
                    public void success(ReceiveDataController.ReceiveDataObj data) {
                        got.add(data);
                    }

                    @Override
                    public void error(Integer errorCode) {
                        got.add(errorCode);
                    }
                }, 5, gw.getEncryptKey());
        Phone.waitFor("other phone's answer", () -> !got.isEmpty(), 10000);
        // On an error reply got holds an Integer, so this cast fails the test with
        // ClassCastException.
        return (ReceiveDataController.ReceiveDataObj) got.get(0);
    }

    static int icon(DevListMainActivity list) {
        ListView listView = list.findViewById(R.id.list);
        ImageView image = Phone.row(listView, Phone.headerOf(list, Phone.GW_SOCKET)).findViewById(R.id.switch_image);
        // getCreatedFromResId lets the test compare the image directly with wifi_list_gw_on or
        // wifi_list_gw_off.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void relayIsReadToggledAndPushed() {
        // Switched on before this phone starts: it learns the state by asking.
        otherPhone(true, 1);
        DevListMainActivity list = Phone.lanLogin();
        Phone.waitFor("relay read as on", () -> icon(list) == R.drawable.wifi_list_gw_on, 10000);

        // Tapping the switch turns the relay off.
        ListView listView = list.findViewById(R.id.list);
        Phone.row(listView, Phone.headerOf(list, Phone.GW_SOCKET)).findViewById(R.id.switch_image).performClick();
        // The icon must already show off right after the click, before any reply is waited for.
        assertEquals(R.drawable.wifi_list_gw_off, icon(list));
        // The gateway's own state is checked by repeated reads from the second client until its
        // first data byte is 0.
        Phone.waitFor("relay off at the gateway", () -> otherPhone(false, 0).data[0] == 0, 10000);

        // Another phone turns it on: the gateway's push updates this phone's icon.
        otherPhone(true, 1);
        Phone.waitFor("pushed on", () -> icon(list) == R.drawable.wifi_list_gw_on, 10000);
        // The pushed state also reaches GatewayCache, where getStatus gives 1 for on.
        assertEquals(1, GatewayCache.getInstance().getGatewayForMac(Phone.GW_SOCKET).getStatus());
    }
}
