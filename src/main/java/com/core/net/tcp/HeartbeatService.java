/*
 * Keeps a TCP link alive on its own handler thread using two self-rescheduling message loops.
 * Message 1 probes the socket with urgent data every 2 s. Message 0 sends a keep-alive packet
 * through TcpService, and the reply sets when the next one is sent. Both loops end by calling the
 * single HeartbeatTimeout callback: after two consecutive failed probes, after two consecutive
 * heartbeat timeouts, or at once on any other send error. The HandlerThread can be started only
 * once, so each instance supports one start followed by stop.
 */
package com.core.net.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.core.net.NetConfig;
import com.core.net.core.CallBackPool;
import com.core.net.core.ReceiveDataController;
import com.core.net.core.SendDataController;
import com.core.net.model.KeepLive;

public class HeartbeatService {

    private TcpConnect tcpKit;
    /**
     * Delay in ms before the next heartbeat. It is set to SPLT while offline and replaced by the
     * server's reply value in seconds × 1000, e.g. 30 becomes 30000.
     */
    private int interval = 20 * 1000;
    private static final int SPLT = 20 * 1000;

    private Handler tcpHandler;
    private final HandlerThread tcpHandlerThread = new HandlerThread("TCP_HEARTBEAT_SERVICE");
    private HeartbeatTimeout heartbeatTimeout;


    /**
     * Probe failures tolerated. The second consecutive failed probe, about 2 s after the first,
     * fires heartbeatTimeout, and any successful probe resets checkCurrentReview to 0.
     */
    private int checkReview = 2;
    private int checkCurrentReview = 0;


    //心跳不连续错误次数
    private int review = 2;
    //当前心跳不连续错误
    private int currentReview = 0;

    /**
     * Calling start a second time on the same instance throws, because HandlerThread.start rejects
     * a thread that has already started.
     */
    public void start(TcpConnect tcpKit, HeartbeatTimeout heartbeatTimeout) {
        this.tcpKit = tcpKit;
        this.heartbeatTimeout = heartbeatTimeout;

        tcpHandlerThread.start();

        currentReview = 0;

        tcpHandler = new Handler(tcpHandlerThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                //检测连接状态
                if (msg.what == 1) {

                    boolean isConnect = isConnected();
                    System.out.println("检测连接状态" + isConnect);
                    if (isConnect) {
                        checkCurrentReview = 0;

                        tcpHandler.sendEmptyMessageDelayed(1, 1000 * 2);
                        return true;
                    } else {
                        checkCurrentReview++;
                        if (checkCurrentReview >= checkReview) {
                            heartbeatTimeout.heartbeatTimeout();
                            return true;
                        }
                        tcpHandler.sendEmptyMessageDelayed(1, 1000 * 2);
                        return true;
                    }
                }

                // A heartbeat is sent if either TcpService reports CONNECT or the server config
                // reports ONLINE. Only when both say otherwise does it wait SPLT (20 s) and check
                // again.
                if (TcpService.tcpStatus != TcpService.TcpStatus.CONNECT && NetConfig.getServerIpConfig().tcpOnlineStatus != NetConfig.TcpOnlineStatus.ONLINE) {

                    interval = SPLT;
                    tcpHandler.sendEmptyMessageDelayed(0, interval);

                } else {
                    // The next message 0 is posted only from sendHeartbeat's callbacks, so the
                    // server reply drives the cadence.
                    sendHeartbeat();
                }
                return true;
            }
        });

        // Clears anything queued, then starts the probe after 2 s and the first heartbeat after
        // interval.
        tcpHandler.removeMessages(0);
        tcpHandler.removeMessages(1);
        tcpHandler.sendEmptyMessageDelayed(1, 1000 * 2);
        tcpHandler.sendEmptyMessageDelayed(0, interval);


    }

    private void sendHeartbeat() {
        // The sequence number is passed both inside the packet and to sendData, so the reply can
        // be matched to this request.
        short num = SendDataController.getNumCache();
        TcpService.getInstance().sendData(KeepLive.sendKeepLive(num), num, 2, new CallBackPool.CallBackPoolCallBack() {


            @Override
            public void error(Integer code) {

                // Timeouts are counted: the first one retries after 1 s instead of the full
                // interval, and the second consecutive one gives up. Any other error code fails
                // immediately.
                if (code == CallBackPool.CallBackPoolCallBack.TIME_OUT) {

                    currentReview++;
                    if (currentReview >= review) {
                        heartbeatTimeout.heartbeatTimeout();
                    } else {
                        tcpHandler.removeMessages(0);
                        tcpHandler.sendEmptyMessageDelayed(0, 1000);
                    }

                } else {
                    heartbeatTimeout.heartbeatTimeout();
                }

            }

            @Override
            public void success(ReceiveDataController.ReceiveDataObj obj) {
                KeepLive data = (KeepLive) ReceiveDataController.getReceiveDataObj(obj);
                System.out.println("心跳写入成功");
                // The reply carries the next interval in seconds, and a success also clears the
                // timeout counter.
                interval = data.getInterval() * 1000;
                currentReview = 0;

                tcpHandler.removeMessages(0);
                tcpHandler.sendEmptyMessageDelayed(0, interval);
            }
        });
    }


    private boolean isConnected() {
        try {
            // Sending fails with an exception if the socket can no longer write. A null
            // tcpKit.socket also lands in the catch and counts as disconnected.
            tcpKit.socket.sendUrgentData(0xFF);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Quits the looper after dropping pending messages. Because tcpHandler becomes null, start
     * must have run before stop.
     */
    public void stop() {
        tcpHandler.removeMessages(0);
        tcpHandler.removeMessages(1);
        tcpHandlerThread.quit();
        tcpHandler = null;
    }


    public interface HeartbeatTimeout {
        void heartbeatTimeout();
    }
}
