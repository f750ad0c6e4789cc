/*
 * Exercises the security gateway's 433 list against the gateway itself. Devices are put on the
 * gateway before the list opens, and each row action is checked by reading the device's record
 * back: bit 1 of byte 21 is on and bit 2 is learned. In the swipe menu, item 1 renames and item 2
 * deletes; the rename helper fills in the rename dialog and confirms it.
 */
package com.velvinix.a433;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 433 device list from the gateway menu: rows control and pair, swipe renames and deletes. */
@RunWith(RobolectricTestRunner.class)
public class DevList433Test {

    @Test
    public void rowsControlRenameAndDeleteTheirDevices() {
        String tag = String.format("%04d", System.nanoTime() % 10000);
        // Four tag digits plus four Chinese characters at three bytes each give 16 bytes, the
        // longest name the app accepts.
        String sw = tag + "灯", sos = tag + "遥控", renamed = tag + "客厅吊灯"; // 16 bytes
        String door = tag + "门磁", lamp = tag + "台灯";
        com.velvinix.activity.DevListMainActivity main = Phone.lanLogin();
        Phone.addRf(Phone.GW_SECURITY, RFDevUtil.Switch, sw);
        Phone.addRf(Phone.GW_SECURITY, RFDevUtil.SOS, sos);
        Gateway gw = GatewayCache.getInstance().getGatewayForMac(Phone.GW_SECURITY);
        // Added by a bare add command, so the door transmitter's record starts without the learned
        // bit.
        Phone.command(Phone.GW_SECURITY, n -> RFDev.addRFDev(n, gw, door, RFDevUtil.Doormag)); // not learned
        // The returned id is kept so that the lamp can later be deleted on the gateway behind the
        // app's back.
        byte[] lampId = Phone.addRf(Phone.GW_SECURITY, RFDevUtil.Switch, lamp); // off
        WIFIDeviceMainActivity menu = Phone.openGateway(main, Phone.GW_SECURITY);
        Phone.waitFor("devices loaded", () -> GatewayCache.getInstance().getCurrentGateway().getRfDevs() != null, 15000);
        Phone.tapRow(menu.findViewById(R.id.list), 1);
        DevList433Activity devs = Phone.next(DevList433Activity.class);
        ListView list = devs.findViewById(R.id.list);

        Phone.row(list, Phone.rowOf(list, sw)).findViewById(R.id.on).performClick();
        Phone.waitFor("switched on", () -> (Phone.rfRecord(Phone.GW_SECURITY, sw)[21] & 1) == 1, 15000);
        // Drawn anew on coming back, the row shows the state the gateway confirmed.
        Phone.returnTo(devs);
        // lit returns the text of whichever button is drawn in the theme green; here that is the
        // on label.
        assertEquals("打开", ReceiverStateTest.lit(list, sw));
        Phone.row(list, Phone.rowOf(list, sw)).findViewById(R.id.off).performClick();
        Phone.waitFor("switched off", () -> (Phone.rfRecord(Phone.GW_SECURITY, sw)[21] & 1) == 0, 15000);
        // For a transmitter the checkbox arms it, and the record's on bit turning to 1 confirms
        // the arming.
        CheckBox box = Phone.row(list, Phone.rowOf(list, sos)).findViewById(R.id.onoff_checkBox);
        box.performClick();
        Phone.waitFor("armed", () -> (Phone.rfRecord(Phone.GW_SECURITY, sos)[21] & 1) == 1, 15000);
        assertTrue(box.isChecked());

        // The row of a transmitter not yet learned offers pairing, which learns it (0x060c).
        View row = Phone.row(list, Phone.rowOf(list, door));
        // right_Linear holds the pairing control, which is visible for this unlearned transmitter.
        assertEquals(View.VISIBLE, row.findViewById(R.id.right_Linear).getVisibility());
        row.findViewById(R.id.pairing).performClick();
        Phone.toast(devs.getString(R.string.TS_学习成功));
        assertEquals(2, Phone.rfRecord(Phone.GW_SECURITY, door)[21] & 2);

        // Another phone deleted the lamp: switching it on fails and its row shows off again.
        Phone.command(Phone.GW_SECURITY, n -> RFDev.delRF(lampId, n, gw));
        // The lamp no longer exists on the gateway, so the on command gets no answer.
        Phone.row(list, Phone.rowOf(list, lamp)).findViewById(R.id.on).performClick();
        Phone.toast(devs.getString(R.string.TS_设备无应答));
        // After the refusal the row falls back to off instead of keeping the tapped state.
        assertEquals("关闭", ReceiverStateTest.lit(list, lamp));

        // Rename: an empty name and one over 16 bytes are refused, then the gateway takes the new one.
        rename(list, sw, "");
        Phone.toast(devs.getString(R.string.XZRFSB_请输入设备名字));
        // 4 × 3 + 5 = 17 bytes, one over the limit.
        rename(list, sw, "名字太长abcde"); // 17 bytes
        Phone.answer(devs.getString(R.string.TS_设备名称不能超过n个字符, 16), DialogInterface.BUTTON_POSITIVE);
        // The refused rename left the old name in the gateway's record.
        assertNotNull(Phone.rfRecord(Phone.GW_SECURITY, sw));
        rename(list, sw, renamed);
        Phone.toast(devs.getString(R.string.TS_操作成功));
        assertNotNull(Phone.rfRecord(Phone.GW_SECURITY, renamed));
        assertTrue(Phone.rowOf(list, renamed) >= 0);

        // Delete asks first: cancel keeps the device, OK deletes it.
        Phone.swipeMenu(list, Phone.rowOf(list, renamed), 2);
        // Cancel leaves both the row and the device in place.
        Phone.answer(devs.getString(R.string.TS_确定要删除吗), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Phone.rowOf(list, renamed) >= 0);
        Phone.swipeMenu(list, Phone.rowOf(list, renamed), 2);
        Phone.answer(devs.getString(R.string.TS_确定要删除吗), DialogInterface.BUTTON_POSITIVE);
        // The row goes only after the gateway answers, so this polls for up to 15 s.
        Phone.waitFor("row deleted", () -> Phone.rowOf(list, renamed) < 0, 15000);
        assertNull(Phone.rfRecord(Phone.GW_SECURITY, renamed));
    }

    /**
     * Opens the rename item of the named row's swipe menu, sets the text and confirms it. Idling
     * the main looper lets the dialog's handler run before the caller checks for a toast or a
     * dialog.
     */
    private static void rename(ListView list, String name, String to) {
        Phone.swipeMenu(list, Phone.rowOf(list, name), 1);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.devname_edit)).setText(to);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
