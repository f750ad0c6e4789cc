package com.velvinix.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.velvinix.Phone;
import com.velvinix.PhoneApp;
import com.velvinix.R;
import com.velvinix.activity.CloudGatewayListTest;
import com.velvinix.activity.LoginActivity;
import com.velvinix.config.Config;
import com.velvinix.util.KeyValuePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server settings: a port that is not a number is refused; saved addresses are what the app uses,
 * and with no cloud server answering a gateway request ends with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class TestIpTest {

    private static TestIpActivity open(LoginActivity login) {
        Phone.tap(login, R.id.test_ip_textView);
        return Phone.next(TestIpActivity.class);
    }

    @Test
    public void savedServerAddressesAreUsedAndABadPortIsRefused() {
        LoginActivity login = Phone.start();
        TestIpActivity settings = open(login);
        assertEquals(PhoneApp.HTTP_HOST, ((EditText) settings.findViewById(R.id.http_edit_text)).getText().toString());
        Phone.type(settings, R.id.tcp_prot_edit_text, "27x31");
        Phone.tap(settings, R.id.savePassword_imageView);
        Phone.toast("端口错误");

        // An HTTP host where nothing answers: registering fails.
        Phone.type(settings, R.id.tcp_prot_edit_text, "27531");
        Phone.type(settings, R.id.http_edit_text, "http://" + PhoneApp.HOST + ":8099");
        Phone.tap(settings, R.id.savePassword_imageView);
        Phone.toast("设置成功");
        assertEquals("http://" + PhoneApp.HOST + ":8099", KeyValuePreferences.getKey(login, Config.YUN_NET_SERVER_HTTP_HOST_KEY));
        Phone.tap(login, R.id.register_textView);
        com.velvinix.activity.RegisterActivity register = Phone.next(com.velvinix.activity.RegisterActivity.class);
        Phone.type(register, R.id.email_edit, Phone.newEmail("ip"));
        Phone.type(register, R.id.pwd_edit, "secret123");
        Phone.type(register, R.id.pwd_repeat_edit, "secret123");
        Phone.tap(register, R.id.register_textView);
        Phone.toast(register.getString(R.string.TS_数据错误));
        register.finish();

        // Back to the stand-in's address: the same account can now be made.
        settings = open(login);
        Phone.type(settings, R.id.http_edit_text, PhoneApp.HTTP_HOST);
        Phone.tap(settings, R.id.savePassword_imageView);
        Phone.toast("设置成功");
        String email = Phone.newEmail("ip");
        Phone.register(login, email, "secret123");

        // A cloud server port where nothing answers: the login goes through over HTTP, and a
        // request to a gateway that is not on the LAN ends with an error, not with no answer.
        CloudGatewayListTest.serverRecord(email, "secret123", "A1B2C3D4E5FF", "不在线", "3");
        settings = open(login);
        Phone.type(settings, R.id.tcp_prot_edit_text, "27599");
        Phone.tap(settings, R.id.savePassword_imageView);
        Phone.toast("设置成功");
        Phone.cloudLogin(login, email, "secret123");
        Phone.waitFor("gateway listed", () -> GatewayCache.getInstance().getGatewayForMac("A1B2C3D4E5FF") != null, 10000);
        Gateway ghost = GatewayCache.getInstance().getGatewayForMac("A1B2C3D4E5FF");
        assertNull(Phone.command("A1B2C3D4E5FF", n -> Gateway.gatewaySwitchStatus(n, ghost)));
    }
}
