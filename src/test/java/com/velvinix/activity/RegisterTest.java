/*
 * Walks the registration screen, opened from the login screen, through each form check in turn: a
 * malformed email, a six-character password and a mismatched repeat. A valid signup follows, and
 * each outcome is expected as a toast. A second registration with the same address in upper case
 * is then expected to fail with TS_操作失败 and leave the screen open.
 */
package com.velvinix.activity;

import com.velvinix.Phone;
import com.velvinix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register: the form's checks, then signup, and a taken email shows the server's error. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerChecksTheFormAndRefusesATakenEmail() {
        LoginActivity login = Phone.start();
        Phone.tap(login, R.id.register_textView);
        RegisterActivity register = Phone.next(RegisterActivity.class);
        Phone.type(register, R.id.email_edit, "not-an-email");
        Phone.tap(register, R.id.register_textView);
        Phone.toast(register.getString(R.string.ZC_请输入邮箱));

        String email = Phone.newEmail("reg");
        Phone.type(register, R.id.email_edit, email);
        Phone.type(register, R.id.pwd_edit, "short1");
        Phone.tap(register, R.id.register_textView);
        // The message is formatted with 8 and 16, so the six-character "short1" falls below the
        // lower bound.
        Phone.toast(register.getString(R.string.TS_密码的长度应在n至n个字符之间并且不能包含特殊字符, 8, 16));

        Phone.type(register, R.id.pwd_edit, "secret123");
        Phone.type(register, R.id.pwd_repeat_edit, "secret124");
        Phone.tap(register, R.id.register_textView);
        Phone.toast(register.getString(R.string.TS_两次输入密码不一致));

        Phone.type(register, R.id.pwd_repeat_edit, "secret123");
        Phone.tap(register, R.id.register_textView);
        Phone.toast(register.getString(R.string.ZC_注册成功));
        Phone.waitFor("register to close", register::isFinishing, 5000);

        // The same email again: the server refuses it.
        Phone.tap(login, R.id.register_textView);
        RegisterActivity again = Phone.next(RegisterActivity.class);
        // Upper-casing the address makes the refusal cover the same email written with different
        // letter case.
        Phone.type(again, R.id.email_edit, email.toUpperCase());
        Phone.type(again, R.id.pwd_edit, "other1234");
        Phone.type(again, R.id.pwd_repeat_edit, "other1234");
        Phone.tap(again, R.id.register_textView);
        Phone.toast(again.getString(R.string.TS_操作失败));
        // Unlike the successful signup, which waited for isFinishing, the refused screen must stay
        // open.
        org.junit.Assert.assertFalse(again.isFinishing());
    }
}
