/*
 * Reads and edits the server host and port that the current gateway is set to. On create, loadData
 * queries the gateway and fills the two input fields from the reply. save checks the fields and
 * sends the host and port back to the gateway. Both requests go through NetProxy with a fresh
 * sequence number and a progress HUD that every callback dismisses.
 */
package com.velvinix.wifi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.core.net.NetCallBack;
import com.core.net.NetProxy;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.GatewayCache;
import com.core.net.model.GatewayServerHost;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.R;
import com.velvinix.config.ErrorToast;
import com.velvinix.util.Util;

public class WiFiSettingGWServerActivity extends Activity {

    private ImageView changep_back2imageView;
    private ImageView savePassword_imageView;
    private EditText gw_server_host;
    /**
     * Port field; save parses its text as an int.
     */
    private EditText gw_server_prot;

    private void settingView() {
        changep_back2imageView = (ImageView) findViewById(R.id.changep_back2imageView);
        savePassword_imageView = (ImageView) findViewById(R.id.savePassword_imageView);
        gw_server_host = (EditText) findViewById(R.id.gw_server_host);
        gw_server_prot = (EditText) findViewById(R.id.gw_server_prot);

        changep_back2imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without sending what was typed.
                finish();
            }
        });
        savePassword_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_setting_gw_server_activity);
        settingView();
        loadData();
    }

    private void loadData(){
        short num = SendDataController.getNumCache();
        byte[] data = GatewayServerHost.selectGWHost(num, GatewayCache.getInstance().getCurrentGateway());
        KProgressHUD progressDialog = Util.showLater(this);
        NetProxy.sendData(data, num, new NetCallBack() {
            @Override
            public void error(Integer error) {
                progressDialog.dismiss();
                Util.showToast(WiFiSettingGWServerActivity.this,ErrorToast.errorToString(error));
            }

            @Override
            public void success(Object response,ReceiveDataController.ReceiveDataObj obj) {
                progressDialog.dismiss();
                // getServerHost may return null; then both fields keep their current text and no
                // error is shown.
                GatewayServerHost gatewayServerHost = GatewayServerHost.getServerHost(obj);
                if(gatewayServerHost!=null){
                    gw_server_host.setText(gatewayServerHost.getHostStr());
                    // The port is shown as decimal text, the same form that save parses back.
                    gw_server_prot.setText(""+gatewayServerHost.getPortInt());
                }

            }
        }, 5,GatewayCache.getInstance().getCurrentGateway());
    }

    private void save(){
        String host = gw_server_host.getText().toString();
        String port = gw_server_prot.getText().toString();
        // An empty host or port stops the save with a toast for that field, before any sequence
        // number is taken.
        if(host==null || "".equals(host)){
            Util.showToast(this,getString(R.string.WGSZ_IP地址));
            return;
        }
        if(port==null || "".equals(port)){
            Util.showToast(this,getString(R.string.WGSZ_端口));
            return;
        }
        short num = SendDataController.getNumCache();
        // The port is not range-checked here. Non-numeric text or a value beyond int range shows
        // the port toast and sends nothing.
        int portInt;
        try {
            portInt = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            Util.showToast(this,getString(R.string.WGSZ_端口));
            return;
        }
        // The host string and parsed port are encoded into a set command for the cached gateway;
        // for example, typing "8080" sends the int 8080.
        byte[] data = GatewayServerHost.setHost(num, GatewayCache.getInstance().getCurrentGateway(),portInt,host);
        KProgressHUD progressDialog = Util.showLater(this);
        NetProxy.sendData(data, num, new NetCallBack() {
            @Override
            public void error(Integer error) {
                progressDialog.dismiss();
                Util.showToast(WiFiSettingGWServerActivity.this,ErrorToast.errorToString(error));
            }

            @Override
            public void success(Object response,ReceiveDataController.ReceiveDataObj obj) {
                progressDialog.dismiss();
                // Success only shows a toast; the fields are not reloaded, so they keep what the
                // user typed.
                Util.showToast(WiFiSettingGWServerActivity.this,getString(R.string.TS_操作成功));
            }
        }, 10,GatewayCache.getInstance().getCurrentGateway());
    }
}
