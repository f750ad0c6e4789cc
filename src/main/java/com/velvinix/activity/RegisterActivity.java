/*
 * Registers a new account from an email address and a password typed twice. A tap on the register
 * text runs register(), which checks the fields locally and then calls getRsa(). getRsa() fetches
 * the server public key only if the shared NetConfig server config holds none, then hands off to
 * httpRegister(). httpRegister() hashes and encrypts the password and posts the signup, closing
 * the screen when it succeeds. The cached public key is shared state: once one request stores it,
 * later registrations skip the key request.
 */
package com.velvinix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.net.NetConfig;
import com.encrypt.RSA;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.HttpErrorToast;
import com.velvinix.model.http.HttpModel;
import com.velvinix.okhttp.HTTPUtils;
import com.velvinix.util.CheckUtil;
import com.velvinix.util.Util;

/**
 * 
 * 功能描述：用户注册类
 */
public class RegisterActivity extends Activity {

	/**
	 * Bound in settingView, which only works after setContentView has inflated the layout that
	 * holds these ids.
	 */
	private ImageView back;
	private EditText email_edit, pwd_edit, pwd_repeat_edit;
	private TextView register_textView;
	
	private void settingView() {
		back = (ImageView) findViewById(R.id.back);
		email_edit = (EditText) findViewById(R.id.email_edit);
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		pwd_repeat_edit = (EditText) findViewById(R.id.pwd_repeat_edit);
		register_textView = (TextView) findViewById(R.id.register_textView);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		register_textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				register();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);	
		// Must follow setContentView; otherwise findViewById returns null and attaching the
		// listeners throws.
		settingView();
	}	

	//请求公钥
	private void getRsa(){
		// A key cached by an earlier request is reused. A null or empty key falls through to the
		// network fetch below.
		if(NetConfig.getServerIpConfig().publicKey!=null&&!NetConfig.getServerIpConfig().publicKey.isEmpty()){
			httpRegister();
			return;
		}
		final KProgressHUD progressDialog = Util.showLater(this);
		HttpModel httpModel = new HttpModel();
		HTTPUtils.postJson("/api/key/publickey", httpModel, null, new HTTPUtils.OnHttpUtilsCallBack() {

			@Override
			public void success(Object obj, HttpModel model) {
				progressDialog.dismiss();
				if(model.isSuccess()){
					JsonObject json = (JsonObject) obj;
					String key = json.get("key").getAsString();
					// Store the key in the shared config before continuing, so the next
					// registration skips this request.
					NetConfig.getServerIpConfig().publicKey = key;
					httpRegister();
				}else{
					Util.showToast(RegisterActivity.this, getString(R.string.TS_数据错误));
				}
			}

			@Override
			public void error(int code) {
				progressDialog.dismiss();
				Util.showToast(RegisterActivity.this, HttpErrorToast.errorToString(code,getString(R.string.TS_数据错误)));
			}
		});
	}
	//用户注册
	private void httpRegister(){
		// The fields are read again rather than passed in from register(). The same trim and
		// lowercase keep these values equal to the ones that passed validation.
		String email = email_edit.getText().toString().trim().toLowerCase();
		String pwd = pwd_edit.getText().toString().trim();
		try {
			// The password is MD5-hashed and then RSA-encrypted with the cached key. A failure
			// returns before the progress HUD exists, so no dialog is left open.
			pwd = RSA.encrypt(Util.MD5(pwd), NetConfig.getServerIpConfig().publicKey);
		} catch (Exception e) {
			Util.showToast(this, getString(R.string.TS_未知错误));
			return;
		}
		final KProgressHUD progressDialog = Util.showLater(this);
		HttpModel model = new HttpModel();
		model.setUsername(email);
		model.setPassword(pwd);

		final RegisterActivity self = this;
		HTTPUtils.postJson("/api/account/signup", model, null, new HTTPUtils.OnHttpUtilsCallBack() {
			@Override
			public void success(Object result, HttpModel model) {
				progressDialog.dismiss();
				Util.showToast(self, getString(R.string.ZC_注册成功));
				// Success closes the screen and returns to whatever launched it.
				finish();
			}

			@Override
			public void error(int code) {
				progressDialog.dismiss();
				Util.showToast(self, HttpErrorToast.errorToString(code));
			}
		});
	}
	private void register(){	
		String email = email_edit.getText().toString().trim().toLowerCase();
		String pwd = pwd_edit.getText().toString().trim();
		String rePwd = pwd_repeat_edit.getText().toString().trim();
		
		//判断是否存在邮箱
		if(CheckUtil.isNull(email) || !CheckUtil.isEmail(email)){
			Util.showToast(this, getString(R.string.ZC_请输入邮箱));
			return;
		}
		
		//密码的判断
		if(CheckUtil.isNull(pwd)){
			Util.showToast(this, getString(R.string.DL_请输入密码));
			return;
		}else if(!CheckUtil.isPwd(pwd)){
			// 8 and 16 only fill the message's placeholders. CheckUtil.isPwd alone decides whether
			// the password is accepted.
			Util.showToast(this,
					getString(R.string.TS_密码的长度应在n至n个字符之间并且不能包含特殊字符, 8, 16));
			return;
		}
		
		//判断两次输入的密码是否一致
		if(!pwd.equals(rePwd)){
			Util.showToast(this, getString(R.string.TS_两次输入密码不一致));
			return;
		}
		// The signup goes through getRsa, which calls httpRegister once a key is available.
		getRsa();
	}
	
}
