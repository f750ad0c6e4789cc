package com.velvinix.wifi;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinix.Phone;
import com.velvinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gateway settings: MAC and firmware version; the server's newer firmware is offered and sent, then it is the newest. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsTest {

    @Test
    public void newerFirmwareIsOfferedAndUpgradedThenNewest() {
        ListView menu = Phone.openGateway(Phone.lanLogin(), Phone.GW_SOCKET).findViewById(R.id.list);
        Phone.tapRow(menu, 8);
        WiFiSettingActivity settings = Phone.next(WiFiSettingActivity.class);
        TextView version = settings.findViewById(R.id.version_text);
        assertEquals(Phone.GW_SOCKET, ((TextView) settings.findViewById(R.id.mac_address_text)).getText().toString());
        // A fresh stand-in's gateway runs 1.0.1; its server offers 1.0.2.
        Phone.waitFor("version", () -> version.getText().length() > 0, 20000);
        assertEquals("V1.0.1", version.getText().toString());
        Phone.answer(settings.getString(R.string.TS_发现新版本是否升级), DialogInterface.BUTTON_POSITIVE);
        Phone.toast(settings.getString(R.string.TS_操作成功));
        assertEquals("V1.0.2", version.getText().toString());
        settings.finish();

        // The gateway itself now reports the new version, and the check says it is the newest.
        Phone.tapRow(menu, 8);
        settings = Phone.next(WiFiSettingActivity.class);
        Phone.toast(settings.getString(R.string.TS_已是最新版本));
        assertEquals("V1.0.2", ((TextView) settings.findViewById(R.id.version_text)).getText().toString());
    }
}
