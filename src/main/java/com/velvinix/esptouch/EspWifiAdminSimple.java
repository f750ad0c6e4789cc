package com.velvinix.esptouch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the WiFi network the phone is connected to.
 */
public class EspWifiAdminSimple {
    private Context context;

    public EspWifiAdminSimple(Context context) {
        this.context = context;
    }

    /**
     * The BSSID of the connected access point, or null when the phone is not on WiFi.
     */
    public String getWifiConnectedBssid() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()
                || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getBSSID();
    }
}
