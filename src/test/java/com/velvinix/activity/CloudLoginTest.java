/*
 * Runs a cloud login end to end: it registers a new account, fails once with a wrong password,
 * then logs in and waits for the link to come online. A local broadcast receiver counts gw.online
 * broadcasts. The server config's keys and online status are checked after the connection is up.
 */
package com.velvinix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.core.net.NetConfig;
import com.velvinix.MyApplication;
import com.velvinix.Phone;
import com.velvinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** Cloud login: a wrong password is refused; the right one goes online and opens the gateway list. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {

    @Test
    public void loginGoesOnlineAndOpensTheGatewayList() {
        AtomicInteger online = new AtomicInteger();
        // Registered before the app starts, so that no broadcast sent during login is missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                online.incrementAndGet();
            }
        }, new IntentFilter("com.velvinix.gw.online"));
        LoginActivity login = Phone.start();
        String email = Phone.newEmail("cloud");
        Phone.register(login, email, "secret123");

        Phone.type(login, R.id.email_edit, email);
        Phone.type(login, R.id.pwd_edit, "secret999");
        Phone.tap(login, R.id.login_textView);
        Phone.toast(login.getString(R.string.TS_用户名或密码错误));
        assertFalse(login.isFinishing());
        // The refusal leaves the login screen open and the logging-in flag false.
        assertFalse(LoginActivity.isLogining);

        DevListMainActivity list = Phone.cloudLogin(login, email, "secret123");
        assertNotNull(list);
        assertFalse(MyApplication.myApplication.configModel.isLANLogin());
        assertEquals(email, MyApplication.myApplication.configModel.getUsername());
        Phone.waitOnline();
        Phone.waitFor("gw.online broadcast", () -> online.get() > 0, 5000);
        // Once connected, the TCP key no longer equals the default key and is 16 characters long.
        assertNotEquals(NetConfig.getServerIpConfig().defEncryptKey, NetConfig.getServerIpConfig().tcpEncryptKey);
        assertEquals(16, NetConfig.getServerIpConfig().tcpEncryptKey.length());
        // The keepalive goes out 20 s after connecting and keeps the link up.
        Phone.run(22000);
        assertTrue(NetConfig.getServerIpConfig().tcpOnlineStatus == NetConfig.TcpOnlineStatus.ONLINE);
    }
}
