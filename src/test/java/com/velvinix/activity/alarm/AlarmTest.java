/*
 * Drives the security gateway's arming screen from menu row 5 and checks what the gateway keeps
 * across reopenings. Armed or disarmed is read from the text colours of lockicn and unlockicn,
 * where 主题绿 marks the active one and 白色80 the other. The push and e-mail check boxes are flipped
 * once and must stay flipped when the screen reopens. With the shadow ConnectivityManager
 * reporting no active network, flips must revert and the opening read fails. After that, a tap
 * must fetch the real state.
 */
package com.velvinix.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Arming on the security gateway (menu row 5): arm and disarm, the push and e-mail switches kept
 * by the gateway, a switch that cannot be sent (the phone off its network) flipping back, and a
 * screen whose state could not be read on opening.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void armDisarmAndNotificationSwitches() {
        WIFIDeviceMainActivity menu = Phone.openGateway(Phone.lanLogin(), Phone.GW_SECURITY);
        int green = menu.getResources().getColor(R.color.主题绿);
        int grey = menu.getResources().getColor(R.color.白色80);

        AlarmInfiWifiActivity alarm = open(menu);
        Phone.tap(alarm, R.id.lockicn);
        Phone.waitFor("armed", () -> color(alarm, R.id.lockicn) == green, 10000);
        assertEquals(grey, color(alarm, R.id.unlockicn));
        CheckBox push = alarm.findViewById(R.id.onoff_checkBox_push);
        CheckBox email = alarm.findViewById(R.id.onoff_checkBox_email);
        // The starting states are recorded rather than assumed, and every later check compares
        // against their negation.
        boolean pushWas = push.isChecked();
        boolean emailWas = email.isChecked();
        push.performClick();
        Phone.run(500);
        email.performClick();
        Phone.run(500);
        alarm.finish();

        // open waits until one icon turns green, so this screen shows the state read on opening.
        AlarmInfiWifiActivity again = open(menu);
        assertEquals(green, color(again, R.id.lockicn));
        CheckBox push2 = again.findViewById(R.id.onoff_checkBox_push);
        CheckBox email2 = again.findViewById(R.id.onoff_checkBox_email);
        assertEquals(!pushWas, push2.isChecked());
        assertEquals(!emailWas, email2.isChecked());
        Phone.tap(again, R.id.unlockicn);
        Phone.waitFor("disarmed", () -> color(again, R.id.unlockicn) == green, 10000);
        assertEquals(grey, color(again, R.id.lockicn));

        // off the network: each change fails and its switch flips back
        ConnectivityManager cm = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored after each offline step, including
        // inside the loop below.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        push2.performClick();
        Phone.toast(again.getString(R.string.TS_请检查手机网络));
        // The push box reads !pushWas again, so the failed click was undone.
        assertEquals(!pushWas, push2.isChecked());
        email2.performClick();
        // No toast is checked for the e-mail click; only its flip-back is asserted.
        Phone.run(100);
        assertEquals(!emailWas, email2.isChecked());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        again.finish();
        AlarmInfiWifiActivity last = open(menu);
        // With the network back, a fresh screen still shows disarmed and the switches as last set,
        // so the failed clicks changed nothing at the gateway.
        assertEquals(green, color(last, R.id.unlockicn));
        assertEquals(!pushWas, ((CheckBox) last.findViewById(R.id.onoff_checkBox_push)).isChecked());
        assertEquals(!emailWas, ((CheckBox) last.findViewById(R.id.onoff_checkBox_email)).isChecked());
        last.finish();

        // the state not read on opening (off the network): disarming, then a switch, reads it
        for (int id : new int[] {R.id.unlockicn, R.id.onoff_checkBox_push}) {
            shadowOf(cm).setActiveNetworkInfo(null);
            ShadowToast.reset();
            Phone.tapRow(menu.findViewById(R.id.list), 5);
            // next is used here instead of open, because open would wait for a green icon that
            // cannot appear while the opening read fails.
            AlarmInfiWifiActivity blind = Phone.next(AlarmInfiWifiActivity.class);
            Phone.toast(blind.getString(R.string.TS_请检查手机网络));
            shadowOf(cm).setActiveNetworkInfo(wifi);
            blind.findViewById(id).performClick();
            // Tapping either disarm or the push switch must end with unlockicn green, so that one
            // tap also brings in the gateway's state.
            Phone.waitFor("state read", () -> color(blind, R.id.unlockicn) == green, 10000);
            assertEquals(!pushWas, ((CheckBox) blind.findViewById(R.id.onoff_checkBox_push)).isChecked());
            blind.finish();
        }
    }

    private static AlarmInfiWifiActivity open(WIFIDeviceMainActivity menu) {
        Phone.tapRow(menu.findViewById(R.id.list), 5);
        AlarmInfiWifiActivity alarm = Phone.next(AlarmInfiWifiActivity.class);
        int green = menu.getResources().getColor(R.color.主题绿);
        // Either icon turning green counts, so this waits for a state to be shown without caring
        // which one.
        Phone.waitFor("alarm state", () -> color(alarm, R.id.lockicn) == green || color(alarm, R.id.unlockicn) == green, 10000);
        return alarm;
    }

    private static int color(AlarmInfiWifiActivity a, int id) {
        // The text colour is the only sign of arm state that the test reads.
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }
}
