package com.velvinix.esptouch;

import android.content.Context;
import android.os.AsyncTask;

import com.core.net.NetUtil;
import com.velvinix.esptouch.util.EspNetUtil;
import com.velvinix.util.DataUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hands the WiFi credentials to devices waiting to be provisioned. Once a second it broadcasts
 * one UDP datagram to the WiFi network's broadcast address, port {@link #SEND_PORT}:
 * <pre>
 * ssidLen(1) ssid(UTF-8) bssid(6) pwdLen(1) pwd(UTF-8)
 * </pre>
 * A device answers to port {@link #LISTEN_PORT} with its MAC (6 bytes) and IPv4 address (4 bytes).
 * Each device is reported once. The task ends after {@link #TIMEOUT_MS} or when the expected
 * number of devices answered, and returns the devices found.
 * <p>
 * Parameters of execute: ssid, bssid (null sends six zero bytes), password, hidden ("YES"/"NO",
 * not needed for a broadcast), expected device count.
 */
public class EsptouchAsyncTask extends AsyncTask<String, IEsptouchResult, List<IEsptouchResult>> {
    public static final int SEND_PORT = 18266;
    public static final int LISTEN_PORT = 18267;
    public static final int TIMEOUT_MS = 20 * 1000;
    private static final int INTERVAL_MS = 1000;

    private IEsptouchListener listener;

    /**
     * The context is not needed: the broadcast address comes from {@link NetUtil}.
     */
    public EsptouchAsyncTask(Context context, IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<IEsptouchResult> doInBackground(String... params) {
        List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
        byte[] data = encode(params[0], params[1], params[2]);
        int expectCount = Integer.parseInt(params[4]);

        DatagramSocket socket = null;
        try {
            InetAddress broadcast = NetUtil.getBroadcastAddress();
            if (broadcast == null) {
                return results;
            }
            socket = new DatagramSocket(LISTEN_PORT);
            socket.setBroadcast(true);
            List<String> answered = new ArrayList<String>();
            byte[] buffer = new byte[64];
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            long nextSend = 0;
            long now = System.currentTimeMillis();
            while (!isCancelled() && results.size() < expectCount && now < deadline) {
                if (now >= nextSend) {
                    socket.send(new DatagramPacket(data, data.length, broadcast, SEND_PORT));
                    nextSend = now + INTERVAL_MS;
                }
                socket.setSoTimeout((int) Math.max(1, Math.min(nextSend, deadline) - now));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    if (packet.getLength() == 10) {
                        String bssid = formatBssid(packet.getData());
                        if (!answered.contains(bssid)) {
                            answered.add(bssid);
                            IEsptouchResult result = new EsptouchResult(bssid,
                                    EspNetUtil.parseInetAddr(packet.getData(), 6, 4));
                            results.add(result);
                            publishProgress(result);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // nothing arrived before the next send or the deadline
                }
                now = System.currentTimeMillis();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return results;
    }

    @Override
    protected void onProgressUpdate(IEsptouchResult... values) {
        for (IEsptouchResult result : values) {
            listener.onEsptouchResultAdded(result);
        }
    }

    private static byte[] encode(String ssid, String bssid, String password) {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwdBytes = password.getBytes(StandardCharsets.UTF_8);
        byte[] bssidBytes = bssid != null ? EspNetUtil.parseBssid2bytes(bssid) : new byte[6];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ssidBytes.length);
        out.write(ssidBytes, 0, ssidBytes.length);
        out.write(bssidBytes, 0, bssidBytes.length);
        out.write(pwdBytes.length);
        out.write(pwdBytes, 0, pwdBytes.length);
        return out.toByteArray();
    }

    private static String formatBssid(byte[] bytes) {
        return DataUtil.toHexString(Arrays.copyOf(bytes, 6), ":").substring(0, 17).toLowerCase();
    }

    private static class EsptouchResult implements IEsptouchResult {
        private String bssid;
        private InetAddress inetAddress;

        EsptouchResult(String bssid, InetAddress inetAddress) {
            this.bssid = bssid;
            this.inetAddress = inetAddress;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return inetAddress;
        }
    }
}
