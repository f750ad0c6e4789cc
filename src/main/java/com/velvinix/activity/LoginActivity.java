/*
 * Shows the login form and leads to the gateway list by one of two paths. A LAN login only marks
 * the stored config and moves on. A cloud login checks the form, makes sure the server's public
 * key is cached, and posts the RSA-encrypted MD5 of the password. On success it stores the
 * account, resets the TCP key and moves on. The static isLogining is raised once the form passes
 * and is cleared on success and on each failure, and the form is prefilled from the last saved
 * ConfigModel.
 */
package com.velvinix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.core.net.NetConfig;
import com.core.net.OnLine;
import com.encrypt.RSA;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.activity.setting.TestIpActivity;
import com.velvinix.config.ConfigModel;
import com.velvinix.config.HttpErrorToast;
import com.velvinix.model.http.HttpModel;
import com.velvinix.okhttp.HTTPUtils;
import com.velvinix.util.CheckUtil;
import com.velvinix.util.Util;

/**
 * 
 * 功能描述：登录类，云登录或局域网登录后进入网关列表
 */
public class LoginActivity extends Activity {

	/**
	 * True while a cloud login is under way; MyApplication.tcpOnline steps aside meanwhile.
	 */
	public static boolean isLogining = false;
	/**
	 * MyApplication.init() registers receivers and starts going online, so it runs once per process.
	 */
	private static boolean appInited = false;

	private EditText email_edit, pwd_edit;
	private TextView login_textView, lan_login_textView, register_textView, test_ip_textView;

	private void settingView() {
		email_edit = (EditText) findViewById(R.id.email_edit);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		login_textView = (TextView) findViewById(R.id.login_textView);
		lan_login_textView = (TextView) findViewById(R.id.lan_login_textView);
		register_textView = (TextView) findViewById(R.id.register_textView);
		test_ip_textView = (TextView) findViewById(R.id.test_ip_textView);

		login_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				login();
			}
		});

		lan_login_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				lanLogin();
			}
		});

		register_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});

		test_ip_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, TestIpActivity.class));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!appInited) {
			appInited = true;
			MyApplication.myApplication.init();
		}
		setContentView(R.layout.login_activity);
		settingView();
		// The last login's account is kept in ConfigModel.
		ConfigModel configModel = MyApplication.myApplication.configModel;
		email_edit.setText(configModel.getUsername());
		pwd_edit.setText(configModel.getPassword());
	}

	//局域网登录：网关从本地数据库读取
	private void lanLogin() {
		// Only the LAN flag is set and saved, with no network call.
		MyApplication.myApplication.configModel.setLANLogin(true);
		MyApplication.myApplication.syncConfigModel();
		toMain();
	}

	private void login() {
		// The email is trimmed and lowercased, and this normalised form is what gets sent and
		// stored as the username.
		String email = email_edit.getText().toString().trim().toLowerCase();
		String pwd = pwd_edit.getText().toString().trim();
		// An empty address and a malformed one get the same toast.
		if (CheckUtil.isNull(email) || !CheckUtil.isEmail(email)) {
			Util.showToast(this, getString(R.string.ZC_请输入邮箱));
			return;
		}
		if (CheckUtil.isNull(pwd)) {
			Util.showToast(this, getString(R.string.DL_请输入密码));
			return;
		}
		// The flag is raised only after both checks pass, so a rejected form never sets it.
		isLogining = true;
		getRsa(email, pwd);
	}

	//请求公钥，与注册相同
	private void getRsa(final String email, final String pwd) {
		// The key is cached on the server config, so only the first login against a server fetches
		// it; later logins go straight to httpLogin.
		if (NetConfig.getServerIpConfig().publicKey != null && !NetConfig.getServerIpConfig().publicKey.isEmpty()) {
			httpLogin(email, pwd);
			return;
		}
		final KProgressHUD progressDialog = Util.showLater(this);
		HTTPUtils.postJson("/api/key/publickey", new HttpModel(), null, new HTTPUtils.OnHttpUtilsCallBack() {

			@Override
			public void success(Object obj, HttpModel model) {
				progressDialog.dismiss();
				// The reply is expected to be a JSON object with a string "key".
				NetConfig.getServerIpConfig().publicKey = ((JsonObject) obj).get("key").getAsString();
				httpLogin(email, pwd);
			}

			@Override
			public void error(int code) {
				progressDialog.dismiss();
				isLogining = false;
				Util.showToast(LoginActivity.this, HttpErrorToast.errorToString(code, getString(R.string.TS_数据错误)));
			}
		});
	}

	//用户登录，密码编码与注册相同
	private void httpLogin(final String email, final String pwd) {
		HttpModel model = new HttpModel();
		model.setUsername(email);
		try {
			// The server receives the MD5 digest of the trimmed password, encrypted with its
			// public key. Any exception from either step ends the login before a request is sent.
			model.setPassword(RSA.encrypt(Util.MD5(pwd), NetConfig.getServerIpConfig().publicKey));
		} catch (Exception e) {
			isLogining = false;
			Util.showToast(this, getString(R.string.TS_未知错误));
			return;
		}
		final KProgressHUD progressDialog = Util.showLater(this);
		HTTPUtils.postJson("/api/account/login", model, null, new HTTPUtils.OnHttpUtilsCallBack() {
			@Override
			public void success(Object result, HttpModel model) {
				progressDialog.dismiss();
				ConfigModel configModel = MyApplication.myApplication.configModel;
				configModel.setUsername(email);
				// Later HTTP calls encode the plain password themselves (Util.aesPwd).
				configModel.setPassword(pwd);
				// A cloud login clears the LAN flag, so the two modes do not stay set together.
				configModel.setLANLogin(false);
				configModel.setHttpLogined(true);
				// The updated config is saved here, so the next onCreate prefills this account.
				MyApplication.myApplication.syncConfigModel();
				// The work-server and online requests go out under the default key; the online
				// reply then sets the session key.
				NetConfig.getServerIpConfig().tcpEncryptKey = NetConfig.getServerIpConfig().defEncryptKey;
				// After a logout in this process the work server has to be fetched again.
				if (OnLine.getInstance().getStatus() == OnLine.Status.FINISHED) {
					OnLine.getInstance().review();
				}
				// The flag is cleared before leaving, so MyApplication.tcpOnline may act again.
				isLogining = false;
				toMain();
			}

			@Override
			public void error(int code) {
				progressDialog.dismiss();
				isLogining = false;
				Util.showToast(LoginActivity.this, HttpErrorToast.errorToString(code));
			}
		});
	}

	private void toMain() {
		startActivity(new Intent(this, DevListMainActivity.class));
		// Finishing removes the login screen from the back stack, so Back from the gateway list
		// does not return here.
		finish();
	}
}
