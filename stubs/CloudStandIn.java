/*
 * CloudStandIn: a plain stand-in for the cloud server (not the real one), for trying the program
 * over loopback. State is kept in memory only.
 *
 *   java stubs/CloudStandIn.java <httpPort> <tcpPort> <MAC>=<deviceHost>:<devicePort> ...
 *
 * e.g. java stubs/DeviceStandIn.java --tcp-port 18080 --bind 127.0.0.1 (MAC 02EA18000001), then
 * java stubs/CloudStandIn.java 8081 9999 02EA18000001=127.0.0.1:18080, with the program started
 * with -DSERVER_URL=http://127.0.0.1 -DSERVER_PORT=8081 -DDEVICE_IP=127.0.0.1 (DEVICE_PORT is 9999).
 *
 * HTTP (127.0.0.1:<httpPort>/server/apiv2/...): form-encoded POST (user, pwd, mac, id) in,
 * "code=..&msg=..&key=value" (URL-encoded UTF-8) out, as http.ConnectServerManage reads it.
 *   userRegister: code=1, or code=0 msg=用户已存在 for a known user; userlogin: code=1 if the
 *   password matches; querydeviceState (mac=A,B,..): code=1 and per MAC 1 online (subscribed),
 *   4 not subscribed, 0 unknown MAC; subscription: code=1, or code=0 stateCode=119 for an unknown
 *   MAC; unsubscribeDeviceWithUser: code=1; getmsg: code=0 (no messages are kept).
 * TCP (127.0.0.1:<tcpPort>): the "gicisky" frames of http.ConnectServerState. Login (01) is answered
 * with the heartbeat seconds; heartbeats (02) are taken; a type 05 frame (6-byte MAC + device frame)
 * is written to that MAC's device (connected on first use); all the device sends back goes to the
 * logged-in clients as type 04 frames. The device link coming up or dropping is pushed as type 06
 * (state 1 / 0); so is a line "<MAC> <state>" typed on stdin.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudStandIn {
    static final byte[] HEAD = "gicisky".getBytes(StandardCharsets.US_ASCII);
    static final int HEART_SECONDS = 30;

    static final Map<String, String> users = new ConcurrentHashMap<>();
    static final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    static final Map<String, String> deviceAddresses = new ConcurrentHashMap<>();
    static final Map<String, Socket> deviceLinks = new ConcurrentHashMap<>();
    static final CopyOnWriteArrayList<OutputStream> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/CloudStandIn.java <httpPort> <tcpPort> <MAC>=<deviceHost>:<devicePort> ...");
            System.exit(2);
        }
        for (int i = 2; i < args.length; i++) {
            String[] parts = args[i].split("=", 2);
            deviceAddresses.put(parts[0].replace(":", "").toUpperCase(), parts[1]);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(args[0])), 0);
        http.createContext("/server/apiv2/", CloudStandIn::answerHttp);
        http.start();
        ServerSocket tcp = new ServerSocket(Integer.parseInt(args[1]), 50, loopback);
        log("HTTP on " + args[0] + ", TCP on " + args[1] + ", devices " + deviceAddresses);
        new Thread(CloudStandIn::readStdin).start();
        while (true) {
            Socket client = tcp.accept();
            new Thread(() -> serveClient(client)).start();
        }
    }

    static void log(String text) {
        System.out.println("[cloud] " + text);
    }

    // ---------------------------------- HTTP ----------------------------------

    static void answerHttp(HttpExchange exchange) {
        try {
            String name = exchange.getRequestURI().getPath().substring("/server/apiv2/".length());
            Map<String, String> params = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String user = params.getOrDefault("user", "");
            String mac = params.getOrDefault("mac", "");
            Map<String, String> answer = new LinkedHashMap<>();
            switch (name) {
                case "userRegister":
                    if (users.putIfAbsent(user, params.getOrDefault("pwd", "")) == null) {
                        answer.put("code", "1");
                    } else {
                        answer.put("code", "0");
                        answer.put("msg", "用户已存在");
                    }
                    break;
                case "userlogin":
                    if (params.getOrDefault("pwd", "").equals(users.get(user))) {
                        answer.put("code", "1");
                    } else {
                        answer.put("code", "0");
                        answer.put("msg", "用户名或密码错误");
                    }
                    break;
                case "querydeviceState":
                    answer.put("code", "1");
                    for (String oneMac : mac.split(",")) {
                        if (oneMac.isEmpty()) {
                            continue;
                        }
                        String state = "0";
                        if (deviceAddresses.containsKey(oneMac.toUpperCase())) {
                            state = subscriptions.getOrDefault(user, Set.of()).contains(oneMac.toUpperCase()) ? "1" : "4";
                        }
                        answer.put(oneMac, state);
                    }
                    break;
                case "subscription":
                    if (deviceAddresses.containsKey(mac.toUpperCase())) {
                        subscriptions.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(mac.toUpperCase());
                        answer.put("code", "1");
                    } else {
                        answer.put("code", "0");
                        answer.put("stateCode", "119");
                    }
                    break;
                case "unsubscribeDeviceWithUser":
                    subscriptions.getOrDefault(user, ConcurrentHashMap.newKeySet()).remove(mac.toUpperCase());
                    answer.put("code", "1");
                    break;
                case "getmsg":
                    answer.put("code", "0");
                    answer.put("msg", "no message " + params.getOrDefault("id", ""));
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : answer.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            log("HTTP " + name + " " + params + " -> " + answer);
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        } catch (Exception e) {
            log("HTTP failed: " + e);
            exchange.close();
        }
    }

    static Map<String, String> parseForm(String text) throws Exception {
        Map<String, String> result = new HashMap<>();
        for (String pair : text.trim().split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                result.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return result;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toByteArray();
    }

    // ---------------------------------- TCP ----------------------------------

    /** head, type, 2-byte length of the whole frame, 2 reserved bytes, body, check byte. */
    static byte[] frame(int type, byte[] body) {
        byte[] result = new byte[12 + body.length + 1];
        System.arraycopy(HEAD, 0, result, 0, 7);
        result[7] = (byte) type;
        result[8] = (byte) (result.length >> 8);
        result[9] = (byte) result.length;
        System.arraycopy(body, 0, result, 12, body.length);
        result[result.length - 1] = check(result, result.length - 1);
        return result;
    }

    /** BaseVolume.getCheck: the sum of the bytes, low 8 bits. */
    static byte check(byte[] data, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += data[i] & 0xFF;
        }
        return (byte) sum;
    }

    static String hex(byte[] data, int begin, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = begin; i < end; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    static void send(OutputStream out, byte[] data) {
        synchronized (out) {
            try {
                out.write(data);
                out.flush();
            } catch (Exception e) {
                clients.remove(out);
            }
        }
    }

    static void sendToClients(int type, byte[] body) {
        byte[] data = frame(type, body);
        for (OutputStream out : clients) {
            send(out, data);
        }
    }

    static void pushState(String mac, int state) {
        byte[] body = new byte[7];
        for (int i = 0; i < 6; i++) {
            body[i] = (byte) Integer.parseInt(mac.substring(i * 2, i * 2 + 2), 16);
        }
        body[6] = (byte) state;
        log("push 06 " + mac + " state " + state);
        sendToClients(6, body);
    }

    static void serveClient(Socket socket) {
        log("client " + socket.getRemoteSocketAddress() + " connected");
        OutputStream out = null;
        try {
            out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] header = new byte[10];
                in.readFully(header);
                int length = ((header[8] & 0xFF) << 8) | (header[9] & 0xFF);
                if (!Arrays.equals(HEAD, Arrays.copyOf(header, 7)) || length < 13) {
                    log("not a frame, closing: " + hex(header, 0, 10));
                    break;
                }
                byte[] data = Arrays.copyOf(header, length);
                in.readFully(data, 10, length - 10);
                int type = data[7];
                // The login's check also covers an apikey that is not sent, so it is not checked.
                if (type != 1 && check(data, length - 1) != data[length - 1]) {
                    log("bad check, dropped: " + hex(data, 0, length));
                    continue;
                }
                if (type == 1 && length > 13) {
                    // body: 01, user (n bytes); answer body: the user, then the heartbeat seconds
                    int n = length - 14;
                    String user = new String(data, 13, n, StandardCharsets.US_ASCII);
                    byte[] body = Arrays.copyOfRange(data, 13, 13 + n + 1);
                    body[n] = (byte) HEART_SECONDS;
                    send(out, frame(1, body));
                    clients.addIfAbsent(out);
                    log("login " + user);
                } else if (type == 2) {
                    log("heartbeat");
                } else if (type == 5 && length > 19) {
                    relayToDevice(hex(data, 12, 18), Arrays.copyOfRange(data, 18, length - 1));
                } else {
                    log("frame ignored: " + hex(data, 0, length));
                }
            }
        } catch (Exception e) {
            log("client " + socket.getRemoteSocketAddress() + " gone: " + e);
        }
        clients.remove(out);
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    // ---------------------------------- device link ----------------------------------

    static synchronized void relayToDevice(String mac, byte[] deviceFrame) {
        String address = deviceAddresses.get(mac);
        if (address == null) {
            log("05 for unknown MAC " + mac + ", dropped");
            return;
        }
        try {
            Socket link = deviceLinks.get(mac);
            if (link == null) {
                int colon = address.lastIndexOf(':');
                link = new Socket();
                link.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 3000);
                deviceLinks.put(mac, link);
                log("device " + mac + " linked at " + address);
                pushState(mac, 1);
                Socket readLink = link;
                new Thread(() -> readDevice(mac, readLink)).start();
            }
            log("05 -> " + mac + ": " + hex(deviceFrame, 0, deviceFrame.length));
            link.getOutputStream().write(deviceFrame);
        } catch (Exception e) {
            log("device " + mac + " at " + address + " not reached: " + e);
        }
    }

    static void readDevice(String mac, Socket link) {
        byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(mac.substring(i * 2, i * 2 + 2), 16);
        }
        try {
            InputStream in = link.getInputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                byte[] body = new byte[6 + count];
                System.arraycopy(macBytes, 0, body, 0, 6);
                System.arraycopy(buffer, 0, body, 6, count);
                log("04 <- " + mac + ": " + hex(buffer, 0, count));
                sendToClients(4, body);
            }
        } catch (Exception e) {
            log("device " + mac + " read failed: " + e);
        }
        deviceLinks.remove(mac, link);
        try {
            link.close();
        } catch (Exception e) {
        }
        log("device " + mac + " link dropped");
        pushState(mac, 0);
    }

    static void readStdin() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && parts[0].length() == 12) {
                    pushState(parts[0].toUpperCase(), Integer.parseInt(parts[1]));
                } else if (!line.trim().isEmpty()) {
                    log("type \"<MAC> <state>\" to push a state change");
                }
            }
        } catch (Exception e) {
            log("stdin: " + e);
        }
    }
}
