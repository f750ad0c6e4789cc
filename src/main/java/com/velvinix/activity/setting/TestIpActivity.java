/*
 * Lets the user view and edit network server settings: a TCP host and port, an HTTP host and a
 * connection type of 0, 1 or 2. onCreate copies the current values from the shared NetConfig and
 * Config objects into the form. The save button checks the port first, then writes each value into
 * those in-memory objects and into KeyValuePreferences, and closes the screen.
 */
package com.velvinix.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.core.net.NetConfig;
import com.velvinix.R;
import com.velvinix.config.Config;
import com.velvinix.util.KeyValuePreferences;
import com.velvinix.util.Util;

public class TestIpActivity extends Activity {

	// 返回键
	private ImageView changep_back2imageView;
	// 设置
	private ImageView savePassword_imageView;
	private EditText tcp_edit_text;
	private EditText tcp_prot_edit_text;
	private EditText http_edit_text;
	private RadioGroup net_type_radio_group;

	/**
	 * Binds the views and attaches the handlers; it needs the layout from setContentView to be set
	 * first, or findViewById returns null.
	 */
	private void settingView() {
		changep_back2imageView = (ImageView) findViewById(R.id.changep_back2imageView);
		savePassword_imageView = (ImageView) findViewById(R.id.savePassword_imageView);
		tcp_edit_text = (EditText) findViewById(R.id.tcp_edit_text);
		tcp_prot_edit_text = (EditText) findViewById(R.id.tcp_prot_edit_text);
		http_edit_text = (EditText) findViewById(R.id.http_edit_text);
		net_type_radio_group = (RadioGroup) findViewById(R.id.net_type_radio_group);

		changep_back2imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		savePassword_imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The port is parsed before anything else is written, so a port such as "80a" or
				// an empty field throws, shows the error toast and returns with no setting
				// changed, while "8080" becomes 8080 and is applied at once.
				try {
					int port = Integer.parseInt(tcp_prot_edit_text.getText()
							.toString());
					NetConfig.getServerIpConfig().defTcpServerPort = port;
					KeyValuePreferences.setKey(TestIpActivity.this,
							Config.YUN_NET_SERVER_PORT_KEY, port);
				} catch (Exception e1) {
					Util.showToast(TestIpActivity.this, "端口错误");
					return;
				}

				// Host texts are stored exactly as typed, an empty string included.
				NetConfig.getServerIpConfig().defTcpServerIp = tcp_edit_text
						.getText().toString();

				Config.getServerIpConfig().serverHost = http_edit_text
						.getText().toString();
				KeyValuePreferences.setKey(TestIpActivity.this,
						Config.YUN_NET_SERVER_IP_KEY, tcp_edit_text.getText()
								.toString());

				KeyValuePreferences.setKey(TestIpActivity.this,
						Config.YUN_NET_SERVER_HTTP_HOST_KEY,
						http_edit_text.getText().toString());

				// Button 1 maps to type 0 and button 2 to type 1; button 3, or no checked button
				// (-1), falls through to type 2.
				if (net_type_radio_group.getCheckedRadioButtonId() == R.id.net_type_radio_btn1) {
					NetConfig.getServerIpConfig().tcpType = 0;
					KeyValuePreferences.setKey(TestIpActivity.this,
							Config.NET_TYPE_VALUE_KEY, 0);
				} else if (net_type_radio_group.getCheckedRadioButtonId() == R.id.net_type_radio_btn2) {
					NetConfig.getServerIpConfig().tcpType = 1;
					KeyValuePreferences.setKey(TestIpActivity.this,
							Config.NET_TYPE_VALUE_KEY, 1);
				} else {
					NetConfig.getServerIpConfig().tcpType = 2;
					KeyValuePreferences.setKey(TestIpActivity.this,
							Config.NET_TYPE_VALUE_KEY, 2);
				}

				Util.showToast(TestIpActivity.this, "设置成功");

				finish();

			}
		});
		net_type_radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_ip_activity);
		// Must run before the fields are filled below, since it assigns them.
		settingView();
		tcp_edit_text.setText(NetConfig.getServerIpConfig().defTcpServerIp);
		// Concatenating with "" turns the int port into text for the field.
		tcp_prot_edit_text.setText(""
				+ NetConfig.getServerIpConfig().defTcpServerPort);
		http_edit_text.setText(Config.getServerIpConfig().serverHost);
		// Reverses the save mapping: 0 and 1 select their own buttons, and any other stored value
		// selects button 3.
		if (NetConfig.getServerIpConfig().tcpType == 0) {
			net_type_radio_group.check(R.id.net_type_radio_btn1);
		} else if (NetConfig.getServerIpConfig().tcpType == 1) {
			net_type_radio_group.check(R.id.net_type_radio_btn2);
		} else {
			net_type_radio_group.check(R.id.net_type_radio_btn3);
		}
	}
}
