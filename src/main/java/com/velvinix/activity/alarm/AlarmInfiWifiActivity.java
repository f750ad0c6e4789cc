/*
 * Shows and changes the alarm settings of the current gateway: an alarm value set to 1 or 0 by the
 * lock and unlock icons, and two switches held as bits 0 and 1 of the alarm type. loadData asks
 * the gateway for the state, stores it in the alarm field and paints the views through setValue.
 * Taps on the icons and switches send change requests. The cached alarm changes only when the
 * gateway reports success, and a failed switch change flips that switch back.
 */
package com.velvinix.activity.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.Alarm;
import com.core.net.model.GatewayCache;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.custom.FontTextView;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

public class AlarmInfiWifiActivity extends Activity implements View.OnClickListener{
	
	private ImageView back;
	private FontTextView lockicn, unlockicn;
	private CheckBox onoff_checkBox_push;
	private CheckBox onoff_checkBox_email;
	
	/**
	 * Last state read from the gateway. It stays null until the first load succeeds, and the click
	 * handlers check for that before using it.
	 */
	private Alarm alarm;
	
	private void settingView(){
		back = (ImageView) findViewById(R.id.back);
		lockicn  = (FontTextView) findViewById(R.id.lockicn);
		unlockicn  = (FontTextView) findViewById(R.id.unlockicn);
		
		onoff_checkBox_push = (CheckBox) findViewById(R.id.onoff_checkBox_push);
		onoff_checkBox_email = (CheckBox) findViewById(R.id.onoff_checkBox_email);
		back.setOnClickListener(this);
		lockicn.setOnClickListener(this);
		unlockicn.setOnClickListener(this);
		
		onoff_checkBox_push.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checkbox already shows its new state when this runs, so the bit is set to
				// match it. This uses the alarm loaded by loadData; before it is loaded the switch
				// goes back and the alarm is loaded again.
				if(alarm == null){
					onoff_checkBox_push.setChecked(!onoff_checkBox_push.isChecked());
					loadData();
					return;
				}
				if(onoff_checkBox_push.isChecked()){	//推送
					byte type = DataUtil.setBit(alarm.getAlarmType(), 0, true);
					editType(type, onoff_checkBox_push);
				}else{
					byte type = DataUtil.setBit(alarm.getAlarmType(), 0, false);
					editType(type, onoff_checkBox_push);
				}
			}
		});
		
		onoff_checkBox_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Works like the push switch above, but on bit 1 of the alarm type.
				if(alarm == null){
					onoff_checkBox_email.setChecked(!onoff_checkBox_email.isChecked());
					loadData();
					return;
				}
				if(onoff_checkBox_email.isChecked()){	//email
					byte type = DataUtil.setBit(alarm.getAlarmType(), 1, true);
					editType(type, onoff_checkBox_email);
				}else{
					byte type = DataUtil.setBit(alarm.getAlarmType(), 1, false);
					editType(type, onoff_checkBox_email);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.alarm_info_wifi);
		settingView();
		loadData();
	}
	
	/**
	 * Sends a fresh request each time, and on success the reply replaces the whole alarm object.
	 */
	private void loadData(){
		final Activity self = this;
		short num = SendDataController.getNumCache();
		byte[] body = Alarm.getInfoData(num, GatewayCache.getInstance().getCurrentGateway());
		final KProgressHUD progressDialog = Util.showLater(this);
		NetProxy.sendData(body, num, new NetCallBack() {
			
			@Override
			public void success(Object sender, ReceiveDataController.ReceiveDataObj re) {
				progressDialog.dismiss();
				alarm = Alarm.getAlarm(re);
				setValue();
			}
			
			@Override
			public void error(Integer errorCode) {
				progressDialog.dismiss();
				Util.showToast(self, ErrorToast.errorToString(errorCode));
			}
		}, 10, GatewayCache.getInstance().getCurrentGateway());
	}
	
	private void setValue(){
		// An alarm value of 0 colours the unlock icon 主题绿 and the lock icon 白色80; any other value
		// does the reverse.
		if(DataUtil.toShort1(alarm.getAlarm()) == 0){
			lockicn.setTextColor(this.getResources().getColor(R.color.白色80));
			unlockicn.setTextColor(this.getResources().getColor(R.color.主题绿));
		}else{
			lockicn.setTextColor(this.getResources().getColor(R.color.主题绿));
			unlockicn.setTextColor(this.getResources().getColor(R.color.白色80));
		}
		// setChecked does not fire the switches' OnClickListener, so updating them here sends no
		// edit request.
		if(DataUtil.getBit(alarm.getAlarmType(), 0)){	//推送
			onoff_checkBox_push.setChecked(true);
		}else{
			onoff_checkBox_push.setChecked(false);
		}
		if(DataUtil.getBit(alarm.getAlarmType(), 1)){	//email
			onoff_checkBox_email.setChecked(true);
		}else{
			onoff_checkBox_email.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			this.finish();
			break;
		// Lock sends 1 and unlock sends 0, the two cases setValue tells apart.
		case R.id.lockicn:
			editAlarm((short) 1);
			break;
		case R.id.unlockicn:
			editAlarm((short) 0);
			break;
		default:
			break;
		}
	}
	
	private void editAlarm(final short alarmV){
		final Activity self = this;
		short num = SendDataController.getNumCache();
		// The short is converted with DataUtil.fromShort, the same form setAlarm receives on
		// success and setValue reads back through toShort1.
		byte[] body = Alarm.alarm(num, GatewayCache.getInstance().getCurrentGateway(), DataUtil.fromShort(alarmV));
		final KProgressHUD progressDialog = Util.showLater(this);
		NetProxy.sendData(body, num, new NetCallBack() {
			
			@Override
			public void success(Object sender, ReceiveDataController.ReceiveDataObj re) {
				progressDialog.dismiss();
				// The local value changes only after the gateway acknowledges the request.
				// setValue then recolours the icons to match. If the first load failed, the whole
				// state is loaded now.
				if(alarm == null){
					loadData();
					return;
				}
				alarm.setAlarm(DataUtil.fromShort(alarmV));
				setValue();
			}
			
			@Override
			public void error(Integer errorCode) {
				progressDialog.dismiss();
				Util.showToast(self, ErrorToast.errorToString(errorCode));
			}
		}, 10, GatewayCache.getInstance().getCurrentGateway());
	}
	
	/**
	 * Sends a copy of the alarm with the new type and the current alarm value, and leaves the
	 * alarm field unchanged until the gateway agrees. Callers have already checked that alarm is
	 * loaded. For example, with only bit 1 set, checking push sends a type with bits 0 and 1 set.
	 */
	private void editType(final byte type, final CheckBox checkBox){
		final Activity self = this;
		Alarm alarm2 = new Alarm();
		alarm2.setAlarmType(type);
		alarm2.setAlarm(alarm.getAlarm());
		short num = SendDataController.getNumCache();
		byte[] body = Alarm.edit(num, GatewayCache.getInstance().getCurrentGateway(), alarm2);
		final KProgressHUD progressDialog = Util.showLater(this);
		NetProxy.sendData(body, num, new NetCallBack() {
			
			@Override
			public void success(Object sender, ReceiveDataController.ReceiveDataObj re) {
				progressDialog.dismiss();
				alarm.setAlarmType(type);
			}
			
			@Override
			public void error(Integer errorCode) {
				progressDialog.dismiss();
				Util.showToast(self, ErrorToast.errorToString(errorCode));
				// The checkbox still shows the refused state and the cached type was never
				// changed, so flipping it back makes the switch match the cache again.
				checkBox.setChecked(!checkBox.isChecked());
			}
		}, 10, GatewayCache.getInstance().getCurrentGateway());
	}
}
