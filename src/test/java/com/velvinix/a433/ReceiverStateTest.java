package com.velvinix.a433;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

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

/** Receiver rows on the main list highlight the state the gateway last confirmed, also after a refused control. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverStateTest {

    @Test
    public void receiverRowsShowTheGatewaysStateAfterTheListReloads() {
        DevListMainActivity list = Phone.lanLogin();
        String tag = Long.toString(System.nanoTime() % 46656, 36);
        String lamp = tag + "台灯", fan = tag + "风扇";
        byte[] lampId = Phone.addRf(Phone.GW_SOCKET, RFDevUtil.Switch, lamp);
        Phone.addRf(Phone.GW_SOCKET, RFDevUtil.Switch, fan);
        // Another phone switched the lamp on before this list loaded the devices (0x0604).
        Gateway gw = GatewayCache.getInstance().getGatewayForMac(Phone.GW_SOCKET);
        Phone.command(Phone.GW_SOCKET, n -> RFDev.getSendDevController(lampId, 1, n, gw));
        ListView listView = list.findViewById(R.id.list);
        MainListRfTest.expand(listView, list, Phone.GW_SOCKET, lamp);
        assertEquals("lamp on, fan off", "打开 关闭", lit(listView, lamp) + " " + lit(listView, fan));

        MainListRfTest.tapIn(listView, lamp, R.id.off);
        MainListRfTest.waitState(Phone.GW_SOCKET, lamp, 0);
        MainListRfTest.tapIn(listView, fan, R.id.on);
        MainListRfTest.waitState(Phone.GW_SOCKET, fan, 1);
        // Collapse and expand again: the rows are drawn anew from the confirmed states.
        Phone.row(listView, Phone.headerOf(list, Phone.GW_SOCKET)).findViewById(R.id.pic_linear).performClick();
        MainListRfTest.expand(listView, list, Phone.GW_SOCKET, lamp);
        assertEquals("lamp off, fan on", "关闭 打开", lit(listView, lamp) + " " + lit(listView, fan));

        // Another phone deleted the lamp: switching it on fails and its row shows off again.
        Phone.command(Phone.GW_SOCKET, n -> RFDev.delRF(lampId, n, gw));
        MainListRfTest.tapIn(listView, lamp, R.id.on);
        Phone.toast(list.getString(R.string.TS_设备无应答));
        assertEquals("lamp refused", "关闭", lit(listView, lamp));
    }

    /** The text of the row's highlighted button. */
    static String lit(ListView listView, String name) {
        int green = listView.getContext().getResources().getColor(R.color.主题绿);
        TextView on = Phone.row(listView, Phone.rowOf(listView, name)).findViewById(R.id.on);
        TextView off = Phone.row(listView, Phone.rowOf(listView, name)).findViewById(R.id.off);
        return (on.getCurrentTextColor() == green ? on.getText() + "" : "")
                + (off.getCurrentTextColor() == green ? off.getText() + "" : "");
    }
}
