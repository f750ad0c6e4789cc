/*
 * Reads framed messages from a connected socket in a loop until it is stopped or the stream ends.
 * Each frame is a header of headerLength bytes, parsed by ReceiveDataController to get the body
 * length, followed by a body that is read in full, decoded with the configured TCP key and posted
 * to receiveHandler with what TCP_STATUS_RECEIVE_DATA. interrupt sets the volatile stop flag,
 * which is checked at the top of each pass. A failure on a socket that is still open posts
 * TcpService.TCP_STATUS_CONNECT_INTERRUPT.
 */
package com.core.net.tcp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.core.net.NetConfig;
import com.core.net.core.ReceiveDataController;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 接收 TCP 数据的线程
 */
public class TcpReceiveThread extends Thread {

    public static final int TCP_STATUS_RECEIVE_DATA = 0x014;
    private InputStream inputStream;
    private Socket socket;
    private int headerLength;
    private ReceiveDataController.ReceiveDataObj receiveDataObj;
    private Handler receiveHandler;
    /**
     * volatile so that an interrupt issued from another thread is seen by the read loop.
     */
    private volatile boolean stop = false;

    public TcpReceiveThread(Socket socket, int headerLength, Handler receiveHandler) {
        this.socket = socket;
        this.headerLength = headerLength;
        this.receiveHandler = receiveHandler;
        try {
            this.inputStream = this.socket.getInputStream();
        } catch (IOException e) {
            stop = true;
            e.printStackTrace();
        }
    }

    @Override
    public void interrupt() {
        stop = true;
        super.interrupt();

    }

    @Override
    public void run() {


        while (!stop) {

            try {
                byte[] bytes = new byte[headerLength];
                int length = inputStream.read(bytes, 0, bytes.length);
                // Fills the header buffer across partial reads. A -1 from read sets length to -1
                // to mark the end of the stream.
                while (length >= 0 && length < bytes.length) {
                    int arLength = inputStream.read(bytes, length, bytes.length - length);
                    length = arLength < 0 ? -1 : length + arLength;
                }
                //连接已关闭
                if (length < 0) {
                    stop = true;
                    return;
                }

                if (bytes.length < headerLength) {
                    continue;
                }

                //解析头
                receiveDataObj = ReceiveDataController.receiveHeader(bytes);

                // A null header or a zero body length skips the body read, and the next pass reads
                // the next header.
                if (receiveDataObj == null || receiveDataObj.lengthData <= 0) {
                    continue;
                }

                byte[] body = new byte[receiveDataObj.lengthData];
                int bodyLength = inputStream.read(body, 0, body.length);
                while (bodyLength >= 0 && bodyLength < body.length) {
                    int arLength = inputStream.read(body, bodyLength, body.length - bodyLength);
                    bodyLength = arLength < 0 ? -1 : bodyLength + arLength;
                }
                //连接已关闭
                if (bodyLength < 0) {
                    stop = true;
                    return;
                }

                //解析体
                receiveDataObj = ReceiveDataController.receiveHeader(body, NetConfig.getServerIpConfig().tcpEncryptKey, receiveDataObj);
                if (receiveDataObj == null) {
                    continue;
                }

                Log.e("收到数据", "收到数据" + receiveDataObj.flag);
                Message message = new Message();
                message.what = TCP_STATUS_RECEIVE_DATA;
                message.obj = receiveDataObj;

                receiveHandler.sendMessage(message);


            } catch (SocketTimeoutException e) {
                //读取超时，继续读
            } catch (IOException e) {
                //连接异常断开，停止读取；本地关闭的不报
                stop = true;
                // A socket closed locally makes the read throw as well, and this check keeps that
                // case from being reported as a disconnect.
                if (!socket.isClosed()) {
                    receiveHandler.sendEmptyMessage(TcpService.TCP_STATUS_CONNECT_INTERRUPT);
                }
            } catch (Exception e) {

            }

        }


    }
}
