package com.velvinix.activity.setting;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.velvinix.Phone;
import com.velvinix.PhoneApp;
import com.velvinix.R;
import com.velvinix.activity.LoginActivity;
import com.velvinix.config.Config;
import com.velvinix.util.KeyValuePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server settings: a port that is not a number is refused; saved addresses are what the app uses. */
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
        Phone.register(login, Phone.newEmail("ip"), "secret123");
    }
}
