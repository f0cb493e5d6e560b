/*
 * DeviceStandIn: a plain stand-in for an EX1800/EX2130 anti-theft pedestal and its Wi-Fi module
 * (HLK-RM08K-style UDP 988 + TCP 8080, or BW16-style HTTP 8080 + TCP 6000), for running AM Manager
 * without hardware. It is not the device's firmware: it answers the program's device frames (AC
 * requests, A5 replies) with made-up, in-range values, keeps what it is told in memory (lost on exit),
 * and prints every request and answer in hex.
 *
 *   java stubs/DeviceStandIn.java [options]
 *   --serial PATH   serial link: a device file, e.g. the far end of
 *                   socat -d -d pty,raw,echo=0,link=/tmp/amA pty,raw,echo=0,link=/tmp/amB
 *                   (the program opens /tmp/amA, the stand-in /tmp/amB; nrjavaserial lists only
 *                   /dev/tty* names, so start the program with -Dgnu.io.rxtx.SerialPorts=/tmp/amA)
 *   --lan           Wi-Fi module: UDP 988 (discovery "hlk2", hlkAT commands) + TCP 8080 for frames
 *   --bw16          BW16 module: TCP 6000 for frames + HTTP GET /device/device/info on 8080
 *   --tcp-port N    frame TCP port (default 8080 with --lan, 6000 with --bw16; alone: only this port,
 *                   e.g. for a cloud stand-in relaying frames over loopback)
 *   --udp-port N    (988)   --http-port N (8080)   --bind ADDR  TCP/HTTP listen address (default all;
 *                   UDP always listens on all addresses, as broadcasts only reach such a socket)
 *   --id HEX8       device ID (1DCD6501 = 500000001 -> EX1800; 05F5E101 = 100000001 -> EX2130:
 *                   the ID read as decimal with 9 digits starting with 1 is an EX2130)
 *   --pwd D8 --pwd2 D8   the two passwords the 30 query returns (12345678, 88888888)
 *   --mac HEX12     module MAC (02EA18000001)
 *   --push N        every N seconds push an alarm count (0C/15/1E) and a 28 status (10; 0 = never)
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bytes from each connection, whether a serial device file or a TCP client, go into a Link, which
 * collects frames that start with AC, take their length from the third byte and end in a 16-bit
 * sum of every byte after the head. It passes each frame's type, command and payload to answer and
 * writes back an A5 frame built by frame on the same connection. All connections share one
 * in-memory state: the settings block, spare values, hours, clock offset and events. answer,
 * udpAnswer and pushLoop each hold the class lock while they use that state, and pushLoop sends
 * its unrequested frames to every Link still in links. main computes ex2130 and runs defaults and
 * seed before opening any listener, so the first request already sees a filled state. UDP text
 * commands and the HTTP info request bypass the frame path and use only the MAC, the AT map and
 * tcpPort.
 */
public class DeviceStandIn {
    static long id = 0x1DCD6501L;
    static int pwd1 = 12345678, pwd2 = 88888888;
    static String mac = "02ea18000001";
    static boolean ex2130;
    static int tcpPort;

    // ---- device state (guarded by the class lock) ----
    static final byte[] set = new byte[36];                 // the 2D settings block
    static final Map<Integer, Integer> spare = new HashMap<>(); // kept values not shown by 2D
    static byte[] hours = new byte[35];                     // 39: Sunday..Saturday x 5 bytes
    static long clockOffsetMs;                              // device clock = PC clock + offset
    record Ev(LocalDateTime t, int code) {}
    static final List<Ev> events = new ArrayList<>();
    static final Random rnd = new Random();
    // the HLK module's AT settings
    static final Map<String, String> at = new LinkedHashMap<>(Map.of(
            "at+Sssid", "Shop-WiFi", "at+Spw", "shop12345", "at+Assid", "HLK-RM08K-0001",
            "at+Apw", "12345678", "at+WA", "0"));

    // cmd, byte in the 2D block (-1: kept, not shown), min, max (min -1: enable, 01 on / 02 off)
    static final int[][] SETS = {
            {0x06, 4, 1, 3}, {0x07, 5, 1, 2}, {0x08, 6, 0, 249}, {0x0A, 7, 1, 15}, {0x0B, 8, 1, 8},
            {0x13, 11, 0, 30}, {0x14, 12, 1, 8}, {0x1C, 15, 0, 30}, {0x1D, 16, 1, 8}, {0x25, 19, 0, 30},
            {0x2E, 24, 0, 2}, {0x31, 25, 0, 2}, {0x0D, 10, -1, 0}, {0x16, 14, -1, 0}, {0x1F, 18, -1, 0},
            {0x32, 26, -1, 0}, {0x0E, 27, -1, 0}, {0x17, 30, -1, 0}, {0x20, 33, -1, 0},
            {0x05, -2, 1, 5},   // EX1800 pedestal mode (byte 3); EX2130: kept only
            {0x26, -3, 0, 3}};  // EX2130 search ped (byte 3); EX1800: kept only

    static void defaults() {
        Arrays.fill(set, (byte) 0);
        int[] common = {ex2130 ? 0 : 24, 0, 50, ex2130 ? 0 : 1, 1, 2, 120, 3,
                4, 0, 1, 15, 4, 0, 1, 15, 4, 0, 1, 15,
                ex2130 ? 1 : 2, ex2130 ? 25 : 24, ex2130 ? 3 : 5, ex2130 ? 10 : 20, 1, 1, 0,
                1, 0, 120, 1, 0, 120, 1, 0, 120};
        for (int i = 0; i < 36; i++) set[i] = (byte) common[i];
    }

    static void seed() {
        for (int d = 0; d < 7; d++) {   // Sunday closed, other days open 08:30-21:00
            byte[] day = {(byte) (d == 0 ? 0 : 2), 8, 30, 21, 0};
            System.arraycopy(day, 0, hours, d * 5, 5);
        }
        LocalDateTime now = devNow();
        LocalDateTime today = now.minusMinutes(Math.min(10, now.getHour() * 60 + now.getMinute()));
        events.add(new Ev(now.minusDays(40).withHour(10).withMinute(5), 1));
        events.add(new Ev(now.minusDays(25).withHour(14).withMinute(42), 3));
        events.add(new Ev(now.minusDays(12).withHour(9).withMinute(1), 7));
        events.add(new Ev(now.minusDays(12).withHour(16).withMinute(20), 4));
        events.add(new Ev(now.minusDays(3).withHour(11).withMinute(33), 2));
        events.add(new Ev(today.withSecond(0).withNano(0), 7));
        events.add(new Ev(today, 1));
    }

    static LocalDateTime devNow() {
        return LocalDateTime.now().plusNanos(clockOffsetMs * 1_000_000L).withNano(0);
    }

    // ---- the one frame logic for every link ----
    static synchronized byte[] answer(int type, int cmd, byte[] p) {
        switch (cmd) {
            case 0x2C: case 0x01: case 0x27: case 0x09: case 0x3A:
                if (cmd == 0x01) defaults();
                if (cmd == 0x3A) events.clear();
                return new byte[0];
            case 0x30: return cat(int4(pwd1), int4(pwd2));
            case 0x2B: return cat(int4(id), int4(id));
            case 0x2D: return Arrays.copyOf(set, ex2130 ? 36 : 27);
            case 0x29: return signal();
            case 0x2F:
                if (p.length == 4 && be(p, 0, 4) <= 99999999L) pwd1 = (int) be(p, 0, 4);
                return int4(pwd1);
            case 0x33: return p.length > 0 ? new byte[]{p[0]} : new byte[0];
            case 0x34: case 0x35: case 0x36: case 0x37: return curve(cmd - 0x34);
            case 0x38:
                if (type != 0x05 && p.length >= 7) {
                    try {
                        LocalDateTime t = LocalDateTime.of(2000 + u(p[1]), u(p[2]), u(p[3]), u(p[4]), u(p[5]), u(p[6]));
                        clockOffsetMs = Duration.between(LocalDateTime.now(), t).toMillis();
                    } catch (DateTimeException e) { log("  38: not a date, clock kept"); }
                }
                return evBytes(new Ev(devNow(), 0), 7);
            case 0x39:
                if (type != 0x05 && p.length >= 35) {
                    boolean ok = true;
                    for (int d = 0; d < 7; d++)
                        ok &= u(p[d * 5]) <= 2 && u(p[d * 5 + 1]) <= 23 && u(p[d * 5 + 2]) <= 59
                                && u(p[d * 5 + 3]) <= 23 && u(p[d * 5 + 4]) <= 59;
                    if (ok) hours = Arrays.copyOf(p, 35); else log("  39: out of range, hours kept");
                }
                return hours.clone();
            case 0x3B: return new byte[]{(byte) Math.min(255, inRange(p).size())};
            case 0x3C: {
                List<Ev> l = inRange(p);
                int page = p.length > 0 ? Math.max(1, u(p[0])) : 1;
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                o.writeBytes(Arrays.copyOf(p, 7));     // page echoed, then the 6 date bytes
                for (int i = (page - 1) * 30; i < Math.min(l.size(), page * 30); i++) o.writeBytes(evBytes(l.get(i), 8));
                return o.toByteArray();
            }
        }
        for (int[] s : SETS) {
            if (s[0] != cmd || p.length != 1) continue;
            int v = u(p[0]), idx = s[1];
            if (idx == -2) idx = ex2130 ? -1 : 3;
            if (idx == -3) idx = ex2130 ? 3 : -1;
            if (s[2] == -1) {                           // enable: 01 on, anything else off
                set[idx] = (byte) (v == 1 ? 1 : 0);
                return new byte[]{(byte) (v == 1 ? 1 : 2)};
            }
            if (v < s[2] || v > s[3]) log("  " + hex(cmd) + ": " + v + " out of " + s[2] + ".." + s[3] + ", kept");
            else if (idx < 0) spare.put(cmd, v);
            else set[idx] = (byte) v;
            return new byte[]{(byte) (idx < 0 ? spare.getOrDefault(cmd, v) : set[idx])};
        }
        log("  " + hex(cmd) + ": unknown command, payload echoed");
        return p;
    }

    static byte[] signal() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int ch = 0; ch < 3; ch++) {
            int sig = 150 + u(set[11 + ch * 4]) * 8 + rnd.nextInt(60), noise = 20 + rnd.nextInt(40);
            o.writeBytes(word(sig * 10 + rnd.nextInt(10)));
            o.writeBytes(word(noise * 10 + rnd.nextInt(10)));
        }
        if (ex2130)
            for (int ch = 0; ch < 3; ch++)
                o.writeBytes(word(set[27 + ch * 3] == 1 ? (int) be(set, 28 + ch * 3, 2) + rnd.nextInt(7) - 3 : 0));
        return o.toByteArray();
    }

    // CH1-3: a wave peaking at the phase setting; R_W: the receive window from the phase, Rx delay wide
    static byte[] curve(int k) {
        byte[] c = new byte[250];
        int ph = u(set[6]), w = u(set[7]) * 10;
        for (int j = 0; j < 250; j++) {
            double v = k == 3 ? (((j - ph + 250) % 250) < w ? 240 : 10)
                    : 125 + (100 - 20 * k) * Math.cos(2 * Math.PI * (j - ph - 8 * k) / 250) + rnd.nextInt(9) - 4;
            c[j] = (byte) Math.max(0, Math.min(250, (int) v));
        }
        return c;
    }

    static List<Ev> inRange(byte[] p) {
        List<Ev> l = new ArrayList<>();
        try {
            LocalDate a = LocalDate.of(2000 + u(p[1]), u(p[2]), u(p[3])), b = LocalDate.of(2000 + u(p[4]), u(p[5]), u(p[6]));
            for (Ev e : events) if (!e.t.toLocalDate().isBefore(a) && !e.t.toLocalDate().isAfter(b)) l.add(e);
        } catch (RuntimeException e) { log("  no valid date range in the request"); }
        return l;
    }

    static byte[] evBytes(Ev e, int n) {   // weekday 1=Mon..7=Sun, YY, MM, DD, hh, mm, ss[, code]
        LocalDateTime t = e.t;
        byte[] b = {(byte) t.getDayOfWeek().getValue(), (byte) (t.getYear() - 2000), (byte) t.getMonthValue(),
                (byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond(), (byte) e.code};
        return Arrays.copyOf(b, n);
    }

    static byte[] frame(int type, int cmd, byte[] p) {
        byte[] r = new byte[11 + p.length];
        r[0] = (byte) 0xA5; r[1] = 0x01; r[2] = (byte) (6 + p.length); r[3] = (byte) type;   // 34-37: 256 -> 00
        System.arraycopy(int4(id), 0, r, 4, 4);
        r[8] = (byte) cmd;
        System.arraycopy(p, 0, r, 9, p.length);
        int s = sum(r, 1, 9 + p.length);
        r[r.length - 2] = (byte) (s >> 8); r[r.length - 1] = (byte) s;
        return r;
    }

    // ---- links: each reassembles AC frames from its byte stream and answers on the same link ----
    static final List<Link> links = new CopyOnWriteArrayList<>();

    static class Link {
        final String name; final OutputStream out;
        byte[] pend = new byte[0];
        long pendSince;
        Link(String name, OutputStream out) { this.name = name; this.out = out; }

        synchronized void send(byte[] f) {
            try { out.write(f); out.flush(); log(name + " -> " + hex(f)); }
            catch (IOException e) { log(name + " send failed: " + e.getMessage()); }
        }

        void feed(byte[] b, int n) {
            byte[] a = Arrays.copyOf(pend, pend.length + n);
            System.arraycopy(b, 0, a, pend.length, n);
            int p = 0, skip = 0;
            while (true) {
                while (p < a.length && u(a[p]) != 0xAC) { p++; skip++; }
                if (skip > 0) { log(name + " ignored " + skip + " byte(s) before a frame head"); skip = 0; }
                if (a.length - p < 3) break;
                int total = 3 + u(a[p + 2]) + 2;
                boolean bad = u(a[p + 2]) < 6;
                if (!bad && a.length - p < total) {
                    if (p == 0 && pend.length > 0 && System.currentTimeMillis() - pendSince > 1500) bad = true;  // stale
                    else break;
                }
                if (!bad && sum(a, p + 1, p + total - 2) != (int) be(a, p + total - 2, 2)) {
                    log(name + " <- " + hex(Arrays.copyOfRange(a, p, p + total)) + "  bad checksum, skipped");
                    bad = true;
                }
                if (bad) { p++; continue; }
                byte[] f = Arrays.copyOfRange(a, p, p + total);
                p += total;
                log(name + " <- " + hex(f));
                send(frame(u(f[3]), u(f[8]), answer(u(f[3]), u(f[8]), Arrays.copyOfRange(f, 9, total - 2))));
            }
            if (p > 0 || pend.length == 0) pendSince = System.currentTimeMillis();
            pend = Arrays.copyOfRange(a, p, a.length);
        }

        void run(InputStream in) {
            links.add(this);
            log(name + " open");
            byte[] b = new byte[4096];
            try { for (int n; (n = in.read(b)) >= 0; ) if (n > 0) feed(b, n); }
            catch (IOException e) { log(name + ": " + e.getMessage()); }
            links.remove(this);
            log(name + " closed");
        }
    }

    static void pushLoop(int sec) {
        for (int n = 0; ; n++) {
            try { Thread.sleep(sec * 1000L); } catch (InterruptedException e) { return; }
            if (links.isEmpty()) continue;
            List<byte[]> out = new ArrayList<>();
            synchronized (DeviceStandIn.class) {
                int ch = n % 3;
                if (set[10 + ch * 4] == 1) {       // an alarm on a channel whose alarm is enabled
                    int c = Math.min(255, u(set[9 + ch * 4]) + 1);
                    set[9 + ch * 4] = (byte) c;
                    events.add(new Ev(devNow(), ch + 1));
                    if (events.size() > 250) events.remove(0);
                    out.add(frame(0x05, 0x0C + 9 * ch, new byte[]{(byte) c}));
                }
                out.add(frame(0x05, 0x28, new byte[]{0, (byte) (set[1] == 0 ? 0x00 : 0x01)}));
            }
            for (Link l : links) for (byte[] f : out) l.send(f);
        }
    }

    // ---- transports ----
    static void tcp(String bind, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(bind == null ? new InetSocketAddress(port) : new InetSocketAddress(bind, port));
        log("TCP device frames on " + ss.getLocalSocketAddress());
        thread(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    thread(() -> {
                        try (s) { new Link("tcp " + s.getRemoteSocketAddress(), s.getOutputStream()).run(s.getInputStream()); }
                        catch (IOException e) { log("tcp: " + e.getMessage()); }
                    });
                } catch (IOException e) { log("accept: " + e.getMessage()); }
            }
        });
    }

    static void udp(int port) throws IOException {
        DatagramSocket ds = new DatagramSocket(null);
        ds.setReuseAddress(true);
        ds.setBroadcast(true);
        ds.bind(new InetSocketAddress(port));
        log("UDP module on port " + port);
        thread(() -> {
            byte[] b = new byte[1024];
            while (true) {
                try {
                    DatagramPacket pk = new DatagramPacket(b, b.length);
                    ds.receive(pk);
                    String q = new String(b, 0, pk.getLength(), StandardCharsets.ISO_8859_1);
                    String a = udpAnswer(q);
                    log("udp " + pk.getSocketAddress() + " <- " + q.replace("\r\n", "\\r\\n") + (a == null ? "  (no answer)" : ""));
                    if (a == null) continue;
                    byte[] o = a.getBytes(StandardCharsets.ISO_8859_1);
                    ds.send(new DatagramPacket(o, o.length, pk.getSocketAddress()));
                    log("udp " + pk.getSocketAddress() + " -> " + a.replace("\r\n", "\\r\\n"));
                } catch (IOException e) { log("udp: " + e.getMessage()); }
            }
        });
    }

    static synchronized String udpAnswer(String q) {
        String c = q.replaceAll("[\r\n]+$", "");
        if (c.equals("hlk2")) return "HLK-RM08K(" + macColons() + "," + tcpPort + ")";
        if (!c.startsWith("hlkAT")) return null;
        c = c.substring(5);
        int eq = c.indexOf('=');
        String key = eq < 0 ? c : c.substring(0, eq), val = eq < 0 ? "" : c.substring(eq + 1);
        if (key.equalsIgnoreCase("at+Rb")) { log("  module reboot: settings now " + at); return null; }
        if (val.equals("?")) return at.containsKey(key) ? c + "\r\n" + at.get(key) + "\r\n" : "ERROR\r\n";
        if (key.equalsIgnoreCase("at+SAVE")) return c + "\r\nok\r\n";
        if (!at.containsKey(key) || val.isEmpty() || (key.equals("at+WA") && !val.matches("[01]"))) return "ERROR\r\n";
        at.put(key, val);
        return c + "\r\nok\r\n";
    }

    static void http(String bind, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(bind == null ? new InetSocketAddress(port) : new InetSocketAddress(bind, port));
        log("HTTP GET /device/device/info on " + ss.getLocalSocketAddress());
        thread(() -> {
            while (true) {
                try (Socket s = ss.accept()) {
                    s.setSoTimeout(3000);
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    String line = r.readLine(), h;
                    while ((h = r.readLine()) != null && !h.isEmpty()) { }
                    boolean ok = line != null && line.startsWith("GET /device/device/info");
                    String body = ok ? "$DEVICE_INFO:" + macColons() + ",EX-LINK-" + mac.substring(8).toUpperCase() + ","
                            + tcpPort + ",BW16,1.0.0,AP," + (ex2130 ? "EX2130" : "EX1800") : "not found";
                    String resp = "HTTP/1.1 " + (ok ? "200 OK" : "404 Not Found") + "\r\nContent-Type: text/plain\r\nContent-Length: "
                            + body.length() + "\r\nConnection: close\r\n\r\n" + body;
                    s.getOutputStream().write(resp.getBytes(StandardCharsets.ISO_8859_1));
                    log("http " + s.getRemoteSocketAddress() + " <- " + line + "  -> " + body);
                } catch (IOException e) { log("http: " + e.getMessage()); }
            }
        });
    }

    public static void main(String[] a) throws Exception {
        String serial = null, bind = null;
        boolean lan = false, bw16 = false;
        int udpPort = 988, httpPort = 8080, push = 10;
        Integer tp = null;
        try {
            for (int i = 0; i < a.length; i++) {
                switch (a[i]) {
                    case "--serial" -> serial = a[++i];
                    case "--lan" -> lan = true;
                    case "--bw16" -> bw16 = true;
                    case "--tcp-port" -> tp = Integer.parseInt(a[++i]);
                    case "--udp-port" -> udpPort = Integer.parseInt(a[++i]);
                    case "--http-port" -> httpPort = Integer.parseInt(a[++i]);
                    case "--bind" -> bind = a[++i];
                    case "--id" -> { if (!a[++i].matches("[0-9A-Fa-f]{8}")) throw new IllegalArgumentException("--id needs 8 hex digits"); id = Long.parseLong(a[i], 16); }
                    case "--pwd" -> pwd1 = digits8(a[++i]);
                    case "--pwd2" -> pwd2 = digits8(a[++i]);
                    case "--mac" -> { if (!a[++i].matches("[0-9A-Fa-f]{12}")) throw new IllegalArgumentException("--mac needs 12 hex digits"); mac = a[i].toLowerCase(); }
                    case "--push" -> push = Integer.parseInt(a[++i]);
                    default -> throw new IllegalArgumentException("unknown option " + a[i]);
                }
            }
            if (serial == null && !lan && !bw16 && tp == null) throw new IllegalArgumentException("give --serial, --lan, --bw16 or --tcp-port");
        } catch (RuntimeException e) {
            System.err.println(e.getMessage() + "\nusage: java stubs/DeviceStandIn.java [--serial PATH] [--lan | --bw16] [--tcp-port N]"
                    + " [--udp-port N] [--http-port N] [--bind ADDR] [--id HEX8] [--pwd D8] [--pwd2 D8] [--mac HEX12] [--push SECONDS]");
            System.exit(2);
        }
        String dec = Long.toString(id);
        ex2130 = dec.length() == 9 && dec.charAt(0) == '1';
        log("stand-in device ID " + String.format("%08X", id) + " (" + dec + ") = " + (ex2130 ? "EX2130" : "EX1800")
                + ", MAC " + macColons() + ", passwords " + pwd1 + " / " + pwd2);
        if (id > 0x7FFFFFFFL) log("note: the program reads IDs above 7FFFFFFF with Integer.parseInt and will fail");
        defaults();
        seed();
        tcpPort = tp != null ? tp : bw16 ? 6000 : 8080;
        if (lan || bw16 || tp != null) tcp(bind, tcpPort);
        if (lan) udp(udpPort);
        if (bw16) http(bind, httpPort);
        if (serial != null) {
            FileOutputStream o = new FileOutputStream(serial);
            FileInputStream in = new FileInputStream(serial);
            thread(() -> new Link("serial", o).run(in));
        }
        int every = push;
        if (every > 0) thread(() -> pushLoop(every));
    }

    // ---- small helpers ----
    static int digits8(String s) {
        if (!s.matches("[1-9][0-9]{7}")) throw new IllegalArgumentException("a password is 8 digits, not starting with 0");
        return Integer.parseInt(s);
    }
    static String macColons() { return mac.replaceAll("(..)(?!$)", "$1:"); }
    static void thread(Runnable r) { Thread t = new Thread(r); t.start(); }
    static int u(byte b) { return b & 0xFF; }
    static long be(byte[] b, int off, int n) { long v = 0; for (int i = 0; i < n; i++) v = v << 8 | u(b[off + i]); return v; }
    static byte[] int4(long v) { return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}; }
    static byte[] word(int v) { return new byte[]{(byte) (v >> 8), (byte) v}; }
    static byte[] cat(byte[] x, byte[] y) { byte[] r = Arrays.copyOf(x, x.length + y.length); System.arraycopy(y, 0, r, x.length, y.length); return r; }
    static int sum(byte[] b, int from, int to) { int s = 0; for (int i = from; i < to; i++) s += u(b[i]); return s & 0xFFFF; }
    static String hex(int b) { return String.format("%02X", b); }
    static String hex(byte[] b) { return HexFormat.of().withUpperCase().formatHex(b); }
    static final DateTimeFormatter TF = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    static void log(String s) { synchronized (System.out) { System.out.println(LocalTime.now().format(TF) + " " + s); } }
}
