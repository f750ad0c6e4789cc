/*
 * Lists the current gateway's RFTimer entries in a swipe-menu list. Each row shows the timer's
 * time, its type or repeat days, and the device and command it targets. Rows can be switched on or
 * off, deleted or opened, and new timers can be added. onCreate binds the views and calls
 * loadData; only a successful reply runs init and fills the static rfTimers, which the adapter,
 * timeTaskControl and del then use by row position. Every change is sent to the gateway as a
 * request built by RFTimer while a progress HUD is shown, and bit 7 of a timer's flag backs the
 * row's switch.
 */
package com.velvinix.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.core.net.model.RFTimer;
import com.core.net.model.RFTimerUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.swipemenulistview.SwipeMenu;
import com.velvinix.custom.swipemenulistview.SwipeMenuCreator;
import com.velvinix.custom.swipemenulistview.SwipeMenuItem;
import com.velvinix.custom.swipemenulistview.SwipeMenuListView;
import com.velvinix.util.DataUtil;
import com.velvinix.util.TimerUtil;
import com.velvinix.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时列表
 *
 */
public class TimeTaskListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView back;
    private ImageView add;
    private SwipeMenuListView list;
    /**
     * Stays null if the first load fails, because only loadData's success path calls init;
     * onResume guards against that.
     */
    private TimeTaskListAdapter timeTaskListAdapter;

    /**
     * Public and static, so it outlives this activity instance and other classes can reach it;
     * loadData replaces the whole list, and the adapter, switch handler and delete all index it by
     * row position.
     */
    public static List<RFTimer> rfTimers = new ArrayList<RFTimer>();

    /**
     * Must follow setContentView so the lookups find the views; clicks on back, add and list rows
     * come back to this activity.
     */
    private void settingView() {
        back = (ImageView) findViewById(R.id.back);
        add = (ImageView) findViewById(R.id.add);
        list = (SwipeMenuListView) findViewById(R.id.list);

        back.setOnClickListener(this);
        add.setOnClickListener(this);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_task_list_new);
        settingView();
        loadData();
    }

    private void loadData() {
        // The number from getNumCache goes both into the request bytes and into sendData, so the
        // two agree.
        short num = SendDataController.getNumCache();
        byte[] bytes = RFTimer.getTimerList(num, GatewayCache.getInstance().getCurrentGateway());
        final KProgressHUD pd = Util.showLater(this);
        // The progress HUD is dismissed in each callback, whichever way the request ends.
        NetProxy.sendData(bytes, num, new NetCallBack() {
            @Override
            public void success(Object object, ReceiveDataController.ReceiveDataObj data) {
                pd.dismiss();
                // init is called before the reply is parsed; this works because the adapter reads
                // the static rfTimers on every call rather than keeping a reference.
                init();
                rfTimers = RFTimer.getRFTimerList(data);
                // With no timers the user is offered the add flow straight away; the 50-timer cap
                // is not needed here since the list is empty.
                if (rfTimers.size() == 0) {
                    alertAdd();
                }
            }

            @Override
            public void error(Integer error) {
                pd.dismiss();
                Util.showToast(TimeTaskListActivity.this, ErrorToast.errorToString(error));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * Accepting goes through addTimeTask, so its device check still applies; the negative button
     * has no listener and just closes the dialog.
     */
    private void alertAdd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.提示));
        builder.setMessage(getString(R.string.TS_没有任务是否添加));
        builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                addTimeTask();
            }
        });
        builder.setNegativeButton(getString(R.string.取消), null);
        builder.show();
    }

    private void init() {
        timeTaskListAdapter = new TimeTaskListAdapter(this);
        list.setAdapter(timeTaskListAdapter);
        // Only one swipe item is added, so index 0 in the listener below is always delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(120);

                deleteItem.setIconFont(getString(R.string.deleteicn));
                deleteItem.setIconFontFile("iconfont.ttf");
                deleteItem.setIconFontColor(Color.WHITE);
                deleteItem.setIconFontSize(35);

                menu.addMenuItem(deleteItem);
            }
        };
        list.setMenuCreator(creator);
        // The menu opens on a left swipe only.
        list.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        delAlert(position);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Reads rfTimers on every call rather than holding a copy, so notifyDataSetChanged after the
     * static list changes is enough; getItem and getItemId return fixed values, and clicks rely on
     * the position.
     */
    private class TimeTaskListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TimeTaskListAdapter(Activity activity) {
            mInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows.
            if (rfTimers == null) {
                return 0;
            } else {
                return rfTimers.size();
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row is inflated only when none is recycled; its child views are found once and
            // kept in a ViewHolder set as the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.time_task_list_item_new,
                        null);

                holder = new ViewHolder();
                holder.time_type = (TextView) convertView.findViewById(R.id.time_type);
                holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
                holder.dsname = (TextView) convertView.findViewById(R.id.dsname);
                holder.dscmd = (TextView) convertView.findViewById(R.id.dscmd);
                holder.onoff_checkBox = (CheckBox) convertView.findViewById(R.id.onoff_checkBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RFTimer rfTimer = rfTimers.get(position);

            // Type 3 formats the time through getTimer; every other type uses getTimerHMLocal.
            if (rfTimer.getType() == 3) {
                holder.date_text.setText(RFTimerUtil.getTimer(rfTimer.getTime()));
            } else {
                holder.date_text.setText(RFTimerUtil.getTimerHMLocal(rfTimer.getTime()));
            }
            // Types 3 and 1 get a label from getTimeType; any other type shows repeat days built
            // from the day_of_week names.
            if (rfTimer.getType() == 3 || rfTimer.getType() == 1) {
                holder.time_type.setText(RFTimerUtil.getTimeType(rfTimer.getType()));
            } else {
                String weeks[] = TimeTaskListActivity.this.getResources().getStringArray(
                        R.array.day_of_week);
                // Repeat days need an 8-byte time array with the hour in byte 6 and the minute in
                // byte 7; otherwise time_type is not written in this call. Example: bytes 6 and 7
                // holding 8 and 30 give hour 8 and minute 30, which go with the flag to
                // getLocalTimeSwitcher, and its returned flag plus the week names go to
                // getRepeatDays.
                if (rfTimer.getTime() != null && rfTimer.getTime().length == 8) {
                    int hour = DataUtil.toShort1(rfTimer.getTime()[6]);
                    int minute = DataUtil.toShort1(rfTimer.getTime()[7]);
                    String s = TimerUtil.getRepeatDays(TimerUtil.getLocalTimeSwitcher(rfTimer.getFlag(), hour,
                            minute).flag, weeks);
                    holder.time_type.setText(s);
                }
            }

            // Colour and fake bold are applied on every bind, so fresh and recycled rows style the
            // device name alike.
            holder.dsname.setTextColor(getResources().getColor(R.color.白色80));
            holder.dsname.getPaint().setFakeBoldText(true);
            // The device id goes through toShort4 before lookup. The command text uses the first
            // byte of getOther(), so that array must not be empty. If no device matches, both
            // views are cleared, since a recycled row may still show another timer's.
            RFDev rfDev = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(rfTimer.getDevId()));
            if (rfDev != null) {
                holder.dsname.setText(rfDev.getName());
                holder.dscmd.setText(RFDevUtil.getCMDString(rfTimer.getCmd(), DataUtil.toShort1(rfTimer.getOther()[0]),
                        rfDev.getTypeInt()));
            } else {
                holder.dsname.setText("");
                holder.dscmd.setText("");
            }

            // Bit 7 of the flag is the timer's on/off state; it is written on every bind so a
            // recycled row never keeps another timer's state.
            if (DataUtil.getBit(rfTimer.getFlag(), 7)) {
                holder.onoff_checkBox.setChecked(true);
            } else {
                holder.onoff_checkBox.setChecked(false);
            }
            // The listener is replaced on each bind to capture this row's current position;
            // because it is a click listener, the setChecked calls above send no request.
            holder.onoff_checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeTaskControl(v, position);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView time_type;
            TextView date_text;
            TextView dsname;
            TextView dscmd;
            CheckBox onoff_checkBox;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows from the static rfTimers when the screen returns, picking up any change
        // made to it; after a failed load there is no adapter, so nothing happens.
        if (timeTaskListAdapter != null) {
            timeTaskListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                // Adding is refused once 50 timers exist: with exactly 50 the toast shows n = 50
                // and the method returns before addTimeTask. A null list skips the check.
                if (rfTimers != null && rfTimers.size() >= 50) {
                    Util.showToast(this, getString(R.string.TS_最多添加n个定时任务, 50));
                    return;
                }
                addTimeTask();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the same screen as addTimeTask, but passes the tapped row position as the index
        // extra; the add path sends none.
        Intent intent = new Intent(this, TimeTaskAddActivity.class);
        intent.putExtra("index", position);
        startActivity(intent);
    }

    private void addTimeTask() {
        // Only the B0 device group has to be non-empty before the add screen opens; if it is
        // empty, a toast is shown instead.
        List<RFDev> rfDevListB0 = DefDataInitNew.getInstance().getRFDevByClassB0();
        if (rfDevListB0.size() == 0) {
            Util.showToast(this, getString(R.string.TS_无设备));
            return;
        }
        Intent intent = new Intent(this, TimeTaskAddActivity.class);
        startActivity(intent);
    }

    private void timeTaskControl(View v, int position) {
        // The CheckBox has already toggled before its click listener runs, so isChecked is the
        // state the user just chose.
        final CheckBox checkBox = (CheckBox) v;
        final RFTimer rfTimer = rfTimers.get(position);
        // Bit 7 is updated locally before editRFTimer builds the request, so the new state is what
        // gets sent. Example: an enabled timer is tapped, the box turns unchecked, and bit 7 is
        // cleared and sent.
        if (checkBox.isChecked()) {
            rfTimer.setFlag(DataUtil.setBit(rfTimer.getFlag(), 7, true));
        } else {
            rfTimer.setFlag(DataUtil.setBit(rfTimer.getFlag(), 7, false));
        }

        short num = SendDataController.getNumCache();
        byte[] bytes = RFTimer.editRFTimer(num, GatewayCache.getInstance().getCurrentGateway(), rfTimer);
        final KProgressHUD pd = Util.showLater(this);
        final Activity activity = this;
        NetProxy.sendData(bytes, num, new NetCallBack() {
            @Override
            public void success(Object object, ReceiveDataController.ReceiveDataObj data) {
                pd.dismiss();
                // Success only shows a toast; the local timer already holds the new flag.
                Util.showToast(activity, getString(R.string.TS_操作成功));
            }

            @Override
            public void error(Integer error) {
                pd.dismiss();
                Util.showToast(activity, ErrorToast.errorToString(error));
                // revert the switch and the timer's bit 7 to their previous state
                checkBox.setChecked(!checkBox.isChecked());
                // Continuing the example, a failed request checks the box again and sets bit 7
                // back to 1 from it.
                rfTimer.setFlag(DataUtil.setBit(rfTimer.getFlag(), 7, checkBox.isChecked()));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * Deletion asks for confirmation first; position passes to del unchanged.
     */
    private void delAlert(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.提示));
        builder.setMessage(getString(R.string.TS_确定要删除吗));
        builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                del(position);
            }
        });
        builder.setNegativeButton(getString(R.string.取消), null);
        builder.show();
    }

    /**
     * position is the row position captured when the swipe menu was used. The entry is removed from
     * rfTimers only after the gateway confirms, using that same position.
     */
    private void del(final int position) {
        RFTimer rfTimer = rfTimers.get(position);

        short num = SendDataController.getNumCache();
        // The delete request carries only the timer's id.
        byte[] bytes = RFTimer.delRFTimer(num, GatewayCache.getInstance().getCurrentGateway(), rfTimer.getId());
        final KProgressHUD pd = Util.showLater(this);
        final Activity activity = this;
        NetProxy.sendData(bytes, num, new NetCallBack() {
            @Override
            public void success(Object object, ReceiveDataController.ReceiveDataObj data) {
                pd.dismiss();
                // The entry leaves the local list only after success; on error the list is
                // unchanged and a toast is shown.
                rfTimers.remove(position);
                timeTaskListAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(Integer error) {
                pd.dismiss();
                Util.showToast(activity, ErrorToast.errorToString(error));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }
}
