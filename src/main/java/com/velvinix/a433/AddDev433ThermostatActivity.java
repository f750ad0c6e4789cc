/*
 * Add-device screen for this 433 RF device kind, using its own layout with the base class's view
 * binding and command sending. The learn, on and off buttons each send a command through control,
 * and back or done close the screen under the checks below.
 */
package com.velvinix.a433;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.velvinix.R;
import com.velvinix.util.Util;

public class AddDev433ThermostatActivity extends AddDev433Activity {


    @Override
    protected void settingView() {
        // The layout is set before super.settingView() so that its findViewById calls succeed.
        setContentView(R.layout.add_dev_433_thermostat_activity);
        super.settingView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Before any command reply test_linear is GONE, so back asks for confirmation; the
                // negative button just closes the dialog.
                if (test_linear.getVisibility() == View.GONE) {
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
                if (on_text_view.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    Util.showToast(this, getString(R.string.RFXX_点击学习按钮));
                }
                break;
            case R.id.pair_text_view:
                pair_text_view.setText(getString(R.string.RFXX_重新学习));
                // Sends code 1 and, because the second view is null, restyles only the learn
                // button.
                control(1, pair_text_view, null);

                break;
            case R.id.on_text_view:
                control(1, on_text_view, off_textView);
                break;
            case R.id.off_textView:
                control(2, off_textView, on_text_view);
                break;
        }
    }
}
