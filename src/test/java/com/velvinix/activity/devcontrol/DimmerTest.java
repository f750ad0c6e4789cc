/*
 * Adds a dimmable RF bulb under a name unique to this run to the socket gateway and opens it from
 * the gateway's 433 device list. It steps the bulb through on, levels 1 to 8 and off, then opens
 * it again from the main list's row. After each tap, waitRecord polls the gateway's stored record
 * for the device until its on bit and level match.
 */
package com.velvinix.activity.devcontrol;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.core.net.model.GatewayCache;
import com.core.net.model.RFDevUtil;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.a433.DevList433Activity;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dimmer screen, from the 433 list and from the main list: on, off and levels 1-8 (0x060b). */
@RunWith(RobolectricTestRunner.class)
public class DimmerTest {

    /**
     * LEVELS[level - 1] gives the button for a level, so cmd_3 sets level 1, cmd_10 sets level 8,
     * and cmd_4 later sets level 2.
     */
    private static final int[] LEVELS = {R.id.cmd_3, R.id.cmd_4, R.id.cmd_5, R.id.cmd_6, R.id.cmd_7, R.id.cmd_8,
            R.id.cmd_9, R.id.cmd_10};

    @Test
    public void dimmerSwitchesAndSetsEachLevel() {
        // 46656 is 36 cubed, so the prefix has at most three base-36 digits; a remainder of 1295,
        // for example, gives "zz". The prefix keeps the name apart from rows added in other runs,
        // so rowOf finds this test's row.
        String name = Long.toString(System.nanoTime() % 46656, 36) + "调光灯";
        DevListMainActivity main = Phone.lanLogin();
        Phone.addRf(Phone.GW_SOCKET, RFDevUtil.LEDBulbDim, name);
        WIFIDeviceMainActivity menu = Phone.openGateway(main, Phone.GW_SOCKET);
        Phone.waitFor("devices loaded", () -> GatewayCache.getInstance().getCurrentGateway().getRfDevs() != null, 15000);
        Phone.tapRow(menu.findViewById(R.id.list), 5);
        ListView list = Phone.next(DevList433Activity.class).findViewById(R.id.list);
        Phone.tapRow(list, Phone.rowOf(list, name));
        DevDimmerControlActivity dimmer = Phone.next(DevDimmerControlActivity.class);
        assertEquals(name, ((TextView) dimmer.findViewById(R.id.deviceName_textView)).getText().toString());

        Phone.tap(dimmer, R.id.on);
        // Turning on leaves the level at 0, and turning off keeps the last level, 8, so the record
        // holds on and level separately.
        waitRecord(name, 1, 0);
        for (int level = 1; level <= 8; level++) {
            Phone.tap(dimmer, LEVELS[level - 1]);
            waitRecord(name, 1, level);
        }
        Phone.tap(dimmer, R.id.off);
        waitRecord(name, 0, 8);

        // From the main list's row the screen drives the same device.
        ListView mainList = main.findViewById(R.id.list);
        Phone.row(mainList, Phone.headerOf(main, Phone.GW_SOCKET)).findViewById(R.id.pic_linear).performClick();
        Phone.tapRow(mainList, Phone.rowOf(mainList, name));
        DevDimmerControlActivity fromMain = Phone.next(DevDimmerControlActivity.class);
        Phone.tap(fromMain, R.id.cmd_4);
        // cmd_4 is LEVELS[1], so the screen opened from the main list must set level 2 on the same
        // record.
        waitRecord(name, 1, 2);
    }

    /** Waits until the gateway holds the dimmer on (1) or off (0) at this level. */
    private static void waitRecord(String name, int on, int level) {
        Phone.waitFor(name + " " + on + "/" + level, () -> {
            byte[] rec = Phone.rfRecord(Phone.GW_SOCKET, name);
            // Bit 0 of byte 21 holds on or off and byte 23 holds the level; the mask ignores the
            // other bits of byte 21.
            return (rec[21] & 1) == on && rec[23] == level;
        }, 15000);
    }
}
