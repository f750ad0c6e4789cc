/*
 * Picks the encryption key for a gateway and works out the Wi-Fi subnet broadcast address from
 * DHCP data.
 */
package com.core.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.core.net.model.Gateway;
import com.velvinix.MyApplication;

import java.io.IOException;
import java.net.InetAddress;

public class NetUtil {

	/**
	 * Uses the gateway's own key only when its udpOnline is 1; otherwise it returns the shared TCP
	 * key, which may still be null.
	 */
	public static String selectKey(Gateway currentGateway) {
		String key = NetConfig.getServerIpConfig().tcpEncryptKey;
		if (currentGateway != null && currentGateway.getUdpOnline() == 1) {
			key = currentGateway.getEncryptKey();
		}
		return key;
	}

	public static InetAddress getBroadcastAddress() throws IOException {
		WifiManager wifi = (WifiManager) MyApplication.context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		if (dhcp == null) {
			return null;
		}

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		// Takes the lowest byte first, which matches DhcpInfo's layout where the first octet sits
		// in the low byte.
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		return InetAddress.getByAddress(quads);
	}
	

	public static byte[] getBroadcastAddressByte() throws IOException {
		WifiManager wifi = (WifiManager) MyApplication.context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		// Returns null instead of throwing when the Wi-Fi service has no DHCP info.
		if (dhcp == null) {
			return null;
		}

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		return quads;
	}

}
