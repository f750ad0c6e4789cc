/*
 * Shows, creates and deletes the anti-theft schedule of the current gateway: a start time, an end
 * time and an interval. onCreate asks the gateway for its record through NetProxy, and setValue
 * fills the form from the reply. A record with a non-zero id counts as saved and makes the delete
 * button visible. add() checks the form and sends an add packet, and the returned record replaces
 * the held one; del() sends a delete packet for the held id and clears the form. Each request
 * takes a fresh serial number from SendDataController and targets the gateway from GatewayCache.
 */
package com.velvinix.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.AntiThief;
import com.core.net.model.GatewayCache;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.HttpErrorToast;
import com.velvinix.custom.FontTextView;
import com.velvinix.util.TimerUtil;
import com.velvinix.util.Util;

import java.util.Calendar;

/**
 * One onClick dispatches clicks from all five views by their id.
 */
public class AntiThiefAddActivity extends Activity implements View.OnClickListener {

    private ImageView select_item_back;
    private ImageView newmodconfirm;

    private EditText interval_edit;

    //开始时间
    private LinearLayout row2;
    private LinearLayout row3;
    private TextView from_text;
    private TextView to_text;

    /**
     * Delete button, visible only while a saved record is held.
     */
    private FontTextView btn_del_pic;

    private void settingView() {
        select_item_back = findViewById(R.id.select_item_back);
        newmodconfirm = findViewById(R.id.newmodconfirm);
        btn_del_pic = findViewById(R.id.btn_del_pic);
        interval_edit = findViewById(R.id.interval_edit);

        row2 = findViewById(R.id.row2);
        row3 = findViewById(R.id.row3);
        from_text = findViewById(R.id.from_text);
        to_text = findViewById(R.id.to_text);


        select_item_back.setOnClickListener(this);
        newmodconfirm.setOnClickListener(this);
        row2.setOnClickListener(this);
        row3.setOnClickListener(this);

        btn_del_pic.setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.anti_thief_add_activity);

        settingView();

        // Hidden until the query returns, so a delete cannot be started with no record loaded.
        btn_del_pic.setVisibility(View.GONE);

        loadData();
    }

    /**
     * Errors are ignored here, so the form stays empty if the query fails.
     */
    private void loadData() {
        final short serialNumber = SendDataController.getNumCache();
        byte[] bytes = AntiThief.selectAntiThief(serialNumber, GatewayCache.getInstance().getCurrentGateway());
        NetProxy.sendData(bytes, serialNumber, new NetCallBack() {
            @Override
            public void success(Object o, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                // The gateway's reply becomes the held record that setValue and del read.
                antiThief = (AntiThief) o;

                setValue();
            }

            @Override
            public void error(Integer code) {

            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }


    /**
     * A null record and a record with id 0 are both shown as an empty form with no delete button.
     * from and to are held in seconds, as add() sends them.
     */
    private void setValue() {
        if (antiThief != null && antiThief.getId() != 0) {
            from_text.setText(TimerUtil.getUTCTimeToFormatString(antiThief.getFrom()));
            to_text.setText(TimerUtil.getUTCTimeToFormatString(antiThief.getTo()));

            interval_edit.setText(antiThief.getInterval() + "");
            btn_del_pic.setVisibility(View.VISIBLE);
        } else {
            interval_edit.setText("");
            from_text.setText("");
            to_text.setText("");
            btn_del_pic.setVisibility(View.GONE);
        }
    }


    /**
     * The schedule last read from or saved to the gateway, or null after a delete; del() uses its
     * id.
     */
    private AntiThief antiThief;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_item_back:
                finish();
                break;
            case R.id.newmodconfirm:
                add();
                break;
            case R.id.row2:
                selectTime(from_text);
                break;
            case R.id.row3:
                selectTime(to_text);
                break;
            case R.id.btn_del_pic:
                delAlert();
                break;
        }
    }


    /**
     * Opens 24-hour date and time pickers set to now. On confirm, the chosen time is written as
     * text into the given view, and add() parses that text back later.
     */
    private void selectTime(final TextView textView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view1 = View.inflate(this, R.layout.date_time_dialog, null);
        final DatePicker datePicker = (DatePicker) view1.findViewById(R.id.date_picker);
        final TextView datemsgtip = view1.findViewById(R.id.datemsgtip);
        final TimePicker timePicker = (TimePicker) view1.findViewById(R.id.time_picker);
        builder.setView(view1);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // DatePicker months start at 0, so one is added: January is 0 and is passed as 1.
                String time = TimerUtil.getDateTimeToFormatString(datePicker.getYear(),
                        (datePicker.getMonth() + 1),
                        datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());
                textView.setText(time);
                arg0.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.取消), null);
        builder.create().show();
    }


    public void add() {

        // Text is parsed to milliseconds and divided by 1000 to give seconds. A result of 0 is
        // treated as no time chosen.
        long from = TimerUtil.getTime(from_text.getText().toString()) / 1000;

        long to = TimerUtil.getTime(to_text.getText().toString()) / 1000;

        if (from == 0) {
            Util.showToast(this, getString(R.string.TS_请选择开始时间));
            return;
        }

        if (to == 0) {
            Util.showToast(this, getString(R.string.TS_请选择结束时间));
            return;
        }


        // Empty or non-numeric text leaves 0 through the caught exception, so the check below
        // rejects it; for example "abc" gives 0 and "-5" gives -5, and both are refused.
        int interval = 0;
        try {
            interval = Integer.parseInt(interval_edit.getText().toString());
        } catch (Exception e) {

        }

        if (interval <= 0) {
            Util.showToast(this, getString(R.string.TS_请输入时间间隔));
            return;
        }

        // The new record has no id; the record returned by the gateway is kept instead.
        AntiThief antiThief = new AntiThief();
        antiThief.setInterval(interval);
        antiThief.setFrom(from);
        antiThief.setTo(to);

        final short serialNumber = SendDataController.getNumCache();
        // Kept so the error callback can use this activity as the toast context.
        final AntiThiefAddActivity self = AntiThiefAddActivity.this;

        byte[] bytes = AntiThief.addAnti(serialNumber, GatewayCache.getInstance().getCurrentGateway(), antiThief);

        final KProgressHUD progressDialog = Util.showLater(this);

        NetProxy.sendData(bytes, serialNumber, new NetCallBack() {
            @Override
            public void success(Object o, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                progressDialog.dismiss();
                // Replaces the held record with the returned one, so its id is known for a later
                // delete.
                AntiThiefAddActivity.this.antiThief = (AntiThief) o;

                setValue();
            }

            @Override
            public void error(Integer code) {
                progressDialog.dismiss();
                Util.showToast(self, HttpErrorToast.errorToString(code));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway(), NetProxy.NetProxyType.AUTO, false);
    }


    /**
     * Asks for confirmation; del() runs only when the positive button is pressed.
     */
    public void delAlert() {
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


    /**
     * Reachable only through the delete button, which setValue shows only while antiThief has a
     * non-zero id.
     */
    private void del() {

        final short serialNumber = SendDataController.getNumCache();
        final AntiThiefAddActivity self = AntiThiefAddActivity.this;

        byte[] bytes = AntiThief.delAnti(serialNumber, GatewayCache.getInstance().getCurrentGateway(), antiThief.getId());

        final KProgressHUD progressDialog = Util.showLater(this);

        NetProxy.sendData(bytes, serialNumber, new NetCallBack() {
            @Override
            public void success(Object o, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                progressDialog.dismiss();
                // Clearing the record makes setValue empty the form and hide the delete button.
                antiThief = null;

                setValue();
            }

            @Override
            public void error(Integer code) {
                progressDialog.dismiss();
                Util.showToast(self, HttpErrorToast.errorToString(code));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway(), NetProxy.NetProxyType.AUTO, false);
    }

}
