/*
 * Edits one timer from the shared list in TimerTaskListActivity, chosen by the "index" extra.
 * onCreate loads that entry and closes at once if there is none. settingView turns the entry's
 * flag, hours and minutes into local values with TimerUtil.getLocalTimeSwitcher, then fills the
 * day bar, the on/off buttons and the time picker. Tapping a day only flips a boolean and its text
 * color. The confirm button runs edit, which converts the picker time back with
 * TimerUtil.getUTCTime, packs the days into a flag byte and sends an update built by buildSend; on
 * success, saved writes the new values into the same list entry before the screen closes.
 */
package com.velvinix.wifi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.TimerTask;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.HttpErrorToast;
import com.velvinix.util.DataUtil;
import com.velvinix.util.TimerUtil;
import com.velvinix.util.Util;

import java.util.Calendar;
import java.util.Map;

public class TimerTaskEditActivity extends Activity implements View.OnClickListener {

    private ImageView                   newmodconfirm, select_item_back;
    /**
     * One flag per day: isChooseDay7 is Sunday and isChooseDay1 to isChooseDay6 are Monday to
     * Saturday, the order edit uses to pack them into flag bits 0 to 6.
     */
    private boolean                     isChooseDay1 = false, isChooseDay2 = false, isChooseDay3 = false, isChooseDay4 = false, isChooseDay5 = false, isChooseDay6 = false,
            isChooseDay7 = false;                                                                                                                                          //用于判断周几是否被选择
    /**
     * onCreate reads both colors from resources before settingView runs, so selected days are
     * painted with a color that is already loaded.
     */
    private int                         chooseColor = 0, unChooseColor = 0;                                                                                        //周视图被选中颜色  未选中颜色
    private TimePicker                  time_picker;                                                                                                               //时间选择器控件
    private RadioButton                 on_radio, off_radio; // 打开关闭选择
    private TextView                    tv_day1, tv_day2, tv_day3, tv_day4, tv_day5, tv_day6, tv_day7;                                                             //选择天_周几选择bar里的 7个周视图 是TextView
    /**
     * The element returned by timerTasks.get, so what saved writes here is what the list screen
     * shows.
     */
    private TimerTask                   dataTimerTask;

    /**
     * Needs dataTimerTask to be set already; it binds the views, gives them default values, then
     * replaces those defaults with the stored timer's values.
     */
    private void settingView() {
        select_item_back = (ImageView) findViewById(R.id.select_item_back);
        newmodconfirm = (ImageView) findViewById(R.id.newmodconfirm);
        tv_day7 = (TextView) findViewById(R.id.tv_day7);
        tv_day1 = (TextView) findViewById(R.id.tv_day1);
        tv_day2 = (TextView) findViewById(R.id.tv_day2);
        tv_day3 = (TextView) findViewById(R.id.tv_day3);
        tv_day4 = (TextView) findViewById(R.id.tv_day4);
        tv_day5 = (TextView) findViewById(R.id.tv_day5);
        tv_day6 = (TextView) findViewById(R.id.tv_day6);
        select_item_back.setOnClickListener(this);
        newmodconfirm.setOnClickListener(this);
        tv_day7.setOnClickListener(this);
        tv_day6.setOnClickListener(this);
        tv_day5.setOnClickListener(this);
        tv_day4.setOnClickListener(this);
        tv_day3.setOnClickListener(this);
        tv_day2.setOnClickListener(this);
        tv_day1.setOnClickListener(this);
        // The 24-hour picker starts at the current time; the stored timer's time replaces it at
        // the end of this method.
        time_picker = (TimePicker) findViewById(R.id.time_picker);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        time_picker.setIs24HourView(true);
        time_picker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        time_picker.setCurrentMinute(c.get(Calendar.MINUTE));


        on_radio = (RadioButton) findViewById(R.id.on_radio);
        off_radio = (RadioButton) findViewById(R.id.off_radio);
        // On is the default until the stored command is read further down.
        on_radio.setChecked(true);
        off_radio.setChecked(false);

        // Each button's listener clears the other one, so only one of the two stays checked.
        on_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (on_radio.isChecked()) {
                    off_radio.setChecked(false);
                }
            }
        });

        off_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (off_radio.isChecked()) {
                    on_radio.setChecked(false);
                }
            }
        });

        // Converts the stored flag, hours and minutes to local values. Its flag drives the day bar
        // and its hour and minute drive the picker, while the command is read straight from
        // dataTimerTask.
        TimerUtil.TimeSwitcher timeSwitcher = TimerUtil.getLocalTimeSwitcher(dataTimerTask.getFlg(), dataTimerTask.getHours(), dataTimerTask.getMinutes());

        // bit 0 is Sunday, bits 1..6 are Monday..Saturday
        for (int i = 0; i < 7; i++) {
            // Every day flag starts false and each bit is visited once, so the toggle always
            // leaves a set day true; days whose bit is clear get no color here.
            if (DataUtil.getBit(timeSwitcher.flag, i)) {
                if (i == 0) {
                    isChooseDay7 = !isChooseDay7;
                    tv_day7.setTextColor(chooseColor);
                } else if (i == 1) {
                    isChooseDay1 = !isChooseDay1;
                    tv_day1.setTextColor(chooseColor);
                } else if (i == 2) {
                    isChooseDay2 = !isChooseDay2;
                    tv_day2.setTextColor(chooseColor);
                } else if (i == 3) {
                    isChooseDay3 = !isChooseDay3;
                    tv_day3.setTextColor(chooseColor);
                } else if (i == 4) {
                    isChooseDay4 = !isChooseDay4;
                    tv_day4.setTextColor(chooseColor);
                } else if (i == 5) {
                    isChooseDay5 = !isChooseDay5;
                    tv_day5.setTextColor(chooseColor);
                } else if (i == 6) {
                    isChooseDay6 = !isChooseDay6;
                    tv_day6.setTextColor(chooseColor);
                }
            }
        }
        // Command 1 checks On; any other value checks Off.
        if (dataTimerTask.getCmd() == 1) { // CMD Open
            on_radio.setChecked(true);
            off_radio.setChecked(false);
        } else {
            on_radio.setChecked(false);
            off_radio.setChecked(true);
        }

        time_picker.setCurrentHour(timeSwitcher.targetHour); //设定时间
        time_picker.setCurrentMinute(timeSwitcher.targetMinute);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before setContentView and settingView because settingView paints the stored days
        // with chooseColor.
        chooseColor = getResources().getColor(R.color.主题绿);
        unChooseColor = getResources().getColor(R.color.白色80);
        setContentView(R.layout.timer_task_add_activity);

        dataTimerTask = loadTimerTask();

        // Closing here keeps settingView from reading a null dataTimerTask.
        if(dataTimerTask == null){
            finish();
            return;
        }

        settingView();
    }

    /**
     * The timer to show: the list entry at extra "index"; a missing extra gives -1 and null.
     */
    protected TimerTask loadTimerTask() {
        int index = getIntent().getIntExtra("index", -1);
        return index < 0 ? null : TimerTaskListActivity.timerTasks.get(index);
    }

    @Override
    public void onClick(View v) {
        // Day taps toggle the day and repaint it; nothing is sent until the confirm button runs
        // edit.
        switch (v.getId()) {
            case R.id.select_item_back:
                finish();
                break;
            case R.id.newmodconfirm:
                edit();
                break;
            case R.id.tv_day1:
                isChooseDay1 = !isChooseDay1;
                tv_day1.setTextColor(isChooseDay1 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day2:
                isChooseDay2 = !isChooseDay2;
                tv_day2.setTextColor(isChooseDay2 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day3:
                isChooseDay3 = !isChooseDay3;
                tv_day3.setTextColor(isChooseDay3 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day4:
                isChooseDay4 = !isChooseDay4;
                tv_day4.setTextColor(isChooseDay4 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day5:
                isChooseDay5 = !isChooseDay5;
                tv_day5.setTextColor(isChooseDay5 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day6:
                isChooseDay6 = !isChooseDay6;
                tv_day6.setTextColor(isChooseDay6 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day7:
                isChooseDay7 = !isChooseDay7;
                tv_day7.setTextColor(isChooseDay7 ? chooseColor : unChooseColor);
                break;
        }
    }

    private void edit() {
        // The map holds targetHour, targetMinute and distance: the converted time, plus a value
        // that goes into building the day flag below.
        Map<String, Integer> maps = TimerUtil.getUTCTime(time_picker.getCurrentHour(), time_picker.getCurrentMinute());
        Integer targethour = maps.get("targetHour");
        Integer targetminute = maps.get("targetMinute");
        Integer dis = maps.get("distance");
        // Sunday comes first, so index i here matches bit i of the flag, as read in settingView.
        boolean[] isChoose = new boolean[] { isChooseDay7, isChooseDay1, isChooseDay2, isChooseDay3, isChooseDay4, isChooseDay5, isChooseDay6 };
        //check
        boolean flag = false;
        for (boolean b : isChoose) {
            if (b) {
                flag = true;
            }
        }
        // At least one day must be chosen; with none, a toast is shown and no request is sent.
        if (!flag) {
            Util.showToast(this, getString(R.string.WGSZ_请选择));
            return;
        }

        final byte flg;
        // A zero distance uses the overload that takes only the days; any other distance is passed
        // along with them.
        if (dis == 0) {
            flg = TimerUtil.getFlagByte(isChoose, true);
        } else {
            flg = TimerUtil.getFlagByte(isChoose, dis, true);
        }

        // A new object carries the new values under the old id, so dataTimerTask is left unchanged
        // unless the request succeeds.
        final TimerTask timerTask = new TimerTask();
        timerTask.setId(dataTimerTask.getId());
        timerTask.setFlg(flg);

        // Command 1 means on and 0 means off, the same values the list screen reads for its label.
        if (on_radio.isChecked()) {
            timerTask.setCmd(1);
        } else {
            timerTask.setCmd(0);
        }
        timerTask.setHours(targethour);
        timerTask.setMinutes(targetminute);

        // The same sequence number goes into the request bytes and into sendData.
        short mySendNum = SendDataController.getNumCache();
        byte[] dataContent = buildSend(mySendNum, timerTask);
         // The progress HUD is dismissed in both the error callback and the success callback.
         final KProgressHUD progressDialog = Util.showLater(TimerTaskEditActivity.this);

        final Activity self = TimerTaskEditActivity.this;
        NetProxy.sendData(dataContent, mySendNum, new NetCallBack() {
            @Override
            public void error(Integer statusCode) {
                progressDialog.dismiss();
                Util.showToast(self, HttpErrorToast.errorToString(statusCode));
            }

            @Override
            public void success(Object result, ReceiveDataController.ReceiveDataObj receiveObj) {
                progressDialog.dismiss();

                // saved runs before finish, so the list screen's onResume redraw shows the new
                // values.
                saved(result, timerTask);

                finish();
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * The request for the built timer: an update under its existing id.
     */
    protected byte[] buildSend(short mySendNum, TimerTask timerTask) {
        return TimerTask.updateTimer(mySendNum, GatewayCache.getInstance().getCurrentGateway(), timerTask);
    }

    /**
     * Runs on success, before the screen closes.
     */
    protected void saved(Object result, TimerTask timerTask) {
        // Copies only the flag, command, hours and minutes; the id already matches because edit
        // copied it from this entry.
        dataTimerTask.setFlg(timerTask.getFlg());
        dataTimerTask.setCmd(timerTask.getCmd());
        dataTimerTask.setHours(timerTask.getHours());
        dataTimerTask.setMinutes(timerTask.getMinutes());
    }

}
