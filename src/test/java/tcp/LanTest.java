package tcp;

import static org.junit.Assert.assertTrue;

import data.DeviceInfoCache;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The LAN scan (ScanDeviceUDP with FindDeviceMacIp08K) against a module and a device on 127.0.0.1. */
public class LanTest {
    @After
    public void closeLinks() {
        // Closes every TCPClient the scan created, so no link or thread carries over into another
        // test.
        SocketThreadManager.sharedInstance().clearTCPClientList();
    }

    @Test
    public void scanFindsTheModulesMacAndOpensTcpOn8080() throws Exception {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        TCPClient.LANStateListener listener = new TCPClient.LANStateListener() {
            public void onResultMessage(String mac, String frame) {
            }

            public void onDisConnected(String mac) {
            }

            public void onConnected(String mac, String ip, String port) {
                events.add("connected " + mac + " " + ip + ":" + port);
            }

            public void onNotFoundMACList(ArrayList<String> list) {
                events.add("not found " + list);
            }
        };
        try (LoopbackModule module = new LoopbackModule(new LoopbackModule.Answer() {
                public String to(String command) {
                    // Only the hlk2 command gets a reply, and that reply names one MAC; other
                    // commands get none.
                    return command.equals("hlk2") ? "HLK-RM08K-V1.8(AA:BB:CC:DD:EE:FF,192.168.16.254,8080)" : null;
                }
            });
            ServerSocket device = new ServerSocket(8080, 5, InetAddress.getByName("127.0.0.1"))) {
            device.setSoTimeout(5000);
            // One listed MAC matches the module's reply and one does not.
            new LoopbackScan().addDeviceBufferFromList(new ArrayList<DeviceInfoCache>(Arrays.asList(
                    new DeviceInfoCache("aabbccddeeff", "Door", "1"), new DeviceInfoCache("001122334455", "Away", "1"))),
                    listener);

            Socket link = device.accept();
            // The two events can come in either order, so both are taken and checked with
            // contains; a missing event shows as null in the message.
            List<String> heard = Arrays.asList(events.poll(5, TimeUnit.SECONDS), events.poll(5, TimeUnit.SECONDS));
            assertTrue(heard.toString(), heard.contains("connected aabbccddeeff 127.0.0.1:8080"));
            assertTrue(heard.toString(), heard.contains("not found [001122334455]"));
            link.close();
        }
    }
}
