/*
 * Backs a pinned-header list in which each section is a gateway from devs and each row under it is
 * one of that gateway's RF sub-devices, counted only while the section's index sits in
 * openSection. Tapping an expandable header collapses it, refuses when the gateway is offline,
 * opens it at once when its RF list is already held, or calls loadRFDev, which stores the fetched
 * list on the gateway and then opens the section. Row binding picks a layout through
 * getItemViewType, paints highlights from the device's stored on value, and sends commands through
 * control, rfControl or devOnOrOff. Their callbacks update the models on success or restore the
 * view on error. Every send first takes a new message number from SendDataController and passes it
 * to the builder of its payload.
 */
package com.velvinix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.NetProxy.NetProxyType;
import com.core.net.core.ReceiveDataController.ReceiveDataObj;
import com.core.net.core.SendDataController;
import com.core.net.model.Gateway;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.core.net.tcp.TcpOneService;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.custom.FontTextView;
import com.velvinix.custom.pinnedheaderlistview.SectionedBaseAdapter;
import com.velvinix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DevListMainAdapter extends SectionedBaseAdapter {
	/**
	 * Supplies resources, strings and the context for toasts and progress dialogs to every header,
	 * row and network callback.
	 */
	private Activity activity;
	/** 展开的节 */
	private List<Integer> openSection = new ArrayList<Integer>();
	/** 总的设备列表（网关、子控） */
	private List<Gateway> devs = new ArrayList<Gateway>();

	/**
	 * Created once in the constructor and reused for every header and row inflation.
	 */
	private LayoutInflater layoutInflater;

	public DevListMainAdapter(Activity _activity) {
		activity = _activity;
		layoutInflater = LayoutInflater.from(activity);
	}

	/**
	 * Returns the live list, so a caller's changes decide which sections report rows on the next
	 * refresh.
	 */
	public List<Integer> getOpenSection() {
		return openSection;
	}

	/**
	 * Replaces the list by reference; it must hold Integer section indexes, because
	 * getCountForSection and the header clicks read and mutate whatever list is set here.
	 */
	public void setOpenSection(List<Integer> openSection) {
		this.openSection = openSection;
	}

	public List<Gateway> getDevs() {
		return devs;
	}

	/**
	 * Keeps the caller's list itself. Indexes in openSection refer to positions in this list, so
	 * after a reordered list is set, the same positions stay open even if different gateways now
	 * sit there.
	 */
	public void setDevs(List<Gateway> devs) {
		this.devs = devs;
	}

	@Override
	public int getSectionCount() {
		// A null list yields no sections instead of failing.
		if (devs == null) {
			return 0;
		}
		return devs.size();
	}

	@Override
	public int getCountForSection(int section) {
		// The int is boxed to Integer for contains, which compares by value. Example: with
		// openSection [2], a section 2 holding 5 RF devices returns 5, while section 1 returns 0
		// even if its devices are loaded.
		if (!openSection.contains(section)) {
			return 0;
		}
		// An open section whose gateway has no list yet has no rows, which keeps getItemView from
		// being asked to read a null list.
		if (devs.get(section).getRfDevs() == null) {
			return 0;
		} else {
			return devs.get(section).getRfDevs().size();
		}

	}

	/**
	 * Tests the type code in order and returns the CellType number that getItemView branches on. A
	 * code that equals none of the named constants falls to TRANS when it is 0x81 or above and to
	 * SWITCH below that. Example: such a code of 0x90 gives 5, and 0x10 gives 1. Dimmer shares the
	 * switch layout.
	 */
	@Override
	public int getItemViewType(int groupPosition, int childPosition) {
		RFDev rfDev = devs.get(groupPosition).getRfDevs().get(childPosition);
		if (rfDev.getTypeInt() == RFDevUtil.Switch || rfDev.getTypeInt() == RFDevUtil.CallPlice
				|| rfDev.getTypeInt() == RFDevUtil.Dimmer) {
			// 开关（Switch）等
			return CellType.SWITCH.getType();
		} else if (rfDev.getTypeInt() == RFDevUtil.Curtain) {
			// 窗帘、窗帘多路
			return CellType.CURTAIN.getType();
		} else if (rfDev.getTypeInt() == RFDevUtil.Temp) {
			// 温湿度
			return CellType.TEMP.getType();
		} else if (rfDev.getTypeInt() == RFDevUtil.LEDBulbDim || rfDev.getTypeInt() == RFDevUtil.LEDBulb) {
			// 调光灯
			return CellType.LEDBulbDim.getType();
		} else if (rfDev.getTypeInt() >= 0x81) {
			return CellType.TRANS.getType();
		} else {
			return CellType.SWITCH.getType();

		}
	}

	@Override
	public int getItemViewTypeCount() {
		// The CellType numbers run up to 7, so a count of 8 keeps every returned type below the
		// count.
		return 8;
	}

	@Override
	public View getSectionHeaderView(final int section, View convertView,
			ViewGroup parent) {
		HeaderViewHolder viewHolder = null;
		// Child views are looked up only when no recycled header is offered; a recycled header
		// brings its holder back through its tag.
		if (convertView == null) {
			convertView = layoutInflater
					.inflate(R.layout.dev_list_main_wifi_item, null);
			viewHolder = new HeaderViewHolder();
			viewHolder.pic_linear = (LinearLayout) convertView
					.findViewById(R.id.pic_linear);
			viewHolder.arrow_imageView = (ImageView) convertView
					.findViewById(R.id.arrow_imageView);
			viewHolder.pic_iconFont = (ImageView) convertView
					.findViewById(R.id.pic_iconFont);
			viewHolder.switch_image = (ImageView) convertView
					.findViewById(R.id.switch_image);
			viewHolder.device_name = (TextView) convertView
					.findViewById(R.id.device_name);
			viewHolder.online_status = (TextView) convertView
					.findViewById(R.id.online_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}
		final Gateway gateway = devs.get(section);
		boolean isOnline = gateway.isCheckOnline();

		/** 节展开收缩标记 */
		if (openSection.contains(section)) {
			viewHolder.arrow_imageView.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.wifi_list_arrow_down));
		} else {
			viewHolder.arrow_imageView.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.wifi_list_arrow));
		}
		// Gateway types 3, 4 and 5 show the arrow, the same types that get an expand listener
		// further down.
		if (gateway.getType() == 3 || gateway.getType() == 4
				|| gateway.getType() == 5) {
			viewHolder.arrow_imageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.arrow_imageView.setVisibility(View.INVISIBLE);
		}

		// Visibility is set on every bind because a recycled header keeps whatever its previous
		// gateway left behind.
		if (gateway.getType() == 4 || gateway.getType() == 5) {
			viewHolder.switch_image.setVisibility(View.GONE);
		} else {
			viewHolder.switch_image.setVisibility(View.VISIBLE);
		}
		// An offline gateway shows the status text and hides the power image whatever its type.
		// When online, the image returns only for types other than 4 and 5.
		if (!isOnline) {
			viewHolder.online_status.setVisibility(View.VISIBLE);
			viewHolder.switch_image.setVisibility(View.GONE);
		} else {
			viewHolder.online_status.setVisibility(View.GONE);
			if (gateway.getType() == 4 || gateway.getType() == 5) {
			} else {
				viewHolder.switch_image.setVisibility(View.VISIBLE);
			}
		}
		// A status of 1 draws the on image; any other value draws off.
		if (gateway.getStatus() == 1) {
			viewHolder.switch_image.setImageDrawable(this.activity
					.getResources().getDrawable(R.drawable.wifi_list_gw_on));
		} else {
			viewHolder.switch_image.setImageDrawable(this.activity
					.getResources().getDrawable(R.drawable.wifi_list_gw_off));
		}

		// Copied into a final local because viewHolder is assigned in two branches and so cannot
		// be captured by the listener.
		final HeaderViewHolder viewHolder2 = viewHolder;
		viewHolder.switch_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Model and image change before the command is sent. control's error paths only
				// show a toast, so both keep the new state when the gateway does not answer.
				if (gateway.getStatus() == 1) {
					gateway.setStatus(0);
					viewHolder2.switch_image.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.wifi_list_gw_off));
					control(0, gateway);
				} else {
					gateway.setStatus(1);
					viewHolder2.switch_image.setImageDrawable(activity
							.getResources().getDrawable(
									R.drawable.wifi_list_gw_on));
					control(1, gateway);
				}
			}
		});

		viewHolder.device_name.setText(gateway.getDev().getDeviceName());
		// Types 1, 2 and 6 share one icon. Other codes set none here, so the image keeps whatever
		// the inflated or recycled view already shows.
		switch (gateway.getType()) {
		case 1:
		case 2:
			viewHolder.pic_iconFont.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.wifi_list_gw_switch));
			break;
		case 3:
			viewHolder.pic_iconFont.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.wifi_list_gw_rf_switch));
			break;
		case 4:
			viewHolder.pic_iconFont.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.wifi_list_gw_rf));
			break;
		case 5:
			viewHolder.pic_iconFont.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.wifi_list_gw_security));
			break;
		case 6:
			viewHolder.pic_iconFont.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.wifi_list_gw_switch));
			break;
		default:
			break;
		}

		if (gateway.getType() == 3 || gateway.getType() == 4
				|| gateway.getType() == 5) {
			viewHolder.pic_linear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 展开 or 收缩
					if (openSection.contains(section)) {
						// Boxing makes this List.remove(Object), which deletes the first entry
						// equal to section. A bare int would call remove(int) and delete by
						// position.
						openSection.remove(new Integer(section));
						notifyDataSetChanged();
						return;
					}
					// 打开前 检测网络
					if (!gateway.isCheckOnline()) {
						Util.showToast(activity, activity.getString(R.string.TS_连接网关失败请检查网络设置));
						return;
					}
					// 判断对应位置的RFDev是否被搜索过
					if (gateway.getRfDevs() != null) {
						// Any non-null list counts as loaded, even an empty one, so the section
						// opens without another request.
						openSection.add(section);
						notifyDataSetChanged();
						return;
					}
					// The section opens only inside loadRFDev's success callback, so a failed load
					// leaves it closed.
					loadRFDev(section, gateway);
				}
			});
		} else {
			// Clears a listener that a recycled header may still hold from an expandable gateway.
			viewHolder.pic_linear.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	public Object getItem(int groupPosition, int childPosition) {
		// No item objects or ids are offered; rows are built straight from devs in getItemView.
		return null;
	}

	@Override
	public long getItemId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * 子控渲染
	 */
	@Override
	public View getItemView(int groupPosition, int childPosition,
			View convertView, ViewGroup parent) {
		// Section制作与网关对应
		// RFDev制作与子控对应
		final Gateway gateway = devs.get(groupPosition);
		// Relies on a non-null RF list, which getCountForSection requires before it gives a
		// section any rows.
		final RFDev dev = gateway.getRfDevs().get(childPosition);
		// Each branch casts the recycled view's tag to its own holder class, so convertView must
		// come from a row of the same view type or the cast throws.
		if (getItemViewType(groupPosition, childPosition) == CellType.LEDBulbDim
				.getType()) {
			final DimmerViewHolder dimmerViewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.rf_dev_list_dimmer_item_new, null);
				dimmerViewHolder = new DimmerViewHolder();
				dimmerViewHolder.pic_iconFont = (FontTextView) convertView
						.findViewById(R.id.pic_iconFont);
				dimmerViewHolder.device_name = (TextView) convertView
						.findViewById(R.id.device_name);
				dimmerViewHolder.on = (FontTextView) convertView
						.findViewById(R.id.on);
				dimmerViewHolder.off = (FontTextView) convertView
						.findViewById(R.id.off);
				convertView.setTag(dimmerViewHolder);
			} else {
				dimmerViewHolder = (DimmerViewHolder) convertView.getTag();
			}
			// Listeners are set again on every bind so that the captured dev and gateway match the
			// row now shown, not the one the view last held.
			dimmerViewHolder.device_name.setText(dev.getName());
			dimmerViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev
					.getTypeInt()));
			// On (bit 0 of the gateway's record) highlights the on button. Off highlights off.
			if (dev.getOnOrOff() == 1) {
				on(dimmerViewHolder.on);
				off(dimmerViewHolder.off);
			} else {
				on(dimmerViewHolder.off);
				off(dimmerViewHolder.on);
			}
			// A tap sends code 1 and the off button below sends 2, the codes rfControl takes.
			dimmerViewHolder.on.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The highlight changes at once; dev's on flag follows only when the gateway
					// confirms, so the next rebind shows the last confirmed state.
					on(dimmerViewHolder.on);
					off(dimmerViewHolder.off);
					// 发送开
					rfControl(1, dev, gateway);
				}
			});
			dimmerViewHolder.off.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					on(dimmerViewHolder.off);
					off(dimmerViewHolder.on);
					// 发送关
					rfControl(2, dev, gateway);
				}
			});
		} else if (getItemViewType(groupPosition, childPosition) == CellType.SWITCH
				.getType()) {
			final SwitchViewHolder switchViewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.rf_dev_list_switch_item_new, null);
				switchViewHolder = new SwitchViewHolder();
				switchViewHolder.pic_iconFont = (FontTextView) convertView
						.findViewById(R.id.pic_iconFont);
				switchViewHolder.device_name = (TextView) convertView
						.findViewById(R.id.device_name);
				switchViewHolder.on = (FontTextView) convertView
						.findViewById(R.id.on);
				switchViewHolder.off = (FontTextView) convertView
						.findViewById(R.id.off);
				convertView.setTag(switchViewHolder);
			} else {
				switchViewHolder = (SwitchViewHolder) convertView.getTag();
			}
			switchViewHolder.device_name.setText(dev.getName());
			switchViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev
					.getTypeInt()));
			// Same highlight rule as the dimmer row: 1 lights the on button, any other value
			// lights off.
			if (dev.getOnOrOff() == 1) {
				on(switchViewHolder.on);
				off(switchViewHolder.off);
			} else {
				on(switchViewHolder.off);
				off(switchViewHolder.on);
			}
			switchViewHolder.on.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					on(switchViewHolder.on);
					off(switchViewHolder.off);
					// 发送开
					rfControl(1, dev, gateway);
				}
			});
			switchViewHolder.off.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					on(switchViewHolder.off);
					off(switchViewHolder.on);
					// 发送关
					rfControl(2, dev, gateway);
				}
			});
		} else if (getItemViewType(groupPosition, childPosition) == CellType.CURTAIN
				.getType()) {
			final CurtainViewHolder curtainViewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.rf_dev_list_curtain_item_new, null);
				curtainViewHolder = new CurtainViewHolder();
				curtainViewHolder.pic_iconFont = (FontTextView) convertView
						.findViewById(R.id.pic_iconFont);
				curtainViewHolder.device_name = (TextView) convertView
						.findViewById(R.id.device_name);
				curtainViewHolder.up = (FontTextView) convertView
						.findViewById(R.id.up);
				curtainViewHolder.down = (FontTextView) convertView
						.findViewById(R.id.down);
				convertView.setTag(curtainViewHolder);
			} else {
				curtainViewHolder = (CurtainViewHolder) convertView.getTag();
			}
			// On highlights up. Off highlights down.
			if (dev.getOnOrOff() == 1) {
				on(curtainViewHolder.up);
				off(curtainViewHolder.down);
			} else {
				on(curtainViewHolder.down);
				off(curtainViewHolder.up);
			}
			curtainViewHolder.device_name.setText(dev.getName());
			curtainViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev
					.getTypeInt()));
			// Up reuses the on code 1 and down the off code 2.
			curtainViewHolder.up.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					on(curtainViewHolder.up);
					off(curtainViewHolder.down);
					// 发送开
					rfControl(1, dev, gateway);
				}
			});
			curtainViewHolder.down.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					on(curtainViewHolder.down);
					off(curtainViewHolder.up);
					// 发送关
					rfControl(2, dev, gateway);
				}
			});
		} else if (getItemViewType(groupPosition, childPosition) == CellType.TEMP
				.getType()) {
			final TempViewHolder tempViewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.rf_dev_list_temp_item_new, null);
				tempViewHolder = new TempViewHolder();
				tempViewHolder.pic_iconFont = (FontTextView) convertView
						.findViewById(R.id.pic_iconFont);
				tempViewHolder.device_name = (TextView) convertView
						.findViewById(R.id.device_name);
				tempViewHolder.on = (FontTextView) convertView
						.findViewById(R.id.on);
				tempViewHolder.off = (FontTextView) convertView
						.findViewById(R.id.off);
				convertView.setTag(tempViewHolder);
			} else {
				tempViewHolder = (TempViewHolder) convertView.getTag();
			}
			// Bound exactly like the switch rows, with the same on/off pair and the same rfControl
			// codes.
			tempViewHolder.device_name.setText(dev.getName());
			tempViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev
					.getTypeInt()));
			if (dev.getOnOrOff() == 1) {
				on(tempViewHolder.on);
				off(tempViewHolder.off);
			} else {
				on(tempViewHolder.off);
				off(tempViewHolder.on);
			}
			tempViewHolder.on.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					on(tempViewHolder.on);
					off(tempViewHolder.off);
					// 发送开
					rfControl(1, dev, gateway);
				}
			});
			tempViewHolder.off.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					on(tempViewHolder.off);
					off(tempViewHolder.on);
					// 发送关
					rfControl(2, dev, gateway);
				}
			});
		} else if (getItemViewType(groupPosition, childPosition) == CellType.TRANS
				.getType()) {
			final TransViewHolder transViewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.rf_dev_list_trans_item_new, null);
				transViewHolder = new TransViewHolder();
				transViewHolder.pic_iconFont = (FontTextView) convertView
						.findViewById(R.id.pic_iconFont);
				transViewHolder.device_name = (TextView) convertView
						.findViewById(R.id.device_name);
				transViewHolder.pairing = (FontTextView) convertView
						.findViewById(R.id.pairing);
				transViewHolder.pair_status = (TextView) convertView
						.findViewById(R.id.pair_status);
				transViewHolder.right_Linear = (LinearLayout) convertView
						.findViewById(R.id.right_Linear);
				transViewHolder.onoff_Linear = (LinearLayout) convertView
						.findViewById(R.id.onoff_Linear);
				transViewHolder.onoff_checkBox = (CheckBox) convertView
						.findViewById(R.id.onoff_checkBox);
				convertView.setTag(transViewHolder);
			} else {
				transViewHolder = (TransViewHolder) convertView.getTag();
			}
			transViewHolder.device_name.setText(dev.getName());
			transViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev
					.getTypeInt()));
			// A learn value of 1 or more hides the right-hand area and the pairing status and
			// shows the on/off box; 0 or less does the reverse. addTransTempDev sets learn to 1
			// when the gateway confirms.
			if (dev.getLearn() >= 1) {
				transViewHolder.right_Linear.setVisibility(View.GONE);
				transViewHolder.onoff_Linear.setVisibility(View.VISIBLE);
				transViewHolder.pair_status.setVisibility(View.GONE);
			} else {
				transViewHolder.right_Linear.setVisibility(View.VISIBLE);
				transViewHolder.onoff_Linear.setVisibility(View.GONE);
				transViewHolder.pair_status.setVisibility(View.VISIBLE);
			}

			// setChecked does not fire an OnClickListener, so rebinding a row sends no command.
			if (dev.getOnOrOff() >= 1) {
				transViewHolder.onoff_checkBox.setChecked(true);
			} else {
				transViewHolder.onoff_checkBox.setChecked(false);
			}

			transViewHolder.onoff_checkBox
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The CheckBox has already toggled itself before onClick runs, so
							// isChecked is the state the user asked for.
							if (transViewHolder.onoff_checkBox.isChecked()) {
								devOnOrOff(dev, true,
										transViewHolder.onoff_checkBox, gateway);
							} else {
								devOnOrOff(dev, false,
										transViewHolder.onoff_checkBox, gateway);
							}
						}
					});

		} else if (getItemViewType(groupPosition, childPosition) == CellType.ALARM
				.getType()) {
			final AlarmViewHolder alarmViewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.rf_dev_list_alarm_item_new, null);
				alarmViewHolder = new AlarmViewHolder();
				alarmViewHolder.pic_iconFont = (FontTextView) convertView
						.findViewById(R.id.pic_iconFont);
				alarmViewHolder.device_name = (TextView) convertView
						.findViewById(R.id.device_name);
				alarmViewHolder.stop = (FontTextView) convertView
						.findViewById(R.id.stop);
				convertView.setTag(alarmViewHolder);
			} else {
				alarmViewHolder = (AlarmViewHolder) convertView.getTag();
			}
			alarmViewHolder.device_name.setText(dev.getName());
			alarmViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev
					.getTypeInt()));
			// The stop control is hidden on each bind; its listener sends the same off code 2 as
			// the other rows.
			alarmViewHolder.stop.setVisibility(View.GONE);
			alarmViewHolder.stop.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 发送关
					rfControl(2, dev, gateway);
				}
			});
		} else {
			final SwitchViewHolder switchViewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.rf_dev_list_switch_item_new, null);
				switchViewHolder = new SwitchViewHolder();
				switchViewHolder.pic_iconFont = (FontTextView) convertView
						.findViewById(R.id.pic_iconFont);
				switchViewHolder.device_name = (TextView) convertView
						.findViewById(R.id.device_name);
				switchViewHolder.on = (FontTextView) convertView
						.findViewById(R.id.on);
				switchViewHolder.off = (FontTextView) convertView
						.findViewById(R.id.off);
				convertView.setTag(switchViewHolder);
			} else {
				switchViewHolder = (SwitchViewHolder) convertView.getTag();
			}
			switchViewHolder.device_name.setText(dev.getName());
			switchViewHolder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(dev
					.getTypeInt()));
			// Uses the switch layout with both buttons hidden, so the row shows only the name and
			// icon.
			switchViewHolder.off.setVisibility(View.GONE);
			switchViewHolder.on.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 安封装的Viewholder */
	private class HeaderViewHolder {
		LinearLayout pic_linear;
		ImageView arrow_imageView;
		ImageView pic_iconFont;
		ImageView switch_image;
		TextView device_name;
		TextView online_status;
	}

	/**
	 * Same shape as DimmerViewHolder and TempViewHolder. Each layout keeps its own class, so the
	 * tag casts in getItemView tell them apart.
	 */
	private class SwitchViewHolder {
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView on;
		FontTextView off;
	}

	private class DimmerViewHolder {
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView on;
		FontTextView off;
	}

	private class CurtainViewHolder {
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView up;
		FontTextView down;
	}

	private class TempViewHolder {
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView on;
		FontTextView off;
	}

	private class TransViewHolder {
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView pairing;
		TextView pair_status;

		LinearLayout right_Linear;

		LinearLayout onoff_Linear;
		CheckBox onoff_checkBox;
	}

	private class AlarmViewHolder {
		FontTextView pic_iconFont;
		TextView device_name;
		FontTextView stop;
	}

	private enum CellType {
		/**
		 * These numbers are the view types handed to the list; getItemViewTypeCount depends on 7
		 * being the largest.
		 */
		SWITCH(1), DIMMER(2), CURTAIN(3), ALARM(4), TRANS(5), TEMP(6), LEDBulbDim(
				7);

		private int type;

		CellType(int _type) {
			type = _type;
		}

		public int getType() {
			return type;
		}

		/**
		 * An enum constant is shared process-wide, so a change here alters the number for every
		 * adapter that reads it.
		 */
		public void setType(int type) {
			this.type = type;
		}
	}

	/**
	 * Lights a control with the corners_bg_lv background and the green theme colour. Every pair
	 * above calls on for one control and off for the other, so exactly one stays lit.
	 */
	private void on(FontTextView fontTextView) {
		fontTextView.setBackgroundResource(R.drawable.corners_bg_lv);
		fontTextView.setTextColor(activity.getResources().getColor(
				R.color.主题绿));
	}

	private void off(FontTextView fontTextView) {
		fontTextView.setBackgroundResource(R.drawable.corners_bg);
		fontTextView.setTextColor(activity.getResources().getColor(
				R.color.白色80));
	}

	private void control(int type, final Gateway gateway) {
		// The same number goes into the payload builder and, on the NetProxy path, into sendData
		// as well.
		final short msg = SendDataController.getNumCache();
		byte[] sendData = Gateway.gatewaySwitchController(msg, gateway, type);
		// With LAN login the command goes straight over TCP to the gateway's IP on LAN_TCP_PORT
		// with the gateway's encryption key. Otherwise it goes through NetProxy along with the
		// gateway. On either path success does nothing and an error only shows a toast.
		if (MyApplication.myApplication.configModel.isLANLogin()) {
			TcpOneService.getInstance().sendData(gateway.getIp(), Gateway.LAN_TCP_PORT,
					sendData,
					new TcpOneService.TcpOneServiceCallBack<ReceiveDataObj>() {

						@Override
						public void success(ReceiveDataObj obj) {
						}

						@Override
						public void error(Integer code) {
							Util.showToast(activity,
									activity.getString(R.string.TS_设备无应答));
						}
					}, 5, gateway.getEncryptKey());
		} else {
			NetProxy.sendData(sendData, msg, new NetCallBack() {
				@Override
				public void success(Object response, ReceiveDataObj obj) {

				}

				@Override
				public void error(Integer code) {
					Util.showToast(activity,
							activity.getString(R.string.TS_设备无应答));
				}
			}, 5, gateway);
		}
	}

	/**
	 * 射频设备开|关 参数明：
	 * 
	 * @param type
	 *            1-开 2-关
	 */
	private void rfControl(int type, final RFDev dev, final Gateway gateway) {
		final short msg = SendDataController.getNumCache();
		byte[] sendData = RFDev.getSendDevController(dev.getId(), type, msg,
				gateway);

		// The dialog opens before sending and is dismissed on both paths.
		final KProgressHUD progressDialog = Util.showLater(activity);
		NetProxy.sendData(sendData, msg, new NetCallBack() {
			@Override
			public void success(Object response, ReceiveDataObj obj) {
				progressDialog.dismiss();
				// Stores 1 for code 1 and 0 for code 2, the value getItemView reads to pick which
				// control to light.
				dev.setOnOrOff(type == 1 ? 1 : 0);
			}

			@Override
			public void error(Integer code) {
				progressDialog.dismiss();
				// The row is drawn again from the state the gateway last confirmed, which undoes
				// the highlight the tap set.
				notifyDataSetChanged();
				// The error code is turned into text by ErrorToast, with the no-reply string as
				// the fallback.
				Util.showToast(activity, ErrorToast.errorToString(code,
						activity.getString(R.string.TS_设备无应答)));
			}
		}, 5, gateway, NetProxyType.AUTO, false);
	}

	/** 透传子控开关 */
	protected void devOnOrOff(final RFDev dev, final boolean isOn,
			final CheckBox checkBox, final Gateway gateway) {
		final short msg = SendDataController.getNumCache();
		// The boolean becomes 1 for on and 0 for off in the payload.
		byte[] sendData = RFDev.getSendTransOnOrOff(dev.getId(),
				isOn == false ? 0 : 1, msg, gateway);

		final KProgressHUD progressDialog = Util.showLater(activity);
		NetProxy.sendData(sendData, msg, new NetCallBack() {
			@Override
			public void success(Object response, ReceiveDataObj obj) {
				progressDialog.dismiss();
				// Written only on success, so the next bind shows the box in the confirmed state.
				if (isOn) {
					dev.setOnOrOff(1);
				} else {
					dev.setOnOrOff(0);
				}
			}

			@Override
			public void error(Integer code) {
				progressDialog.dismiss();
				// The box flipped on its own before the request, so flipping it again restores the
				// previous look, which matches the model left unchanged.
				checkBox.setChecked(!checkBox.isChecked());
				Util.showToast(activity, ErrorToast.errorToString(code,
						activity.getString(R.string.TS_设备无应答)));
			}
		}, 5, gateway);
	}

	/** 透传子控学习 */
	protected void addTransTempDev(final RFDev dev, final FontTextView btn,
			final Gateway gateway) {
		final short msg = SendDataController.getNumCache();
		// Builds the learn request for one pass-through device; this call waits with a longer
		// final argument, 18, than the other sends.
		byte[] sendData = RFDev.getSendTransTemp(dev.getId(), msg, gateway);

		final KProgressHUD progressDialog = Util.showLater(activity);
		NetProxy.sendData(sendData, msg, new NetCallBack() {
			@Override
			public void success(Object response, ReceiveDataObj obj) {
				progressDialog.dismiss();
				// Marks the device learned, so the next refresh shows its on/off area. Only the
				// button passed in is lit at once, because no notifyDataSetChanged runs here.
				dev.setLearn(1);
				on(btn);
				Util.showToast(activity,
						activity.getString(R.string.TS_学习成功));
			}

			@Override
			public void error(Integer code) {
				progressDialog.dismiss();
				// Code 130 gets the plain no-reply text; other codes go through ErrorToast with
				// the learn-failed text as fallback.
				if (code == 130) {
					Util.showToast(activity,
							activity.getString(R.string.TS_设备无应答));
				} else {
					Util.showToast(activity,
							ErrorToast.errorToString(code,
									activity.getString(R.string.TS_学习失败)));
				}
			}
		}, 18, gateway, NetProxyType.AUTO, false);
	}

	/**
	 * 载入RFDev模型
	 */
	private void loadRFDev(final int section, final Gateway gateway) {
		// 发送获取RF设备列表
		final short msgCode = SendDataController.getNumCache();
		// Requests the full RF device list of this gateway.
		byte[] sendData = RFDev.searchRFList(msgCode, gateway);
		final KProgressHUD progressDialog = Util.showLater(activity,
				activity.getString(R.string.TS_请稍后));
		NetProxy.sendData(sendData, msgCode, new NetCallBack() {

			@Override
			public void success(Object response, ReceiveDataObj obj) {
				progressDialog.dismiss();
				// The untyped response is stored as the gateway's RF list. The section opens only
				// after that, so getCountForSection never sees it open with a null list.
				gateway.setRfDevs((List) response);
				openSection.add(section);
				notifyDataSetChanged();
			}

			@Override
			public void error(Integer code) {
				progressDialog.dismiss();
				// Only negative codes show a toast; other failures close the dialog silently and
				// leave the section closed.
				if (code < 0) {
					Util.showToast(activity, ErrorToast.errorToString(code));
				}
			}
		}, 10, gateway);
	}
}
