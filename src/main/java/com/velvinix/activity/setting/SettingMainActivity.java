/*
 * Shows the settings screen and handles its actions: going back, changing the password, testing
 * the network, checking the app version and logging out. The activity joins the application's
 * activity list in onCreate and leaves it in onDestroy, which lets logout close every registered
 * screen through MyApplication.exit(). A version check asks the server for the latest Android
 * version and offers a store page when the installed one is older.
 */
package com.velvinix.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.net.NetConfig;
import com.core.net.tcp.TcpService;
import com.google.gson.reflect.TypeToken;
import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.activity.LoginActivity;
import com.velvinix.model.http.AppVersion;
import com.velvinix.model.http.HttpModel;
import com.velvinix.okhttp.HTTPUtils;
import com.velvinix.util.Util;

public class SettingMainActivity extends Activity implements View.OnClickListener {
	private ImageView setting_back;
	private LinearLayout user_setting_linear;
	private LinearLayout user_settings_linear;
	private LinearLayout pwd_setting_linear;
	private LinearLayout network_setting_linear;
	private LinearLayout lang_linearlayout;
	private LinearLayout file_linearlayout;
	private LinearLayout us_linear;
	private LinearLayout my_gatway_linear;
	private LinearLayout version_linear;
	private TextView version_textView;
	private TextView logout_textView;
	private TextView timeSetting_textView;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_new);
		// Pairs with removeActivity in onDestroy, so the list holds only live activities when
		// exit() runs.
		MyApplication.myApplication.addActivity(this);
		settingView();
	}

	private void settingView() {
		logout_textView = (TextView) findViewById(R.id.logout_textView);
		user_setting_linear = (LinearLayout) findViewById(R.id.user_setting_linear);
		user_settings_linear = (LinearLayout) findViewById(R.id.user_settings_linear);
		pwd_setting_linear = (LinearLayout) findViewById(R.id.pwd_setting_linear);
		network_setting_linear = (LinearLayout) findViewById(R.id.network_setting_linear);
		lang_linearlayout = (LinearLayout) findViewById(R.id.lang_linearlayout);
		file_linearlayout = (LinearLayout) findViewById(R.id.file_linearlayout);
		us_linear = (LinearLayout) findViewById(R.id.us_linear);
		my_gatway_linear = (LinearLayout) findViewById(R.id.my_gatway_linear);
		version_linear = (LinearLayout) findViewById(R.id.version_linear);
		timeSetting_textView = (TextView) findViewById(R.id.timeSetting_textView);
		version_textView = (TextView) findViewById(R.id.version_textView);
		setting_back = (ImageView) findViewById(R.id.setting_back);
		
		logout_textView.setOnClickListener(this);
		user_setting_linear.setOnClickListener(this);
		pwd_setting_linear.setOnClickListener(this);
		network_setting_linear.setOnClickListener(this);
		lang_linearlayout.setOnClickListener(this);
		file_linearlayout.setOnClickListener(this);
		setting_back.setOnClickListener(this);
		us_linear.setOnClickListener(this);
		my_gatway_linear.setOnClickListener(this);
		version_linear.setOnClickListener(this);
		
		// With a LAN login the user settings section is hidden.
		if(MyApplication.myApplication.configModel.isLANLogin()){
			user_settings_linear.setVisibility(View.GONE);
		}
		version_textView.setText(getVersion());
	}

	@Override
	public void onClick(View v) {
		// Only the views that have a case here do anything when tapped.
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.pwd_setting_linear:
			toPwd();
			break;
		case R.id.network_setting_linear:
			startActivity(new Intent(this, TestIpActivity.class));
			break;
		case R.id.version_linear:
			checkUpdate();
			break;
		case R.id.logout_textView:
			logoutAlert();
			break;
		}
	}

	private void alertUp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.提示));
		builder.setMessage(getString(R.string.TS_发现新版本是否升级));
		builder.setPositiveButton(getString(R.string.TS_升级), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				up();
			}
		});
		builder.setNegativeButton(getString(R.string.取消), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		builder.show();
	}
	
	/**
	 * Opens the store details page for an id taken from the current process name, which is the
	 * package name in the default process.
	 */
	private void up(){
		String pn = Util.getCurrentProcessName(this);
		Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+pn));
        startActivity(intent);
	}
	
	private void checkUpdate() {
		HTTPUtils.postJson("/api/device/wifi/appversion", new HttpModel(), new TypeToken<AppVersion>() {}, null, 
			new HTTPUtils.OnHttpUtilsCallBack() {
				@Override
				public void success(Object result, HttpModel hmo) {
					// If the server reply is not marked successful, nothing is shown at all. A
					// transport failure goes to error() and shows a toast instead.
					if(hmo.isSuccess()){
						AppVersion av = (AppVersion) result;
						// Shows the upgrade prompt only when the installed version is strictly
						// lower; equal or newer versions get the up-to-date toast.
						if(Util.compareVersion(getVersion(), av.getAndroidver())<0){
							alertUp();
						}else{
							Util.showToast(SettingMainActivity.this, getString(R.string.TS_已是最新版本));
						}
					}
				}
				@Override
				public void error(int code) {
					Util.showToast(SettingMainActivity.this, getString(R.string.TS_操作失败));
				}
			});
	}
	
	private void logoutAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.提示));
		builder.setMessage(getString(R.string.SZ_确定要退出吗));
		builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				logout();
			}
		});
		builder.setNegativeButton(getString(R.string.取消), null);
		builder.show();
	}
	
	/**
	 * Clears auto-login and the chosen server and saves the config first, so a later start does
	 * not log in again. Then it marks the TCP link offline and stops the service, opens the login
	 * screen, and lastly calls exit() on the registered activities.
	 */
	private void logout() {
		MyApplication.myApplication.configModel.setIsAutoLogin(false);
		MyApplication.myApplication.configModel.setCurrentServer(null);
		MyApplication.myApplication.syncConfigModel();
		
		NetConfig.getServerIpConfig().tcpOnlineStatus =  NetConfig.TcpOnlineStatus.NOONLINE;
		TcpService.getInstance().stop();
		
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		
		MyApplication.myApplication.exit();
	}

	private void toPwd() {
		Intent intent = new Intent(this, SettingUpdatePwdActivity.class);
		startActivity(intent);
	}

	/**
	 * Returns the versionName from the package manager, or an empty string if the lookup throws.
	 * That empty string is also what goes into the version compare.
	 */
	public String getVersion() {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.myApplication.removeActivity(this);
	}
	
}
