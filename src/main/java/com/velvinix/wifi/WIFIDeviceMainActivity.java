/*
 * Shows a menu list for the gateway currently held by GatewayCache and opens another activity when
 * a row is tapped. The gateway's type decides how many rows there are, what each row shows and
 * where each tap leads. The adapter and onItemClick both read the gateway from the cache on every
 * call, so their position tables must stay in step. onCreate ends early if no gateway is cached.
 * For any type other than 1, 2 or 6, it also starts a device-data load through DefDataInitNew.
 */
package com.velvinix.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.net.model.GatewayCache;
import com.velvinix.R;
import com.velvinix.a433.DevList433Activity;
import com.velvinix.activity.SceneGridActivity;
import com.velvinix.activity.alarm.AlarmInfiWifiActivity;
import com.velvinix.activity.alarm.AlarmLogActivity;
import com.velvinix.activity.task.LinkTaskListActivity;
import com.velvinix.activity.task.TimeTaskListActivity;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.FontTextView;
import com.velvinix.util.Util;

/**
 * Serves as its own item click listener, so a row position is mapped to a destination only in
 * onItemClick.
 */
public class WIFIDeviceMainActivity extends Activity implements AdapterView.OnItemClickListener {

	private ImageView select_item_back;
	private ListView list;
	/**
	 * Takes no data source; rows are produced only from the gateway type and the row position.
	 */
	private MyListAdapter myListAdapter;
	private TextView title_textView;
	private TextView lock;

	/**
	 * Binds the views from activity_list_main_wifi, so it can run only after setContentView. The
	 * back image closes the activity, and the lock text is hidden.
	 */
	private void settingView() {
		select_item_back = (ImageView) findViewById(R.id.select_item_back);
		list = (ListView) findViewById(R.id.list);
		title_textView = (TextView) findViewById(R.id.title_textView);
		lock= (TextView) findViewById(R.id.lock);
		lock.setVisibility(View.GONE);
		lock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		select_item_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The order matters here: the gateway check runs before any layout work, and the adapter is
	 * attached only after settingView has bound the list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a current gateway the title, row count and click routing have nothing to read,
		// so the screen closes before it inflates anything.
		if(GatewayCache.getInstance().getCurrentGateway() == null){
			finish();
			return;
		}
		setContentView(R.layout.activity_list_main_wifi);
		settingView();
		// The title is the device name of the current gateway's device.
		title_textView.setText(GatewayCache.getInstance().getCurrentGateway().getDev()
				.getDeviceName());
		myListAdapter = new MyListAdapter();
		list.setAdapter(myListAdapter);
		list.setOnItemClickListener(this);
		// Types 1, 2 and 6 skip the data load. Every other type asks DefDataInitNew for DEV data.
		// Both callbacks are empty, so the list does not wait for or react to the result.
		if(GatewayCache.getInstance().getCurrentGateway().getType()==1
				||GatewayCache.getInstance().getCurrentGateway().getType()==2
				||GatewayCache.getInstance().getCurrentGateway().getType()==6){
		}else {
			DefDataInitNew.getInstance().initData(new DefDataInitNew.DefDataInitCallBack() {

				@Override
				public void success() {
				}

				@Override
				public void error() {
				}
			}, this, DefDataInitNew.DataType.DEV);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
 
	/**
	 * Builds the rows from two inputs only: the gateway type read from GatewayCache and the row
	 * position.
	 */
	private class MyListAdapter extends BaseAdapter {

		/**
		 * The count chosen here must match the highest case in both getView and onItemClick for
		 * the same type. Types 1, 2 and 6 give 5 rows (positions 0 to 4). Type 3 gives 9. Types 4
		 * and 5 give 8. Every other type gives 12.
		 */
		@Override
		public int getCount() {
			// This starting value is always overwritten, because the switch has a default branch.
			int count = 12;
			switch (GatewayCache.getInstance().getCurrentGateway().getType()) {
			case 1:
			case 2:
			case 6:
				count=5;
				break;
			case 3:
				count=9;
				break;
			case 4:
			case 5:
				count=8;
				break;
			default:
				count=12;
				break;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Uses the view-holder pattern: a new row view is inflated only when there is none to
		 * recycle. A recycled view gets its holder back from its tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater()
						.inflate(R.layout.activity_list_main_item, null);
				viewHolder = new ViewHolder();
				viewHolder.relative_layout=(RelativeLayout) view.findViewById(R.id.relative_layout);
				viewHolder.pic_TextView = (com.velvinix.custom.FontTextView) view.findViewById(R.id.pic_TextView);
				viewHolder.lockicn = (com.velvinix.custom.FontTextView) view.findViewById(R.id.lockicn);
				viewHolder.unlockicn = (FontTextView) view.findViewById(R.id.unlockicn);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.subText = (TextView) view.findViewById(R.id.subText);
				viewHolder.alarm_linear = (LinearLayout) view
						.findViewById(R.id.alarm_linear);
				viewHolder.arrow_imageView=(ImageView) view.findViewById(R.id.arrow_imageView);
				// The holder is stored on the view so that a recycled row skips the findViewById
				// lookups.
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Both spacings come from Util.px2dip with this activity as the context. pp is used
			// for normal padding, and indentPadding is the larger left inset for rows nested under
			// a header.
			int pp = Util.px2dip(WIFIDeviceMainActivity.this, 30);
			int indentPadding=Util.px2dip(WIFIDeviceMainActivity.this, 160f);
			// These resets run before the per-position switch because views are recycled. A header
			// row hides its icon and arrow, and a child row sets a wide left padding. Without the
			// resets, those settings would stay on whatever row reuses the view.
			viewHolder.relative_layout.setPadding(pp, pp, pp, pp);
			viewHolder.alarm_linear.setVisibility(View.GONE);
			viewHolder.pic_TextView.setVisibility(View.VISIBLE);
			viewHolder.arrow_imageView.setVisibility(View.VISIBLE);
			// Each type has its own layout. Header rows show no icon and no arrow and keep normal
			// padding. Indented rows use indentPadding. The last row of each type uses
			// R.string.WGXQ_设置 and leads to WiFiSettingActivity.
			switch (GatewayCache.getInstance().getCurrentGateway().getType()) {
			case 1:
			case 2:
			case 6:
				switch (position) {
				// Position 0 is a header with no icon. onItemClick has no case for position 0 in
				// this branch, so tapping it does nothing.
				case 0:
					viewHolder.title.setText(getString(R.string.WGXQ_任务));
					viewHolder.pic_TextView.setVisibility(View.GONE);
					viewHolder.arrow_imageView.setVisibility(View.GONE);
					break;
				case 1:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_倒计时任务));
					viewHolder.pic_TextView.setText(getString(R.string.messageicn));
					break;
				case 2:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_定时任务));
					viewHolder.pic_TextView.setText(getString(R.string.定时任务icn));
					break;
	
				case 3:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_防盗任务));
					viewHolder.pic_TextView.setText(getString(R.string.密码icn));
					break;
				case 4:
					// Row 4 keeps normal padding, unlike rows 1 to 3 above it. onItemClick maps it
					// to up().
					viewHolder.title.setText(getString(R.string.WGXQ_设置));
					viewHolder.pic_TextView.setText(getString(R.string.配置管理icn));
					break;
				}
				break;
			case 3:
				switch (position) {
				case 0:
					viewHolder.title.setText(getString(R.string.WGXQ_任务));
					viewHolder.pic_TextView.setVisibility(View.GONE);
					viewHolder.arrow_imageView.setVisibility(View.GONE);
					break;
				case 1:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_倒计时任务));
					viewHolder.pic_TextView.setText(getString(R.string.messageicn));
					break;
				case 2:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_定时任务));
					viewHolder.pic_TextView.setText(getString(R.string.定时任务icn));
					break;
	
				case 3:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_防盗任务));
					viewHolder.pic_TextView.setText(getString(R.string.密码icn));
					break;
				// A second header starts at position 4 for type 3. Rows 5 to 7 below it are
				// indented. Row 8, the settings row, is not.
				case 4:
					viewHolder.title.setText(getString(R.string.WGXQ_RF设备));
					viewHolder.pic_TextView.setVisibility(View.GONE);
					viewHolder.arrow_imageView.setVisibility(View.GONE);
					break;
				case 5:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_设备));
					viewHolder.pic_TextView.setText(getString(R.string.设备管理icn));
					break;
				// For type 3, row 6 opens SceneGridActivity, and row 7 opens TimeTaskListActivity,
				// not TimerTaskListActivity.
				case 6:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_情景));
					viewHolder.pic_TextView.setText(getString(R.string.情景模式icn));
					break;
				case 7:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_定时任务));
					viewHolder.pic_TextView.setText(getString(R.string.定时任务icn));
					break;
				case 8:
					viewHolder.title.setText(getString(R.string.WGXQ_设置));
					viewHolder.pic_TextView.setText(getString(R.string.配置管理icn));
					break;
				}
				break;
			// Types 4 and 5 begin with the R.string.WGXQ_RF设备 header. Positions 1 to 4 are
			// indented. Positions 5 to 7 are top-level rows with normal padding.
			case 4:
			case 5:
				switch (position) {
				case 0:
					viewHolder.title.setText(getString(R.string.WGXQ_RF设备));
					viewHolder.pic_TextView.setVisibility(View.GONE);
					viewHolder.arrow_imageView.setVisibility(View.GONE);
					break;
				case 1:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_设备));
					viewHolder.pic_TextView.setText(getString(R.string.设备管理icn));
					break;
				case 2:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_情景));
					viewHolder.pic_TextView.setText(getString(R.string.情景模式icn));
					break;
				case 3:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_定时任务));
					viewHolder.pic_TextView.setText(getString(R.string.定时任务icn));
					break;
				case 4:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_联动任务));
					viewHolder.pic_TextView.setText(getString(R.string.联动任务icn));
					break;
				// Example: for type 4, tapping position 5 calls toAlarm, which opens
				// AlarmInfiWifiActivity.
				case 5:
					viewHolder.title.setText(getString(R.string.WGXQ_安防));
					viewHolder.pic_TextView.setText(getString(R.string.报警管理icn));
					break;
				case 6:
					viewHolder.title.setText(getString(R.string.WGXQ_日志));
					viewHolder.pic_TextView.setText(getString(R.string.日志管理icn));
					break;
				case 7:
					viewHolder.title.setText(getString(R.string.WGXQ_设置));
					viewHolder.pic_TextView.setText(getString(R.string.配置管理icn));
					break;
				}
				break;
			// Covers every type not matched above, with 12 rows. It repeats the type 3 layout up
			// to position 6, then adds link, alarm, log and settings rows at positions 8 to 11.
			default:
				switch (position) {
				case 0:
					viewHolder.title.setText(getString(R.string.WGXQ_任务));
					viewHolder.pic_TextView.setVisibility(View.GONE);
					viewHolder.arrow_imageView.setVisibility(View.GONE);
					break;
				case 1:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_倒计时任务));
					viewHolder.pic_TextView.setText(getString(R.string.messageicn));
					break;
				case 2:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_定时任务));
					viewHolder.pic_TextView.setText(getString(R.string.定时任务icn));
					break;
	
				case 3:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_防盗任务));
					viewHolder.pic_TextView.setText(getString(R.string.密码icn));
					break;
				// The second header sits at position 4 here too. onItemClick's default branch has
				// no case 4, so this row does nothing when tapped.
				case 4:
					viewHolder.title.setText(getString(R.string.WGXQ_RF设备));
					viewHolder.pic_TextView.setVisibility(View.GONE);
					viewHolder.arrow_imageView.setVisibility(View.GONE);
					break;
				case 5:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_设备));
					viewHolder.pic_TextView.setText(getString(R.string.设备管理icn));
					break;
				case 6:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_情景));
					viewHolder.pic_TextView.setText(getString(R.string.情景模式icn));
					break;
				case 7:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_定时任务));
					viewHolder.pic_TextView.setText(getString(R.string.定时任务icn));
					break;
				case 8:
					viewHolder.relative_layout.setPadding(indentPadding, pp, pp, pp);
					viewHolder.title.setText(getString(R.string.WGXQ_联动任务));
					viewHolder.pic_TextView.setText(getString(R.string.联动任务icn));
					break;
				case 9:
					viewHolder.title.setText(getString(R.string.WGXQ_安防));
					viewHolder.pic_TextView.setText(getString(R.string.报警管理icn));
					break;
				case 10:
					viewHolder.title.setText(getString(R.string.WGXQ_日志));
					viewHolder.pic_TextView.setText(getString(R.string.日志管理icn));
					break;
				case 11:
					viewHolder.title.setText(getString(R.string.WGXQ_设置));
					viewHolder.pic_TextView.setText(getString(R.string.配置管理icn));
					break;
				}
				break;
			}
			return view;
		}

		/**
		 * Caches the child views of one inflated row. lockicn, unlockicn and subText are looked up
		 * but not set anywhere in this adapter.
		 */
		private class ViewHolder {
			RelativeLayout relative_layout;
			FontTextView pic_TextView;
			FontTextView lockicn;
			FontTextView unlockicn;
			TextView title;
			TextView subText;
			LinearLayout alarm_linear;
			ImageView arrow_imageView;
		}

	}

	/**
	 * Routes a tap by reading the gateway type again, then the position. A position with no case,
	 * such as a header, falls through and does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The case groups match those in getCount and getView. Types 1, 6 and 2 share one table,
		// listed here in a different order than in the adapter.
		switch (GatewayCache.getInstance().getCurrentGateway().getType()) {
		case 1:
		case 6:
		case 2:
			switch (position) {
			case 1:
				toCountdownTimeTask();
				break;
			case 2:
				toTimeTask();
				break;
			case 3:
				toAnti();
				break;
			case 4:
				up();
				break;
			}
			break;
		case 3:
			// Example: for type 3, a tap at position 7 calls toRFTimer. In getView, row 7 of type
			// 3 shows R.string.WGXQ_定时任务.
			switch (position) {
			case 1:
				toCountdownTimeTask();
				break;
			case 2:
				toTimeTask();
				break;
			case 3:
				toAnti();
				break;
			case 5:
				toDevice();
				break;
			case 6:
				toScenes();
				break;
			case 7:
				toRFTimer();
				break;
			case 8:
				up();
				break;
			}
			break;
		case 4:
		case 5:
			// Types 4 and 5 have no header other than position 0. Every position from 1 to 7 opens
			// a screen.
			switch (position) {
			case 1:
				toDevice();
				break;
			case 2:
				toScenes();
				break;
			case 3:
				toRFTimer();
				break;
			case 4:
				toRFLink();
				break;
			case 5:
				toAlarm();
				break;
			case 6:
				toAlarmLog();
				break;
			case 7:
				up();
				break;
			}
			break;
		default:
			// Positions 5 to 11 reach the same screens as positions 1 to 7 in the type 4 and 5
			// table.
			switch (position) {
			case 1:
				toCountdownTimeTask();
				break;
			case 2:
				toTimeTask();
				break;
			case 3:
				toAnti();
				break;
			case 5:
				toDevice();
				break;
			case 6:
				toScenes();
				break;
			case 7:
				toRFTimer();
				break;
			case 8:
				toRFLink();
				break;
			case 9:
				toAlarm();
				break;
			case 10:
				toAlarmLog();
				break;
			case 11:
				up();
				break;
			}
			break;
		}
	}
	/**
	 * Opens WiFiSettingActivity. It is reached from the last row of every type's table.
	 */
	private void up() {
		startActivity(new Intent(WIFIDeviceMainActivity.this,WiFiSettingActivity.class));
	}
	/**
	 * Opens DevList433Activity without extras. That screen gets no data from this one.
	 */
	private void toDevice() {
		startActivity(new Intent(WIFIDeviceMainActivity.this,
				DevList433Activity.class));
	}
	/**
	 * Opens TimerTaskListActivity, which is a different class from the TimeTaskListActivity opened
	 * by toRFTimer.
	 */
	private void toTimeTask() {
		startActivity(new Intent(WIFIDeviceMainActivity.this, TimerTaskListActivity.class));
	}
	/**
	 * Opens CountdownTimeTaskAddActivity directly, without a list step first.
	 */
	private void toCountdownTimeTask() {
		startActivity(new Intent(WIFIDeviceMainActivity.this, CountdownTimeTaskAddActivity.class));
	}
	/**
	 * Opens AntiThiefAddActivity. It is reached from position 3 in the type 1, 2, 6, type 3 and
	 * default tables.
	 */
	private void toAnti() {
		startActivity(new Intent(WIFIDeviceMainActivity.this, AntiThiefAddActivity.class));
	}
	private void toAlarm() {
		startActivity(new Intent(WIFIDeviceMainActivity.this,
				AlarmInfiWifiActivity.class));
	}
	
	private void toAlarmLog() {
		startActivity(new Intent(WIFIDeviceMainActivity.this,
				AlarmLogActivity.class));
	}
	private void toScenes() {
		startActivity(new Intent(WIFIDeviceMainActivity.this,
				SceneGridActivity.class));
	}
	/**
	 * Opens TimeTaskListActivity. It is reached from position 7 for type 3 and the default, and
	 * from position 3 for types 4 and 5.
	 */
	private void toRFTimer() {
		startActivity(new Intent(WIFIDeviceMainActivity.this,
				TimeTaskListActivity.class));
	}
	/**
	 * Opens LinkTaskListActivity. It is reached only from position 4 for types 4 and 5, and
	 * position 8 for the default.
	 */
	private void toRFLink() {
		startActivity(new Intent(WIFIDeviceMainActivity.this,
				LinkTaskListActivity.class));
	}
}
