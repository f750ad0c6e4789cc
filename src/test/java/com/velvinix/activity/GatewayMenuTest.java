package com.velvinix.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.core.net.model.GatewayCache;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tapping an online gateway opens its menu; an offline one asks to check the gateway. */
@RunWith(RobolectricTestRunner.class)
public class GatewayMenuTest {

    @Test
    public void onlineGatewayOpensItsMenuAndOfflineOneIsRefused() {
        Phone.saveGateway("A1B2C3D4E5FF", "不在线", 3);
        DevListMainActivity list = Phone.lanLogin();
        ListView listView = list.findViewById(R.id.list);
        Phone.tapRow(listView, Phone.headerOf(list, "A1B2C3D4E5FF"));
        Phone.toast(list.getString(R.string.TS_请检查网关状态));

        WIFIDeviceMainActivity menu = Phone.openGateway(list, Phone.GW_SECURITY);
        assertEquals(Phone.GW_SECURITY, GatewayCache.getInstance().getCurrentGateway().getMac());
        assertEquals("安防网关", ((TextView) menu.findViewById(R.id.title_textView)).getText().toString());
        // A type-5 gateway's menu: the RF heading and seven rows.
        assertEquals(8, ((ListView) menu.findViewById(R.id.list)).getAdapter().getCount());
    }
}
