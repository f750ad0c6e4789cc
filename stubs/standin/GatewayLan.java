/*
 * Stand-in for the gateway devices' LAN side: UDP 28530 answers the 0x040b search (each
 * matching gateway announces its MAC, IP, own key and name) and carries the 0x050D relay push;
 * TCP 28536 takes one request per connection, routed by forMAC to a gateway; UDP 18266 takes the
 * app's provisioning broadcast (SSID, BSSID, password) and each gateway answers it on 18267.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * start binds the search socket on 28530, the TCP listener on 28536 and the provisioning socket on
 * 18266, and runs a daemon thread for each, plus one thread per accepted connection. The udp field
 * stays null until start runs, so pushRelay must not be called before it. Phone addresses from
 * searches and TCP connections collect in a concurrent set, and pushRelay sends to every address
 * in it. A TCP request is routed by the destination MAC at bytes 10 to 16 of the raw frame before
 * decryption. It is then opened with the gateway key first and the default key second, and the
 * reply always uses the gateway key, while UDP replies and pushes use the default key.
 */
final class GatewayLan {
    static final int UDP_PORT = 28530;
    static final int TCP_PORT = 28536;
    static final int PROVISION_PORT = 18266;
    static final int PROVISION_ANSWER_PORT = 18267;

    private final List<GatewayDevice> gateways;
    private final String defaultKey;
    private final byte[] hostIp;
    private final Set<InetAddress> requesters = new CopyOnWriteArraySet<>();
    private DatagramSocket udp;

    GatewayLan(List<GatewayDevice> gateways, String defaultKey, byte[] hostIp) {
        this.gateways = gateways;
        this.defaultKey = defaultKey;
        this.hostIp = hostIp;
    }

    void start() throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.setBroadcast(true);
        udp.bind(new InetSocketAddress((InetAddress) null, UDP_PORT));
        ServerSocket tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress((InetAddress) null, TCP_PORT));
        StandIn.daemon("lan-udp", this::udpLoop);
        DatagramSocket provision = new DatagramSocket(null);
        provision.setReuseAddress(true);
        provision.bind(new InetSocketAddress((InetAddress) null, PROVISION_PORT));
        StandIn.daemon("provision", () -> provisionLoop(provision));
        StandIn.daemon("lan-tcp", () -> {
            while (true) {
                try {
                    Socket s = tcp.accept();
                    StandIn.daemon("lan-tcp-conn", () -> tcpRequest(s));
                } catch (IOException e) {
                    Frame.log("lan-tcp accept failed: " + e);
                }
            }
        });
    }

    private void udpLoop() {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                Frame.log("lan-udp receive failed: " + e);
                continue;
            }
            if (p.getLength() < 18 || buf[1] == 0x03) {
                continue; // not a request (flag 3 is a reply or push)
            }
            Frame f = Frame.open(buf, p.getLength(), List.of(defaultKey));
            if (f == null) {
                Frame.log("udp    frame from " + p.getAddress().getHostAddress() + " not readable with the default key");
                continue;
            }
            if (f.cmd != 0x040b) {
                Frame.log("udp", f.cmd, Frame.hex(f.dst), "ignored (only 0x040b is served on UDP)");
                continue;
            }
            requesters.add(p.getAddress());
            boolean any = false;
            for (GatewayDevice gw : gateways) {
                if (!Arrays.equals(f.dst, Frame.BROADCAST) && !Arrays.equals(f.dst, gw.mac)) {
                    continue;
                }
                any = true;
                byte[] nameBytes = gw.name.getBytes(StandardCharsets.UTF_8);
                byte[] keyBytes = gw.key.getBytes(StandardCharsets.UTF_8);
                byte[] data = new byte[6 + 4 + 1 + keyBytes.length + 1 + nameBytes.length];
                int o = 0;
                System.arraycopy(gw.mac, 0, data, o, 6);
                o += 6;
                System.arraycopy(hostIp, 0, data, o, 4);
                o += 4;
                data[o++] = (byte) keyBytes.length;
                System.arraycopy(keyBytes, 0, data, o, keyBytes.length);
                o += keyBytes.length;
                data[o++] = (byte) nameBytes.length;
                System.arraycopy(nameBytes, 0, data, o, nameBytes.length);
                byte[] out = Frame.reply(gw.type, gw.mac, f.src, f.num, f.cmd, 0, data, defaultKey);
                try {
                    udp.send(new DatagramPacket(out, out.length, p.getAddress(), UDP_PORT));
                    Frame.log("udp", f.cmd, gw.macHex, "search answered to " + p.getAddress().getHostAddress());
                } catch (IOException e) {
                    Frame.log("udp", f.cmd, gw.macHex, "send failed: " + e);
                }
            }
            if (!any) {
                Frame.log("udp", f.cmd, Frame.hex(f.dst), "no such gateway, not answered");
            }
        }
    }

    /** ssidLen(1) ssid bssid(6) pwdLen(1) pwd: each gateway answers its MAC(6) and IPv4(4). */
    private void provisionLoop(DatagramSocket socket) {
        byte[] buf = new byte[512];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                int ssidLen = buf[0] & 0xFF;
                String ssid = new String(buf, 1, ssidLen, StandardCharsets.UTF_8);
                int pwdLen = buf[1 + ssidLen + 6] & 0xFF;
                if (p.getLength() != 1 + ssidLen + 6 + 1 + pwdLen) {
                    continue;
                }
                for (GatewayDevice gw : gateways) {
                    byte[] out = new byte[10];
                    System.arraycopy(gw.mac, 0, out, 0, 6);
                    System.arraycopy(hostIp, 0, out, 6, 4);
                    socket.send(new DatagramPacket(out, out.length, p.getAddress(), PROVISION_ANSWER_PORT));
                }
                Frame.log("provision: WiFi \"" + ssid + "\" (" + pwdLen + "-byte password) from "
                        + p.getAddress().getHostAddress() + ", answered");
            } catch (IOException | RuntimeException e) {
                Frame.log("provision: bad datagram: " + e);
            }
        }
    }

    private void tcpRequest(Socket s) {
        try (s) {
            s.setSoTimeout(10000);
            requesters.add(s.getInetAddress());
            InputStream in = s.getInputStream();
            byte[] raw = Frame.read(in);
            if (raw == null) {
                return;
            }
            byte[] dst = Arrays.copyOfRange(raw, 10, 16);
            GatewayDevice gw = find(dst);
            if (gw == null) {
                Frame.log("lan", 0, Frame.hex(dst), "no such gateway, connection closed");
                return;
            }
            Frame f = Frame.open(raw, raw.length, List.of(gw.key, defaultKey));
            if (f == null) {
                Frame.log("lan", 0, gw.macHex, "frame not readable with the gateway or default key, closed");
                return;
            }
            GatewayDevice.Result r = gw.handle(f.cmd, f.data);
            byte[] out = Frame.reply(gw.type, gw.mac, f.src, f.num, f.cmd, r.status, r.data, gw.key);
            OutputStream os = s.getOutputStream();
            os.write(out);
            os.flush();
            Frame.log("lan", f.cmd, gw.macHex, (r.status == 0 ? "ok" : "error") + " (" + r.data.length
                    + " data bytes" + (f.key.equals(gw.key) ? "" : ", request under the default key") + ")");
            if (r.relayChanged) {
                StandIn.relayChanged(gw);
            }
        } catch (IOException e) {
            Frame.log("lan    connection failed: " + e);
        }
    }

    GatewayDevice find(byte[] mac) {
        for (GatewayDevice gw : gateways) {
            if (Arrays.equals(gw.mac, mac)) {
                return gw;
            }
        }
        return null;
    }

    /** UDP 0x050D to every phone that has searched or talked to the gateways. */
    void pushRelay(GatewayDevice gw) {
        byte[] out = Frame.reply(gw.type, gw.mac, Frame.BROADCAST, 0, 0x050D, 0,
                new byte[]{(byte) gw.relay()}, defaultKey);
        for (InetAddress a : requesters) {
            try {
                udp.send(new DatagramPacket(out, out.length, a, UDP_PORT));
                Frame.log("udp", 0x050D, gw.macHex, "relay " + gw.relay() + " pushed to " + a.getHostAddress());
            } catch (IOException e) {
                Frame.log("udp", 0x050D, gw.macHex, "push to " + a.getHostAddress() + " failed: " + e);
            }
        }
    }
}
