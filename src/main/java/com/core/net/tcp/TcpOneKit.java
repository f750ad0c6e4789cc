/*
 * Runs one request/response exchange over a short-lived socket. connect opens the socket, retrying
 * once, and hands the kit to the owner's connected callback. That callback usually writes the
 * request with sendData and calls readData. readData starts a ReceiveThread that reads a
 * fixed-length header, parses it for the body length, then reads and decodes the body and passes
 * it to receivedData. Failures arrive through the error callback as an ErrorType, on whichever
 * thread hit them: the connecting thread or the receive thread.
 */
package com.core.net.tcp;

import com.core.net.NetConfig;
import com.core.net.core.ReceiveDataController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpOneKit {

    public String ip;
    public int port;
    public Socket socket;
    public TcpOneKitCallBack socketCallBack;
    private ReceiveThread receiveThread;
    private OutputStream outputStream;
    private String key;
    /**
     * With connectErrorSum at 2, the first failure retries at once and the second reports
     * CONNECTION_TIMEOUT and resets the count. A successful connect does not reset the count, so
     * failures add up across calls on the same instance.
     */
    private int connectErrorNumber = 0; //当前连续连接失败次数
    private int connectErrorSum = 2; //连续连接失败的最大次数

    public TcpOneKit(String ip, int port, TcpOneKitCallBack socketCallBack, String key) {
        this.ip = ip;
        this.port = port;
        this.socketCallBack = socketCallBack;
        this.key = key;
    }

    @Override
    public String toString() {
        return "SocketKit{" +
                "socket=" + socket +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                '}';
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * Before reconnecting, closes any open socket and interrupts the previous receive thread so a
     * stale reader cannot call back. The connected callback runs on the thread that called
     * connect.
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


        if (receiveThread != null && (!receiveThread.isInterrupted())) {
            System.out.println("停止上一个连接线程");
            receiveThread.interrupt();
        }

        socket = new Socket();
        System.out.println("开始连接");
        try {
            System.out.println("即将开始连接");
            socket.connect(new InetSocketAddress(ip, port), timeOutS * 1000);
            socketCallBack.connected(this);
        } catch (IOException e) {
            e.printStackTrace();
            connectErrorNumber++;
            if (connectErrorNumber >= connectErrorSum) {
                connectErrorNumber = 0;
                socketCallBack.error(this, TcpOneKitCallBack.ErrorType.CONNECTION_TIMEOUT);
            } else {
                // The retry is a recursive call, so it closes this attempt's socket and creates a
                // fresh one.
                connect(timeOutS);
            }

        }
    }

    /**
     * readByteLength is the header size. timeOutS is in seconds, and 0 leaves the socket's read
     * timeout unchanged because ReceiveThread only sets it when it is above 0. Any running reader
     * is stopped first.
     */
    public void readData(int readByteLength, int timeOutS) {

        if (receiveThread != null && (!receiveThread.isInterrupted())) {
            receiveThread.interrupt();
        }

        receiveThread = new ReceiveThread(this, readByteLength, timeOutS * 1000);

        receiveThread.start();

    }

    /**
     * Writes synchronously on the caller's thread. Only failures are reported, and success has no
     * callback.
     */
    public void sendData(final byte[] sendByte, final int timeOutS) {
        System.out.println("开始写入" + sendByte.length);
        if (sendByte.length == 0 || sendByte == null) {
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


        try {
            socket.setSoTimeout(timeOutS * 1000);
            outputStream.write(sendByte);
            System.out.println("写入完成");
        } catch (SocketTimeoutException ee) {
            ee.printStackTrace();
            socketCallBack.error(this, TcpOneKitCallBack.ErrorType.WRITE_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            socketCallBack.error(this, TcpOneKitCallBack.ErrorType.WRITE_ERROR);
        }
    }


    /**
     * Returns true when sending one urgent byte throws, which is taken to mean the link is broken.
     */
    public Boolean isServerClose() {

        try {
            //发送紧急数据测试通道连通性
            socket.sendUrgentData(0);
            return false;
        } catch (Exception exc) {
            //如果运行到这里，就说明网络连接出现故障
            return true;
        }
    }

    /**
     * Closes the socket and stops the reader. Closing first makes a blocked read fail instead of
     * waiting for its timeout.
     */
    public void close() {
        try {
            if (!socket.isClosed())
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (receiveThread != null && !receiveThread.isInterrupted())
            receiveThread.interrupt();
    }


    /**
     * T is the type handed to receivedData. TcpOneService binds it to ReceiveDataObj.
     */
    public interface TcpOneKitCallBack<T> {

        void connected(TcpOneKit TcpOneKit);

        void receivedData(T data, TcpOneKit TcpOneKit);

        void error(TcpOneKit TcpOneKit, ErrorType errorType);


        enum ErrorType {

            CONNECTION_TIMEOUT, //连接超时
            WRITE_TIMEOUT, //写入超时
            READ_TIMEOUT, //读取超时
            DISCONNECT, //断开

            WRITE_ERROR,
            READ_ERROR,
            ERROR_OTHER  //其他异常


        }
    }

    /**
     * Two-phase reader: a null receiveDataObj means the next read is a header, and a non-null one
     * means the next read is the body it describes.
     */
    private class ReceiveThread extends Thread {
        private ReceiveDataController.ReceiveDataObj receiveDataObj;
        private InputStream inputStream;
        private TcpOneKit socketKit;
        private boolean stop = false;
        private int timeout;
        private int byteLength;
        private byte[] bytes;

        public ReceiveThread(TcpOneKit socketKit, int byteLength, int timeOut) {
            this.socketKit = socketKit;
            this.timeout = timeOut;
            this.byteLength = byteLength;


            try {
                // If the stream cannot be opened, stop is set so that run skips the loop entirely.
                inputStream = this.socketKit.socket.getInputStream();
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
            // Example: with a header length of 16 and a parsed lengthData of 40, the first pass
            // reads 16 bytes and the second reads 40 and decodes them. A lengthData of 0 ends the
            // loop without delivering anything.
            int readByteLength = byteLength;

            while (!stop && readByteLength > 0) {
                System.out.println("开始读取 +" + readByteLength);

                bytes = new byte[readByteLength];
                try {
                    if (timeout > 0) {
                        socketKit.socket.setSoTimeout(timeout);
                    }

                    int length = inputStream.read(bytes, 0, bytes.length);

                    // A return of -1 means the peer closed the stream. It is reported as
                    // READ_TIMEOUT.
                    if (length < 0) {

                        receiveDataObj = null;
                        socketKit.socketCallBack.error(socketKit, TcpOneKitCallBack.ErrorType.READ_TIMEOUT);
                        return;
                    }

                    // A single read may return fewer bytes than asked, so this loop keeps reading
                    // until the buffer is full.
                    while (length < readByteLength) {
                        int arLength = inputStream.read(bytes, length, bytes.length - length);
                        if (arLength < 0) {
                            receiveDataObj = null;
                            socketKit.socketCallBack.error(socketKit, TcpOneKitCallBack.ErrorType.READ_TIMEOUT);
                            return;
                        }
                        length += arLength;
                    }

                    if (receiveDataObj == null) {
                        receiveDataObj = ReceiveDataController.receiveHeader(bytes);
                        readByteLength = receiveDataObj.lengthData;
                    } else {
                        // The body is decoded with the key given to the constructor, or with
                        // NetConfig's default key when that key is null.
                        ReceiveDataController.receiveHeader(bytes, (key == null ? NetConfig.getServerIpConfig().defEncryptKey : key), receiveDataObj);
                        socketKit.socketCallBack.receivedData(receiveDataObj, socketKit);
                    }


                } catch (SocketTimeoutException ee) {
                    ee.printStackTrace();
                    receiveDataObj = null;
                    socketKit.socketCallBack.error(socketKit, TcpOneKitCallBack.ErrorType.READ_TIMEOUT);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    receiveDataObj = null;
                    socketKit.socketCallBack.error(socketKit, TcpOneKitCallBack.ErrorType.READ_ERROR);
                    break;
                }

            }

            // Sets stop so that later readData or close calls treat this thread as finished.
            interrupt();
        }
    }


}
