/*
 * Enters in LAN mode, opens settings and checks the version text and that the account section is
 * hidden. The network row's server screen is opened and closed at once. Then tapping the version
 * row and accepting the newer-version dialog must start an activity whose data is the market link
 * for the app's package.
 */
package com.velvinix.activity.setting;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings: the network row opens the server settings, the app version shows and the update check
 * offers the server's newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowTheVersionAndOfferTheNewerOne() {
        LoginActivity login = Phone.start();
        Phone.tap(login, R.id.lan_login_textView);
        DevListMainActivity list = Phone.next(DevListMainActivity.class);
        Phone.tap(list, R.id.settings);
        SettingMainActivity settings = Phone.next(SettingMainActivity.class);
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.version_textView)).getText().toString());
        // A LAN login has no account to change.
        assertEquals(View.GONE, settings.findViewById(R.id.user_settings_linear).getVisibility());
        Phone.tap(settings, R.id.network_setting_linear);
        // Finishing the server screen at once leaves the settings screen in front for the version
        // tap.
        Phone.next(TestIpActivity.class).finish();
        Phone.tap(settings, R.id.version_linear);
        Phone.answer(settings.getString(R.string.TS_发现新版本是否升级), DialogInterface.BUTTON_POSITIVE);
        // The started intent's data string carries the package id of the offered update.
        assertEquals("market://details?id=com.velvinix.wifi.bolan",
                org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
