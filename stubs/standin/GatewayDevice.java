/*
 * Stand-in for a gateway device: its state (relay, firmware version, server host, WiFi timers,
 * countdown, anti-theft, 433 MHz RF devices, scenes, RF timers, link tasks, alarm and logs),
 * kept in memory, and the handler for each command the app sends it. The same handler serves
 * the LAN path (TCP 28536) and the cloud path (work server). Ids handed out on adds are 1..255.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * Answers each app command by switching on its code under the object lock, reading or changing the
 * in-memory tables, and returning a Result whose status is 0 with the reply data, or 1 with empty
 * data when the input is too short, an id is unknown, a table is full or the command is not
 * handled. Only the relay set command sets relayChanged, which tells the caller to push the new
 * relay state. Deleting an RF device also deletes the scene tasks, RF timers and links that hold
 * its 4-byte id. newId keeps one turning cursor per table kind in lastId, so a freed id comes back
 * only after the cursor wraps past 255. Reading the unread page marks entries read, and past 500
 * entries the oldest is dropped.
 */
final class GatewayDevice {

    static final class Result {
        final int status;
        final byte[] data;
        boolean relayChanged;

        Result(int status, byte[] data) {
            this.status = status;
            this.data = data;
        }
    }

    private static final class Scene {
        final byte[] head = new byte[20];   // id, name17, type, reserved
        final List<byte[]> tasks = new ArrayList<>(); // 10 bytes: taskId, devId4, cmd, other4

        byte[] record() {
            byte[] r = new byte[70];
            System.arraycopy(head, 0, r, 0, 20);
            for (int i = 0; i < tasks.size(); i++) {
                System.arraycopy(tasks.get(i), 0, r, 20 + 10 * i, 10);
            }
            return r;
        }

        byte[] task(int id) {
            for (byte[] t : tasks) {
                if ((t[0] & 0xFF) == id) {
                    return t;
                }
            }
            return null;
        }
    }

    private static final class LogEntry {
        final int event;
        final long time;
        final byte[] rfId;
        boolean read;

        LogEntry(int event, long time, byte[] rfId) {
            this.event = event;
            this.time = time;
            this.rfId = rfId;
        }

        byte[] record() {
            byte[] r = new byte[16];
            put32(r, 0, event);
            put32(r, 8, (int) time);
            System.arraycopy(rfId, 0, r, 12, 4);
            return r;
        }
    }

    private static final int MAX_RF_DEVS = 50;
    private static final int MAX_SCENES = 20;
    private static final int MAX_SCENE_TASKS = 5;
    private static final int MAX_TASKS = 50;
    private static final int MAX_LOGS = 500;
    private static final int TRANSMITTER = 0x81;  // RF types from 0x81 up are transmitters
    private static final int CLASS_B0 = 0x01;     // controllable receivers
    private static final int CLASS_B1 = 0x02;     // transmitters (link triggers)

    private static final int T_RF = 0, T_SCENE = 1, T_TASK = 2, T_TIMER = 3, T_LINK = 4, T_WIFI = 5;

    final byte[] mac;
    final String macHex;
    final int type;
    final String name;
    final String key;

    private final byte[] offeredFirmware;
    private byte[] version = {1, 0, 1};
    private int relay;
    private String serverHost;
    private int serverPort;
    private final Map<Integer, byte[]> wifiTimers = new LinkedHashMap<>();
    private byte[] countdown;
    private byte[] antiThief;
    private final Map<Integer, byte[]> rfDevs = new LinkedHashMap<>();
    private final Map<Integer, Scene> scenes = new LinkedHashMap<>();
    private final Map<Integer, byte[]> rfTimers = new LinkedHashMap<>();
    private final Map<Integer, byte[]> links = new LinkedHashMap<>();
    private int alarmType;
    private int alarm;
    private final List<LogEntry> logs = new ArrayList<>();
    private final int[] lastId = new int[6];

    GatewayDevice(byte[] mac, int type, String name, String key, String host, int port, byte[] offeredFirmware) {
        this.mac = mac;
        this.macHex = Frame.hex(mac);
        this.type = type;
        this.name = name;
        this.key = key;
        this.serverHost = host;
        this.serverPort = port;
        this.offeredFirmware = offeredFirmware;
    }

    synchronized int relay() {
        return relay;
    }

    /** Handles one gateway command; the caller echoes num and cmd around the result. */
    synchronized Result handle(int cmd, byte[] d) {
        switch (cmd) {
            case 0x0205:
                return ok(new byte[]{1});
            case 0x050b: {
                if (d.length < 1) return err();
                relay = d[0] != 0 ? 1 : 0;
                Result r = ok(new byte[]{(byte) relay});
                r.relayChanged = true;
                return r;
            }
            case 0x050c:
                return ok(new byte[]{(byte) relay});
            case 0x0410:
                return info();
            case 0x040f:
                return upgrade(d);
            case 0x0414:
                return ok(hostRecord());
            case 0x0412:
                return setHost(d);

            case 0x050e:
                return ok(concat(wifiTimers.values()));
            case 0x050f:
                return addRecord(wifiTimers, T_WIFI, d, 8, MAX_TASKS);
            case 0x0510:
                return delRecord(wifiTimers, d);
            case 0x0511:
                return editRecord(wifiTimers, d, 8);

            case 0x0512:
                return ok(countdown == null ? new byte[8] : countdown.clone());
            case 0x0513:
                if (d.length < 8) return err();
                countdown = Arrays.copyOf(d, 8);
                countdown[0] = 1;
                return ok(countdown.clone());
            case 0x0514:
                if (d.length < 1 || countdown == null || countdown[0] != d[0]) return err();
                countdown = null;
                return ok(new byte[0]);

            case 0x0515:
                return ok(antiThief == null ? new byte[18] : antiThief.clone());
            case 0x0516:
                if (d.length < 18) return err();
                antiThief = Arrays.copyOf(d, 18);
                antiThief[0] = 1;
                return ok(antiThief.clone());
            case 0x0517:
                if (d.length < 1 || antiThief == null || antiThief[0] != d[0]) return err();
                antiThief = null;
                return ok(new byte[0]);

            case 0x0604:
                return ok(concat(rfDevs.values()));
            case 0x0605:
                return addRfDev(d);
            case 0x0606:
                return delRfDev(d);
            case 0x0607: {
                byte[] dev = dev(d, 0);
                if (dev == null || d.length < 21) return err();
                System.arraycopy(d, 4, dev, 4, 17);
                return ok(dev.clone());
            }
            case 0x060b:
                return control(d);
            case 0x060c: {
                byte[] dev = dev(d, 0);
                if (dev == null || (dev[1] & 0xFF) < TRANSMITTER) return err();
                dev[21] |= 0x02;
                return ok(new byte[0]);
            }
            case 0x0601: {
                byte[] dev = dev(d, 0);
                if (dev == null || d.length < 5 || (dev[1] & 0xFF) < TRANSMITTER || (dev[21] & 0x02) == 0) {
                    return err();
                }
                dev[21] = (byte) (d[4] != 0 ? dev[21] | 0x01 : dev[21] & ~0x01);
                return ok(new byte[0]);
            }

            case 0x0704: {
                List<byte[]> recs = new ArrayList<>();
                for (Scene s : scenes.values()) recs.add(s.record());
                return ok(concat(recs));
            }
            case 0x0705:
                return addScene(d);
            case 0x0706:
                if (d.length < 1 || scenes.remove(d[0] & 0xFF) == null) return err();
                return ok(new byte[0]);
            case 0x0707: {
                Scene s = d.length < 20 ? null : scenes.get(d[0] & 0xFF);
                if (s == null) return err();
                System.arraycopy(d, 1, s.head, 1, 19);
                return ok(s.record());
            }
            case 0x070b:
                return runScene(d);
            case 0x070c:
                return addSceneTask(d);
            case 0x070d: {
                Scene s = d.length < 2 ? null : scenes.get(d[0] & 0xFF);
                if (s == null || !s.tasks.remove(s.task(d[1] & 0xFF))) return err();
                return ok(new byte[0]);
            }
            case 0x070e: {
                Scene s = d.length < 11 ? null : scenes.get(d[0] & 0xFF);
                byte[] t = s == null ? null : s.task(d[1] & 0xFF);
                if (t == null || dev(d, 2) == null) return err();
                System.arraycopy(d, 2, t, 1, 9);
                return ok(Arrays.copyOf(d, 11));
            }

            case 0x0804:
                return ok(concat(rfTimers.values()));
            case 0x0805:
                if (d.length < 20 || dev(d, 11) == null) return err();
                return addRecord(rfTimers, T_TIMER, d, 20, MAX_TASKS);
            case 0x0806:
                return delRecord(rfTimers, d);
            case 0x0807:
                if (d.length < 20 || dev(d, 11) == null) return err();
                return editRecord(rfTimers, d, 20);

            case 0x0904:
                return ok(concat(links.values()));
            case 0x0905:
                if (d.length < 20 || dev(d, 2) == null || dev(d, 11) == null) return err();
                return addRecord(links, T_LINK, d, 20, MAX_TASKS);
            case 0x0906:
                return delRecord(links, d);
            case 0x0907:
                if (d.length < 20 || dev(d, 2) == null || dev(d, 11) == null) return err();
                return editRecord(links, d, 20);

            case 0x0a03:
                return ok(new byte[]{(byte) alarmType, (byte) alarm});
            case 0x0a0b:
                if (d.length < 2) return err();
                alarmType = d[0] & 0xFF;
                alarm = d[1] & 0xFF;
                return ok(new byte[]{(byte) alarmType, (byte) alarm});
            case 0x0a01:
                if (d.length < 1) return err();
                alarm = d[0] != 0 ? 1 : 0;
                addLog(alarm == 1 ? 0x1000 : 0x1001, new byte[4]);
                return ok(new byte[]{(byte) alarmType, (byte) alarm});

            case 0x0b0b: {
                List<byte[]> page = new ArrayList<>();
                for (int i = logs.size() - 1; i >= 0 && page.size() < 10; i--) {
                    LogEntry e = logs.get(i);
                    if (!e.read) {
                        e.read = true;
                        page.add(e.record());
                    }
                }
                return ok(concat(page));
            }
            case 0x0b0c: {
                if (d.length < 4) return err();
                int count = get32(d, 0);
                List<byte[]> page = new ArrayList<>();
                for (int n = Math.min(count, logs.size()); n >= Math.max(1, count - 9); n--) {
                    page.add(logs.get(n - 1).record());
                }
                return ok(concat(page));
            }
            case 0x0b0d:
                logs.clear();
                return ok(new byte[0]);

            default:
                return err();
        }
    }

    // ---- gateway info, firmware, server host ----

    private Result info() {
        int unread = 0;
        for (LogEntry e : logs) {
            if (!e.read) unread++;
        }
        byte[] r = new byte[12];
        System.arraycopy(version, 0, r, 0, 3);
        put32(r, 4, logs.size());
        put32(r, 8, unread);
        return ok(r);
    }

    private Result upgrade(byte[] d) {
        if (d.length < 2) return err();
        int len = d[0] & 0xFF;
        if (len == 0 || len > d.length - 1) return err();
        String url = new String(d, 1, len, StandardCharsets.UTF_8);
        if (!url.contains("://")) return err();
        version = offeredFirmware.clone();
        return ok(new byte[0]);
    }

    private byte[] hostRecord() {
        byte[] h = serverHost.getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[3 + h.length];
        r[0] = (byte) (serverPort >> 8);
        r[1] = (byte) serverPort;
        r[2] = (byte) h.length;
        System.arraycopy(h, 0, r, 3, h.length);
        return r;
    }

    private Result setHost(byte[] d) {
        if (d.length < 4) return err();
        int len = d[2] & 0xFF;
        if (len == 0 || d.length < 3 + len) return err();
        serverPort = Frame.u16(d, 0);
        serverHost = new String(d, 3, len, StandardCharsets.UTF_8);
        return ok(hostRecord());
    }

    // ---- RF devices ----

    /** The stored 28-byte record whose id equals the 4 bytes at off, or null. */
    private byte[] dev(byte[] d, int off) {
        if (d.length < off + 4) return null;
        byte[] rec = rfDevs.get(d[off + 3] & 0xFF);
        if (rec == null) return null;
        for (int i = 0; i < 4; i++) {
            if (rec[i] != d[off + i]) return null;
        }
        return rec;
    }

    private Result addRfDev(byte[] d) {
        if (d.length < 21 || d[1] == 0 || rfDevs.size() >= MAX_RF_DEVS) return err();
        int n = newId(T_RF, rfDevs::containsKey);
        if (n == 0) return err();
        int devType = d[1] & 0xFF;
        byte[] rec = new byte[28];
        rec[1] = (byte) devType;
        rec[3] = (byte) n;
        System.arraycopy(d, 4, rec, 4, 17);
        rec[21] = 0;  // info: bit0 on/armed, bit1 learned
        rec[22] = (byte) (devType >= TRANSMITTER ? CLASS_B1 : CLASS_B0);
        rfDevs.put(n, rec);
        return ok(rec.clone());
    }

    /** Deletes a device and everything that names it (scene actions, RF timers, link tasks). */
    private Result delRfDev(byte[] d) {
        byte[] rec = dev(d, 0);
        if (rec == null) return err();
        rfDevs.remove(rec[3] & 0xFF);
        byte[] id = Arrays.copyOf(rec, 4);
        for (Scene s : scenes.values()) {
            s.tasks.removeIf(t -> sameId(t, 1, id));
        }
        rfTimers.values().removeIf(t -> sameId(t, 11, id));
        links.values().removeIf(t -> sameId(t, 2, id) || sameId(t, 11, id));
        return ok(new byte[0]);
    }

    private Result control(byte[] d) {
        byte[] dev = dev(d, 0);
        if (dev == null || d.length < 5 || (dev[1] & 0xFF) >= TRANSMITTER) return err();
        if ((d[4] & 0xFF) == 0x10) {  // LED level 1..8 follows; kept in the record's byte 23
            if (d.length < 6 || d[5] < 1 || d[5] > 8) return err();
            dev[23] = d[5];
        }
        if (!switchReceiver(dev, d[4] & 0xFF)) return err();
        dev[21] |= 0x02;
        return ok(new byte[0]);
    }

    /** Applies a receiver command: 1 on/up/high, 2 off/down/low, 0x10 on at an LED level. */
    private static boolean switchReceiver(byte[] dev, int mod) {
        if (mod == 1 || mod == 0x10) {
            dev[21] |= 0x01;
        } else if (mod == 2) {
            dev[21] &= ~0x01;
        } else {
            return false;
        }
        return true;
    }

    // ---- scenes ----

    private Result addScene(byte[] d) {
        if (d.length < 20 || scenes.size() >= MAX_SCENES) return err();
        int id = newId(T_SCENE, scenes::containsKey);
        if (id == 0) return err();
        Scene s = new Scene();
        System.arraycopy(d, 0, s.head, 0, 20);
        s.head[0] = (byte) id;
        scenes.put(id, s);
        return ok(s.record());
    }

    private Result runScene(byte[] d) {
        Scene s = d.length < 1 ? null : scenes.get(d[0] & 0xFF);
        if (s == null) return err();
        for (byte[] t : s.tasks) {
            byte[] dev = dev(t, 1);
            if (dev != null && (dev[1] & 0xFF) < TRANSMITTER) {
                switchReceiver(dev, t[5] & 0xFF);
            }
        }
        return ok(new byte[0]);
    }

    private Result addSceneTask(byte[] d) {
        Scene s = d.length < 11 ? null : scenes.get(d[0] & 0xFF);
        if (s == null || s.tasks.size() >= MAX_SCENE_TASKS || dev(d, 2) == null) return err();
        int id = newId(T_TASK, x -> s.task(x) != null);
        if (id == 0) return err();
        byte[] t = new byte[10];
        t[0] = (byte) id;
        System.arraycopy(d, 2, t, 1, 9);
        s.tasks.add(t);
        byte[] r = Arrays.copyOf(d, 11);
        r[1] = (byte) id;
        return ok(r);
    }

    // ---- fixed-size records with their id in byte 0 (WiFi timers, RF timers, link tasks) ----

    private Result addRecord(Map<Integer, byte[]> table, int kind, byte[] d, int size, int max) {
        if (d.length < size || table.size() >= max) return err();
        int id = newId(kind, table::containsKey);
        if (id == 0) return err();
        byte[] rec = Arrays.copyOf(d, size);
        rec[0] = (byte) id;
        table.put(id, rec);
        return ok(rec.clone());
    }

    private Result delRecord(Map<Integer, byte[]> table, byte[] d) {
        if (d.length < 1 || table.remove(d[0] & 0xFF) == null) return err();
        return ok(new byte[0]);
    }

    private Result editRecord(Map<Integer, byte[]> table, byte[] d, int size) {
        if (d.length < size || !table.containsKey(d[0] & 0xFF)) return err();
        byte[] rec = Arrays.copyOf(d, size);
        table.put(d[0] & 0xFF, rec);
        return ok(rec.clone());
    }

    // ---- logs ----

    private void addLog(int event, byte[] rfId) {
        logs.add(new LogEntry(event, System.currentTimeMillis() / 1000, rfId));
        if (logs.size() > MAX_LOGS) {
            logs.remove(0);
        }
    }

    // ---- helpers ----

    /** Next free id in 1..255 for a table, going round; 0 when the table is full. */
    private int newId(int kind, IntPredicate taken) {
        for (int i = 0; i < 255; i++) {
            lastId[kind] = lastId[kind] % 255 + 1;
            if (!taken.test(lastId[kind])) {
                return lastId[kind];
            }
        }
        return 0;
    }

    private static boolean sameId(byte[] rec, int off, byte[] id) {
        return rec[off] == id[0] && rec[off + 1] == id[1] && rec[off + 2] == id[2] && rec[off + 3] == id[3];
    }

    private static byte[] concat(Iterable<byte[]> recs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Iterator<byte[]> it = recs.iterator(); it.hasNext(); ) {
            out.writeBytes(it.next());
        }
        return out.toByteArray();
    }

    private static void put32(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    private static int get32(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static Result ok(byte[] data) {
        return new Result(0, data);
    }

    private static Result err() {
        return new Result(1, new byte[0]);
    }
}
