/*
 * Sends single UDP datagrams, either unicast or broadcast. Each call opens a fresh DatagramSocket,
 * sends the whole data array as one packet, and closes the socket. The result is false if socket
 * creation, address resolution or the send throws, and true otherwise.
 */
package com.core.net.udp;

import android.util.Log;

import com.core.net.NetUtil;
import com.velvinix.util.DataUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpConnect {

	/**
	 * The broadcast flag is off, so ip is expected to resolve to a single host;
	 * InetAddress.getByName accepts either a literal address or a host name.
	 */
	public boolean send(byte[] data,String ip,int port){
		DatagramSocket datagramSocket = null;
		try {
			datagramSocket = new DatagramSocket();
			datagramSocket.setBroadcast(false);
		} catch (SocketException e1) {
			return false;
		}
		// The whole array is the payload, so an empty array sends an empty datagram.
		DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
		try {
			datagramPacket.setAddress(InetAddress.getByName(ip));
		} catch (UnknownHostException e) {
			datagramSocket.close();
			return false;
		}
		datagramPacket.setPort(port);
		try {
			datagramSocket.send(datagramPacket);
		} catch (IOException e) {
			return false;
		}finally{
			datagramSocket.close();
		}
		return true;
	}
	
	/**
	 * UDP广播
	 */
	public boolean broadcast(byte[] data,int port){
		// The target is the address computed by NetUtil.getBroadcastAddress. Any exception while
		// reading or logging it, including a null address, is caught and returns false.
		DatagramSocket datagramSocket = null;
		try {
			datagramSocket = new DatagramSocket();
			datagramSocket.setBroadcast(true);
		} catch (SocketException e1) {
			return false;
		}
		DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
		try {
			InetAddress inetAddress = NetUtil.getBroadcastAddress();
			String temp = DataUtil.getIpAddress(inetAddress.getAddress());
			Log.e("UDP搜索包广播地址:", temp);
			datagramPacket.setAddress(inetAddress);
		} catch (Exception e) {
			datagramSocket.close();
			return false;
		}
		datagramPacket.setPort(port);
		try {
			datagramSocket.send(datagramPacket);
		} catch (IOException e) {
			return false;
		}finally{
			datagramSocket.close();
		}
		return true;
	}
	
	/**
	 * UDP广播
	 */
	public boolean broadcast(byte[] data,String ip,int port){
		// A null ip falls back to the computed broadcast address. Otherwise ip is resolved by
		// name, so it may be a directed broadcast or a unicast address.
		if(ip==null) return broadcast(data, port);
		DatagramSocket datagramSocket = null;
		try {
			datagramSocket = new DatagramSocket();
			datagramSocket.setBroadcast(true);
		} catch (SocketException e1) {
			return false;
		}
		DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
		try {
			datagramPacket.setAddress(InetAddress.getByName(ip));
		} catch (Exception e) {
			datagramSocket.close();
			return false;
		}
		datagramPacket.setPort(port);
		try {
			datagramSocket.send(datagramPacket);
		} catch (IOException e) {
			return false;
		}finally{
			datagramSocket.close();
		}
		return true;
	}
	
	/**
	 * UDP广播
	 */
	public boolean broadcast(byte[] data,InetAddress inetAddress,int port){
		// The caller supplies the already-resolved target address.
		DatagramSocket datagramSocket = null;
		try {
			datagramSocket = new DatagramSocket();
			datagramSocket.setBroadcast(true);
		} catch (SocketException e1) {
			return false;
		}
		DatagramPacket datagramPacket = new DatagramPacket(data, data.length);
		try {
			datagramPacket.setAddress(inetAddress);
		} catch (Exception e) {
			return false;
		}
		datagramPacket.setPort(port);
		try {
			datagramSocket.send(datagramPacket);
		} catch (IOException e) {
			return false;
		}finally{
			datagramSocket.close();
		}
		return true;
	}
	
}
