/*
 * Changes the account password. save() checks the three fields in order: old password present, new
 * password present, new password accepted by CheckUtil.isPwd, and confirmation equal. It then
 * posts the username with the encrypted old and new passwords to the server. On success it asks
 * the user to log in again, and confirming opens the login screen, finishes this screen and calls
 * MyApplication.exit().
 */
package com.velvinix.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.activity.LoginActivity;
import com.velvinix.config.ConfigModel;
import com.velvinix.config.HttpErrorToast;
import com.velvinix.model.http.HttpModel;
import com.velvinix.okhttp.HTTPUtils;
import com.velvinix.util.CheckUtil;
import com.velvinix.util.Util;

public class SettingUpdatePwdActivity extends Activity implements View.OnClickListener{
	private ImageView changep_back2imageView;
	private ImageView savePassword_imageView;
	private EditText oldPwd_editText;
	private EditText newPwd_editText;
	private EditText newPwd2_editText;
	
	private void settingView() {
		changep_back2imageView = (ImageView) findViewById(R.id.changep_back2imageView);
		savePassword_imageView = (ImageView)findViewById(R.id.savePassword_imageView);
		oldPwd_editText = (EditText)findViewById(R.id.oldPwd_editText);
		newPwd_editText = (EditText)findViewById(R.id.newPwd_editText);
		newPwd2_editText = (EditText)findViewById(R.id.newPwd2_editText);
		changep_back2imageView.setOnClickListener(this);
		savePassword_imageView.setOnClickListener(this);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_changepwd_new);
        settingView();
        // Every field starts empty each time the screen is created.
        oldPwd_editText.setText("");
        newPwd_editText.setText("");
        newPwd2_editText.setText("");
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changep_back2imageView:
			finish();
			break;
		case R.id.savePassword_imageView:
			save();
			break;
		}
	}

	private void save() {
		// Each entry is trimmed before any check, so "abc12345 " and "abc12345" count as the same
		// new password.
		String originalPwd = oldPwd_editText.getText().toString().trim();
		String newPwd = newPwd_editText.getText().toString().trim();
		String reNewPwd = newPwd2_editText.getText().toString().trim();
		
		if (originalPwd == null||"".equals(originalPwd)) {
			Util.showToast(this, getString(R.string.DL_请输入密码));
			return;
		}
		if (newPwd == null||"".equals(newPwd)) {
			Util.showToast(this, getString(R.string.SZ_请输入新密码));
			return;
		}
		// The format check runs before the match check, so a new password that fails isPwd gets
		// the format message even when the confirmation differs.
		if (!CheckUtil.isPwd(newPwd)) {
			Util.showToast(this, getString(R.string.ZC_密码长度为n到n且必须包含英文字母和数字,8,16));
			return;
		}
		if (!newPwd.equals(reNewPwd)) {
			Util.showToast(this, getString(R.string.TS_两次输入密码不一致));
			return;
		}
		
		ConfigModel cm = MyApplication.myApplication.configModel;
		HttpModel hmi = new HttpModel();
		hmi.setUsername(cm.getUsername());
		// Both passwords go through Util.aesPwd, and only these values and the username are sent.
		// The plain text never leaves this method.
		hmi.setOld_password(Util.aesPwd(originalPwd));
		hmi.setNew_password(Util.aesPwd(newPwd));
		final KProgressHUD mDialog = Util.showLater(this);
		final Activity self = this;
		HTTPUtils.postJson("/api/account/password/change", hmi, null, new HTTPUtils.OnHttpUtilsCallBack() {
			@Override
			public void success(Object result, HttpModel hmo) {
				mDialog.dismiss();
				Util.showToast(self, getString(R.string.TS_操作成功));
				toLogin();
			}
			@Override
			public void error(int code) {
				mDialog.dismiss();
				Util.showToast(self, HttpErrorToast.errorToString(code));
			}
		});
	}
	
	private void toLogin() {
		// The dialog can be cancelled; backing out of it leaves the user on this screen after the
		// password has already changed.
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.TS_请重新登录))
		.setCancelable(true)
		.setPositiveButton(R.string.确定, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(SettingUpdatePwdActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				MyApplication.myApplication.exit();
			}
		})
		.show();
	}
}
