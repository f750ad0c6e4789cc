/*
 * Keeps pending request callbacks keyed by sequence number and fails them with a timeout code when
 * no reply arrives in time. A caller registers a callback with addCallBack before sending, looks
 * it up with getCallBack when a reply carrying that number arrives, and drops it with
 * removeCallBack. A dedicated handler thread scans the shared map about once per second. It marks
 * overdue entries deleted, removes them and calls their error method on that thread. Send times
 * and timeouts are whole seconds.
 */
package com.core.net.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 回调池
 *
 */
public class CallBackPool {
    /**
     * Hosts the looper that runs the timeout scan; it is started in the constructor before the
     * handler is built, because getLooper needs a started thread.
     */
    private final HandlerThread timeoutCallBackThread = new HandlerThread//超时检查线程
            ("TIMEOUT_CALL_BACK");
    /**
     * Keyed by request number; a Hashtable, so single adds, gets and removes from caller threads
     * and the scan thread each lock per call.
     */
    private Map<Integer, PoolObj> poolObjMap;       //池
    private Handler timeoutLoop;                    //循环处理超时
    /**
     * Scratch list cleared and refilled by each scan, touched only on the timer thread.
     */
    private List<Integer> timeoutKeys;              //超时的key

    public CallBackPool() { //初始池
        poolObjMap = new Hashtable<>();
        timeoutKeys = new ArrayList<>();
        timeoutCallBackThread.start();
        timeoutLoop = new Handler(timeoutCallBackThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    long now = System.currentTimeMillis() / 1000;
                    PoolObj pool;
                    timeoutKeys.clear();
                    // The first pass only collects overdue keys, because removing from the map
                    // while walking its key set would break the iteration. Example: an entry added
                    // at second 100 with timeout 10 expires on the first scan at or after second
                    // 110.
                    for (Integer key : poolObjMap.keySet()) {
                        pool = poolObjMap.get(key);
                        // Entries already marked handled are skipped, so they stay in the map
                        // until removeCallBack drops them.
                        if (!pool.isBack()) {
                            if (now - pool.getTime() >= pool.getTimeout()) {
                                pool.setDel(true);
                                timeoutKeys.add(key);
                            }
                        }
                    }
                    for (Integer key : timeoutKeys) {
                        pool = poolObjMap.get(key);
                        poolObjMap.remove(key);
                        // The error callback runs on the timer thread after the entry is gone, so
                        // a late reply with this number finds nothing through getCallBack.
                        pool.getCallBack().error(CallBackPoolCallBack.TIME_OUT);
                    }
                } catch (Exception e) {
                    //error catch
                }
                // Rescheduled after the catch, so one throwing callback does not end the periodic
                // scan.
                timeoutLoop.sendEmptyMessageDelayed(0, 1000L);
                return true;
            }
        });
        // The first scan runs 10 ms after construction; later ones follow one second after each
        // scan finishes.
        timeoutLoop.sendEmptyMessageDelayed(0, 10L);
    }

    public void addCallBack(int num, int timeout, CallBackPoolCallBack callBack) { //添加到池中
        PoolObj pool = new PoolObj();
        pool.setNum(num);
        pool.setDel(false);
        pool.setCallBack(callBack);
        pool.setTime(System.currentTimeMillis() / 1000);
        // A zero or negative timeout falls back to 10 seconds.
        if (timeout <= 0) {
            timeout = 10;
        }
        pool.setTimeout(timeout);
        // Adding a number already in the pool replaces the earlier entry, whose callback is then
        // never called.
        poolObjMap.put(num, pool);
    }

    public void removeCallBack(int num) { //从池中删除
        poolObjMap.remove(num);
    }

    public PoolObj getCallBack(int num) { //从池中获取未处理且未超时的回调
        PoolObj poolObj = poolObjMap.get(num);
        if (poolObj == null) {
            return null;
        }
        // Returns null for entries already expired or already marked handled, so callers can tell
        // a reply that came too late or a second time.
        if (!poolObj.isDel() && !poolObj.isBack()) {
            return poolObj;
        } else {
            return null;
        }
    }


    public interface CallBackPoolCallBack {

        int TIME_OUT = -401;//超时

        void success(ReceiveDataController.ReceiveDataObj receiveDataObj);

        void error(Integer errorCode);
    }

    /**
     * Per-request record: the scan reads isBack, time and timeout, and sets isDel when it expires
     * the entry.
     */
    public class PoolObj {
        private int num;        //序号
        private boolean isBack = false;    //是否已处理
        private boolean isDel = false;    //是否已超时
        private CallBackPoolCallBack callBack;//回调
        private long time;      //发送的时间
        private int timeout;    //超时的时间

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public boolean isBack() {
            return isBack;
        }


        public void setBack(boolean back) {
            isBack = back;
        }

        public boolean isDel() {
            return isDel;
        }

        public void setDel(boolean del) {
            isDel = del;
        }

        public CallBackPoolCallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(CallBackPoolCallBack callBack) {
            this.callBack = callBack;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }
}
