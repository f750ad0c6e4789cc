/*
 * Checks the gateway list's quit-on-second-back rule by calling its onKeyDown directly.
 */
package com.velvinix.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.velvinix.Phone;
import com.velvinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Back on the gateway list: once warns, twice within 2 s quits, and the warning wears off. */
@RunWith(RobolectricTestRunner.class)
public class DoubleBackTest {

    private static void back(DevListMainActivity list) {
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void secondBackWithinTwoSecondsQuits() {
        LoginActivity login = Phone.start();
        Phone.tap(login, R.id.lan_login_textView);
        DevListMainActivity list = Phone.next(DevListMainActivity.class);
        back(list);
        Phone.toast(list.getString(R.string.TS_再按一次退出程序));
        // 2.5 s is past the 2 s window, so the next back only warns again. Resetting the toasts
        // makes that second warning checkable as a new one.
        Phone.run(2500);
        ShadowToast.reset();
        back(list);
        Phone.toast(list.getString(R.string.TS_再按一次退出程序));
        assertFalse(list.isFinishing());
        // This third press comes within the window of the second, so it finishes the list.
        back(list);
        assertTrue(list.isFinishing());
    }
}
