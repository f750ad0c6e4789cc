/*
 * Stand-in for the three outside parts the app talks to: the account HTTP server (port 8080),
 * the cloud TCP server (bootstrap 27531, work server 27532) and the gateway devices (UDP 28530,
 * TCP 28536). One plain JVM program (JDK + Gson), started by stubs/standin.sh inside its own
 * network namespace. State lives in memory only.
 *
 * Options (all optional):
 *   --host 10.77.0.2                  address announced for the work server, gateways, firmware
 *   --default-key YOUR_DEFAULT_KEY    the app's default frame key (16 ASCII characters)
 *   --aes-key AES_KEY_PLACEHOLDER     key of the app's aesPwd (cut or zero-padded to 16 bytes)
 *   --gateway MAC,type,name,key       repeatable; replaces the two default gateways
 *   --app-version 1.0.1               Android app version offered
 *   --fm-version 1.0.2                firmware version offered for every device type
 */
package standin;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StandIn {
    private static final String[] DEFAULT_GATEWAYS = {
            "A1B2C3D4E501,3,\u63d2\u5ea7\u7f51\u5173,GwKeyA1B2C3D4E01",
            "A1B2C3D4E502,5,\u5b89\u9632\u7f51\u5173,GwKeyA1B2C3D4E02",
    };

    private static GatewayLan lan;
    private static CloudServer cloud;

    private StandIn() {
    }

    public static void main(String[] args) throws Exception {
        String host = "10.77.0.2";
        String defaultKey = "YOUR_DEFAULT_KEY";
        String aesKey = "AES_KEY_PLACEHOLDER";
        String appVersion = "1.0.1";
        String fmVersion = "1.0.2";
        List<String> gatewaySpecs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String opt = args[i];
            if (i + 1 >= args.length) {
                usage("missing value for " + opt);
            }
            String v = args[++i];
            switch (opt) {
                case "--host": host = v; break;
                case "--default-key": defaultKey = v; break;
                case "--aes-key": aesKey = v; break;
                case "--gateway": gatewaySpecs.add(v); break;
                case "--app-version": appVersion = v; break;
                case "--fm-version": fmVersion = v; break;
                default: usage("unknown option " + opt);
            }
        }
        if (gatewaySpecs.isEmpty()) {
            gatewaySpecs.addAll(List.of(DEFAULT_GATEWAYS));
        }
        checkKey("--default-key", defaultKey);
        byte[] hostIp = InetAddress.getByName(host).getAddress();
        if (hostIp.length != 4) {
            usage("--host must be an IPv4 address");
        }
        byte[] firmware = version3(fmVersion);

        List<GatewayDevice> gateways = new ArrayList<>();
        for (String spec : gatewaySpecs) {
            gateways.add(gateway(spec, host, firmware));
        }

        AccountServer http = new AccountServer(aesKey, appVersion, fmVersion, host);
        lan = new GatewayLan(gateways, defaultKey, hostIp);
        cloud = new CloudServer(lan, gateways, defaultKey, hostIp, http::userExists);
        lan.start();
        cloud.start();
        http.start(); // last: the start script waits for port 8080, so everything is up by then

        Frame.log("stand-in up on " + host + ": http " + AccountServer.PORT + ", cloud " + CloudServer.BOOT_PORT
                + "/" + CloudServer.WORK_PORT + ", gateway udp " + GatewayLan.UDP_PORT + " tcp " + GatewayLan.TCP_PORT
                + "; app " + appVersion + ", firmware " + fmVersion);
        for (GatewayDevice gw : gateways) {
            Frame.log("gateway " + gw.macHex + " type " + gw.type + " name " + gw.name + " key " + gw.key);
        }
        Thread.currentThread().join();
    }

    /** Called after a gateway's relay was set: UDP 0x050D and cloud 0x0206 pushes. */
    static void relayChanged(GatewayDevice gw) {
        lan.pushRelay(gw);
        cloud.pushRelay(gw);
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** MAC,type,name,key — the name is everything between the second and the last comma. */
    private static GatewayDevice gateway(String spec, String host, byte[] firmware) {
        int a = spec.indexOf(',');
        int b = a < 0 ? -1 : spec.indexOf(',', a + 1);
        int c = spec.lastIndexOf(',');
        if (a < 0 || b < 0 || c <= b) {
            usage("--gateway wants MAC,type,name,key: " + spec);
        }
        String macText = spec.substring(0, a).replace(":", "").trim();
        if (!macText.matches("[0-9A-Fa-f]{12}")) {
            usage("bad gateway MAC " + macText);
        }
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(macText.substring(2 * i, 2 * i + 2), 16);
        }
        int type = 0;
        try {
            type = Integer.parseInt(spec.substring(a + 1, b).trim());
        } catch (NumberFormatException e) {
            usage("bad gateway type in " + spec);
        }
        if (type < 1 || type > 255) {
            usage("gateway type must be 1..255: " + spec);
        }
        String name = spec.substring(b + 1, c);
        if (name.getBytes(StandardCharsets.UTF_8).length > 255) {
            usage("gateway name too long: " + name);
        }
        String key = spec.substring(c + 1);
        checkKey("gateway key", key);
        return new GatewayDevice(mac, type, name, key, host, CloudServer.BOOT_PORT, firmware);
    }

    private static void checkKey(String what, String key) {
        if (!key.matches("[\\x21-\\x7e]{16}")) {
            usage(what + " must be exactly 16 ASCII characters: " + key);
        }
    }

    private static byte[] version3(String v) {
        String[] p = v.split("\\.");
        if (p.length != 3) {
            usage("--fm-version wants a.b.c: " + v);
        }
        byte[] r = new byte[3];
        for (int i = 0; i < 3; i++) {
            try {
                int n = Integer.parseInt(p[i]);
                if (n < 0 || n > 255) {
                    throw new NumberFormatException();
                }
                r[i] = (byte) n;
            } catch (NumberFormatException e) {
                usage("--fm-version parts must be 0..255: " + v);
            }
        }
        return r;
    }

    private static void usage(String why) {
        System.err.println("standin: " + why);
        System.err.println("usage: standin.StandIn [--host IP] [--default-key K16] [--aes-key K]"
                + " [--gateway MAC,type,name,key]... [--app-version V] [--fm-version a.b.c]");
        System.exit(2);
    }
}
