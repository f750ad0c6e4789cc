/*
 * Starts the app from the package manager's launch intent and checks that it lands on
 * LoginActivity showing its four entries. It then taps LAN login and expects the gateway list to
 * open, LAN mode to be set in the config, the login screen to finish and the list to be empty.
 */
package com.velvinix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.adapter.DevListMainAdapter;
import com.velvinix.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The app starts at the manifest's launcher screen, and LAN login opens the gateway list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAtLoginAndLanLoginOpensTheEmptyGatewayList() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvinix.wifi.bolan");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        List<String> shown = Phone.texts(login.getWindow().getDecorView());
        // shown is passed as the assertion message, so a failure prints every text found on the
        // screen.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("登录", "局域网登录", "注册", "服务器设置")));

        Phone.tap(login, R.id.lan_login_textView);
        DevListMainActivity list = Phone.next(DevListMainActivity.class);
        assertTrue(MyApplication.myApplication.configModel.isLANLogin());
        assertTrue(login.isFinishing());
        // The empty count is read only after Phone.run(1000), not at once when the list screen
        // opens.
        Phone.run(1000);
        assertEquals(0, ((android.widget.ListView) list.findViewById(R.id.list)).getAdapter().getCount());
    }
}
