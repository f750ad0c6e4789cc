package com.velvinix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velvinix.config.Config;
import com.velvinix.util.KeyValuePreferences;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's part under Robolectric, and no more: before the app's own onCreate its server
 * settings (the keys TestIpActivity writes) point at the stand-in, and the phone is connected to
 * the stand-in's WiFi network (its DhcpInfo gives the app the namespace's broadcast address), with
 * location services on.
 */
public class PhoneApp extends MyApplication {
    public static final String HOST = System.getProperty("standin.host", "10.77.0.2");
    public static final String PHONE_IP = System.getProperty("standin.phone", "10.77.0.1");
    public static final int TCP_PORT = 27531;
    public static final String HTTP_HOST = "http://" + HOST + ":8080";

    @Override
    public void onCreate() {
        KeyValuePreferences.setKey(this, Config.YUN_NET_SERVER_IP_KEY, HOST);
        KeyValuePreferences.setKey(this, Config.YUN_NET_SERVER_PORT_KEY, TCP_PORT);
        KeyValuePreferences.setKey(this, Config.YUN_NET_SERVER_HTTP_HOST_KEY, HTTP_HOST);
        joinWifi();
        super.onCreate();
    }

    /**
     * A phone never calls onTerminate (only emulated processes do); Robolectric calls it after each
     * test, where the app's System.exit would end the test JVM.
     */
    @Override
    public void onTerminate() {
    }

    private void joinWifi() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = littleEndian(PHONE_IP);
        dhcp.netmask = littleEndian("255.255.255.0");
        dhcp.gateway = littleEndian(HOST);
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setBSSID("a0:b1:c2:d3:e4:f5");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Location services are on (Android asks for them before it tells an app the WiFi's name).
        shadowOf((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** An IPv4 address as the int Android's DhcpInfo holds: first octet in the low byte. */
    private static int littleEndian(String ip) {
        String[] q = ip.split("\\.");
        int v = 0;
        for (int i = 3; i >= 0; i--) {
            v = (v << 8) | Integer.parseInt(q[i]);
        }
        return v;
    }
}
