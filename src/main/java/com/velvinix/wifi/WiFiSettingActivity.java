/*
 * Shows the current gateway's MAC address and firmware version, and lets the user check for newer
 * firmware and install it. On create, loadData asks the gateway for its info through NetProxy,
 * turns the returned version bytes into a dotted string, and then calls checkUp. checkUp posts
 * that version and the device type to the firmware version endpoint. If the server's version
 * compares higher, alertUp asks for confirmation, and up sends the new firmware URL to the
 * gateway. oldVersion and newGWVersion carry state between these steps, and one row opens the
 * gateway server settings screen.
 */
package com.velvinix.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GWVersion;
import com.core.net.model.GatewayCache;
import com.core.net.model.GatewayInfo;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.config.HttpErrorToast;
import com.velvinix.model.http.HttpModel;
import com.velvinix.model.http.WiFiDev;
import com.velvinix.okhttp.HTTPUtils;
import com.velvinix.util.DataUtil;
import com.velvinix.util.Util;

public class WiFiSettingActivity extends Activity {

    private ImageView setting_back;
    private LinearLayout version_linear;
    private LinearLayout seting_gw_server_host;
    private TextView version_text;
    private TextView mac_address_text;
    private GatewayInfo gatewayInfo;
    /**
     * Dotted version string last read from the gateway, or set after a successful upgrade; null
     * until the first read succeeds.
     */
    private String oldVersion;
    /**
     * Filled by checkUp from the server reply and read by up; a later successful query replaces
     * it.
     */
    private GWVersion newGWVersion;

    private void settingView() {
        this.setting_back = (ImageView) findViewById(R.id.setting_back);
        this.version_linear = (LinearLayout) findViewById(R.id.version_linear);
        this.seting_gw_server_host = (LinearLayout) findViewById(R.id.seting_gw_server_host);
        this.version_text = (TextView) findViewById(R.id.version_text);
        this.mac_address_text = (TextView) findViewById(R.id.mac_address_text);

        this.setting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.version_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty oldVersion means the gateway read failed or gave no bytes. The version
                // must be read again first, because checkUp sends oldVersion to the server.
                if (oldVersion == null || oldVersion.equals(""))
                    loadData();
                else checkUp();
            }
        });
        this.seting_gw_server_host.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGWServer();
            }
        });
    }

    private void setGWServer() {
        Intent intent = new Intent(this, WiFiSettingGWServerActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_setting);
        settingView();
        // The MAC comes straight from the gateway cache, so it shows even if the network read
        // below fails.
        mac_address_text.setText(GatewayCache.getInstance().getCurrentGateway().getMac());
        loadData();
    }

    private void loadData() {
        // The sequence number is taken once, so the request bytes and the sendData call carry the
        // same value.
        short num = SendDataController.getNumCache();

        byte[] data = GatewayInfo.getInfo(num, GatewayCache.getInstance().getCurrentGateway());
        // Both callbacks dismiss the HUD, so it closes whether the request succeeds or fails.
        KProgressHUD progressDialog = Util.showLater(this);
        NetProxy.sendData(data, num, new NetCallBack() {
            @Override
            public void error(Integer error) {
                progressDialog.dismiss();
                Util.showToast(WiFiSettingActivity.this, ErrorToast.errorToString(error));
            }

            @Override
            public void success(Object response, ReceiveDataController.ReceiveDataObj obj) {
                progressDialog.dismiss();

                gatewayInfo = GatewayInfo.getGatewayInfo(obj);
                // oldVersion is set before checkUp runs, because the firmware query sends it.
                oldVersion = getVersion(gatewayInfo.getVersion());
                version_text.setText("V" + oldVersion);
                checkUp();
            }
        }, 10, GatewayCache.getInstance().getCurrentGateway());
    }

    /**
     * Joins each byte, converted by DataUtil.toShort1, with dots. For example, if toShort1 yields
     * 1, 2 and 3, the loop builds "1.2.3." and the trim gives "1.2.3". An empty array gives "",
     * which the version row's click handler treats as a failed read.
     */
    private String getVersion(byte[] data) {
        int len = data.length;
        String str = "";
        for (int i = 0; i < len; i++) {
            str += DataUtil.toShort1(data[i]) + ".";
        }
        // A single value such as "7." has length 2, so it is trimmed too; only the empty string
        // skips this.
        if (str.length() > 1)
            str = str.substring(0, str.length() - 1);
        return str;
    }

    private void checkUp() {
        WiFiDev wifiDev = new WiFiDev();
        wifiDev.setFmversion(this.oldVersion);
        String deviceType = "";
        int typeInt = Integer.parseInt(GatewayCache.getInstance().getCurrentGateway().getDev().getDeviceType());
        // device type is sent as at least two digits
        if (typeInt < 10) {
            // A stored type of "3" is sent as "03", and "12" is sent unchanged.
            deviceType = "0" + typeInt;
        } else
            deviceType = typeInt + "";
        wifiDev.setDeviceType(deviceType);
        KProgressHUD progressDialog = Util.showLater(this);

        HTTPUtils.postJson("/api/device/wifi/fmversion", wifiDev, null, null, new HTTPUtils.OnHttpUtilsCallBack() {
            @Override
            public void success(Object obj, HttpModel model) {
                progressDialog.dismiss();

                JsonObject jsonObject = (JsonObject) obj;
                String fmversion = jsonObject.get("fmversion").getAsString();
                String fmurl = jsonObject.get("fmurl").getAsString();
                newGWVersion = new GWVersion();
                // The URL reaches the gateway as UTF-8 bytes, and its length is stored as a short
                // and as encoded bytes. That length counts bytes, not characters, so multibyte
                // URLs give a larger value than the string length.
                byte[] urlByte = DataUtil.stringToByteUTF8(fmurl);

                newGWVersion.setVersionStr(fmversion);
                newGWVersion.setUrlByte(urlByte);
                newGWVersion.setLength((short)urlByte.length);
                newGWVersion.setLengthByte(DataUtil.fromShort((short)urlByte.length));
                // Only a strictly newer server version, meaning a negative comparison result,
                // offers the upgrade; an equal or older version just shows a toast.
                if(Util.compareVersion(oldVersion,fmversion)<0){
                    alertUp();
                }else{
                    Util.showToast(WiFiSettingActivity.this,getString(R.string.TS_已是最新版本));
                }
            }

            @Override
            public void error(int errCode) {
                progressDialog.dismiss();
                Util.showToast(WiFiSettingActivity.this, HttpErrorToast.errorToString(errCode));
            }
        });
    }


    private void alertUp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.提示));
        builder.setMessage(getString(R.string.TS_发现新版本是否升级));
        builder.setPositiveButton(getString(R.string.TS_升级), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                up();
            }
        });
        // Cancel only closes the dialog, so nothing is sent to the gateway.
        builder.setNegativeButton(getString(R.string.取消), null);
        builder.show();
    }

    /**
     * Only reachable from the dialog that checkUp opens after a successful query, so newGWVersion
     * is already filled in here.
     */
    private void up(){
        final short num = SendDataController.getNumCache();
        byte[] data = GWVersion.up(num,GatewayCache.getInstance().getCurrentGateway(),newGWVersion);
        KProgressHUD progressDialog = Util.showLater(this);
        NetProxy.sendData(data, num, new NetCallBack() {
            @Override
            public void error(Integer error) {
                progressDialog.dismiss();
                Util.showToast(WiFiSettingActivity.this,ErrorToast.errorToString(error));
            }

            @Override
            public void success(Object response, ReceiveDataController.ReceiveDataObj obj) {
                progressDialog.dismiss();

                Util.showToast(WiFiSettingActivity.this,getString(R.string.TS_操作成功));
                // Once the gateway accepts the command, the screen shows the server's version
                // string without reading the gateway again.
                oldVersion = newGWVersion.getVersionStr();
                version_text.setText("V" + oldVersion);
            }
        }, 10,GatewayCache.getInstance().getCurrentGateway());
    }

}
