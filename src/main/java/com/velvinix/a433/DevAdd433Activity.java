/*
 * Collects a name and an RF device type, then sends an add request for that device to the current
 * gateway. On a confirmed reply it appends the returned device to the shared list in
 * DefDataInitNew and moves on to the pairing screen for the chosen type. The dev field only
 * carries the selected type between the type picker and the send; its type starts as
 * RFDevUtil.Switch in onCreate and each picker choice overwrites it. Input checks run before any
 * network call, and both the success and error callbacks dismiss the progress indicator.
 */
package com.velvinix.a433;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.RFDev;
import com.core.net.model.RFDevUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.control.DefDataInitNew;
import com.velvinix.control.SelectDevTypeAlert;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

/**
 * 添加各种433，433红外，433窗帘
 */
public class DevAdd433Activity extends Activity implements View.OnClickListener {

    private ImageView back,//返回按钮
    adddev_ok;
    private EditText devaddmod_devname_edit;//设备名称
    private LinearLayout dev_type_linear;
    private TextView devaddmod_devstats_show;
    /**
     * Holds only the chosen type; the name is read from the edit field at send time, and the
     * device the gateway returns is a separate object.
     */
    private RFDev dev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_add_new);

        settingView();
        // The type must be set before the label is drawn and before any send, since addDev and the
        // pairing hand-off both read it from here.
        dev = new RFDev();
        dev.setTypeInt(RFDevUtil.Switch);
        devaddmod_devstats_show.setText(RFDevUtil.devTypeToString(dev.getTypeInt()));
    }

    private void settingView() {
        back = (ImageView) findViewById(R.id.back);
        adddev_ok = (ImageView) findViewById(R.id.adddev_ok);
        devaddmod_devname_edit = (EditText) findViewById(R.id.devaddmod_devname_edit);
        dev_type_linear = (LinearLayout) findViewById(R.id.dev_type_linear);
        devaddmod_devstats_show = (TextView) findViewById(R.id.devaddmod_devstats_show);

        dev_type_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDevType();
            }
        });

        back.setOnClickListener(this);
        adddev_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.adddev_ok) {// 确定
            addDev();
        } else if (vId == R.id.back) {
            this.finish();
        }
    }

    private void addDev() {
        String name = devaddmod_devname_edit.getText().toString();
        // An empty name stops here with a dialog, before any progress indicator or request is
        // created.
        if (name == null || "".equals(name)) {
            Util.showDialog(this, getString(R.string.XZRFSB_请输入设备名字));
            return;
        }

        // The limit counts the bytes returned by DataUtil.stringToByteUTF8, not characters, so a
        // name with multi-byte characters can be rejected with fewer than 16 characters.
        if (DataUtil.stringToByteUTF8(name).length > 16) {
            Util.showDialog(this, getString(R.string.TS_设备名称不能超过n个字符, 16));
            return;
        }

        final KProgressHUD progressDialog = Util.showLater(this);

        // The same sequence number is written into the packet and passed to sendData.
        short send_num = SendDataController.getNumCache();
        byte[] data = RFDev.addRFDev(send_num, GatewayCache.getInstance().getCurrentGateway(), name, dev.getTypeInt());
        final DevAdd433Activity self = this;
        NetProxy.sendData(data, send_num,
                new NetCallBack() {

                    @SuppressWarnings({"unchecked", "rawtypes"})
                    @Override
                    public void success(Object obj, ReceiveDataController.ReceiveDataObj receiveDataObj) {
                        progressDialog.dismiss();
                        RFDev newDev = (RFDev) obj;
                        DefDataInitNew.getInstance().getRFDevByClassAll().add(newDev);

                        // The pairing screen is picked from the type still held in dev, not from
                        // the returned device. Index is the last position of the shared list,
                        // which is the device just appended: with 3 devices before the add, size
                        // becomes 4 and index is 3.
                        Intent intent = new Intent(DevAdd433Activity.this, RFDevUtil.getPairActivity(dev.getTypeInt()));
                        intent.putExtra("index", DefDataInitNew.getInstance().getRFDevByClassAll().size() - 1);
                        startActivity(intent);
                        // This screen closes after handing off, so backing out of pairing skips
                        // it.
                        finish();

                    }

                    @Override
                    public void error(Integer errorCode) {
                        progressDialog.dismiss();
                        Util.showToast(self, ErrorToast.errorToString(errorCode));
                    }
                }, 5, GatewayCache.getInstance().getCurrentGateway(), NetProxy.NetProxyType.AUTO, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 选择设备类型
     */
    private void selectDevType() {
        // The current type is passed to the picker; a choice updates dev and the label, so a later
        // addDev sends whichever type was chosen last.
        new SelectDevTypeAlert().showAlert(this, dev.getTypeInt(), new SelectDevTypeAlert.OnSelectedDevType() {
            @Override
            public void onSelected(int type) {
                dev.setTypeInt(type);
                devaddmod_devstats_show.setText(RFDevUtil.devTypeToString(dev.getTypeInt()));
            }
        });
    }

}
