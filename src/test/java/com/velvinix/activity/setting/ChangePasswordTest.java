/*
 * Registers a cloud account, then changes its password on the settings screen: a wrong old
 * password gets the password-error toast, the right one gets success and a prompt to log in again.
 * Afterwards the login screen refuses the old password and accepts the new one. The first
 * session's encryption key is kept so the later online state can be told apart from it.
 */
package com.velvinix.activity.setting;

import android.content.DialogInterface;

import com.core.net.NetConfig;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change password: a wrong old one is refused; then the new one logs in and the old one no longer does. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void newPasswordLogsInAndOldOneNoLonger() {
        LoginActivity login = Phone.start();
        String email = Phone.newEmail("pwd");
        Phone.register(login, email, "secret123");
        DevListMainActivity list = Phone.cloudLogin(login, email, "secret123");
        Phone.waitOnline();
        // Kept so the later login can be judged by a key that differs from this one.
        String firstKey = NetConfig.getServerIpConfig().tcpEncryptKey;
        Phone.tap(list, R.id.settings);
        SettingMainActivity settings = Phone.next(SettingMainActivity.class);
        Phone.tap(settings, R.id.pwd_setting_linear);
        SettingUpdatePwdActivity change = Phone.next(SettingUpdatePwdActivity.class);
        Phone.type(change, R.id.oldPwd_editText, "wrongold1");
        Phone.type(change, R.id.newPwd_editText, "newpass456");
        Phone.type(change, R.id.newPwd2_editText, "newpass456");
        Phone.tap(change, R.id.savePassword_imageView);
        Phone.toast(change.getString(R.string.TS_密码错误));

        // Only the old-password field is retyped; both new-password fields keep what was typed
        // above.
        Phone.type(change, R.id.oldPwd_editText, "secret123");
        Phone.tap(change, R.id.savePassword_imageView);
        Phone.toast(change.getString(R.string.TS_操作成功));
        Phone.answer(change.getString(R.string.TS_请重新登录), DialogInterface.BUTTON_POSITIVE);

        LoginActivity again = Phone.next(LoginActivity.class);
        Phone.type(again, R.id.email_edit, email);
        Phone.type(again, R.id.pwd_edit, "secret123");
        Phone.tap(again, R.id.login_textView);
        Phone.toast(again.getString(R.string.TS_用户名或密码错误));
        Phone.cloudLogin(again, email, "newpass456");
        // The login opens a new cloud link, which goes online with a session key of its own.
        NetConfig.ServerIpConfig net = NetConfig.getServerIpConfig();
        // Waits up to 30000 ms for a key unlike both the first session's and the default one, so
        // neither the earlier link nor a link still unkeyed passes.
        Phone.waitFor("online again", () -> !firstKey.equals(net.tcpEncryptKey) && !net.defEncryptKey.equals(net.tcpEncryptKey), 30000);
        Phone.waitOnline();
    }
}
