/*
 * An Android screen for creating, editing or deleting one scheduled device action (an RFTimer) on
 * the current gateway. The "index" intent extra picks the mode: -1 builds a new task with
 * defaults, and any other value edits a clone of that entry in TimeTaskListActivity.rfTimers.
 * Dialogs change the working copy's repeat type, weekdays, time, device and command. On confirm,
 * add() or update() checks the fields, rebuilds a task with local hours and minutes moved to UTC,
 * sends it through NetProxy, and applies the gateway's reply to the shared list before closing.
 * Deleting sends the stored id and removes the list entry on success.
 */
package com.velvinix.activity.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.config.ConfigModel;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.util.DataUtil;
import com.velvinix.util.TimerUtil;
import com.velvinix.util.Util;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Handles its own clicks. The three edit flags and the pending dialog selections (ccmd, cparm,
 * which) are fields, so they carry state from the dialog callbacks to the confirm handlers.
 */
public class TimeTaskAddActivity extends Activity implements View.OnClickListener {

    /**
     * Working copy that every dialog writes into. Hour and minute in bytes 6 and 7 of its time are
     * local after selectTime and UTC as loaded from the list.
     */
    private RFTimer timeTask;
    /**
     * The list entry being edited, and the object update() and del() change or remove. It is only
     * set when an index was passed, which is also the only case where the delete panel stays
     * visible.
     */
    private RFTimer orgTimeTask;
    private boolean isUpdate = false;
    /**
     * Set when selectTime is confirmed. It tells update() whether the time bytes hold a newly
     * picked local time or the stored UTC one.
     */
    private boolean isTimeEdited = false;
    /**
     * Set when the type dialog returns. After that the flag holds local weekday bits rather than
     * the stored ones.
     */
    private boolean isWeekEdited = false;

    private TextView pageTitle;
    private ImageView newmodconfirm;
    private ImageView select_item_back;

    private LinearLayout row2;
    private TextView textview_timertype;

    private LinearLayout row3;
    private TextView textview_exectime;

    private LinearLayout devrow1;
    private TextView textview_devname;

    private LinearLayout devrow2;
    private TextView textview_devstatus;

    private LinearLayout devaddbottom_panel;

    /**
     * Binds the layout's views and routes every tappable row to onClick. It must run before
     * init(), which writes into these views.
     */
    private void settingView() {
        pageTitle = findViewById(R.id.pageTitle);
        newmodconfirm = findViewById(R.id.newmodconfirm);
        select_item_back = findViewById(R.id.select_item_back);

        row2 = findViewById(R.id.row2);
        textview_timertype = findViewById(R.id.textview_timertype);
        row3 = findViewById(R.id.row3);
        textview_exectime = findViewById(R.id.textview_exectime);

        devrow1 = findViewById(R.id.devrow1);
        textview_devname = findViewById(R.id.textview_devname);
        devrow2 = findViewById(R.id.devrow2);
        textview_devstatus = findViewById(R.id.textview_devstatus);

        devaddbottom_panel = findViewById(R.id.devaddbottom_panel);
        newmodconfirm.setOnClickListener(this);
        select_item_back.setOnClickListener(this);

        row2.setOnClickListener(this);
        row3.setOnClickListener(this);

        devrow1.setOnClickListener(this);
        devrow2.setOnClickListener(this);

        devaddbottom_panel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_task_edit_new);
        settingView();
        init();
    }

    private void init() {
        // Position in TimeTaskListActivity.rfTimers, or -1 when no index was passed, which means a
        // new task.
        int index = getIntent().getIntExtra("index", -1);
        if (index == -1) {
            timeTask = new RFTimer();
            // New tasks start from flag 0 with bit 7 set. add() also passes true for that bit when
            // it packs weekly flags.
            timeTask.setFlag(DataUtil.setBit((byte) 0, 7, true));
            timeTask.setType((short) 1);
            timeTask.setTime(null);
            // Byte 0 of other holds the command parameter. New tasks start at 0, the value
            // commands without a parameter use.
            timeTask.setOther(new byte[]{0, 0, 0, 0});
            // Defaults to the first listed device and the first command for its type. With no
            // devices the device id stays unset, and add() stops at the device check.
            if (DefDataInitNew.getInstance().getRFDevByClassB0().size() > 0) {
                RFDev dev = DefDataInitNew.getInstance().getRFDevByClassB0().get(0);
                int[] cmds = RFDevUtil.getCmdsByType(dev.getTypeInt());
                timeTask.setCmd(cmds[0]);
                timeTask.setDevId(dev.getId());
            }

            // A task not yet on the gateway has nothing to delete.
            devaddbottom_panel.setVisibility(View.GONE);
        } else {
            pageTitle.setText(getString(R.string.RFDSRW_定时任务1));
            isUpdate = true;
            orgTimeTask = TimeTaskListActivity.rfTimers.get(index);
            try {
                // Dialogs edit the clone. The list entry is only touched after the gateway
                // confirms the update.
                timeTask = (RFTimer) orgTimeTask.clone();
            } catch (CloneNotSupportedException e) {
                finish();
                e.printStackTrace();
            }
        }

        // type 2 repeats on the weekdays stored in the flag byte, type 3 runs once at a full date
        if (timeTask.getType() == 2) {
            // Weekly tasks are shown only when a full 8-byte time exists. The stored weekday bits
            // are moved to local days using the stored hour and minute before they are turned into
            // day names.
            if (timeTask.getTime() != null && timeTask.getTime().length == 8) {
                String[] arrWeek = getResources().getStringArray(R.array.day_of_week);
                int targetHour = DataUtil.toShort1(timeTask.getTime()[6]);
                int targetMinute = DataUtil.toShort1(timeTask.getTime()[7]);
                String str = TimerUtil.getRepeatDays(
                        TimerUtil.getLocalTimeSwitcher(timeTask.getFlag(), targetHour, targetMinute).flag, arrWeek);
                textview_timertype.setText(str);
            }
        } else {
            textview_timertype.setText(RFTimerUtil.getTimeType(timeTask.getType()));
        }

        if (timeTask.getType() == 3) {
            // A one-off task stores seconds in bytes 4 to 7, which getTimer formats. Other types
            // keep only hour and minute, read as UTC and shown in local time.
            textview_exectime.setText(RFTimerUtil.getTimer(timeTask.getTime()));
        } else {
            textview_exectime.setText(RFTimerUtil.getTimerHMLocal(timeTask.getTime()));
        }


        // If the stored device is no longer known, the device and status rows keep their layout
        // text.
        RFDev dev = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(timeTask.getDevId()));
        if (dev != null) {
            textview_devname.setText(dev.getName());
            textview_devstatus.setText(RFDevUtil.getCMDString(timeTask.getCmd(), DataUtil.toShort1(timeTask.getOther()[0]), dev.getTypeInt()));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_item_back:
                finish();
                break;
            case R.id.devaddbottom_panel:
                delAlert();
                break;
            case R.id.row2:
                selectTimeType();
                break;
            case R.id.row3:
                selectTime();
                break;
            case R.id.devrow1:
                selectDevAlert();
                break;
            case R.id.devrow2:
                selectCMD();
                break;
            case R.id.newmodconfirm:
                // Confirm sends an edit for a loaded task, or an add for a new one.
                if (isUpdate) {
                    update();
                } else {
                    add();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: weekdays for weekly tasks, then time, device and command. The first
     * failure shows a toast and nothing is sent.
     */
    private void add() {

        if (timeTask.getType() == 2) {
            if (!TimerUtil.checkWeekSelected(timeTask.getFlag())) {
                Util.showToast(this, getString(R.string.WGSZ_请选择));
                return;
            }
        }

        if (!RFTimerUtil.checkTimeSelected(timeTask.getTime(), timeTask.getType())) {
            Util.showToast(this, getString(R.string.TS_请选择时间));
            return;
        }

        if (timeTask.getDevId() == null) {
            Util.showToast(this, getString(R.string.TS_请选择设备));
            return;
        }

        // -1 means no command chosen. A new task keeps this value only when no device existed to
        // give it a default.
        if (timeTask.getCmd() == -1) {
            Util.showToast(this, getString(R.string.RFDSRW_选择动作));
            return;
        }

        // A fresh object is sent, so the working copy keeps its local values if the request fails
        // and the user tries again.
        RFTimer newTask = new RFTimer();
        newTask.setId(timeTask.getId());
        newTask.setType(timeTask.getType());
        newTask.setDevId(timeTask.getDevId());
        newTask.setCmd(timeTask.getCmd());
        newTask.setOther(timeTask.getOther());

        if (newTask.getType() == 2) {
            int targetHour = DataUtil.toShort1(timeTask.getTime()[6]);
            int targetMinute = DataUtil.toShort1(timeTask.getTime()[7]);
            // The returned map carries the UTC hour and minute, plus a distance value used below
            // when packing the weekdays.
            Map<String, Integer> map = TimerUtil.getUTCTime(targetHour, targetMinute);
            targetHour = map.get("targetHour");
            targetMinute = map.get("targetMinute");
            int distance = map.get("distance");

            boolean[] flag = new boolean[7];
            for (int i = 0; i < flag.length; i++) {
                flag[i] = DataUtil.getBit(timeTask.getFlag(), i);
            }
            byte newFlag;
            // With zero distance the weekday bits are packed as picked. Otherwise they go through
            // the overload that takes the distance, so the days follow the converted time. Bit 7
            // is always set here.
            if (distance == 0) {
                newFlag = TimerUtil.getFlagByte(flag, true);
            } else {
                newFlag = TimerUtil.getFlagByte(flag, distance, true);
            }

            newTask.setFlag(newFlag);

            // Only bytes 6 and 7 carry data for repeating tasks. The other six stay zero.
            byte[] time = new byte[8];
            time[6] = DataUtil.fromShort((short) targetHour);
            time[7] = DataUtil.fromShort((short) targetMinute);

            newTask.setTime(time);
        } else {
            newTask.setFlag(timeTask.getFlag());
        }

        if (newTask.getType() == 3) {
            // Already UTC seconds, packed by selectTime, so no conversion is done here.
            newTask.setTime(timeTask.getTime());
        } else if (newTask.getType() == 1) {
            //获取时区时间
            int targetHour = DataUtil.toShort1(timeTask.getTime()[6]);
            int targetMinute = DataUtil.toShort1(timeTask.getTime()[7]);
            // A one-shot daily time needs only the hour and minute moved to UTC. The distance is
            // read but not applied, since there are no weekday bits.
            Map<String, Integer> map = TimerUtil.getUTCTime(targetHour, targetMinute);
            targetHour = map.get("targetHour");
            targetMinute = map.get("targetMinute");
            int distance = map.get("distance");

            byte[] time = new byte[8];
            time[6] = DataUtil.fromShort((short) targetHour);
            time[7] = DataUtil.fromShort((short) targetMinute);

            newTask.setTime(time);
        }

        // The same number is passed to the packet builder and to sendData.
        short num = SendDataController.getNumCache();
        byte[] data = RFTimer.addRFTimer(num, GatewayCache.getInstance().getCurrentGateway(), newTask);

        final KProgressHUD progressDialog = Util.showLater(this);

        final TimeTaskAddActivity self = this;
        NetProxy.sendData(data, num, new NetCallBack() {
            @Override
            public void success(Object sender, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                // The reply is parsed back into a task. A null result counts as failure and keeps
                // the screen open, so the user can retry.
                final RFTimer task = RFTimer.getRFTimer(receiveDataObj.data);
                progressDialog.dismiss();
                if (task == null) {
                    Util.showToast(self, self.getString(R.string.TS_操作失败));
                    return;
                }
                //动作成功
                TimeTaskListActivity.rfTimers.add(task);
                finish();
            }

            @Override
            public void error(Integer errorCode) {
                progressDialog.dismiss();
                Util.showToast(self, ErrorToast.errorToString(errorCode));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway(), NetProxy.NetProxyType.AUTO, false);
    }

    /**
     * Same checks and packing as add(). The difference is that stored values that were not touched
     * are sent back byte for byte, so an unedited time is never converted twice.
     */
    private void update() {

        if (timeTask.getType() == 2) {
            if (!TimerUtil.checkWeekSelected(timeTask.getFlag())) {
                Util.showToast(this, getString(R.string.WGSZ_请选择));
                return;
            }
        }

        if (!RFTimerUtil.checkTimeSelected(timeTask.getTime(), timeTask.getType())) {
            Util.showToast(this, getString(R.string.TS_请选择时间));
            return;
        }

        if (timeTask.getDevId() == null) {
            Util.showToast(this, getString(R.string.TS_请选择设备));
            return;
        }

        if (timeTask.getCmd() == -1) {
            Util.showToast(this, getString(R.string.RFDSRW_选择动作));
            return;
        }

        RFTimer newTask = new RFTimer();
        newTask.setId(timeTask.getId());
        newTask.setType(timeTask.getType());
        newTask.setDevId(timeTask.getDevId());
        newTask.setCmd(timeTask.getCmd());
        newTask.setOther(timeTask.getOther());

        if (newTask.getType() == 2) {
            int targetHour = DataUtil.toShort1(timeTask.getTime()[6]);
            int targetMinute = DataUtil.toShort1(timeTask.getTime()[7]);
            Map<String, Integer> map = TimerUtil.getUTCTime(targetHour, targetMinute);
            targetHour = map.get("targetHour");
            targetMinute = map.get("targetMinute");
            int distance = map.get("distance");

            // Values not edited on this screen came from the stored task, which init() shows
            // through the local-time helpers. They are sent back unchanged. The weekdays belong to
            // the time: once either is edited, the days as shown go through the UTC conversion
            // with the new time.
            if (isWeekEdited || isTimeEdited) {
                // The days as shown, which are local. They go back to UTC with this time's
                // distance, while bit 7 keeps the value it has in the shown flag.
                byte week = localFlag();
                boolean[] flag = new boolean[7];
                for (int i = 0; i < flag.length; i++) {
                    flag[i] = DataUtil.getBit(week, i);
                }

                byte newFlag;
                if (distance == 0) {
                    newFlag = TimerUtil.getFlagByte(flag, DataUtil.getBit(week, 7));
                } else {
                    newFlag = TimerUtil.getFlagByte(flag, distance, DataUtil.getBit(week, 7));
                }

                newTask.setFlag(newFlag);
            } else {
                newTask.setFlag(timeTask.getFlag());
            }

            byte[] time = new byte[8];
            // An untouched time is already UTC from the list, so its bytes are copied without
            // conversion.
            if (isTimeEdited) {
                time[6] = DataUtil.fromShort((short) targetHour);
                time[7] = DataUtil.fromShort((short) targetMinute);
            } else {
                time[6] = timeTask.getTime()[6];
                time[7] = timeTask.getTime()[7];
            }

            newTask.setTime(time);
        } else {
            newTask.setFlag(timeTask.getFlag());
        }

        if (newTask.getType() == 3) {
            newTask.setTime(timeTask.getTime());
        } else if (newTask.getType() == 1) {
            byte[] time = new byte[8];

            // As in the weekly branch, only a time picked in this session is moved to UTC.
            if (isTimeEdited) {
                //获取时区时间
                int targetHour = DataUtil.toShort1(timeTask.getTime()[6]);
                int targetMinute = DataUtil.toShort1(timeTask.getTime()[7]);
                Map<String, Integer> map = TimerUtil.getUTCTime(targetHour, targetMinute);
                targetHour = map.get("targetHour");
                targetMinute = map.get("targetMinute");
                int distance = map.get("distance");
                time[6] = DataUtil.fromShort((short) targetHour);
                time[7] = DataUtil.fromShort((short) targetMinute);
            } else {
                time[6] = timeTask.getTime()[6];
                time[7] = timeTask.getTime()[7];
            }
            newTask.setTime(time);
        }

        short num = SendDataController.getNumCache();
        // Builds an edit packet for the same id, then goes through the same progress and error
        // handling as add().
        byte[] data = RFTimer.editRFTimer(num, GatewayCache.getInstance().getCurrentGateway(), newTask);

        final KProgressHUD progressDialog = Util.showLater(this);

        final TimeTaskAddActivity self = this;
        NetProxy.sendData(data, num, new NetCallBack() {
            @Override
            public void success(Object sender, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                final RFTimer task = RFTimer.getRFTimer(receiveDataObj.data);
                progressDialog.dismiss();
                if (task == null) {
                    Util.showToast(self, self.getString(R.string.TS_操作失败));
                    return;
                }
                //动作成功
                orgTimeTask.setFlag(task.getFlag());
                orgTimeTask.setType(task.getType());
                orgTimeTask.setTime(task.getTime());
                orgTimeTask.setDevId(task.getDevId());
                orgTimeTask.setCmd(task.getCmd());
                orgTimeTask.setOther(task.getOther());
                finish();
            }

            @Override
            public void error(Integer errorCode) {
                progressDialog.dismiss();
                Util.showToast(self, ErrorToast.errorToString(errorCode));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());

    }

    /**
     * Asks for confirmation. Cancel just closes the dialog, and only the positive button calls
     * del().
     */
    private void delAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.提示));
        builder.setMessage(getString(R.string.TS_确定要删除吗));
        builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                del();
            }
        });
        builder.setNegativeButton(getString(R.string.取消), null);
        builder.show();
    }

    private void del() {
        ConfigModel configModel = MyApplication.myApplication.configModel;
        short num = SendDataController.getNumCache();
        // Deletes by the id of the loaded entry. The panel that leads here is hidden for new
        // tasks, so orgTimeTask is set.
        byte[] data = RFTimer.delRFTimer(num, GatewayCache.getInstance().getCurrentGateway(), orgTimeTask.getId());
        final KProgressHUD progressDialog = Util.showLater(this);

        final TimeTaskAddActivity self = this;
        NetProxy.sendData(data, num, new NetCallBack() {
            @Override
            public void success(Object sender, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                progressDialog.dismiss();
                //动作成功
                TimeTaskListActivity.rfTimers.remove(orgTimeTask);
                finish();
            }

            @Override
            public void error(Integer errorCode) {
                progressDialog.dismiss();
                Util.showToast(self, ErrorToast.errorToString(errorCode));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());

    }

    /**
     * Shows a time picker, plus a date picker for one-off tasks. The chosen value is written into
     * timeTask only when confirmed.
     */
    private void selectTime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.date_time_dialog, null);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        final TextView dateTip = view.findViewById(R.id.datemsgtip);
        final TimePicker timePicker = view.findViewById(R.id.time_picker);
        builder.setView(view);

        // Both pickers open at the current moment, not at the task's stored time.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        if (timeTask.getType() != 3) {
            datePicker.setVisibility(View.GONE);
            dateTip.setVisibility(View.GONE);
        }


        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set only on confirm. update() reads it to decide whether bytes 6 and 7 (and a
                // weekly timer's days) get converted.
                isTimeEdited = true;
                if (timeTask.getType() == 3) {
                    // DatePicker months count from 0, hence the +1. The formatted local string is
                    // turned into UTC milliseconds, then into seconds.
                    String time = TimerUtil.getDateTimeToFormatString(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    long timeLong = TimerUtil.getUTCTime(time) / 1000;
                    byte[] times = new byte[8];
                    // The 4-byte seconds value fills bytes 4 to 7, the layout init() reads back
                    // for one-off tasks.
                    byte[] timeAry = DataUtil.fromShort4((int) timeLong);
                    times[4] = timeAry[0];
                    times[5] = timeAry[1];
                    times[6] = timeAry[2];
                    times[7] = timeAry[3];
                    timeTask.setTime(times);
                    textview_exectime.setText(time);
                } else {
                    // The hour and minute are stored as picked, in local time, and are moved to
                    // UTC only when the task is sent.
                    byte[] times = new byte[8];
                    times[6] = DataUtil.fromShort((short) (int) (timePicker.getCurrentHour()));
                    times[7] = DataUtil.fromShort((short) (int) (timePicker.getCurrentMinute()));
                    timeTask.setTime(times);
                    // getTimerHM, not the Local variant, because these bytes are already local.
                    // init() uses the Local variant on stored UTC bytes.
                    textview_exectime.setText(RFTimerUtil.getTimerHM(timeTask.getTime()));
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.取消), null);

        builder.create().show();

    }

    /**
     * The weekday bits as shown: picked in the type dialog, or the stored gateway (UTC) bits moved
     * to local time with the stored hour and minute.
     */
    private byte localFlag() {
        // For new tasks and after the type dialog, the flag already holds the local days the user
        // picked.
        if (!isUpdate || isWeekEdited) {
            return timeTask.getFlag();
        }
        // Uses orgTimeTask's hour and minute, because a type change clears timeTask's time, and
        // the stored flag belongs to the stored time.
        return TimerUtil.getLocalTimeSwitcher(timeTask.getFlag(), DataUtil.toShort1(orgTimeTask.getTime()[6]),
                DataUtil.toShort1(orgTimeTask.getTime()[7])).flag;
    }

    private void selectTimeType() {
        TimeTypeDialog dialog = new TimeTypeDialog(this);
        dialog.setTimeType(timeTask.getType());
        // The dialog is seeded with local days, so it shows the same days as the type row.
        dialog.setWeekValue(localFlag());
        dialog.setTimeTypeDialogCallBack(new TimeTypeDialog.TimeTypeDialogCallBack() {
            @Override
            public void selected(int timetype, byte week) {
                // Marks the flag as local from now on. localFlag() and update() rely on this.
                isWeekEdited = true;
                System.out.println("========= " + timetype + "  ------------  " + week);
                timeTask.setType((short) timetype);
                // The day names below come from this flag without conversion, since the dialog
                // returns local days.
                timeTask.setFlag(week);

                if (timeTask.getType() == 2) {
                    String[] arrWeek = getResources().getStringArray(R.array.day_of_week);
                    String str = TimerUtil.getRepeatDays(timeTask.getFlag(), arrWeek);
                    textview_timertype.setText(str);
                } else {
                    textview_timertype.setText(RFTimerUtil.getTimeType(timeTask.getType()));
                }

                // Drops the time kept for the previous type and blanks its row, because one-off
                // and repeating tasks lay out the time bytes differently.
                timeTask.setTime(new byte[8]);
                textview_exectime.setText("");
            }
        });
        dialog.showDialog();
    }

    /**
     * Lists the commands for the chosen device's type and preselects the current one. The choice
     * is applied to timeTask only when confirmed.
     */
    private void selectCMD() {
        if (timeTask.getDevId() == null) {
            Util.showToast(this, getString(R.string.TS_请选择设备));
            return;
        }
        final RFDev dev = DefDataInitNew.getInstance().getRFDevById(DataUtil.toShort4(timeTask.getDevId()));
        // A stored device that is no longer known has to be picked again.
        if (dev == null) {
            Util.showToast(this, getString(R.string.TS_请选择设备));
            return;
        }
        int cmds[] = RFDevUtil.getCmdsByType(dev.getTypeInt());
        if (cmds == null || cmds.length == 0) {
            Util.showToast(this, getString(R.string.TS_未知错误));
            return;
        }

        // Defaults for confirming without tapping a row. The loop below replaces them with the
        // current command and parameter when it finds them.
        ccmd = cmds[0];
        cparm = 0;

        String[] cmdstr = RFDevUtil.getCmdsToStringsByType(dev.getTypeInt(), cmds);
        // position of the current command in the list; the LED command (16) is followed by one entry per parameter
        int which = 0;
        // The row index counts every command before the match. For the LED command it also counts
        // the parameters before the stored one. Example: with cmds [a, b, LED] and stored
        // parameter MD_PARMS_LED[1], which ends at 2 + 1 = 3.
        if (timeTask.getCmd() != 0) {
            for (int cmd : cmds) {
                if (cmd == timeTask.getCmd()) {
                    ccmd = cmd;
                    if (cmd == RFDevUtil.MD_LED) {
                        int parm = DataUtil.toShort1(timeTask.getOther()[0]);
                        for (int i : RFDevUtil.MD_PARMS_LED) {
                            if (i == parm) {
                                cparm = i;
                                break;
                            }
                            which++;
                        }
                    }
                    break;
                }
                which++;
            }
        }

        final TimeTaskAddActivity self = this;
        new AlertDialog.Builder(this).setTitle(getString(R.string.RFDSRW_选择动作))
                .setSingleChoiceItems(cmdstr, which, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows from cmds.length - 1 onward map to the last command, with
                        // parameters counted from that row. With three commands, row 4 gives
                        // cmds[2] with MD_PARMS_LED[2].
                        if (which >= cmds.length - 1) {
                            ccmd = cmds[cmds.length - 1];
                            cparm = RFDevUtil.MD_PARMS_LED[which - (cmds.length - 1)];
                            return;
                        }

                        ccmd = cmds[which];
                        cparm = 0;
                        return;
                    }
                }).setNegativeButton(getResources().getString(R.string.取消), null)
                .setPositiveButton(getResources().getString(R.string.确定), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Guards against ccmd still holding its initial -1.
                        if (ccmd < 0) {
                            Util.showToast(self, self.getString(R.string.RFDSRW_选择动作));
                            return;
                        }
                        timeTask.setCmd(ccmd);

                        // The parameter is written into byte 0 of other, the byte that init() and
                        // getCMDString read. Commands without a parameter store 0.
                        timeTask.getOther()[0] = DataUtil.fromShort((short) cparm);

                        textview_devstatus.setText(RFDevUtil.getCMDString(timeTask.getCmd(), cparm, dev.getTypeInt()));
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Pending selection in the command dialog. It is copied into timeTask only by the positive
     * button.
     */
    private int ccmd = -1;
    private int cparm = 0;

    /**
     * Lets the user pick a device from getRFDevByClassB0. The row is preselected by comparing ids
     * as 4-byte values.
     */
    private void selectDevAlert() {
        final TimeTaskAddActivity self = this;
        final List<RFDev> devs = DefDataInitNew.getInstance().getRFDevByClassB0();
        if (devs.size() == 0) {
            Util.showToast(this, getString(R.string.TS_无设备));
            return;
        }
        String[] devNames = new String[devs.size()];
        int index = 0;
        // Reset on each open, so a cancelled earlier pick is not reused. It stays 0 when the
        // current device is not in the list.
        which = 0;
        for (RFDev dev : devs) {
            devNames[index] = dev.getName();
            if (DataUtil.toShort4(dev.getId()) == DataUtil.toShort4(timeTask.getDevId())) {
                which = index;
            }
            index++;
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.TS_请选择设备))
                .setSingleChoiceItems(devNames, which, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        self.which = which;
                    }
                }).setNegativeButton(getResources().getString(R.string.取消), null)
                .setPositiveButton(getResources().getString(R.string.确定), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RFDev selDev = devs.get(self.which);
                        int[] cmds = RFDevUtil.getCmdsByType(selDev.getTypeInt());
                        // A new device gets the first command of its type and a zeroed other
                        // array, so a parameter from the previous device does not carry over.
                        timeTask.setCmd(cmds[0]);
                        timeTask.setOther(new byte[4]);
                        timeTask.setDevId(selDev.getId());

                        textview_devname.setText(selDev.getName());
                        textview_devstatus.setText(RFDevUtil.getCMDString(timeTask.getCmd(), DataUtil.toShort1(timeTask.getOther()[0]), selDev.getTypeInt()));
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Row chosen in the device dialog, read by its positive button.
     */
    private int which = 0;
}
