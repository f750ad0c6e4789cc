/*
 * Lets the user switch one RF dimmer on or off or pick one of eight brightness steps, sending each
 * choice to the device through its gateway. onCreate resolves the gateway and device from the
 * launching intent, and the click handlers use those two fields to build command packets. Each
 * button updates the picture and the level bar right away, and a progress dialog stays up until
 * the network call reports back. The screen always opens in the off presentation.
 */
package com.velvinix.activity.devcontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.activity.DevListMainActivity;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.FontTextView;
import com.velvinix.util.Util;

public class DevDimmerControlActivity extends DevControlActivity implements View.OnClickListener{
	private ImageView devicecontrol_back;
	private LinearLayout devpicshow;
	private TextView deviceName_textView;
	private TextView status_textView;
	private ImageView pic_imageView;
	private FontTextView on;
	private FontTextView off;
	private LinearLayout ctrl;
	private TextView cmd_3;
	private TextView cmd_4;
	private TextView cmd_5;
	private TextView cmd_6;
	private TextView cmd_7;
	private TextView cmd_8;
	private TextView cmd_9;
	private TextView cmd_10;
	
	/**
	 * Set once in onCreate and read by every command send; the gateway carries the packet and the
	 * device id addresses it.
	 */
	private Gateway gateway;
	private RFDev dev;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dimmer_control_new);
		settingView();
		// Two addressing modes: "position" indexes the flat device list, and "section" with "poi"
		// index gateway then device in the main list adapter. The screen closes only when neither
		// mode is complete, so position 3 with section -1 still goes ahead.
		int section = getIntent().getIntExtra("section", -1);
		int poi = getIntent().getIntExtra("poi", -1);
		int position = getIntent().getIntExtra("position", -1);
		if((poi == -1 || section == -1) && position == -1){
			Util.showToast(this, getString(R.string.TS_未知错误));
			finish();
			return;
		}
		// A valid position wins over section/poi and always pairs the device with the current
		// gateway.
		if(position>=0){
			gateway = GatewayCache.getInstance().getCurrentGateway();
			dev = DefDataInitNew.getInstance().getRFDevByClassAll().get(position);
		}else{
			gateway = DevListMainActivity.devListAdapter.getDevs().get(section);
			dev = gateway.getRfDevs().get(poi);
		}
		deviceName_textView.setText(dev.getName());
		// The off button gets the highlighted style and the on button the plain one, which mirrors
		// the off click handler below.
		on(off);
		off(on);
		pic_imageView.setImageResource(R.drawable.level9);
		ctrl.setBackgroundResource(R.drawable.ctrl_0);
	}
	
	private void settingView() {
		devpicshow = (LinearLayout)findViewById(R.id.devpicshow);
		deviceName_textView = (TextView)findViewById(R.id.deviceName_textView);
		devicecontrol_back = (ImageView)findViewById(R.id.devicecontrol_back);
		pic_imageView = (ImageView)findViewById(R.id.pic_imageView);
		status_textView = (TextView)findViewById(R.id.status_textView);
		ctrl = (LinearLayout)findViewById(R.id.ctrl);
		cmd_3 = (TextView)findViewById(R.id.cmd_3);
		cmd_4 = (TextView)findViewById(R.id.cmd_4);
		cmd_5 = (TextView)findViewById(R.id.cmd_5);
		cmd_6 = (TextView)findViewById(R.id.cmd_6);
		cmd_7 = (TextView)findViewById(R.id.cmd_7);
		cmd_8 = (TextView)findViewById(R.id.cmd_8);
		cmd_9 = (TextView)findViewById(R.id.cmd_9);
		cmd_10 = (TextView)findViewById(R.id.cmd_10);
		on = (FontTextView)findViewById(R.id.on);
		off = (FontTextView)findViewById(R.id.off);
		
		devicecontrol_back.setOnClickListener(this);
		cmd_3.setOnClickListener(this);
		cmd_4.setOnClickListener(this);
		cmd_5.setOnClickListener(this);
		cmd_6.setOnClickListener(this);
		cmd_7.setOnClickListener(this);
		cmd_8.setOnClickListener(this);
		cmd_9.setOnClickListener(this);
		cmd_10.setOnClickListener(this);
		
		on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picture and level bar set here are the same ones cmd_10 (MD_LV8) sets, so
				// full on and the top brightness step look identical.
				control(RFDevUtil.MD_ON);
				on(on);
				off(off);
				pic_imageView.setImageResource(R.drawable.level8);
				ctrl.setBackgroundResource(R.drawable.ctrl_8);
			}
		});
		
		off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				control(RFDevUtil.MD_OFF);
				on(off);
				off(on);
				pic_imageView.setImageResource(R.drawable.level9);
				ctrl.setBackgroundResource(R.drawable.ctrl_0);
			}
		});
	}

	/**
	 * Marks the selected button of the on/off pair; off(...) gives the other button the plain
	 * style, and both handlers always call the two together.
	 */
	private void on(FontTextView tv){
		tv.setBackgroundResource(R.drawable.corners_bg_lv);
		tv.setTextColor(getResources().getColor(R.color.主题绿));
	}
	
	private void off(FontTextView tv){
		tv.setBackgroundResource(R.drawable.corners_bg);
		tv.setTextColor(getResources().getColor(R.color.白色80));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devicecontrol_back:
			finish();
			break;
			
		// cmd_n sends level n-2 and shows picture and bar n-2, so cmd_5 sends MD_LV3 and shows
		// level3 and ctrl_3. This goes through controlLED rather than control, and the on/off
		// button styles stay as they were.
		case R.id.cmd_3:
			controlLED(RFDevUtil.MD_LV1);
			pic_imageView.setImageResource(R.drawable.level1);
			ctrl.setBackgroundResource(R.drawable.ctrl_1);
			break;
		case R.id.cmd_4:
			controlLED(RFDevUtil.MD_LV2);
			pic_imageView.setImageResource(R.drawable.level2);
			ctrl.setBackgroundResource(R.drawable.ctrl_2);
			break;
		case R.id.cmd_5:
			controlLED(RFDevUtil.MD_LV3);
			pic_imageView.setImageResource(R.drawable.level3);
			ctrl.setBackgroundResource(R.drawable.ctrl_3);
			break;
		case R.id.cmd_6:
			controlLED(RFDevUtil.MD_LV4);
			pic_imageView.setImageResource(R.drawable.level4);
			ctrl.setBackgroundResource(R.drawable.ctrl_4);
			break;
		case R.id.cmd_7:
			controlLED(RFDevUtil.MD_LV5);
			pic_imageView.setImageResource(R.drawable.level5);
			ctrl.setBackgroundResource(R.drawable.ctrl_5);
			break;
		case R.id.cmd_8:
			controlLED(RFDevUtil.MD_LV6);
			pic_imageView.setImageResource(R.drawable.level6);
			ctrl.setBackgroundResource(R.drawable.ctrl_6);
			break;
		case R.id.cmd_9:
			controlLED(RFDevUtil.MD_LV7);
			pic_imageView.setImageResource(R.drawable.level7);
			ctrl.setBackgroundResource(R.drawable.ctrl_7);
			break;
		case R.id.cmd_10:
			controlLED(RFDevUtil.MD_LV8);
			pic_imageView.setImageResource(R.drawable.level8);
			ctrl.setBackgroundResource(R.drawable.ctrl_8);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Used by the on and off buttons. A new sequence number goes both into the packet and into
	 * sendData. The progress dialog is dismissed on success and on error, and an error also shows
	 * a toast built from the error code with a fallback text.
	 */
	private void control(int action){
		final short num = SendDataController.getNumCache();
		byte[] data = RFDev.getSendDevController(dev.getId(), action,num,gateway);
		final KProgressHUD mDialog = Util.showLater(this);
		// Inside the anonymous callback "this" is the callback, so the activity is captured here
		// to use as the toast context.
		final DevDimmerControlActivity self = this;
		NetProxy.sendData(data,num,new NetCallBack() {
			@Override
			public void success(Object as, ReceiveDataController.ReceiveDataObj rdo) {
				mDialog.dismiss();
			}
			@Override
			public void error(Integer errorCode) {
				mDialog.dismiss();
				Util.showToast(self, ErrorToast.errorToString(errorCode,self.getString(R.string.TS_设备无应答)));
			}
		}, 5,gateway,NetProxy.NetProxyType.AUTO,false);	
	}
	
	/**
	 * Does the same as control() but builds the packet with the LED variant of the builder, which
	 * takes a brightness step in place of on/off.
	 */
	private void controlLED(int action){
		final short num = SendDataController.getNumCache();
		byte[] data = RFDev.getSendDevControllerLed(dev.getId(), action,num,gateway);
		final KProgressHUD mDialog = Util.showLater(this);
		final DevDimmerControlActivity self = this;
		NetProxy.sendData(data,num,new NetCallBack() {
			@Override
			public void success(Object as, ReceiveDataController.ReceiveDataObj rdo) {
				mDialog.dismiss();
			}
			@Override
			public void error(Integer errorCode) {
				mDialog.dismiss();
				Util.showToast(self, ErrorToast.errorToString(errorCode,self.getString(R.string.TS_设备无应答)));
			}
		}, 5,gateway,NetProxy.NetProxyType.AUTO,false);
	}
}
