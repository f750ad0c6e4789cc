/*
 * Lets the user view, set and delete the current gateway's countdown task. onCreate builds the
 * form and calls loadData, whose reply fills countdownTimeTask; add and del send their own frames
 * and, on reply, replace or clear that field. Each network call takes a fresh serial number from
 * SendDataController, builds the frame with it for the current gateway and passes the same number
 * to NetProxy.sendData. Each success callback then runs setValue, so the form follows
 * countdownTimeTask.
 */
package com.velvinix.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.CountdownTimeTask;
import com.core.net.model.GatewayCache;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.HttpErrorToast;
import com.velvinix.custom.FontTextView;
import com.velvinix.util.Util;

/**
 * Shows, sets and deletes the countdown task of the current gateway: after the countdown (in
 * minutes) the socket is switched on or off.
 */
public class CountdownTimeTaskAddActivity extends Activity implements View.OnClickListener {

    private ImageView select_item_back;
    private ImageView newmodconfirm;

    private EditText countdown_edit;
    private RadioButton on_radio, off_radio;

    private FontTextView btn_del_pic;

    /**
     * The last record read from or written to the gateway; null before loadData answers and after
     * a delete. setValue decides from it alone whether the form shows a task, and del reads its
     * id.
     */
    private CountdownTimeTask countdownTimeTask;

    private void settingView() {
        select_item_back = findViewById(R.id.select_item_back);
        newmodconfirm = findViewById(R.id.newmodconfirm);
        btn_del_pic = findViewById(R.id.btn_del_pic);
        countdown_edit = findViewById(R.id.countdown_edit);
        on_radio = findViewById(R.id.on_radio);
        off_radio = findViewById(R.id.off_radio);

        select_item_back.setOnClickListener(this);
        newmodconfirm.setOnClickListener(this);
        btn_del_pic.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.countdown_time_task_add_activity);

        settingView();

        // Hidden until loadData returns a stored record with a non-zero id.
        btn_del_pic.setVisibility(View.GONE);
        // The default command for a new task is on, which add sends as cmd 1.
        on_radio.setChecked(true);

        loadData();
    }

    /**
     * Asks the current gateway for its countdown task; errors leave the form empty.
     */
    private void loadData() {
        // The same serial number goes into the frame and into sendData; each request takes a new
        // one.
        final short serialNumber = SendDataController.getNumCache();
        byte[] bytes = CountdownTimeTask.selectCountdown(serialNumber, GatewayCache.getInstance().getCurrentGateway());
        NetProxy.sendData(bytes, serialNumber, new NetCallBack() {
            @Override
            public void success(Object o, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                // The reply is cast straight to CountdownTimeTask; setValue treats a null result
                // as no task.
                countdownTimeTask = (CountdownTimeTask) o;

                setValue();
            }

            @Override
            public void error(Integer code) {

            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * A null record or one with id 0 counts as no task: the form is cleared and delete is hidden.
     */
    private void setValue() {
        if (countdownTimeTask != null && countdownTimeTask.getId() != 0) {
            countdown_edit.setText(countdownTimeTask.getCountdown() + "");
            // Both buttons are set so exactly one is checked: cmd 1 checks on, any other value (0
            // included) checks off. The else branch leaves the buttons as they were.
            on_radio.setChecked(countdownTimeTask.getCmd() == 1);
            off_radio.setChecked(countdownTimeTask.getCmd() != 1);
            btn_del_pic.setVisibility(View.VISIBLE);
        } else {
            countdown_edit.setText("");
            btn_del_pic.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_item_back:
                finish();
                break;
            case R.id.newmodconfirm:
                add();
                break;
            case R.id.btn_del_pic:
                delAlert();
                break;
        }
    }

    /**
     * Sends the countdown from the form; it must be a positive number of minutes.
     */
    public void add() {
        int countdown = 0;
        // Empty or non-numeric input leaves countdown at 0, which the next check rejects.
        try {
            countdown = Integer.parseInt(countdown_edit.getText().toString());
        } catch (Exception e) {

        }

        // Negative values fail here too, and so does text beyond the int range, since parseInt
        // throws and countdown stays 0. Example: "30" passes, while "-5" and "" show the toast and
        // send nothing.
        if (countdown <= 0) {
            Util.showToast(this, getString(R.string.TS_请输入倒计时));
            return;
        }

        CountdownTimeTask task = new CountdownTimeTask();
        task.setCountdown(countdown);
        // The command is encoded as 1 for on and 0 for off; with "30" typed and off checked, the
        // task sent is countdown 30, cmd 0. No id is set on it here.
        task.setCmd(on_radio.isChecked() ? 1 : 0);

        final short serialNumber = SendDataController.getNumCache();
        // Inside the anonymous callbacks this is the NetCallBack, so the Activity is captured here
        // as the Context for the toasts.
        final CountdownTimeTaskAddActivity self = CountdownTimeTaskAddActivity.this;

        byte[] bytes = CountdownTimeTask.addCountdown(serialNumber, GatewayCache.getInstance().getCurrentGateway(), task);

        // Both callbacks dismiss the progress dialog, so a success reply and an error each close
        // it.
        final KProgressHUD progressDialog = Util.showLater(this);

        NetProxy.sendData(bytes, serialNumber, new NetCallBack() {
            @Override
            public void success(Object o, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                progressDialog.dismiss();
                // The stored record returned by the gateway replaces the local one.
                countdownTimeTask = (CountdownTimeTask) o;
                Util.showToast(self, getString(R.string.TS_操作成功));

                setValue();
            }

            @Override
            public void error(Integer code) {
                // On error the current record and the form stay unchanged; only the error text for
                // the code is shown.
                progressDialog.dismiss();
                Util.showToast(self, HttpErrorToast.errorToString(code));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * Asks for confirmation before deleting the loaded task.
     */
    public void delAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.提示));
        builder.setMessage(getString(R.string.TS_确定要删除吗));
        // Deletion only starts from the positive button; the negative button has no listener and
        // just closes the dialog.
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
     * Deletes the task by its id; on success the form is cleared.
     */
    private void del() {
        final short serialNumber = SendDataController.getNumCache();
        final CountdownTimeTaskAddActivity self = CountdownTimeTaskAddActivity.this;

        // The delete button is only visible while countdownTimeTask holds a record with a non-zero
        // id, so this id comes from the loaded or last saved task.
        byte[] bytes = CountdownTimeTask.delCountdown(serialNumber, GatewayCache.getInstance().getCurrentGateway(), countdownTimeTask.getId());

        final KProgressHUD progressDialog = Util.showLater(this);

        NetProxy.sendData(bytes, serialNumber, new NetCallBack() {
            @Override
            public void success(Object o, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                progressDialog.dismiss();
                // Clearing the field makes setValue empty the edit text and hide the delete button
                // again.
                countdownTimeTask = null;

                setValue();
            }

            @Override
            public void error(Integer code) {
                progressDialog.dismiss();
                Util.showToast(self, HttpErrorToast.errorToString(code));
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }
}
