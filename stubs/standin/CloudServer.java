/*
 * Stand-in for the cloud TCP server. Bootstrap port (27531): one 0x0201 per connection,
 * answered with the work server's ip and port. Work port (27532): persistent connections;
 * 0x0202 online hands out a fresh session key, 0x0203 keepalive, 0x0205 gateway presence, any
 * other command addressed to a held gateway is run by that gateway; relay changes are pushed
 * (0x0206) to every connection that is online.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Predicate;

final class CloudServer {
    static final int BOOT_PORT = 27531;
    static final int WORK_PORT = 27532;
    private static final int KEEPALIVE_SECONDS = 30;
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final class Conn {
        final Socket socket;
        final OutputStream out;
        volatile String sessionKey;
        volatile String username;
        volatile byte[] phoneMac = Frame.BROADCAST;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(byte[] frame) throws IOException {
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
        }
    }

    private final GatewayLan lan;
    private final List<GatewayDevice> gateways;
    private final String defaultKey;
    private final byte[] hostIp;
    private final Predicate<String> userExists;
    private final Set<Conn> conns = new CopyOnWriteArraySet<>();
    /** Session keys handed out so far, newest first: a phone that reconnects still uses its last one. */
    private final Deque<String> issuedKeys = new ArrayDeque<>();
    private final SecureRandom random = new SecureRandom();

    CloudServer(GatewayLan lan, List<GatewayDevice> gateways, String defaultKey, byte[] hostIp,
                Predicate<String> userExists) {
        this.lan = lan;
        this.gateways = gateways;
        this.defaultKey = defaultKey;
        this.hostIp = hostIp;
        this.userExists = userExists;
    }

    void start() throws IOException {
        ServerSocket boot = listen(BOOT_PORT);
        ServerSocket work = listen(WORK_PORT);
        StandIn.daemon("cloud-boot", () -> acceptLoop(boot, this::bootstrap));
        StandIn.daemon("cloud-work", () -> acceptLoop(work, this::workConnection));
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress((InetAddress) null, port));
        return ss;
    }

    private interface Handler {
        void run(Socket s) throws IOException;
    }

    private static void acceptLoop(ServerSocket ss, Handler h) {
        while (true) {
            try {
                Socket s = ss.accept();
                StandIn.daemon("cloud-conn", () -> {
                    try {
                        h.run(s);
                    } catch (IOException e) {
                        Frame.log("cloud  connection ended: " + e);
                    } finally {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                });
            } catch (IOException e) {
                Frame.log("cloud  accept failed: " + e);
            }
        }
    }

    private byte[] workServerData() {
        return new byte[]{hostIp[0], hostIp[1], hostIp[2], hostIp[3],
                (byte) (WORK_PORT >> 8), (byte) WORK_PORT};
    }

    private void bootstrap(Socket s) throws IOException {
        s.setSoTimeout(10000);
        byte[] raw = Frame.read(s.getInputStream());
        if (raw == null) {
            return;
        }
        Frame f = Frame.open(raw, raw.length, List.of(defaultKey));
        if (f == null) {
            Frame.log("boot   frame not readable with the default key, closed");
            return;
        }
        boolean ok = f.cmd == 0x0201;
        s.getOutputStream().write(Frame.reply(1, Frame.SERVER_MAC, f.src, f.num, f.cmd, ok ? 0 : 1,
                ok ? workServerData() : new byte[0], defaultKey));
        s.getOutputStream().flush();
        Frame.log("boot", f.cmd, null, ok ? "work server " + ip() + ":" + WORK_PORT : "error (not 0x0201)");
    }

    private String ip() {
        return (hostIp[0] & 0xFF) + "." + (hostIp[1] & 0xFF) + "." + (hostIp[2] & 0xFF) + "." + (hostIp[3] & 0xFF);
    }

    private void workConnection(Socket s) throws IOException {
        Conn c = new Conn(s);
        conns.add(c);
        try {
            InputStream in = s.getInputStream();
            while (true) {
                byte[] raw = Frame.read(in);
                if (raw == null) {
                    return;
                }
                List<String> keys = new ArrayList<>();
                keys.add(c.sessionKey);
                keys.add(defaultKey);
                synchronized (issuedKeys) {
                    keys.addAll(issuedKeys);
                }
                for (GatewayDevice gw : gateways) {
                    keys.add(gw.key);
                }
                Frame f = Frame.open(raw, raw.length, keys);
                if (f == null) {
                    Frame.log("cloud  frame not readable with any key, skipped");
                    continue;
                }
                c.phoneMac = f.src.clone();
                workRequest(c, f);
            }
        } finally {
            conns.remove(c);
        }
    }

    private void workRequest(Conn c, Frame f) throws IOException {
        String replyKey = c.sessionKey != null ? c.sessionKey : f.key;
        GatewayDevice gw = lan.find(f.dst);
        switch (f.cmd) {
            case 0x0201:
                c.send(Frame.reply(1, Frame.SERVER_MAC, f.src, f.num, f.cmd, 0, workServerData(), replyKey));
                Frame.log("cloud", f.cmd, null, "work server " + ip() + ":" + WORK_PORT);
                return;
            case 0x0202: {
                String user = null;
                if (f.data.length >= 1 && f.data.length >= 1 + (f.data[0] & 0xFF)) {
                    user = new String(f.data, 1, f.data[0] & 0xFF, StandardCharsets.UTF_8);
                }
                // Answered under the key the request came in: the default key on a first login,
                // the previous session key when the phone comes back on a new connection.
                if (user == null || !userExists.test(user)) {
                    c.send(Frame.reply(1, Frame.SERVER_MAC, f.src, f.num, f.cmd, 1, new byte[0], f.key));
                    Frame.log("cloud", f.cmd, null, "error (unknown user " + user + ")");
                    return;
                }
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
                }
                byte[] data = new byte[17];
                data[0] = 16;
                System.arraycopy(key.toString().getBytes(StandardCharsets.US_ASCII), 0, data, 1, 16);
                c.send(Frame.reply(1, Frame.SERVER_MAC, f.src, f.num, f.cmd, 0, data, f.key));
                c.sessionKey = key.toString();
                c.username = user;
                synchronized (issuedKeys) {
                    issuedKeys.addFirst(c.sessionKey);
                    while (issuedKeys.size() > 64) {
                        issuedKeys.removeLast();
                    }
                }
                Frame.log("cloud", f.cmd, null, "online " + user + ", session key handed out"
                        + (f.key.equals(defaultKey) ? "" : " (request under an earlier session key)"));
                return;
            }
            case 0x0203: {
                byte[] data = new byte[10];
                data[0] = (byte) (KEEPALIVE_SECONDS >> 8);
                data[1] = (byte) KEEPALIVE_SECONDS;
                long now = System.currentTimeMillis() / 1000;
                for (int i = 0; i < 8; i++) {
                    data[2 + i] = (byte) (now >> (56 - 8 * i));
                }
                c.send(Frame.reply(1, Frame.SERVER_MAC, f.src, f.num, f.cmd, 0, data, replyKey));
                Frame.log("cloud", f.cmd, null, "keepalive " + (c.username == null ? "(not online)" : c.username));
                return;
            }
            case 0x0205:
                c.send(Frame.reply(gw == null ? 1 : gw.type, gw == null ? Frame.SERVER_MAC : gw.mac, f.src,
                        f.num, f.cmd, 0, new byte[]{(byte) (gw == null ? 0 : 1)}, replyKey));
                Frame.log("cloud", f.cmd, Frame.hex(f.dst), gw == null ? "not held (0)" : "online (1)");
                return;
            default:
                break;
        }
        if (gw == null) {
            c.send(Frame.reply(1, Frame.SERVER_MAC, f.src, f.num, f.cmd, 1, new byte[0], replyKey));
            Frame.log("cloud", f.cmd, Frame.hex(f.dst), "error (no such gateway or server command)");
            return;
        }
        GatewayDevice.Result r = gw.handle(f.cmd, f.data);
        c.send(Frame.reply(gw.type, gw.mac, f.src, f.num, f.cmd, r.status, r.data, replyKey));
        Frame.log("cloud", f.cmd, gw.macHex, (r.status == 0 ? "ok" : "error") + " (" + r.data.length + " data bytes)");
        if (r.relayChanged) {
            StandIn.relayChanged(gw);
        }
    }

    /** 0x0206 push, num 0, data [2, status], to every connection that is online. */
    void pushRelay(GatewayDevice gw) {
        for (Conn c : conns) {
            String key = c.sessionKey;
            if (key == null) {
                continue;
            }
            try {
                c.send(Frame.reply(gw.type, gw.mac, c.phoneMac, 0, 0x0206, 0,
                        new byte[]{2, (byte) gw.relay()}, key));
                Frame.log("cloud", 0x0206, gw.macHex, "relay " + gw.relay() + " pushed to " + c.username);
            } catch (IOException e) {
                Frame.log("cloud", 0x0206, gw.macHex, "push to " + c.username + " failed: " + e);
            }
        }
    }
}
