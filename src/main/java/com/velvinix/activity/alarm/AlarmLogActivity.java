/*
 * Shows a gateway's alarm log in two tabs, unread logs and all logs, and lets the user clear the
 * whole log after confirming. onCreate builds the views and adapter, then getGWInfo asks the
 * gateway for its total log count, stores it in allSize and loads the first unread page through
 * getNewData. Each request follows the same steps: it takes a number from SendDataController,
 * builds request bytes with that number and the current gateway, shows a progress HUD and sends
 * through NetProxy. Each reply dismisses the HUD, adds the page to the tab's cache, points
 * alarmLogs at that cache and refreshes the adapter. The adapter reads alarmLogs and adds one
 * footer row at the end, and tapping that footer loads the next page.
 */
package com.velvinix.activity.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.AlarmLog;
import com.core.net.model.AlarmLogUtil;
import com.core.net.model.GatewayCache;
import com.core.net.model.GatewayInfo;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.FontTextView;
import com.velvinix.util.DataUtil;
import com.velvinix.util.TimerUtil;
import com.velvinix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AlarmLogActivity extends Activity implements View.OnClickListener {
	private LinearLayout segmented_linear;
	private ImageView back;
	private FontTextView delAll;
	private ListView list;

	private TextView all_log_text;
	private TextView new_log_text;
	/**
	 * Selects the active tab: 1 is the unread tab and 2 is the all-logs tab. It picks which
	 * more-flag the footer reads and which fetch a footer tap starts.
	 */
	private int readtype = 1;

	/**
	 * The list the adapter shows. It points at one of the two caches below, or is null while a
	 * fetch is pending or after a clear.
	 */
	private List<AlarmLog> alarmLogs = null;
	private List<AlarmLog> newAlarmLogs = null;
	private List<AlarmLog> allAlarmLogs = null;
	/**
	 * Each more-flag is set to false once a reply returns fewer than 10 raw entries, which marks
	 * the last page for that tab.
	 */
	private boolean newIsMore = true;
	private boolean allIsMore = true;

	/**
	 * Starts at 500 and is replaced by the gateway's total log count. Each all-logs page then
	 * subtracts its size, so it holds the number of logs not yet fetched and is sent with the next
	 * all-logs request.
	 */
	private int allSize = 500;

	private ListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.alarm_log_list_new);
		settingView();
		listAdapter = new ListAdapter(this);
		list.setAdapter(listAdapter);
		// The first unread page is loaded only after this request succeeds. If it fails, nothing
		// loads until the user taps a tab.
		getGWInfo();
	}

	private void getGWInfo() {
		short num = SendDataController.getNumCache();
		byte[] bs = GatewayInfo.getInfo(num, GatewayCache.getInstance().getCurrentGateway());
		final KProgressHUD progressDialog = Util.showLater(this);
		NetProxy.sendData(bs, num, new NetCallBack() {

			@Override
			public void success(Object o, ReceiveDataController.ReceiveDataObj receiveDataObj) {
				progressDialog.dismiss();
				GatewayInfo gatewayInfo = GatewayInfo.getGatewayInfo(receiveDataObj);
				// For example, a count of 120 makes the first all-logs request ask with 120.
				allSize = gatewayInfo.getAllLogCount();
				getNewData();
			}

			@Override
			public void error(Integer errorCode) {
				progressDialog.dismiss();
				Util.showToast(AlarmLogActivity.this, ErrorToast.errorToString(errorCode));
			}
		}, 10, GatewayCache.getInstance().getCurrentGateway());
	}

	/**
	 * Every call sends the same not-read request. Each reply is appended to newAlarmLogs, so
	 * repeated footer taps build up one growing list.
	 */
	private void getNewData() {
		// The cached newAlarmLogs is kept; only the displayed reference is cleared until the reply
		// arrives; an error shows the cached list again.
		alarmLogs = null;
		short num = SendDataController.getNumCache();
		byte[] bs = AlarmLog.getNotRead(num, GatewayCache.getInstance().getCurrentGateway());
		final KProgressHUD progressDialog = Util.showLater(this);
		final AlarmLogActivity self = this;
		NetProxy.sendData(bs, num, new NetCallBack() {

			@Override
			public void success(Object o, ReceiveDataController.ReceiveDataObj receiveDataObj) {
				progressDialog.dismiss();
				List<AlarmLog> alarmLogList = AlarmLog.getAlarmLogList(receiveDataObj);
				// An empty page goes on below: it is the last one, so it clears newIsMore and shows the
				// cached list again.
				if (alarmLogList == null) {
					return;
				}
				// A new list (first read, or after a clear) starts a new paging.
				if (newAlarmLogs == null) {
					newAlarmLogs = new ArrayList<>();
					newIsMore = true;
				}
				// The check uses the raw page size before filtering. A page of 10 stays "full"
				// even if some of its entries are dropped below.
				if (alarmLogList.size() < 10) {
					newIsMore = false;
				}
				// Entries that are not one of the three events named here must match a known RF
				// device. Matching entries get that device's type and name for the row's icon and
				// label, and entries with no matching device are skipped.
				for (AlarmLog log : alarmLogList) {
					if (log.getEvent() != AlarmLogUtil.XTCQ && log.getEvent() != AlarmLogUtil.BF && log.getEvent() != AlarmLogUtil.CF) {
						RFDev rfDev = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(log.getRfId()));
						if (rfDev == null) {
							continue;
						}
						log.setDevType(rfDev.getTypeInt());
						log.setDevName(rfDev.getName());
						newAlarmLogs.add(log);
					} else {
						newAlarmLogs.add(log);
					}
				}

				// Showing the cache itself means later pages appended to it appear after the next
				// notify.
				self.alarmLogs = newAlarmLogs;
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void error(Integer errorCode) {
				progressDialog.dismiss();
				Util.showToast(AlarmLogActivity.this, ErrorToast.errorToString(errorCode));
				// If nothing has been fetched yet, newAlarmLogs is still null, so only the footer
				// row is shown.
				alarmLogs = newAlarmLogs;
				listAdapter.notifyDataSetChanged();
			}
		}, 10, GatewayCache.getInstance().getCurrentGateway());
	}

	/**
	 * Works like getNewData, except the request carries allSize and the results go into
	 * allAlarmLogs.
	 */
	private void getAllData() {
		alarmLogs = null;
		short num = SendDataController.getNumCache();
		byte[] bs = AlarmLog.getAll(num, GatewayCache.getInstance().getCurrentGateway(), allSize);
		final KProgressHUD progressDialog = Util.showLater(this);
		final AlarmLogActivity self = this;
		NetProxy.sendData(bs, num, new NetCallBack() {

			@Override
			public void success(Object o, ReceiveDataController.ReceiveDataObj receiveDataObj) {
				progressDialog.dismiss();
				List<AlarmLog> alarmLogList = AlarmLog.getAlarmLogList(receiveDataObj);
				// An empty page goes on below: it is the last one, so it clears allIsMore and shows the
				// cached list again.
				if (alarmLogList == null) {
					return;
				}
				// For example, with allSize 120 and a page of 10, the next request is sent with
				// 110. The count drops even when entries are later skipped for having no matching
				// device.
				allSize = allSize - alarmLogList.size();
				if (allAlarmLogs == null) {
					allAlarmLogs = new ArrayList<>();
					allIsMore = true;
				}
				if (alarmLogList.size() < 10) {
					allIsMore = false;
				}
				for (AlarmLog log : alarmLogList) {
					if (log.getEvent() != AlarmLogUtil.XTCQ && log.getEvent() != AlarmLogUtil.BF && log.getEvent() != AlarmLogUtil.CF) {
						RFDev rfDev = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(log.getRfId()));
						if (rfDev == null) {
							continue;
						}
						log.setDevType(rfDev.getTypeInt());
						log.setDevName(rfDev.getName());
						allAlarmLogs.add(log);
					} else {
						allAlarmLogs.add(log);
					}
				}

				self.alarmLogs = allAlarmLogs;
				listAdapter.notifyDataSetChanged();

			}

			@Override
			public void error(Integer errorCode) {
				progressDialog.dismiss();
				Util.showToast(AlarmLogActivity.this, ErrorToast.errorToString(errorCode));
				alarmLogs = allAlarmLogs;
				listAdapter.notifyDataSetChanged();
			}
		}, 10, GatewayCache.getInstance().getCurrentGateway());
	}

	/**
	 * Wires the two tab buttons, the clear button, the back button and the footer tap.
	 */
	private void settingView() {
		segmented_linear = (LinearLayout) findViewById(R.id.segmented_linear);
		back = (ImageView) findViewById(R.id.back);
		delAll = (FontTextView) findViewById(R.id.delAll);
		list = (ListView) findViewById(R.id.list);
		all_log_text = (TextView)findViewById(R.id.all_log_text);
		new_log_text = (TextView)findViewById(R.id.new_log_text);

		delAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delAllAlert();
			}
		});

		new_log_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readtype = 1;
				new_log_text.setBackgroundResource(R.drawable.corners_bg_lv1);
				all_log_text.setBackgroundResource(R.drawable.corners_bg);
				// The list is blanked and redrawn first, so the old tab's rows disappear before
				// the cached list or a new fetch replaces them.
				alarmLogs = null;
				listAdapter.notifyDataSetChanged();
				// A tab that already has a cache is shown from memory with no request. Only a tab
				// whose cache is null fetches again.
				if(newAlarmLogs!=null){
					alarmLogs = newAlarmLogs;
					listAdapter.notifyDataSetChanged();
				}else{
					getNewData();
				}
			}
		});

		all_log_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readtype = 2;
				all_log_text.setBackgroundResource(R.drawable.corners_bg_lv1);
				new_log_text.setBackgroundResource(R.drawable.corners_bg);
				alarmLogs = null;
				listAdapter.notifyDataSetChanged();
				if(allAlarmLogs!=null){
					alarmLogs = allAlarmLogs;
					listAdapter.notifyDataSetChanged();
				}else{
					getAllData();
				}
			}
		});
		

		back.setOnClickListener(this);

		// The last row is the "load more" footer
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the footer row, whose position equals the log count, reacts to taps. For
				// example, with 23 logs only position 23 triggers a fetch.
				if (alarmLogs == null || position != alarmLogs.size()) {
					return;
				}
				if (readtype == 1) {
					if (!newIsMore) {
						return;
					}
					getNewData();
				} else {
					if (!allIsMore) {
						return;
					}
					getAllData();
				}
			}
		});
	}

	/**
	 * The log is cleared only through the dialog's positive button. The negative button just
	 * closes the dialog.
	 */
	private void delAllAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.提示));
		builder.setMessage(getString(R.string.TS_确定要清空所有日志吗));
		builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				delAll();
			}
		});
		builder.setNegativeButton(getString(R.string.取消), null);
		builder.show();
	}
	
	/**
	 * On failure the caches and flags are left as they were, so the current list stays on screen.
	 */
	private void delAll() {
		short num = SendDataController.getNumCache();
		byte[] bs = AlarmLog.del(num, GatewayCache.getInstance().getCurrentGateway());
		final KProgressHUD progressDialog = Util.showLater(this);
		NetProxy.sendData(bs, num, new NetCallBack() {

			@Override
			public void success(Object o, ReceiveDataController.ReceiveDataObj receiveDataObj) {
				progressDialog.dismiss();
				alarmLogs = null;
				newAlarmLogs = null;
				allAlarmLogs = null;
				// With both caches null and both flags false, the footer reads as having no more,
				// and a footer tap does nothing until a tab switch fetches again, which starts a
				// new paging.
				newIsMore = false;
				allIsMore = false;
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void error(Integer errorCode) {
				progressDialog.dismiss();
				Util.showToast(AlarmLogActivity.this, ErrorToast.errorToString(errorCode));
			}
		}, 10, GatewayCache.getInstance().getCurrentGateway());
	}

	/**
	 * Only the back button is registered here, and it closes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Adapts alarmLogs into rows. Each log gets a detail row, and one footer row follows them to
	 * show the paging state.
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public ListAdapter(AlarmLogActivity context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// For example, 23 logs give 24 rows, and a null list gives only the footer.
			return alarmLogs == null ? 1 : alarmLogs.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Rows are built from alarmLogs by position in getView, so this item and id lookup is
			// not used by this activity.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view's tag. Every branch sets the
			// visibility of both row sections, because a reused view may have been either kind of
			// row.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.alarm_log_list_item, null);
				holder = new ViewHolder();
				holder.center_linear = (LinearLayout) convertView.findViewById(R.id.center_linear);
				holder.pic_iconFont = (FontTextView) convertView.findViewById(R.id.pic_iconFont);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.des = (TextView) convertView.findViewById(R.id.des);
				holder.page_linear = (LinearLayout) convertView.findViewById(R.id.page_linear);
				holder.page_text = (TextView) convertView.findViewById(R.id.page_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both the footer position and a null list fall into this branch. Its text depends on
			// the more-flag of the active tab.
			if (alarmLogs == null || position >= alarmLogs.size()) {
				holder.center_linear.setVisibility(View.GONE);
				holder.page_linear.setVisibility(View.VISIBLE);
				if ((readtype == 1 && !newIsMore) || (readtype == 2 && !allIsMore)) {
					holder.page_text.setText(getString(R.string.RZ_没有更多了));
				} else {
					holder.page_text.setText(getString(R.string.RZ_点击加载更多));
				}
				return convertView;
			}
			AlarmLog log = alarmLogs.get(position);
			if (log != null) {
				holder.center_linear.setVisibility(View.VISIBLE);
				holder.page_linear.setVisibility(View.GONE);
				// A zero RF id has no device, so the icon and name are hidden and the row shows
				// only the time and event text. These are the events that bypass the device lookup
				// when pages are loaded.
				if (DataUtil.toShort4(log.getRfId()) == 0) {
					holder.pic_iconFont.setVisibility(View.GONE);
					holder.name.setVisibility(View.GONE);
				} else {
					holder.pic_iconFont.setText(RFDevUtil.devTypeToIconFont(log.getDevType()));
					holder.pic_iconFont.setVisibility(View.VISIBLE);
					holder.name.setText(log.getDevName());
					holder.name.setVisibility(View.VISIBLE);
				}

				holder.time.setText(TimerUtil.getUTCTimeToFormatStringSS(log.getTime()));
				holder.des.setText(AlarmLogUtil.getLogtypeToString(log.getEvent()));
			}
			return convertView;
		}

		/**
		 * Caches the views found in the row layout so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			LinearLayout center_linear;
			FontTextView pic_iconFont;
			TextView name;
			TextView time;
			TextView des;

			LinearLayout page_linear;
			TextView page_text;
		}
	}

}
