/*
 * Converts addresses between Android Wi-Fi values, raw bytes and InetAddress objects: the Wi-Fi IP
 * int passes through intToBytes and formatIp to a dotted string before lookup, and separate
 * helpers parse byte arrays and colon-separated hex BSSIDs.
 */
package com.velvinix.esptouch.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class EspNetUtil {
	/**
	 * Returns null if the dotted string cannot be resolved; an IP int of 0 yields 0.0.0.0.
	 */
	public static InetAddress getLocalInetAddress(Context context){
		InetAddress localInetAddress = null;
		
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = formatIp(ipAddress);
		try {
			localInetAddress = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return localInetAddress;
	}
	
	private static String formatIp(int i) {

		StringBuilder sb = new StringBuilder();
		sb.append("");

		byte[] byteaddr = intToBytes(i);
		// Reading the big-endian bytes backwards makes the int's lowest byte the first octet, so
		// 0x0101A8C0 gives 192.168.1.1.
		for (int j = byteaddr.length - 1; j >= 0; --j) {

			sb.append(byteaddr[j] & 0xFF);
			if (j > 0)
				sb.append(".");
		}

		return sb.toString();
	}
		
		private static byte[] intToBytes(int value) {
			byte[] src = new byte[4];
			src[0] = (byte) ((value >>> 24) & 0xFF);
			src[1] = (byte) ((value >>> 16) & 0xFF);
			src[2] = (byte) ((value >>> 8) & 0xFF);
			src[3] = (byte) (value & 0xFF);
			return src;
		}
	
	public static InetAddress parseInetAddr(byte[] inetAddrBytes, int offset, int count) 
	{		
		StringBuilder sb = new StringBuilder();
		// Writes count bytes from offset as unsigned decimals joined by dots, so a count of 4
		// gives an IPv4 literal.
		for (int i = 0; i < count; ++i) 
		{
			sb.append(Integer.toString(inetAddrBytes[offset + i] & 0xff));
			if (i != count - 1) {
				sb.append('.');
			}
		}
		InetAddress addr = null;
		try {
			addr = InetAddress.getByName(sb.toString());
		} catch (UnknownHostException e) 
		{
			e.printStackTrace();
		}
		return addr;
	}
	
	public static byte[] parseBssid2bytes(String bssid) 
	{
		String[] bssidSplits = bssid.split(":");
		byte[] result = new byte[bssidSplits.length];	
		for (int i = 0; i < bssidSplits.length; i++) {
			// Each hex field is narrowed to a byte, so "fe" becomes -2; a non-hex field throws
			// NumberFormatException.
			result[i] = (byte) Integer.parseInt(bssidSplits[i], 16);
		}
		return result;
	}
}
