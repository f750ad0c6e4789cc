/*
 * Sends one request to a given host and port and delivers either the decoded reply or an integer
 * error code to the caller's callback. Delivery happens on the thread whose Looper the internal
 * Handler binds to. Connecting, writing and reading run on a new background thread through
 * TcpOneKit. Its callbacks post Messages to that Handler: what 0 carries the ReceiveDataObj and
 * what 1 carries an Integer code. Each call uses its own socket and thread, so concurrent calls do
 * not share state.
 */
package com.core.net.tcp;

import android.os.Handler;
import android.os.Message;

import com.core.net.NetConfig;
import com.core.net.core.ReceiveDataController;
import com.velvinix.util.Util;

public class TcpOneService {


    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class LazyHolder {
        private static final TcpOneService INSTANCE = new TcpOneService();
    }


    public static final TcpOneService getInstance() {
        return TcpOneService.LazyHolder.INSTANCE;
    }


    public void sendData(final String ip, final int port, final byte[] data, final TcpOneServiceCallBack callBack, final int timeout) {
        sendData(ip, port, data, callBack, timeout, null);
    }

    /**
     * An empty or null ip, or no network, reports -405 synchronously before any thread starts.
     */
    public void sendData(final String ip, final int port, final byte[] data, final TcpOneServiceCallBack callBack, final int timeout, final String key) {
        if (ip == null || ip.equals("")) {
            callBack.error(-405);
            return;
        }

        if (!Util.isNetworkConnected()) {
            callBack.error(-405);
            return;
        }


        // The no-argument Handler binds to the calling thread's Looper, so sendData must be called
        // on a thread that has one, such as the main thread. Otherwise the constructor throws.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        callBack.success(msg.obj);
                        break;
                    case 1:
                        // A null payload comes from an unmapped ErrorType and becomes -99999.
                        callBack.error(msg.obj == null ? -99999 : (Integer) msg.obj);
                        break;
                }
            }
        };


        new Thread() {
            @Override
            public void run() {
                TcpOneKit socketKit = new TcpOneKit(ip, port, new TcpOneKit.TcpOneKitCallBack<ReceiveDataController.ReceiveDataObj>() {


                    @Override
                    public void connected(TcpOneKit tcpOneKit) {
                        System.out.print("连接成功");
                        // Connect and write timeouts are capped at 3 s, but the read uses the
                        // caller's full value. For example, a timeout of 10 gives 3 s for connect
                        // and write and 10 s for the read.
                        tcpOneKit.sendData(data, timeout <= 3 ? timeout : 3);
                        tcpOneKit.readData(NetConfig.PACKAGE_LENGTH, timeout);
                    }

                    @Override
                    public void receivedData(ReceiveDataController.ReceiveDataObj data, TcpOneKit tcpOneKit) {
                        // The socket is closed before the result is dispatched. successInt 0 is
                        // success; 2 and 51 map to -2 and -51; any other value maps to -1.
                        tcpOneKit.close();
                        if (data.successInt == 0) {
                            sendMessage(handler, 0, data);

                        } else if (data.successInt == 2) {
                            sendMessage(handler, 1, new Integer(-2));

                        } else if (data.successInt == 51) {
                            sendMessage(handler, 1, new Integer(-51));
                        } else {
                            sendMessage(handler, 1, new Integer(-1));
                        }

                    }

                    @Override
                    public void error(TcpOneKit tcpOneKit, TcpOneKit.TcpOneKitCallBack.ErrorType errorType) {
                        System.out.print("发生错误");
                        tcpOneKit.close();

                        // CONNECTION_TIMEOUT maps to -404, WRITE_TIMEOUT to -403, WRITE_ERROR to
                        // -402, READ_TIMEOUT to -401 and READ_ERROR to -400. Any other type posts
                        // null, which becomes -99999.
                        if (errorType == TcpOneKit.TcpOneKitCallBack.ErrorType.CONNECTION_TIMEOUT) {
                            sendMessage(handler, 1, new Integer(-404));
                        } else if (errorType == TcpOneKit.TcpOneKitCallBack.ErrorType.WRITE_TIMEOUT) {
                            sendMessage(handler, 1, new Integer(-403));
                        } else if (errorType == TcpOneKit.TcpOneKitCallBack.ErrorType.WRITE_ERROR) {
                            sendMessage(handler, 1, new Integer(-402));
                        } else if (errorType == TcpOneKit.TcpOneKitCallBack.ErrorType.READ_TIMEOUT) {
                            sendMessage(handler, 1, new Integer(-401));
                        } else if (errorType == TcpOneKit.TcpOneKitCallBack.ErrorType.READ_ERROR) {
                            sendMessage(handler, 1, new Integer(-400));
                        } else {
                            sendMessage(handler, 1, null);
                        }

                    }
                }, key);


                socketKit.connect(timeout <= 3 ? timeout : 3);


            }
        }.start();

    }


    /**
     * Moves the result from the socket threads to the Handler's thread.
     */
    private void sendMessage(Handler handler, int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }


    public interface TcpOneServiceCallBack<T> {
        void success(T data);

        void error(Integer errorCode);
    }

}
