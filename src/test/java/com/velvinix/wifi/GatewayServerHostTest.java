package com.velvinix.wifi;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.velvinix.Phone;
import com.velvinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The gateway's server host and port: shown, empty fields refused, new ones saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class GatewayServerHostTest {

    /** The settings screen's server host row; waits until the gateway's values show. */
    private static WiFiSettingGWServerActivity open(WiFiSettingActivity settings) {
        Phone.tap(settings, R.id.seting_gw_server_host);
        WiFiSettingGWServerActivity screen = Phone.next(WiFiSettingGWServerActivity.class);
        EditText host = screen.findViewById(R.id.gw_server_host);
        Phone.waitFor("server host", () -> host.getText().length() > 0, 20000);
        return screen;
    }

    private static String text(WiFiSettingGWServerActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void serverHostIsShownAndSaved() {
        ListView menu = Phone.openGateway(Phone.lanLogin(), Phone.GW_SOCKET).findViewById(R.id.list);
        Phone.tapRow(menu, 8);
        WiFiSettingActivity settings = Phone.next(WiFiSettingActivity.class);
        // The settings screen checks the firmware on opening: let it end (an offer or "newest").
        Phone.waitFor("firmware check", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                || settings.getString(R.string.TS_已是最新版本).equals(ShadowToast.getTextOfLatestToast()), 20000);
        WiFiSettingGWServerActivity screen = open(settings);

        Phone.type(screen, R.id.gw_server_host, "");
        Phone.tap(screen, R.id.savePassword_imageView);
        Phone.toast(screen.getString(R.string.WGSZ_IP地址));
        Phone.type(screen, R.id.gw_server_host, "cloud.example.net");
        Phone.type(screen, R.id.gw_server_prot, "");
        Phone.tap(screen, R.id.savePassword_imageView);
        Phone.toast(screen.getString(R.string.WGSZ_端口));
        // A port above 32767 reads back as itself.
        Phone.type(screen, R.id.gw_server_prot, "40000");
        Phone.tap(screen, R.id.savePassword_imageView);
        Phone.toast(screen.getString(R.string.TS_操作成功));
        // A port too long for a number is refused like an empty one, and nothing is sent.
        Phone.type(screen, R.id.gw_server_prot, "99999999999");
        Phone.tap(screen, R.id.savePassword_imageView);
        Phone.toast(screen.getString(R.string.WGSZ_端口));
        screen.finish();

        screen = open(settings);
        assertEquals("cloud.example.net", text(screen, R.id.gw_server_host));
        assertEquals("40000", text(screen, R.id.gw_server_prot));
    }
}
