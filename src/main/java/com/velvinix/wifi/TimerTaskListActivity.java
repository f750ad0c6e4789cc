/*
 * Lists the current gateway's timers and lets the user open one for editing, add, delete or switch
 * one on or off. onCreate requests the list once and stores the reply in the static timerTasks,
 * which the adapter reads. TimerTaskEditActivity also reads that list by the position passed as
 * "index" and changes the entry in place, and onResume only redraws, so those edits appear without
 * a new request. Deleting goes from swipe to confirm dialog to del, and the row is removed only
 * after a successful reply. The row checkbox calls onOff, which flips bit 7 of the flag at once
 * and restores it if the request fails.
 */
package com.velvinix.wifi;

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
import com.core.net.model.TimerTask;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.config.HttpErrorToast;
import com.velvinix.custom.swipemenulistview.SwipeMenu;
import com.velvinix.custom.swipemenulistview.SwipeMenuCreator;
import com.velvinix.custom.swipemenulistview.SwipeMenuItem;
import com.velvinix.custom.swipemenulistview.SwipeMenuListView;
import com.velvinix.util.DataUtil;
import com.velvinix.util.TimerUtil;
import com.velvinix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TimerTaskListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView          back, add;
    private TimeTaskListAdapter timeTaskListAdapter;
    private SwipeMenuListView list;
    /**
     * Static so the edit screen can reach it by position. loadData replaces it as a whole, while
     * the edit screen, onOff and del change it in place.
     */
    public static List<TimerTask> timerTasks = new ArrayList<>();

    private void settingView() {
        back = (ImageView) findViewById(R.id.back);
        add = (ImageView) findViewById(R.id.add);
        list = (SwipeMenuListView) findViewById(R.id.list);
        back.setOnClickListener(this);
        add.setOnClickListener(this);
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.wifi_timer_task_list);
        settingView();
        // getCount reads timerTasks, which starts empty, so the list shows no rows until
        // loadData's reply arrives.
        timeTaskListAdapter = new TimeTaskListAdapter(this);
        list.setAdapter(timeTaskListAdapter);
        // Each row's swipe menu holds a single delete item, so the click listener below ignores
        // the item index and uses only the row position.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(120);
                // set a icon
                deleteItem.setIconFont(getString(R.string.deleteicn));
                deleteItem.setIconFontFile("iconfont.ttf");
                deleteItem.setIconFontColor(Color.WHITE);
                deleteItem.setIconFontSize(35);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        list.setMenuCreator(creator);
        // listener item click event
        list.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // The row position goes to delAlert; nothing is deleted until the dialog is confirmed.
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                delAlert(position);

                return false; // false : close the menu; true : not close the menu
            }
        });

        loadData();
    }

    /**
     * Asks the current gateway for its timers. A non-null reply becomes the new timerTasks and the
     * list is redrawn; a null reply leaves the old list as it is.
     */
    private void loadData(){
        short mySendNum = SendDataController.getNumCache();
        byte[] dataContent = TimerTask.getTimerTaskList(mySendNum, GatewayCache.getInstance().getCurrentGateway());
        NetProxy.sendData(dataContent, mySendNum, new NetCallBack() {
            @Override
            public void error(Integer statusCode) {
                System.out.print("111");
                Util.showToast(TimerTaskListActivity.this, ErrorToast.errorToString(statusCode));
            }

            @Override
            public void success(Object result, ReceiveDataController.ReceiveDataObj receiveObj) {
                if(result != null){
                    timerTasks = (List<TimerTask>) result;
                    timeTaskListAdapter.notifyDataSetChanged();
                }
            }
        }, 15, GatewayCache.getInstance().getCurrentGateway());
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Only redraws, with no request sent, which picks up values the edit screen's saved wrote
        // into list entries.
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
                addTimer();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row position, which the edit screen uses as an index into timerTasks.
        Intent intent = new Intent(this, TimerTaskEditActivity.class);
        intent.putExtra("index", position);
        startActivity(intent);
    }

    private void addTimer() {
        // At 50 or more timers a toast is shown instead of opening the add screen; a null list
        // skips this check.
        if(timerTasks!=null && timerTasks.size() >= 50){
            Util.showToast(this, getString(R.string.TS_最多添加n个定时任务, 50));
            return;
        }
        startActivity(new Intent(this, TimerTaskAddActivity.class));
    }

    /**
     * Bit 7 of the flag is the enable switch shown by the row checkbox. The list entry is changed
     * before the request is sent, and changed back if the request fails.
     */
    private void onOff(TimerTask timerTask, boolean isOn){
        // setBit sets or clears bit 7 according to isOn. For example, a flag with only bit 0
        // (Sunday) set and isOn true becomes bits 0 and 7.
        timerTask.setFlg(DataUtil.setBit(timerTask.getFlg(), 7, isOn));

        short mySendNum = SendDataController.getNumCache();
        // The whole timer is sent as an update: the changed flag together with the unchanged
        // command, hours and minutes.
        byte[] dataContent = TimerTask.updateTimer(mySendNum, GatewayCache.getInstance().getCurrentGateway(), timerTask);
        NetProxy.sendData(dataContent, mySendNum, new NetCallBack() {
            @Override
            public void error(Integer statusCode) {
                // Puts bit 7 back to !isOn, the value it had before the click.
                timerTask.setFlg(DataUtil.setBit(timerTask.getFlg(), 7, !isOn));
                // A redraw is needed because the checkbox already shows the user's click.
                timeTaskListAdapter.notifyDataSetChanged();
                Util.showToast(TimerTaskListActivity.this, getString(R.string.TS_操作失败));
            }

            @Override
            public void success(Object result, ReceiveDataController.ReceiveDataObj receiveObj) {
                Util.showToast(TimerTaskListActivity.this, getString(R.string.TS_操作成功));
            }
        }, 5, GatewayCache.getInstance().getCurrentGateway());
    }


    /**
     * Only the positive button deletes; the negative button has a null listener, which just closes
     * the dialog.
     */
    private void delAlert(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TimerTaskListActivity.this);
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


    private void del(final int position) {
        // The gateway finds the timer by its id, not by position; the position is used again on
        // success to remove the entry.
        TimerTask timerTask = timerTasks.get(position);

        short mySendNum = SendDataController.getNumCache();
        byte[] dataContent = TimerTask.delTimer(mySendNum, GatewayCache.getInstance().getCurrentGateway(), timerTask.getId());

        final KProgressHUD progressDialog = Util.showLater(TimerTaskListActivity.this);
        final Activity self = TimerTaskListActivity.this;
        NetProxy.sendData(dataContent, mySendNum, new NetCallBack() {
            @Override
            public void error(Integer statusCode) {
                progressDialog.dismiss();
                Util.showToast(self, HttpErrorToast.errorToString(statusCode));
            }

            @Override
            public void success(Object result, ReceiveDataController.ReceiveDataObj receiveObj) {
                progressDialog.dismiss();
                // Removes the entry at the position captured when the dialog was confirmed.
                timerTasks.remove(position);
                timeTaskListAdapter.notifyDataSetChanged();
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway(), NetProxy.NetProxyType.AUTO, false);
    }

    private class TimeTaskListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public TimeTaskListAdapter(Activity context) {
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows the static list, so after it is replaced or changed only
            // notifyDataSetChanged is needed.
            return timerTasks.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            // Inflates the row and caches its four child views once per row view; a reused view
            // gets them back from its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.gw_timer_task_list_item_new, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.onoff_checkBox = (CheckBox) convertView.findViewById(R.id.onoff_checkBox);
                viewHolder.dscmd = (TextView) convertView.findViewById(R.id.dscmd);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final TimerTask timerTask = timerTasks.get(position);
            // Stored values go through the same getLocalTimeSwitcher conversion the edit screen
            // uses, so both screens show the same local time and days.
            final TimerUtil.TimeSwitcher timeSwitcher = TimerUtil.getLocalTimeSwitcher(timerTask.getFlg(), timerTask.getHours(), timerTask.getMinutes());
            viewHolder.name.setText(TimerUtil.getTimeStr(timeSwitcher.targetHour, timeSwitcher.targetMinute));

            // Command 0 shows the off label; any other value shows the on label.
            if (timerTask.getCmd() == 0) {
                viewHolder.dscmd.setText(getString(R.string.CMD_关闭));
            } else {
                viewHolder.dscmd.setText(getString(R.string.CMD_打开));
            }

            // Bit 0 of a WiFi timer is Sunday (as on the edit screen); day_of_week starts on Monday.
            String[] week = getResources().getStringArray(R.array.day_of_week);
            // day_of_week starts with Monday, so week[6] is Sunday and becomes day[0], lining up
            // index i with bit i. For example, a flag with bits 0 and 1 set lists Sunday and
            // Monday.
            String[] day = new String[]{week[6], week[0], week[1], week[2], week[3], week[4], week[5]};

            String repStr = TimerUtil.getRepeatDays(timeSwitcher.flag, day);
            viewHolder.time.setText(repStr);

            // The checkbox follows bit 7 of the converted flag.
            if (DataUtil.getBit(timeSwitcher.flag, 7)) {
                viewHolder.onoff_checkBox.setChecked(true);
            } else {
                viewHolder.onoff_checkBox.setChecked(false);
            }

            // A new listener is set on every bind because row views are reused; it captures this
            // row's timer, so a recycled checkbox acts on the right entry. isChecked is read after
            // the click has toggled the box, so it gives the state the user asked for.
            viewHolder.onoff_checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.onoff_checkBox.isChecked()) {
                        onOff(timerTask, true);
                    } else {
                        onOff(timerTask, false);
                    }
                }
            });

            return convertView;
        }

        /**
         * Child views of one row, kept in the row view's tag so getView does not look them up
         * again.
         */
        private class ViewHolder {
            TextView name;
            CheckBox onoff_checkBox;
            TextView time;
            TextView dscmd; // 选择 开 关， CMD模式
        }
    }
}
