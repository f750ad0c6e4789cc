/*
 * Binds a list of 433 RF devices to list rows, picks a row layout from each device's type code,
 * and sends control packets to the current gateway when a row's buttons are tapped.
 * getItemViewType maps each device to a CellType code. getView then inflates or reuses the
 * matching layout, fills it through a holder kept in the view's tag, and wires click listeners
 * that call control, addTransTempDev or devOnOrOff. Each of those builds a packet with RFDev,
 * shows a progress HUD and sends it through NetProxy. On success it writes the new state into the
 * RFDev, so later redraws show it. The isOptions flag is shared by control and the on/off, up/down
 * and stop listeners, and makes those listeners ignore taps while a control request is pending.
 */
package com.velvinix.a433;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.custom.FontTextView;
import com.velvinix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DevList433Adapter extends BaseAdapter {
	
	/**
	 * control sets this to true before sending, and both of its callbacks set it back to false.
	 * While it is true, every on/off, up/down and stop listener returns without acting, so a
	 * second tap cannot start another control request. The pairing button and checkbox on
	 * pass-through rows do not check it.
	 */
	private boolean isOptions=false;
	private Activity activity;
	private LayoutInflater layoutInflater;
	/**
	 * Starts empty. setDevs may replace it with null, which getCount treats as zero rows.
	 */
	private List<RFDev> devs = new ArrayList<RFDev>();
	private boolean isShow=false;
	
	public DevList433Adapter(Activity activity){
		this.activity=activity;
		this.layoutInflater=layoutInflater.from(activity);
	}
	
	public List<RFDev> getDevs() {
		return devs;
	}

	/**
	 * Keeps the caller's list reference rather than copying it, and does not refresh the list.
	 * Rows change only once notifyDataSetChanged is called afterwards.
	 */
	public void setDevs(List<RFDev> devs) {
		this.devs = devs;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		if (devs == null)
			return 0;
		return devs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// getItemViewType returns codes from 1 to 7, and all of them fall below this count, as the
		// ListView requires.
		return 8;
	}
	
	@Override  
	public int getItemViewType(int position) {
		// The tests run in order, so a type code equal to one of the named RFDevUtil constants is
		// handled by that branch before the >=129 test. Any other code from 129 up becomes a
		// pass-through row, and everything else falls back to SWITCH. LEDBulbDim and LEDBulb share
		// the dimmer layout, and Switch, CallPlice and Dimmer share the switch layout.
		RFDev dev=devs.get(position);
		
		if(dev.getTypeInt()==RFDevUtil.Switch||dev.getTypeInt()==RFDevUtil.CallPlice||dev.getTypeInt()==RFDevUtil.Dimmer){
			return CellType.SWITCH.getType();
		}else if(dev.getTypeInt()==RFDevUtil.Curtain){
			return CellType.CURTAIN.getType();
		}else if(dev.getTypeInt()==RFDevUtil.Temp){
			return CellType.TEMP.getType();
		}else if(dev.getTypeInt()==RFDevUtil.LEDBulbDim){
			return CellType.LEDBulbDim.getType();
		}else if(dev.getTypeInt()==RFDevUtil.LEDBulb){
			return CellType.LEDBulbDim.getType();
		}else if(dev.getTypeInt()>=129){
			return CellType.TRANS.getType();
		}
		return CellType.SWITCH.getType();
	}
	
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		final DevList433Adapter.DimmerViewHolder dimmerViewHolder;
		final DevList433Adapter.SwitchViewHolder switchViewHolder;
		final DevList433Adapter.CurtainViewHolder curtainViewHolder;
		final DevList433Adapter.TempViewHolder tempViewHolder;
		final DevList433Adapter.TransViewHolder transViewHolder;
		final DevList433Adapter.AlarmViewHolder alarmViewHolder;
		View v=null;
		// Each branch below relies on the ListView passing back only a recycled view of the same
		// type code, because the tag is cast to that layout's holder without a check. Listeners
		// are set again on every bind, so they capture this position's dev rather than the device
		// a recycled row showed before.
		final RFDev dev=devs.get(position);
		
		//调光
		if (getItemViewType(position) == CellType.LEDBulbDim.getType()) {
			if(arg1==null){
				v= layoutInflater.inflate(R.layout.dev_list_dimmer_item_new, null);
				dimmerViewHolder=new DimmerViewHolder();
				dimmerViewHolder.pic_iconFont=(FontTextView) v.findViewById(R.id.pic_iconFont);
				dimmerViewHolder.device_name=(TextView) v.findViewById(R.id.device_name);
				dimmerViewHolder.on=(FontTextView) v.findViewById(R.id.on);
				dimmerViewHolder.off=(FontTextView) v.findViewById(R.id.off);
				v.setTag(dimmerViewHolder);
			}else{
				dimmerViewHolder=(DimmerViewHolder) arg1.getTag();
				v=arg1;
			}
			dimmerViewHolder.device_name.setText(dev.getName());
			dimmerViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev.getTypeInt()));
			// A state of 1 highlights on, and any other value highlights off. That includes the 0
			// that control stores after a successful off.
			if(dev.getOnOrOff()==1){
				on(dimmerViewHolder.on);
				off(dimmerViewHolder.off);
			}else{
				on(dimmerViewHolder.off);
				off(dimmerViewHolder.on);
			}
			dimmerViewHolder.on.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOptions){
						return;
					}
					// The highlight changes before the gateway answers. control's success path
					// only stores the new state, so the row already looks right when the reply
					// arrives.
					on(dimmerViewHolder.on);
					off(dimmerViewHolder.off);
					// Passes 1 for on and 2 for off, as control's parameter notes say. Curtain,
					// temperature and alarm rows use the same two codes.
					control(1,dev);
				}
			});
			dimmerViewHolder.off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOptions){
						return;
					}
					on(dimmerViewHolder.off);
					off(dimmerViewHolder.on);
					control(2,dev);
				}
			});
			return v;
		}
		//开关
		if (getItemViewType(position) == CellType.SWITCH.getType()) {
			if(arg1==null){
				v= layoutInflater.inflate(R.layout.dev_list_switch_item_new, null);
				switchViewHolder=new SwitchViewHolder();
				switchViewHolder.pic_iconFont=(FontTextView) v.findViewById(R.id.pic_iconFont);
				switchViewHolder.device_name=(TextView) v.findViewById(R.id.device_name);
				switchViewHolder.on=(FontTextView) v.findViewById(R.id.on);
				switchViewHolder.off=(FontTextView) v.findViewById(R.id.off);
				v.setTag(switchViewHolder);
			}else{
				switchViewHolder=(SwitchViewHolder) arg1.getTag();
				v=arg1;
			}
			switchViewHolder.device_name.setText(dev.getName());
			switchViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev.getTypeInt()));
			if(dev.getOnOrOff()==1){
				on(switchViewHolder.on);
				off(switchViewHolder.off);
			}else{
				on(switchViewHolder.off);
				off(switchViewHolder.on);
			}
			switchViewHolder.on.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOptions){
						return;
					}
					on(switchViewHolder.on);
					off(switchViewHolder.off);
					control(1,dev);
				}
			});
			switchViewHolder.off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOptions){
						return;
					}
					on(switchViewHolder.off);
					off(switchViewHolder.on);
					control(2,dev);
				}
			});
			return v;
		}
		//窗帘
		if (getItemViewType(position) == CellType.CURTAIN.getType()) {
			if(arg1==null){
				v= layoutInflater.inflate(R.layout.dev_list_curtain_item_new, null);
				curtainViewHolder=new CurtainViewHolder();
				curtainViewHolder.pic_iconFont=(FontTextView) v.findViewById(R.id.pic_iconFont);
				curtainViewHolder.device_name=(TextView) v.findViewById(R.id.device_name);
				curtainViewHolder.up=(FontTextView) v.findViewById(R.id.up);
				curtainViewHolder.down=(FontTextView) v.findViewById(R.id.down);
				v.setTag(curtainViewHolder);
			}else{
				curtainViewHolder=(CurtainViewHolder) arg1.getTag();
				v=arg1;
			}
			// On highlights "up" and off highlights "down", matching control(1) for up and
			// control(2) for down.
			if(dev.getOnOrOff()==1){
				on(curtainViewHolder.up);
				off(curtainViewHolder.down);
			}else{
				on(curtainViewHolder.down);
				off(curtainViewHolder.up);
			}
			curtainViewHolder.device_name.setText(dev.getName());
			curtainViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev.getTypeInt()));
			curtainViewHolder.up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOptions){
						return;
					}
					on(curtainViewHolder.up);
					off(curtainViewHolder.down);
					control(1,dev);
				}
			});
			curtainViewHolder.down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOptions){
						return;
					}
					on(curtainViewHolder.down);
					off(curtainViewHolder.up);
					control(2,dev);
				}
			});
			return v;
		}
		//温控
		if (getItemViewType(position) == CellType.TEMP.getType()) {
			if(arg1==null){
				v= layoutInflater.inflate(R.layout.dev_list_temp_item_new, null);
				tempViewHolder=new TempViewHolder();
				tempViewHolder.pic_iconFont=(FontTextView) v.findViewById(R.id.pic_iconFont);
				tempViewHolder.device_name=(TextView) v.findViewById(R.id.device_name);
				tempViewHolder.on=(FontTextView) v.findViewById(R.id.on);
				tempViewHolder.off=(FontTextView) v.findViewById(R.id.off);
				v.setTag(tempViewHolder);

			}else{
				tempViewHolder=(TempViewHolder) arg1.getTag();
				v=arg1;
			}
			tempViewHolder.device_name.setText(dev.getName());
			tempViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev.getTypeInt()));
			if(dev.getOnOrOff()==1){
				on(tempViewHolder.on);
				off(tempViewHolder.off);
			}else{
				on(tempViewHolder.off);
				off(tempViewHolder.on);
			}
			tempViewHolder.on.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOptions){
						return;
					}
					on(tempViewHolder.on);
					off(tempViewHolder.off);
					control(1, dev);
				}
			});
			tempViewHolder.off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOptions){
						return;
					}
					on(tempViewHolder.off);
					off(tempViewHolder.on);
					control(2,dev);
				}
			});
			return v;
		}
		//透传遥控
		if (getItemViewType(position) == CellType.TRANS.getType()) {
			if(arg1==null){
				v= layoutInflater.inflate(R.layout.dev_list_trans_item_new, null);
				transViewHolder=new TransViewHolder();
				transViewHolder.pic_iconFont=(FontTextView) v.findViewById(R.id.pic_iconFont);
				transViewHolder.device_name=(TextView) v.findViewById(R.id.device_name);
				transViewHolder.pairing=(FontTextView) v.findViewById(R.id.pairing);
				transViewHolder.pair_status=(TextView) v.findViewById(R.id.pair_status);
				transViewHolder.right_Linear=(LinearLayout) v.findViewById(R.id.right_Linear);
				transViewHolder.onoff_Linear=(LinearLayout) v.findViewById(R.id.onoff_Linear);
				transViewHolder.onoff_checkBox=(CheckBox) v.findViewById(R.id.onoff_checkBox);
				v.setTag(transViewHolder);
				
			}else{
				transViewHolder=(TransViewHolder) arg1.getTag();
				v=arg1;
			}
			transViewHolder.device_name.setText(dev.getName());
			transViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev.getTypeInt()));
			// A learn value of 1 or more, as addTransTempDev sets after a successful pairing,
			// shows the on/off panel and hides the pairing area and status text. Below 1, the
			// reverse applies.
			if(dev.getLearn()>=1){
				transViewHolder.right_Linear.setVisibility(View.GONE);
				transViewHolder.onoff_Linear.setVisibility(View.VISIBLE);
				transViewHolder.pair_status.setVisibility(View.GONE);
			}else{
				transViewHolder.right_Linear.setVisibility(View.VISIBLE);
				transViewHolder.onoff_Linear.setVisibility(View.GONE);
				transViewHolder.pair_status.setVisibility(View.VISIBLE);
			}
			// Any state of 1 or more shows as checked, so the box matches the 1 that devOnOrOff
			// stores as well as larger values.
			if (dev.getOnOrOff() >= 1) {
				transViewHolder.onoff_checkBox.setChecked(true);
			} else {
				transViewHolder.onoff_checkBox.setChecked(false);
			}
			transViewHolder.pairing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the other row buttons, this does not check isOptions, so pairing can
					// start while a control request is pending.
					addTransTempDev(dev, transViewHolder.pairing);
				}
			});
			transViewHolder.onoff_checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// By the time this listener runs, the CheckBox has already toggled itself, so
					// isChecked gives the state the user asked for. devOnOrOff's error path
					// toggles it back.
					if (transViewHolder.onoff_checkBox.isChecked()) {
						devOnOrOff(dev, true, transViewHolder.onoff_checkBox);
					} else {
						devOnOrOff(dev, false, transViewHolder.onoff_checkBox);
					}
				}
			});

			return v;
		}
		//告警器
		if (getItemViewType(position) == CellType.ALARM.getType()) {
			if(arg1==null){
				v= layoutInflater.inflate(R.layout.dev_list_alarm_item_new, null);
				alarmViewHolder=new AlarmViewHolder();
				alarmViewHolder.pic_iconFont=(FontTextView) v.findViewById(R.id.pic_iconFont);
				alarmViewHolder.device_name=(TextView) v.findViewById(R.id.device_name);
				alarmViewHolder.stop=(FontTextView) v.findViewById(R.id.stop);
				v.setTag(alarmViewHolder);
			}else{
				alarmViewHolder=(AlarmViewHolder) arg1.getTag();
				v=arg1;
			}
			alarmViewHolder.device_name.setText(dev.getName());
			alarmViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev.getTypeInt()));
			alarmViewHolder.stop.setVisibility(View.GONE);
			alarmViewHolder.stop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOptions){
						return;
					}
					control(2,dev);
				}
			});
			return v;
		}
			if(arg1==null){
				v= layoutInflater.inflate(R.layout.dev_list_switch_item_new, null);
				switchViewHolder=new SwitchViewHolder();
				switchViewHolder.pic_iconFont=(FontTextView) v.findViewById(R.id.pic_iconFont);
				switchViewHolder.device_name=(TextView) v.findViewById(R.id.device_name);
				switchViewHolder.on=(FontTextView) v.findViewById(R.id.on);
				switchViewHolder.off=(FontTextView) v.findViewById(R.id.off);
				v.setTag(switchViewHolder);
			}else{
				switchViewHolder=(SwitchViewHolder) arg1.getTag();
				v=arg1;		
			}
			switchViewHolder.device_name.setText(dev.getName());
			switchViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev.getTypeInt()));
			switchViewHolder.off.setVisibility(View.GONE);
			switchViewHolder.on.setVisibility(View.GONE);
			return v;
		
	}
	
	/**
	 * Each holder caches the views found in an inflated row, so rebinding a recycled row skips the
	 * findViewById lookups.
	 */
	private class DimmerViewHolder{
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView on;
		FontTextView off;
	}
	private class SwitchViewHolder{
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView on;
		FontTextView off;
	}
	private class CurtainViewHolder{
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView up;
		FontTextView down;
	}
	
	private class TempViewHolder{
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView on;
		FontTextView off;
	}
	private class TransViewHolder{
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView pairing;
		TextView pair_status;
		LinearLayout right_Linear;
		LinearLayout onoff_Linear;
		CheckBox onoff_checkBox;
	}
	private class AlarmViewHolder{
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView stop;
	}
	
	/**
	 * @param on 需要设置为on状态的控件
	 */
	private void on(FontTextView on){
		// Gives the widget the highlighted look, while off restores the plain look. In the
		// two-button rows both are called together, so one button looks selected and the other
		// plain. addTransTempDev calls on alone for the pairing button.
		on.setBackgroundResource(R.drawable.corners_bg_lv);
		on.setTextColor(activity.getResources().getColor(R.color.主题绿));
	}
	/**
	 * @param off 需要设置为off状态的控件
	 */
	private void off(FontTextView off){
		off.setBackgroundResource(R.drawable.corners_bg);
		off.setTextColor(activity.getResources().getColor(R.color.白色80));
	}
	
	
	private enum CellType {

		/**
		 * These numbers are the view type codes handed to the ListView. They must stay distinct
		 * and below the 8 that getViewTypeCount returns, or recycled rows could be given the wrong
		 * holder.
		 */
		SWITCH(1), DIMMER(2), CURTAIN(3), ALARM(4), TRANS(5), TEMP(6),LEDBulbDim(7);
		private int type;

		private CellType(int type) {
			this.setType(type);
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
	
	/**
	 * 控制设备
	 * @param status 1 开, 2 关
	 * @param dev 433设备
	 */
	private void control(int status,final RFDev dev) {
		// Set before the packet is sent, so the listeners ignore further taps until one of the
		// callbacks clears it.
		isOptions=true;
		// This number is used both in the packet built below and in the sendData call, so both
		// take it from this single read.
		short num = SendDataController.getNumCache();
		byte[] data = RFDev.getSendDevController(dev.getId(), status,num,GatewayCache.getInstance().getCurrentGateway());
		final KProgressHUD progressDialog = Util.showLater(activity);
		NetProxy.sendData(data, num, new NetCallBack() {
			@Override
			public void success(Object data,
					ReceiveDataController.ReceiveDataObj receiveObj) {
				progressDialog.dismiss();
				isOptions=false;
				// Status 1 stores 1 and anything else stores 0, which matches getView's ==1 test.
				// For example, a successful off sent as 2 reads back as 0, and the off button is
				// highlighted on the next bind.
				dev.setOnOrOff(status==1?1:0);
			}

			@Override
			public void error(Integer errorCode) {
				progressDialog.dismiss();
				// Clearing the flag on failure as well keeps the buttons usable after a failed
				// request. Without it, every guarded listener would keep returning early.
				isOptions=false;
				// The row is drawn again from the state the gateway last confirmed, which undoes
				// the highlight the tap set.
				notifyDataSetChanged();
				Util.showToast(activity, ErrorToast.errorToString(errorCode,activity.getString(R.string.TS_设备无应答)));
			}
		}, 5, GatewayCache.getInstance()
				.getCurrentGateway(), NetProxy.NetProxyType.AUTO,false);
	}
	
	/**
	 * Sends a pairing request for a pass-through device, passing 18 where control and devOnOrOff
	 * pass 5. On success it marks the device as learned and highlights the button, but it does not
	 * refresh the list. The row therefore switches to its on/off panel only the next time getView
	 * binds it. Failures just show a toast and leave learn unchanged.
	 */
	protected void addTransTempDev(final RFDev dev,
			final FontTextView btn) {
		final short num = SendDataController.getNumCache();
		final byte[] data = RFDev.getSendTransTemp(dev.getId(), num,
				GatewayCache.getInstance().getCurrentGateway());
		final KProgressHUD kProgressHUD = Util.showLater(activity);
		NetProxy.sendData(data, num, new NetCallBack() {
			@Override
			public void success(Object data,
					ReceiveDataController.ReceiveDataObj receiveObj) {
				
				kProgressHUD.dismiss();
				// Setting learn to 1 satisfies getView's learn>=1 test on the next bind.
				dev.setLearn(1);
				on(btn);
				Util.showToast(activity, activity.getString(R.string.TS_学习成功));
			}

			@Override
			public void error(Integer errorCode) {
				kProgressHUD.dismiss();
				// 130: 设备已存在
				if(errorCode.intValue()==130){
					Util.showToast(activity, activity.getString(R.string.TS_设备已存在));
				}else{
					Util.showToast(activity, ErrorToast.errorToString(errorCode, activity.getString(R.string.TS_学习失败)));
				}
			}
		}, 18,
				GatewayCache.getInstance().getCurrentGateway(), NetProxy.NetProxyType.AUTO,false);

	}
	
	/**
	 * Sends on as 1 and off as 0 for a pass-through device, whereas control uses 1 and 2. This
	 * sendData call takes fewer arguments than the other two, but it still targets the current
	 * gateway. The caller passes the state the checkbox already shows.
	 */
	protected void devOnOrOff(final RFDev dev, final boolean isOnOrOff,
			final CheckBox checkBox) {
		final short num = SendDataController.getNumCache();
		int onoff;
		if (isOnOrOff) {
			onoff = 1;
		} else {
			onoff = 0;
		}
		final byte[] data = RFDev.getSendTransOnOrOff(dev.getId(), onoff, num,
				GatewayCache.getInstance().getCurrentGateway());

		
		final KProgressHUD kProgressHUD = Util.showLater(activity);
		
		NetProxy.sendData(data, num, new NetCallBack() {
			@Override
			public void success(Object data,
					ReceiveDataController.ReceiveDataObj receiveObj) {
				kProgressHUD.dismiss();
				// Only the success path stores the state. A failed request leaves dev as it was,
				// so the next bind shows the earlier checkbox state.
				if (isOnOrOff) {
					dev.setOnOrOff(1);
				} else {
					dev.setOnOrOff(0);
				}
			}

			@Override
			public void error(Integer errorCode) {
				kProgressHUD.dismiss();
				// The box toggled itself when tapped, so flipping it back restores the state the
				// device had before the failed request. Only this widget changed, so no list
				// refresh follows.
				checkBox.setChecked(!checkBox.isChecked());
				Util.showToast(activity,ErrorToast.errorToString(errorCode,
								activity.getString(R.string.TS_设备无应答)));
			}
		}, 5, GatewayCache.getInstance().getCurrentGateway());

	}

	
}
