/*
 * Add-device screen for 433 RF sensors that are learned with one request. onCreate calls
 * contentView, which subclasses override to choose a layout, then settingView, then loads the
 * device chosen by the "index" extra. A learn tap starts a countdown on a Timer and sends the
 * learn request. The timer field is shared by the tick task, both network callbacks, the click
 * guard and onDestroy, and whichever ends the run cancels the timer and sets it to null.
 */
package com.velvinix.a433;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.FontTextView;
import com.velvinix.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class AddDev433TransActivity extends Activity implements View.OnClickListener {
    protected ImageView adddev_ok, back;
    protected TextView devaddmod_devname_edit, countdown_text_view;
    protected FontTextView pair_text_view;
    protected RFDev dev;
    protected LinearLayout countdown_linear;
    /**
     * Non-null only while a countdown runs; onClick uses it to ignore repeat learn taps.
     */
    Timer timer = null;
    /**
     * Next value a tick shows; reset to 10 when a run starts and when the countdown reaches zero.
     */
    private int countdown = 10;

    protected void settingView() {
        adddev_ok = (ImageView) findViewById(R.id.adddev_ok);
        back = (ImageView) findViewById(R.id.back);
        devaddmod_devname_edit = (TextView) findViewById(R.id.devaddmod_devname_edit);
        pair_text_view = (FontTextView) findViewById(R.id.pair_text_view);
        countdown_linear = (LinearLayout) findViewById(R.id.countdown_linear);
        countdown_text_view = (TextView) findViewById(R.id.countdown_text_view);

        adddev_ok.setOnClickListener(this);
        back.setOnClickListener(this);
        pair_text_view.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before settingView looks up views.
        contentView();
        settingView();
        // Hidden until the first learn tap and never hidden again here, so after that back and
        // done both close the screen directly.
        countdown_linear.setVisibility(View.GONE);

        // -1 means the caller passed no index, so there is no device and the screen closes.
        int index = getIntent().getIntExtra("index", -1);
        if (index == -1) {
            finish();
            return;
        }
        dev = DefDataInitNew.getInstance().getRFDevByClassAll().get(index);
        devaddmod_devname_edit.setText(dev.getName());
        countdown_text_view.setText("10");
    }

    protected void contentView() {
        setContentView(R.layout.add_dev_433_trans_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks so no more UI updates are posted after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (countdown_linear.getVisibility() == View.GONE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.提示));
                    builder.setMessage(getString(R.string.RFXX_如果放弃学习你将不能控制设备));
                    builder.setPositiveButton(getString(R.string.确定), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.取消), null);
                    builder.show();
                } else {
                    finish();
                }
                break;
            case R.id.adddev_ok:
                if (countdown_linear.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    Util.showToast(this, getString(R.string.RFXX_点击学习按钮));
                }
                break;
            case R.id.pair_text_view:
                // a learning run is already in progress
                if (timer != null) {
                    return;
                }
                addTransTempDev();
                break;
        }
    }

    /**
     * Ticks run on the timer's thread, so each one posts to the UI thread before touching views or
     * the shared fields. A tick shows countdown and then lowers it. With a 1000 ms period the
     * screen shows 10 at once, 1 after nine seconds and 0 after ten, and that eleventh tick
     * cancels the timer and resets countdown to 10.
     */
    private TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdown <= 0) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            countdown_text_view.setText("" + countdown);
                            countdown = 10;
                        } else {
                            countdown_text_view.setText("" + countdown);
                            countdown--;
                        }
                    }

                });
            }
        };
    }

    protected void addTransTempDev() {
        countdown_linear.setVisibility(View.VISIBLE);
        countdown = 10;
        // Delay 0 makes the first tick show 10 immediately.
        timer = new Timer();
        timer.schedule(createTimerTask(), 0, 1000);
        pair_text_view.setBackgroundResource(R.drawable.corners_bg_lv);
        pair_text_view.setTextColor(getResources().getColor(R.color.主题绿));
        pair_text_view.setText(getString(R.string.RFXX_重新学习));
        // The sequence number is both placed in the packet and passed to sendData.
        short num = SendDataController.getNumCache();
        byte[] data = RFDev.getSendTransTemp(dev.getId(), num, GatewayCache.getInstance().getCurrentGateway());
        final KProgressHUD progressDialog = Util.showLater(this);
        NetProxy.sendData(data, num, new NetCallBack() {
            @Override
            public void success(Object response, ReceiveDataController.ReceiveDataObj rdata) {
                progressDialog.dismiss();
                // Marks the device as learned and stops the countdown wherever it is; the last
                // shown number stays on screen.
                dev.setLearn(1);
                Util.showToast(AddDev433TransActivity.this, getString(R.string.TS_学习成功));
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

            }

            @Override
            public void error(Integer error) {
                // Both outcomes dismiss the progress dialog and null the timer, so a later learn
                // tap starts a new run.
                progressDialog.dismiss();
                // 130: device already exists
                if (error.intValue() == 130) {
                    Util.showToast(AddDev433TransActivity.this, getString(R.string.TS_设备已存在));
                } else {
                    Util.showToast(AddDev433TransActivity.this, getString(R.string.TS_学习失败));
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }
}
