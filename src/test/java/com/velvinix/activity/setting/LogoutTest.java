/*
 * Logs a new cloud account in, then logs out from settings and confirms the dialog, checking that
 * both screens are finishing and the TCP status has left ONLINE. A login from the login screen
 * that follows must reach online again, with an encryption key other than the first session's.
 */
package com.velvinix.activity.setting;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.core.net.NetConfig;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log out, then log in again in the same run: the cloud link goes online a second time. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutThenLoginAgainGoesOnlineAgain() {
        LoginActivity login = Phone.start();
        String email = Phone.newEmail("out");
        Phone.register(login, email, "secret123");
        DevListMainActivity list = Phone.cloudLogin(login, email, "secret123");
        Phone.waitOnline();
        // Saved so the second session can be shown to have a key of its own.
        String firstKey = NetConfig.getServerIpConfig().tcpEncryptKey;

        Phone.tap(list, R.id.settings);
        SettingMainActivity settings = Phone.next(SettingMainActivity.class);
        Phone.tap(settings, R.id.logout_textView);
        Phone.answer(settings.getString(R.string.SZ_确定要退出吗), DialogInterface.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        assertTrue(settings.isFinishing());
        assertTrue(NetConfig.getServerIpConfig().tcpOnlineStatus != NetConfig.TcpOnlineStatus.ONLINE);

        LoginActivity again = Phone.next(LoginActivity.class);
        Phone.cloudLogin(again, email, "secret123");
        Phone.waitOnline();
        // A changed key shows the second online state comes from a new session, not the first one
        // left standing.
        assertTrue(!firstKey.equals(NetConfig.getServerIpConfig().tcpEncryptKey));
    }
}
