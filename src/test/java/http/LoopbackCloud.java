package http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import helper.BaseServiceData;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test stand-in for the cloud server on loopback: its HTTP API where ProtocolHttpUtl says, answered in
 * ConnectServerManage's form, and the TCP port of ConnectServerState's link, where the test plays the server.
 */
public class LoopbackCloud implements Closeable {
    /** querydeviceState: A1B2C3D4E5F6 online (1), A1B2C3D4E5F7 not subscribed (4), any other MAC left out. */
    private static final Map<String, String> STATES = new HashMap<String, String>();

    static {
        STATES.put("A1B2C3D4E5F6", "1");
        STATES.put("A1B2C3D4E5F7", "4");
    }

    private final Set<String> users = ConcurrentHashMap.newKeySet();
    private final List<Socket> links = new CopyOnWriteArrayList<Socket>();
    private final HttpServer http;
    private final ServerSocket tcp = new ServerSocket();

    public LoopbackCloud() throws IOException {
        // Takes effect if ProtocolHttpUtl and BaseServiceData are not loaded yet; the servers then
        // listen where those classes say.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("SERVER_PORT", "" + free.getLocalPort());
        // The probe socket is closed at once so that its port is free for the HTTP server to bind.
        free.close();
        System.setProperty("SERVER_URL", "http://127.0.0.1");
        System.setProperty("DEVICE_IP", "127.0.0.1");
        URL url = new URL(ProtocolHttpUtl.getRegisterUserUrl());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort()), 0);
        http.createContext("/server/apiv2/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/server/apiv2/".length());
            Map<String, String> form = new HashMap<String, String>();
            // The body is read whole, split on '&' and '=', and URL-decoded; a key with no '='
            // maps to an empty value.
            for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String answer = "code=1";
            // users.add returns false for a name already seen during this cloud's lifetime, and
            // that gives the error answer.
            if (name.equals("userRegister") && !users.add(form.get("user"))) {
                answer = "code=0&msg=" + URLEncoder.encode("用户已存在", "UTF-8");
            } else if (name.equals("querydeviceState")) {
                for (String mac : form.get("mac").split(",")) {
                    // Known MACs are appended in the case they arrived in; for the input
                    // a1b2c3d4e5f7,X the answer is code=1&a1b2c3d4e5f7=4.
                    answer += STATES.containsKey(mac.toUpperCase()) ? "&" + mac + "=" + STATES.get(mac.toUpperCase()) : "";
                }
            } else if (name.equals("subscription")) {
                answer = "code=0&stateCode=119";
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        // Reusing the address lets the port be bound again while an earlier run's connection is
        // still in TIME_WAIT.
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(BaseServiceData.DEVICE_IP, BaseServiceData.DEVICE_PORT));
        // The 5 s timeout makes accept() throw, instead of waiting forever, when the program never
        // connects.
        tcp.setSoTimeout(5000);
    }

    /** The next link to the TCP port (within 5 s), read with a 5 s timeout; close() closes it. */
    public Socket accept() throws IOException {
        Socket link = tcp.accept();
        links.add(link);
        link.setSoTimeout(5000);
        return link;
    }

    /** Closes the links and both servers: stop the program's link first, or it sees the close as a lost link. */
    public void close() throws IOException {
        for (Socket link : links) {
            link.close();
        }
        tcp.close();
        http.stop(0);
    }

    /** A link frame: head, type, 2-byte length, 2 reserved bytes, body (start, then rest), check byte. */
    public static byte[] frame(int type, byte[] start, int... rest) {
        // Example: frame(6, mac, 1) is 12 + 6 + 1 + 1 = 20 bytes, so bytes 8 and 9 are 00 and 14
        // hex.
        byte[] result = new byte[12 + start.length + rest.length + 1];
        System.arraycopy("gicisky".getBytes(), 0, result, 0, 7);
        result[7] = (byte) type;
        result[8] = (byte) (result.length >> 8);
        result[9] = (byte) result.length;
        System.arraycopy(start, 0, result, 12, start.length);
        for (int i = 0; i < rest.length; i++) {
            result[12 + start.length + i] = (byte) rest[i];
        }
        result[result.length - 1] = check(result);
        return result;
    }

    /** The check byte a frame should end with: the sum of the bytes before it. */
    public static byte check(byte[] frame) {
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        // The cast keeps only the low 8 bits of the sum.
        return (byte) sum;
    }

    public static byte[] readFrame(DataInputStream in) throws IOException {
        byte[] header = new byte[10];
        in.readFully(header);
        assertEquals("gicisky", new String(header, 0, 7, "US-ASCII"));
        // The length field counts the whole frame, head and check byte included. The header bytes
        // are copied over and the rest is read into place.
        byte[] frame = Arrays.copyOf(header, ((header[8] & 0xFF) << 8) | (header[9] & 0xFF));
        in.readFully(frame, 10, frame.length - 10);
        return frame;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        // Collects every byte until read returns -1.
        for (int len; (len = in.read(bytes)) != -1; ) {
            buffer.write(bytes, 0, len);
        }
        return buffer.toByteArray();
    }
}
