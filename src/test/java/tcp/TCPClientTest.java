/*
 * End-to-end check of the LAN TCP link. A local ServerSocket plays the device and
 * SocketThreadManager connects to it. The listener's latches let the test wait in turn for the
 * connection, one complete frame and the disconnect. It checks that bytes the program sends arrive
 * unchanged, that a reply split across two writes is put back together, and that a frame with a
 * bad checksum is dropped.
 */
package tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import helper.NetworkUtilsUDP;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TCPClientTest {

    @Test
    public void reassemblesGoodFrameSkipsBadOneAndReportsDisconnect() throws Exception {
        final String mac = "aabbccddeeff";
        final List<String> frames = new CopyOnWriteArrayList<String>();
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch received = new CountDownLatch(1);
        final CountDownLatch disconnected = new CountDownLatch(1);
        TCPClient.LANStateListener listener = new TCPClient.LANStateListener() {
            public void onResultMessage(String strMac, String frame) {
                frames.add(frame);
                received.countDown();
            }

            public void onDisConnected(String strMac) {
                disconnected.countDown();
            }

            public void onConnected(String strMac, String ip, String port) {
                connected.countDown();
            }

            public void onNotFoundMACList(ArrayList<String> list) {
            }
        };

        // Port 0 lets the OS pick a free port; the client's connection waits in the backlog until
        // accept is called.
        ServerSocket server = new ServerSocket(0);
        SocketThreadManager.sharedInstance().createSocket(mac, "127.0.0.1", server.getLocalPort(), listener);
        Socket device = server.accept();
        // onConnected must have fired before the client is fetched from socketMap below.
        assertTrue(connected.await(5, TimeUnit.SECONDS));

        // The program's bytes reach the device.
        byte[] probe = NetworkUtilsUDP.hexStringToBytes("AC010605000000002C0038");
        SocketThreadManager.sharedInstance().socketMap.get(mac).sendHexText(probe);
        byte[] got = new byte[probe.length];
        // readFully returns only once all probe.length bytes have arrived.
        new DataInputStream(device.getInputStream()).readFully(got);
        assertArrayEquals(probe, got);

        // 2C reply with ID 05F5E101, once with a wrong checksum, then the good one in two pieces.
        String body = "010605" + "05F5E101" + "2C";
        String good = "A5" + body + NetworkUtilsUDP.SumCheck(body);
        OutputStream out = device.getOutputStream();
        // One write holds the bad-checksum frame followed by the first 10 hex digits (5 bytes) of
        // the good one; the pause below makes the rest arrive in a separate read.
        out.write(NetworkUtilsUDP.hexStringToBytes("A5" + body + "0000" + good.substring(0, 10)));
        out.flush();
        Thread.sleep(200);
        out.write(NetworkUtilsUDP.hexStringToBytes(good.substring(10)));
        out.flush();
        assertTrue(received.await(5, TimeUnit.SECONDS));

        device.close();
        server.close();
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        // Exactly one frame was reported, so the bad-checksum copy was skipped and the good one
        // was not doubled.
        assertEquals(1, frames.size());
        assertTrue(good.equalsIgnoreCase(frames.get(0)));
        // After the device closes, the manager no longer holds a client for this MAC.
        assertNull(SocketThreadManager.sharedInstance().getTCPClient(mac));
    }
}
