/*
 * Lists the current gateway's RFLinkTask entries in a swipe-menu list. Each entry pairs a trigger
 * device and command with an execute device and command. Rows can be switched on or off, deleted
 * or opened, and new tasks can be added. onCreate binds the views and calls loadData, which
 * requests the list through NetProxy; only on success does init create the adapter and swipe menu,
 * and the reply is parsed into the static rfLinkTasks. The adapter, linkTaskControl and del all
 * read or change that one static list by row position. Each change goes to the gateway as a
 * request built by RFLinkTask, with a progress HUD shown until the callback, and bit 7 of a task's
 * flag backs the row's on/off switch.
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
import com.core.net.model.RFLinkTask;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.swipemenulistview.SwipeMenu;
import com.velvinix.custom.swipemenulistview.SwipeMenuCreator;
import com.velvinix.custom.swipemenulistview.SwipeMenuItem;
import com.velvinix.custom.swipemenulistview.SwipeMenuListView;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动列表
 *
 */
public class LinkTaskListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView back;
    private ImageView add;
    private SwipeMenuListView list;
    /**
     * Stays null until loadData's request succeeds, because init is the only place that creates
     * it; onResume checks for that case.
     */
    private LinkTaskListAdapter linkTaskListAdapter;

    /**
     * Public and static, so the list outlives this activity instance and other classes can reach
     * it; loadData replaces it wholesale, and every other method here indexes it by list row
     * position.
     */
    public static List<RFLinkTask> rfLinkTasks = new ArrayList<RFLinkTask>();

    /**
     * Must run after setContentView, because each findViewById searches the layout set there; the
     * back and add buttons and row clicks are routed to this activity's onClick and onItemClick.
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
        setContentView(R.layout.link_task_list_new);
        settingView();
        loadData();
    }

    private void loadData() {
        // One number from getNumCache is put into the request bytes and also handed to sendData
        // with them, so both calls use the same value.
        short num = SendDataController.getNumCache();
        byte[] bytes = RFLinkTask.getLinkTaskList(num, GatewayCache.getInstance().getCurrentGateway());
        // The HUD is dismissed in both callbacks, so it closes whichever way the request ends.
        final KProgressHUD pd = Util.showLater(this);
        NetProxy.sendData(bytes, num, new NetCallBack() {
            @Override
            public void success(Object object, ReceiveDataController.ReceiveDataObj data) {
                pd.dismiss();
                // init runs before the reply is parsed, which works because the adapter reads the
                // static rfLinkTasks on each call instead of keeping its own reference; after a
                // failed load init never runs, so there is no adapter or swipe menu.
                init();
                rfLinkTasks = RFLinkTask.getLinkTasks(data);
                // An empty reply offers to start adding at once; the 50-task cap in onClick is not
                // needed on this path since the list is empty.
                if (rfLinkTasks.size() == 0) {
                    alertAdd();
                }
            }

            @Override
            public void error(Integer error) {
                pd.dismiss();
                Util.showToast(LinkTaskListActivity.this, ErrorToast.errorToString(error));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * The positive button still goes through addLinkTask, so its device checks apply; the negative
     * button has no listener and only closes the dialog.
     */
    private void alertAdd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.提示));
        builder.setMessage(getString(R.string.TS_没有任务是否添加));
        builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                addLinkTask();
            }
        });
        builder.setNegativeButton(getString(R.string.取消), null);
        builder.show();
    }

    private void init() {
        linkTaskListAdapter = new LinkTaskListAdapter(this);
        list.setAdapter(linkTaskListAdapter);
        // Each row gets a single swipe item, so index 0 in the listener below is always this
        // delete item.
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
     * Reads rfLinkTasks directly on every call instead of holding a copy, so notifyDataSetChanged
     * after the static list changes is enough to refresh rows; getItem and getItemId return fixed
     * values, and row clicks rely on the position instead.
     */
    private class LinkTaskListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public LinkTaskListAdapter(Activity activity) {
            mInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // A null list is shown as zero rows.
            if (rfLinkTasks == null) {
                return 0;
            } else {
                return rfLinkTasks.size();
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

            // A row view is inflated only when there is none to recycle; its child views are
            // looked up once and kept in a ViewHolder stored as the view's tag, so recycled views
            // skip the lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.link_task_list_item_new,
                        null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.onoff_checkBox = (CheckBox) convertView.findViewById(R.id.onoff_checkBox);
                holder.trans_name = (TextView) convertView.findViewById(R.id.trans_name);
                holder.trans_status = (TextView) convertView.findViewById(R.id.trans_status);
                holder.dev_name = (TextView) convertView.findViewById(R.id.dev_name);
                holder.dev_status = (TextView) convertView.findViewById(R.id.dev_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RFLinkTask rflinkTask = rfLinkTasks.get(position);

            // The name view is cleared on every bind and nothing else here writes it.
            holder.name.setText("");

            // The trigger device id goes through toShort4 before lookup. If no device matches, the
            // trigger name and status views are cleared, since a recycled row may still show
            // another task's.
            RFDev trans = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(rflinkTask.getTriggerDevId()));
            if (trans != null) {
                holder.trans_name.setText(trans.getName());
                // Only the first byte of the trigger's other array goes to getCMDString with the
                // device's type, so that array must hold at least one byte.
                holder.trans_status.setText(RFDevUtil.getCMDString(rflinkTask.getTriggerCmd(), DataUtil.toShort1(rflinkTask.getTriggerOther()[0]),
                        trans.getTypeInt()));
            } else {
                holder.trans_name.setText("");
                holder.trans_status.setText("");
            }


            // Colour and fake bold are applied on each bind, so fresh and recycled rows style the
            // execute device name alike.
            holder.dev_name.setTextColor(getResources().getColor(R.color.主题绿));
            holder.dev_name.getPaint().setFakeBoldText(true);
            // The execute device is resolved like the trigger: the id goes through toShort4, the
            // first byte of getExecuteOther feeds the command text, and both views are cleared
            // when no device matches.
            RFDev rfDev = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(rflinkTask.getExecuteDevId()));
            if (rfDev != null) {
                holder.dev_name.setText(rfDev.getName());
                holder.dev_status.setText(RFDevUtil.getCMDString(rflinkTask.getExecuteCmd(), DataUtil.toShort1(rflinkTask.getExecuteOther()[0]),
                        rfDev.getTypeInt()));
            } else {
                holder.dev_name.setText("");
                holder.dev_status.setText("");
            }

            // Bit 7 of the flag is the task's on/off state; setting the box on every bind keeps a
            // recycled row from showing another task's state.
            if (DataUtil.getBit(rflinkTask.getFlag(), 7)) {
                holder.onoff_checkBox.setChecked(true);
            } else {
                holder.onoff_checkBox.setChecked(false);
            }
            // The listener is replaced on each bind so it carries this row's current position;
            // because it is a click listener, the setChecked calls above send nothing.
            holder.onoff_checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkTaskControl(v, position);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView name;
            TextView trans_name;
            TextView trans_status;
            TextView dev_name;
            TextView dev_status;
            CheckBox onoff_checkBox;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a failed load there is no adapter, so this returns early; otherwise rows are
        // redrawn from the static rfLinkTasks, picking up any change made to it while this screen
        // was away.
        if (linkTaskListAdapter == null) {
            return;
        }
        linkTaskListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                // Adding is refused once 50 tasks exist: with exactly 50 the toast shows n = 50
                // and addLinkTask is not called. A null list skips the check.
                if (rfLinkTasks != null && rfLinkTasks.size() >= 50) {
                    Util.showToast(this, getString(R.string.TS_最多添加n个联动任务, 50));
                } else {
                    addLinkTask();
                }
                break;
        }
    }

    private void addLinkTask() {
        // Both device groups must be non-empty before the add screen opens; the first empty one
        // shows its own toast and stops, so the B1 list is not fetched when B0 is empty.
        List<RFDev> rfDevListB0 = DefDataInitNew.getInstance().getRFDevByClassB0();
        if (rfDevListB0.size() == 0) {
            Util.showToast(this, getString(R.string.TS_无设备));
            return;
        }

        List<RFDev> rfDevListB1 = DefDataInitNew.getInstance().getRFDevByClassB1();
        if (rfDevListB1.size() == 0) {
            Util.showToast(this, getString(R.string.TS_没有发射器));
            return;
        }

        Intent intent = new Intent(this, LinkTaskAddActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the same screen as addLinkTask, but passes the tapped row position as the index
        // extra; the add path sends no extra.
        Intent intent = new Intent(this, LinkTaskAddActivity.class);
        intent.putExtra("index", position);
        startActivity(intent);
    }

    private void linkTaskControl(View v, final int position) {
        // A CheckBox has already toggled itself when its click listener runs, so isChecked here is
        // the new state the user chose.
        final CheckBox checkBox = (CheckBox) v;
        final RFLinkTask rfLinkTask = rfLinkTasks.get(position);
        // Bit 7 is changed locally before the request is built, so editLinkTask sends the new
        // state. Example: a task with bit 7 set is tapped, the box becomes unchecked, and bit 7 is
        // cleared and sent.
        if (checkBox.isChecked()) {
            rfLinkTask.setFlag(DataUtil.setBit(rfLinkTask.getFlag(), 7, true));
        } else {
            rfLinkTask.setFlag(DataUtil.setBit(rfLinkTask.getFlag(), 7, false));
        }

        short num = SendDataController.getNumCache();
        byte[] bytes = RFLinkTask.editLinkTask(num, GatewayCache.getInstance().getCurrentGateway(), rfLinkTask);
        final KProgressHUD pd = Util.showLater(this);
        final Activity self = this;
        NetProxy.sendData(bytes, num, new NetCallBack() {
            @Override
            public void success(Object object, ReceiveDataController.ReceiveDataObj data) {
                pd.dismiss();
                // Success only shows a toast, because the local task already holds the new flag.
                Util.showToast(self, getString(R.string.TS_操作成功));
            }

            @Override
            public void error(Integer error) {
                pd.dismiss();
                Util.showToast(self, ErrorToast.errorToString(error));
                // revert the switch and the task's bit 7 to their previous state
                checkBox.setChecked(!checkBox.isChecked());
                // Continuing the example, on error the box is checked again and bit 7 is set from
                // it, back to 1.
                rfLinkTask.setFlag(DataUtil.setBit(rfLinkTask.getFlag(), 7, checkBox.isChecked()));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * Deleting needs confirmation; the swipe position is handed to del unchanged.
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
     * rfLinkTasks only after the gateway confirms, using that same position.
     */
    private void del(final int position) {
        RFLinkTask rfLinkTask = rfLinkTasks.get(position);

        short num = SendDataController.getNumCache();
        // Only the task's id goes into the delete request.
        byte[] bytes = RFLinkTask.delLinkTask(num, GatewayCache.getInstance().getCurrentGateway(), rfLinkTask.getId());
        final KProgressHUD pd = Util.showLater(this);
        final Activity self = this;
        NetProxy.sendData(bytes, num, new NetCallBack() {
            @Override
            public void success(Object object, ReceiveDataController.ReceiveDataObj data) {
                pd.dismiss();
                // The local list and rows change only here, after success; on error nothing is
                // removed and only a toast appears.
                rfLinkTasks.remove(position);
                linkTaskListAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(Integer error) {
                pd.dismiss();
                Util.showToast(self, ErrorToast.errorToString(error));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }

}
