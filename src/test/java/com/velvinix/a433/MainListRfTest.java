/*
 * Checks control of RF devices straight from the expanded main list. Four receiver types go on the
 * socket gateway and one SOS transmitter goes on the security gateway. expand opens a gateway's
 * header and waits for a named row, tapIn presses a button in a row, and waitState polls the
 * gateway's record for the on bit. ReceiverStateTest reuses all three helpers.
 */
package com.velvinix.a433;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.activity.DevListMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main list: a gateway expands to its RF devices (0x0604) and their rows control them. */
@RunWith(RobolectricTestRunner.class)
public class MainListRfTest {

    @Test
    public void expandedGatewaysControlTheirRfDevicesFromTheRows() {
        // A saved gateway that is not on the network, used to check that its expansion is refused.
        Phone.saveGateway("A1B2C3D4E5FE", "不在线", 3);
        DevListMainActivity list = Phone.lanLogin();
        // nanoTime modulo 46656, which is 36³, written in base 36 has at most three characters;
        // for example 46655 becomes zzz.
        String tag = Long.toString(System.nanoTime() % 46656, 36);
        String[] receivers = {tag + "开关", tag + "窗帘", tag + "恒温", tag + "调光"};
        int[] types = {RFDevUtil.Switch, RFDevUtil.Curtain, RFDevUtil.Temp, RFDevUtil.LEDBulbDim};
        // Curtains move with up and down, and the other types use on and off. The first button of
        // each pair sets the on bit and the second clears it.
        int[][] buttons = {{R.id.on, R.id.off}, {R.id.up, R.id.down}, {R.id.on, R.id.off}, {R.id.on, R.id.off}};
        for (int i = 0; i < types.length; i++) {
            Phone.addRf(Phone.GW_SOCKET, types[i], receivers[i]);
        }
        String sos = tag + "SOS";
        byte[] sosId = Phone.addRf(Phone.GW_SECURITY, RFDevUtil.SOS, sos);
        ListView listView = list.findViewById(R.id.list);
        // Expanding the unreachable gateway fails with a connection toast.
        Phone.row(listView, Phone.headerOf(list, "A1B2C3D4E5FE")).findViewById(R.id.pic_linear).performClick();
        Phone.toast(list.getString(R.string.TS_连接网关失败请检查网络设置));

        expand(listView, list, Phone.GW_SOCKET, receivers[0]);
        expand(listView, list, Phone.GW_SECURITY, sos);
        // On/off, up/down, high/low (0x060b 1 and 2).
        for (int i = 0; i < receivers.length; i++) {
            tapIn(listView, receivers[i], buttons[i][0]);
            waitState(Phone.GW_SOCKET, receivers[i], 1);
            tapIn(listView, receivers[i], buttons[i][1]);
            waitState(Phone.GW_SOCKET, receivers[i], 0);
        }

        // A learned transmitter is armed and disarmed by its checkbox (0x0601).
        View row = Phone.row(listView, Phone.rowOf(listView, sos));
        assertEquals(View.VISIBLE, row.findViewById(R.id.onoff_Linear).getVisibility());
        CheckBox box = row.findViewById(R.id.onoff_checkBox);
        box.performClick();
        waitState(Phone.GW_SECURITY, sos, 1);
        assertTrue(box.isChecked());
        // Gone from the gateway (another phone deleted it): the checkbox flips back.
        Gateway gw = GatewayCache.getInstance().getGatewayForMac(Phone.GW_SECURITY);
        // Deleting the SOS by its id on the gateway leaves the app's row in place.
        Phone.command(Phone.GW_SECURITY, n -> RFDev.delRF(sosId, n, gw));
        box.performClick();
        Phone.toast(list.getString(R.string.TS_设备无应答));
        // The click to disarm got no answer, so the box shows checked again.
        assertTrue(box.isChecked());
    }

    /**
     * RF rows arrive after the gateway replies, so this waits up to 15 s for the named row.
     */
    static void expand(ListView listView, DevListMainActivity list, String mac, String shows) {
        Phone.row(listView, Phone.headerOf(list, mac)).findViewById(R.id.pic_linear).performClick();
        Phone.waitFor(mac + " expanded", () -> Phone.rowOf(listView, shows) >= 0, 15000);
    }

    static void tapIn(ListView listView, String name, int button) {
        Phone.row(listView, Phone.rowOf(listView, name)).findViewById(button).performClick();
    }

    /** Waits until the gateway holds the device on (1) or off (0). */
    static void waitState(String mac, String name, int on) {
        // Masks bit 1 of byte 21, so a learned record with bit 2 set still compares as 0 or 1.
        Phone.waitFor(name + " state " + on, () -> (Phone.rfRecord(mac, name)[21] & 1) == on, 15000);
    }
}
