/*
 * Drives the adding and learning of 433 devices on the security gateway through the real screens:
 * LAN login, the gateway's menu, its 433 list, then a curtain receiver and a door transmitter.
 * openAdd and added walk from the list to a pair screen. The test then checks the gateway's own
 * record for each device: byte 1 holds the type, bit 1 of byte 21 marks on, and bit 2 marks
 * learned.
 */
package com.velvinix.a433;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.core.net.model.GatewayCache;
import com.core.net.model.RFDevUtil;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** Adding a 433 device: type and name on the add screen (0x0605), then learning on its pair screen. */
@RunWith(RobolectricTestRunner.class)
public class AddPair433Test {

    @Test
    public void addedDevicesLearnAndShowInTheLists() {
        // nanoTime modulo 10000 is zero-padded to four places, so 37 gives 0037; the tag keeps
        // names apart between runs on the same gateway.
        String tag = String.format("%04d", System.nanoTime() % 10000);
        // In UTF-8 each Chinese character takes three bytes, so four tag digits plus four
        // characters make 4 + 12 = 16 bytes.
        String curtain = tag + "卧室窗帘", door = tag + "门磁"; // 16 bytes: the longest name taken
        DevListMainActivity main = Phone.lanLogin();
        WIFIDeviceMainActivity menu = Phone.openGateway(main, Phone.GW_SECURITY);
        // The 433 list is built from the current gateway's RF devices, so this waits up to 15 s
        // for them to arrive.
        Phone.waitFor("devices loaded", () -> GatewayCache.getInstance().getCurrentGateway().getRfDevs() != null, 15000);
        // Row 1 of the gateway menu leads to the 433 device list.
        Phone.tapRow(menu.findViewById(R.id.list), 1);
        DevList433Activity devs = Phone.next(DevList433Activity.class);

        // A receiver learns the "on" code by 0x060b; then its test buttons switch it.
        DevAdd433Activity add = openAdd(devs);
        // Pressing add before any name is typed stops at a dialog asking for one.
        Phone.tap(add, R.id.adddev_ok);
        Phone.answer(add.getString(R.string.XZRFSB_请输入设备名字), DialogInterface.BUTTON_POSITIVE);
        // Four characters at three bytes plus five letters give 12 + 5 = 17 bytes, one over the
        // limit that the next dialog names.
        Phone.type(add, R.id.devaddmod_devname_edit, "名字太长abcde"); // 17 bytes
        Phone.tap(add, R.id.adddev_ok);
        Phone.answer(add.getString(R.string.TS_设备名称不能超过n个字符, 16), DialogInterface.BUTTON_POSITIVE);
        AddDev433CurtainActivity pairR = (AddDev433CurtainActivity) added(add, RFDevUtil.Curtain, curtain,
                AddDev433CurtainActivity.class);
        // The test buttons stay hidden until the receiver has learned.
        assertEquals(View.GONE, pairR.findViewById(R.id.test_linear).getVisibility());
        Phone.tap(pairR, R.id.pair_text_view);
        Phone.waitFor("test buttons", () -> pairR.findViewById(R.id.test_linear).getVisibility() == View.VISIBLE, 15000);
        byte[] rec = Phone.rfRecord(Phone.GW_SECURITY, curtain);
        assertEquals(RFDevUtil.Curtain, rec[1]);
        assertEquals(3, rec[21]); // learned and on
        Phone.tap(pairR, R.id.off_textView);
        // Off clears the on bit and keeps the learned bit, so 3 becomes 2; on then sets it back to
        // 3.
        Phone.waitFor("test off", () -> Phone.rfRecord(Phone.GW_SECURITY, curtain)[21] == 2, 15000);
        Phone.tap(pairR, R.id.on_text_view);
        Phone.waitFor("test on", () -> Phone.rfRecord(Phone.GW_SECURITY, curtain)[21] == 3, 15000);
        Phone.tap(pairR, R.id.adddev_ok);
        assertTrue(pairR.isFinishing());

        // A transmitter learns by 0x060c while its countdown runs.
        AddDev433DoormagActivity pairT = (AddDev433DoormagActivity) added(openAdd(devs), RFDevUtil.Doormag, door,
                AddDev433DoormagActivity.class);
        Phone.tap(pairT, R.id.pair_text_view);
        // Learning a transmitter shows a countdown instead of test buttons.
        assertEquals(View.VISIBLE, pairT.findViewById(R.id.countdown_linear).getVisibility());
        Phone.toast(pairT.getString(R.string.TS_学习成功));
        // A countdown still above 0 means learning succeeded before the time ran out.
        assertNotEquals("0", ((TextView) pairT.findViewById(R.id.countdown_text_view)).getText().toString());
        assertEquals(2, Phone.rfRecord(Phone.GW_SECURITY, door)[21] & 2);
        Phone.tap(pairT, R.id.adddev_ok);

        // Both show in the 433 list (redrawn on return) and on the main list; the transmitter as learned.
        Phone.returnTo(devs);
        ListView list = devs.findViewById(R.id.list);
        assertTrue(Phone.rowOf(list, curtain) >= 0);
        // The row of a learned transmitter shows its arm checkbox area.
        assertEquals(View.VISIBLE, Phone.row(list, Phone.rowOf(list, door)).findViewById(R.id.onoff_Linear).getVisibility());
        ListView mainList = main.findViewById(R.id.list);
        // Tapping the security gateway's header on the main list expands it to its RF devices.
        Phone.row(mainList, Phone.headerOf(main, Phone.GW_SECURITY)).findViewById(R.id.pic_linear).performClick();
        assertTrue(Phone.rowOf(mainList, curtain) >= 0 && Phone.rowOf(mainList, door) >= 0);
    }

    private static DevAdd433Activity openAdd(DevList433Activity devs) {
        Phone.tap(devs, R.id.add);
        return Phone.next(DevAdd433Activity.class);
    }

    /** Picks the type in the type dialog, names the device and adds it: its pair screen opens. */
    private static Activity added(DevAdd433Activity add, int type, String name, Class<? extends Activity> pair) {
        // The dialog lists the types in the order that getDevTypes returns them, so the wanted
        // type's index in that array is its row; getAsInt throws if the type is absent.
        Phone.tap(add, R.id.dev_type_linear);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int[] types = RFDevUtil.getDevTypes();
        Phone.tapRow(d.findViewById(R.id.list), java.util.stream.IntStream.range(0, types.length)
                .filter(i -> types[i] == type).findFirst().getAsInt());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-thread work, so the dialog's choice reaches the add screen before
        // its label is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(RFDevUtil.devTypeToString(type),
                ((TextView) add.findViewById(R.id.devaddmod_devstats_show)).getText().toString());
        Phone.type(add, R.id.devaddmod_devname_edit, name);
        Phone.tap(add, R.id.adddev_ok);
        return Phone.next(pair);
    }
}
