/*
 * Base screen for adding a 433 RF device that is controlled with on and off commands. onCreate
 * binds views through settingView, hides the option panel and test views, and loads the device
 * chosen by the "index" intent extra. Subclasses set the layout in settingView and route taps in
 * onClick, and control sends each command and reveals the test views when a reply arrives.
 */
package com.velvinix.a433;

import android.app.Activity;
import android.graphics.Paint;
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
import com.velvinix.R;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.custom.FontTextView;
import com.velvinix.util.Util;

public class AddDev433Activity extends Activity implements View.OnClickListener {
    protected ImageView adddev_ok, back;
    protected TextView devaddmod_devname_edit, operation_text_view, test_text_view, test_text_view1;
    protected LinearLayout test_linear, option_layout;
    protected FontTextView pair_text_view, on_text_view, off_textView;
    /**
     * Set once in onCreate from the shared device list; control reads its id for every command.
     */
    protected RFDev dev;

    /**
     * Empty here even though settingView registers this activity as the listener, so each subclass
     * overrides it to handle the buttons.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Looks up views by id, so the content view must already be set; subclasses call
     * setContentView before calling this.
     */
    protected void settingView() {
        operation_text_view = (TextView) findViewById(R.id.operation_text_view);
        option_layout = (LinearLayout) findViewById(R.id.option_layout);

        test_linear = (LinearLayout) findViewById(R.id.test_linear);
        adddev_ok = (ImageView) findViewById(R.id.adddev_ok);
        back = (ImageView) findViewById(R.id.back);
        devaddmod_devname_edit = (TextView) findViewById(R.id.devaddmod_devname_edit);
        test_text_view = (TextView) findViewById(R.id.test_text_view);
        test_text_view1 = (TextView) findViewById(R.id.test_text_view1);
        pair_text_view = (FontTextView) findViewById(R.id.pair_text_view);
        on_text_view = (FontTextView) findViewById(R.id.on_text_view);
        off_textView = (FontTextView) findViewById(R.id.off_textView);

        // 返回
        back.setOnClickListener(this);
        // 完成
        adddev_ok.setOnClickListener(this);
        // 学习
        pair_text_view.setOnClickListener(this);
        on_text_view.setOnClickListener(this);
        off_textView.setOnClickListener(this);

        //给文字加下划线
        operation_text_view.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Flips the option panel between shown and gone on each tap, starting from gone as
        // onCreate leaves it.
        operation_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (option_layout.getVisibility() == View.VISIBLE) {
                    option_layout.setVisibility(View.GONE);
                } else {
                    option_layout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingView();

        option_layout.setVisibility(View.GONE);
        test_text_view.setVisibility(View.GONE);
        test_text_view1.setVisibility(View.GONE);
        test_linear.setVisibility(View.GONE);

        // -1 is the default when the caller passes no index, so the screen closes because there is
        // no device.
        int index = getIntent().getIntExtra("index", -1);
        if (index == -1) {
            finish();
            return;
        }
        dev = DefDataInitNew.getInstance().getRFDevByClassAll().get(index);
        devaddmod_devname_edit.setText(dev.getName());
    }

    /**
     * The first view is styled green and the second, when not null, is reset to the plain style;
     * subclasses pass 1 or 2 as on.
     */
    protected void control(int on, FontTextView on_text_view, FontTextView off_textView) {
        if (on_text_view != null) {
            on_text_view.setBackgroundResource(R.drawable.corners_bg_lv);
            on_text_view.setTextColor(getResources().getColor(R.color.主题绿));
        }
        if (off_textView != null) {
            off_textView.setBackgroundResource(R.drawable.corners_bg);
            off_textView.setTextColor(getResources().getColor(R.color.白色80));
        }
        // The sequence number is both placed in the packet and passed to sendData.
        short num = SendDataController.getNumCache();
        byte[] data = RFDev.getSendDevController(dev.getId(), on, num, GatewayCache.getInstance().getCurrentGateway());
        NetProxy.sendData(data, num, new NetCallBack() {
            @Override
            public void success(Object response, ReceiveDataController.ReceiveDataObj rdata) {
                // After a reply, test_linear is visible, and subclasses then let back close the
                // screen without asking.
                test_text_view.setVisibility(View.VISIBLE);
                test_text_view1.setVisibility(View.VISIBLE);
                test_linear.setVisibility(View.VISIBLE);
            }

            @Override
            public void error(Integer error) {
                // On error only a toast is shown and the test views stay hidden.
                Util.showToast(AddDev433Activity.this, getString(R.string.TS_设备无应答));
            }

        }, 10, GatewayCache.getInstance().getCurrentGateway(), NetProxy.NetProxyType.AUTO, false);
    }
}
