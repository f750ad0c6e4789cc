/*
 * Wraps one client Socket for a long-lived connection and reports its state as empty messages on
 * the handler given to the constructor. connect blocks the caller, closing any open socket first,
 * and posts FINISHED or ERRORTIMEOUT. sendData writes a whole array synchronously, answers through
 * SendDataCallBack and posts INTERRUPT when the link is found broken. socket is public, so other
 * classes such as HeartbeatService probe it directly.
 */
package com.core.net.tcp;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpConnect {

    /**
     * Message.what codes posted on tcpStatusHandler. The receiving handler decides how to react to
     * them.
     */
    public static final int TCP_STATUS_CONNECT_ERRORTIMEOUT = 3;
    public static final int TCP_STATUS_CONNECT_INTERRUPT = 4;
    public static final int TCP_STATUS_CONNECT_FINISHED = 2;

    public Socket socket;
    private String ip;
    private int port;
    private Handler tcpStatusHandler;


    private OutputStream outputStream;

    public TcpConnect() {

    }

    public TcpConnect(String ip, int port, Handler tcpStatusHandler) {
        this.ip = ip;
        this.port = port;
        this.tcpStatusHandler = tcpStatusHandler;
    }

    /**
     * timeOutS is in seconds, so 5 becomes a 5000 ms connect timeout. Every IOException, including
     * refused connections as well as timeouts, is reported as ERRORTIMEOUT.
     */
    public void connect(int timeOutS) {

        if (socket != null && (!socket.isClosed())) {
            try {
                System.out.println("关闭上一次连接");
                socket.close();
                System.out.println("关闭完成");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        socket = new Socket();
        System.out.println("开始连接");
        try {
            System.out.println("即将开始连接");
            socket.connect(new InetSocketAddress(ip, port), timeOutS * 1000);
            tcpStatusHandler.sendEmptyMessage(TCP_STATUS_CONNECT_FINISHED);

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("连接失败");

            tcpStatusHandler.sendEmptyMessage(TCP_STATUS_CONNECT_ERRORTIMEOUT);

        }
    }


    public void sendData(final byte[] sendByte, final int timeOutS, SendDataCallBack sendDataCallBack) {
        System.out.println("开始写入 " + sendByte.length);
        if (sendByte.length == 0 || sendByte == null) {
            return;
        }

        // A socket that never connected reports the error and also posts INTERRUPT so the owner
        // can reconnect.
        if (!socket.isConnected()) {
            sendDataCallBack.error();
            tcpStatusHandler.sendEmptyMessage(TCP_STATUS_CONNECT_INTERRUPT);
            return;
        }


        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            outputStream = null;
            e.printStackTrace();
        }

        if (outputStream == null) {

            return;
        }

        // A write that completes calls finished. A SocketTimeoutException calls only errorTimeout.
        // Any other failure calls error and also posts INTERRUPT.
        try {
            socket.setSoTimeout(timeOutS * 1000);
            outputStream.write(sendByte);
            Log.e("socket", "写入成功");
            sendDataCallBack.finished();

        } catch (SocketTimeoutException ee) {
            ee.printStackTrace();
            sendDataCallBack.errorTimeout();
            Log.e("socket", "写入超时");
        } catch (Exception e) {
            e.printStackTrace();
            sendDataCallBack.error();
            Log.e("socket", "写入错误 连接断开");
            tcpStatusHandler.sendEmptyMessage(TCP_STATUS_CONNECT_INTERRUPT);
        }
    }


    /**
     * socket is cleared only after a successful close, so an already closed socket keeps its
     * reference.
     */
    public void close() {
        try {
            if (!socket.isClosed()) {
                socket.close();
                socket = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    public interface SendDataCallBack {

        void errorTimeout();

        void error();

        void finished();

    }


}
