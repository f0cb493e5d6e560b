/*
 * Drives ConnectServerManage against LoopbackCloud, turning every listener call into an Object
 * array on a queue that next() waits on. The cloud is static and shared, so its set of registered
 * users persists from test to test. Each test gets its own ConnectServerManage, which is stopped
 * afterwards so that no link outlives the test. The link tests play the server side by hand: they
 * accept the program's connection, read its frames and write answers built with frame().
 */
package http;

import static http.LoopbackCloud.check;
import static http.LoopbackCloud.frame;
import static http.LoopbackCloud.readFrame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import data.DeviceInfoCache;

import helper.BaseServiceData;

import java.io.DataInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** ConnectServerManage against this test's own loopback cloud (HTTP server and TCP server). */
public class ConnectServerManageTest {
    private static LoopbackCloud cloud;

    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
    private final ConnectServerManage manage = new ConnectServerManage(new Recorder());

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new LoopbackCloud();
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.close();
    }

    @After
    public void stopLink() {
        manage.StopServerConnect();
    }

    @Test
    public void registerNewThenKnownUser() throws Exception {
        manage.startRegister("user1", "pwd1");
        // A new user yields code 1 and an empty message; repeating the same user yields code 0
        // with the cloud's message.
        assertArrayEquals(new Object[]{"register", 1, ""}, next());
        manage.startRegister("user1", "pwd1");
        assertArrayEquals(new Object[]{"register", 0, "用户已存在"}, next());
    }

    @Test
    public void queryStatesAndUnknownSubscription() throws Exception {
        ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
        // The MACs are in mixed case, and the states must come back in list order. The cloud knows
        // no state for the third MAC, which must map to CALL_BACK_DEVICE_NULL.
        for (String mac : new String[]{"A1B2C3D4E5F6", "a1b2c3d4e5f7", "A1B2C3D4E5F8"}) {
            list.add(new DeviceInfoCache(mac, "dev", "1"));
        }
        manage.doQueryDeviceState(list);
        Object[] event = next();
        assertEquals(1, event[1]);
        ArrayList<?> states = (ArrayList<?>) event[2];
        assertEquals(3, states.size());
        int[] expected = {BaseServiceData.CALL_BACK_SUCCESS, BaseServiceData.CALL_BACK_FOUR, BaseServiceData.CALL_BACK_DEVICE_NULL};
        for (int i = 0; i < 3; i++) {
            assertEquals(list.get(i).getMac(), ((DeviceInfoCache) states.get(i)).getMac());
            assertEquals(expected[i], ((DeviceInfoCache) states.get(i)).getState());
        }
        manage.setSubDevice("A1B2C3D4E5F8");
        // The cloud always answers a subscription with code 0 and state code 119, and both are
        // passed through with the MAC.
        assertArrayEquals(new Object[]{"sub", 0, 119, "A1B2C3D4E5F8"}, next());
    }

    @Test
    public void loginLinksAndRelaysFrames() throws Exception {
        manage.startLogin("user2", "pwd2");
        // accept waits up to 5 s for the link that startLogin opens.
        Socket socket = cloud.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());

        byte[] login = readFrame(in);
        // Byte 7 is the frame type; the user name runs from byte 13 up to the check byte.
        assertEquals(1, login[7]);
        assertEquals("user2", new String(login, 13, login.length - 14, "US-ASCII"));
        // the answer: user, then the heartbeat seconds at byte 12 + user length
        socket.getOutputStream().write(frame(1, "user2".getBytes("US-ASCII"), 30));
        assertArrayEquals(new Object[]{"login", 1, ""}, next());
        byte[] heart = readFrame(in);
        assertEquals(2, heart[7]);
        assertEquals(heart[heart.length - 1], check(heart));

        byte[] mac = {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6};
        // Type 4 carries the MAC and then raw device bytes, here 30 bytes in all. The 11 payload
        // bytes are relayed as uppercase hex under the uppercase MAC.
        socket.getOutputStream().write(frame(4, mac, 0xA5, 0x01, 0x06, 0x05, 0, 0, 0, 0x01, 0x2C, 0x00, 0x39));
        assertArrayEquals(new Object[]{"message", "A1B2C3D4E5F6", "A501060500000001" + "2C0039"}, next());
        // Type 6 carries the MAC and one state byte.
        socket.getOutputStream().write(frame(6, mac, 1));
        assertArrayEquals(new Object[]{"state", "A1B2C3D4E5F6", 1}, next());

        // A lowercase MAC still goes out as the same six bytes, at 12-17, before the decoded
        // payload.
        manage.onServerSendData("a1b2c3d4e5f6", "AC010605000000002C0038");
        byte[] data = readFrame(in);
        assertEquals(5, data[7]);
        assertArrayEquals(mac, Arrays.copyOfRange(data, 12, 18));
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x01, 0x06, 0x05, 0, 0, 0, 0, 0x2C, 0x00, 0x38},
                Arrays.copyOfRange(data, 18, data.length - 1));
        assertEquals(data[data.length - 1], check(data));
    }

    @Test
    public void serverCloseReconnectsAndOneHeartbeatRuns() throws Exception {
        manage.startLogin("user3", "pwd3");
        Socket socket = cloud.accept();
        readFrame(new DataInputStream(socket.getInputStream()));
        socket.getOutputStream().write(frame(1, "user3".getBytes("US-ASCII"), 6));
        assertArrayEquals(new Object[]{"login", 1, ""}, next());
        socket.close(); // a normal close, within the 6 s heartbeat; the program tries again 5 s later
        // The two seconds here plus the 5 s wait in accept cover the retry that comes 5 s after
        // the close.
        Thread.sleep(2000);
        Socket again = cloud.accept();
        DataInputStream in = new DataInputStream(again.getInputStream());
        assertEquals(1, readFrame(in)[7]);
        again.getOutputStream().write(frame(1, "user3".getBytes("US-ASCII"), 6));
        assertEquals(2, readFrame(in)[7]);
        // With a 6 s heartbeat, a second heartbeat within 3 s would mean the first link's timer
        // still runs.
        again.setSoTimeout(3000);
        try {
            fail("a second heartbeat " + readFrame(in)[7] + " within 3 s");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void asciiPairIsInverseWithoutAt() {
        String text = ConnectServerManage.stringToAscii("S3Z1@x");
        // The encoded text avoids '@' and decodes back to the exact input.
        assertTrue(text.indexOf('@') < 0);
        assertEquals("S3Z1@x", ConnectServerManage.asciiToString(text));
    }

    private Object[] next() throws InterruptedException {
        // poll is used instead of take, so a missing callback fails after 5 s instead of hanging.
        Object[] event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no listener call", event);
        return event;
    }

    /**
     * Listener calls that these tests make no assertions about record nothing.
     */
    private class Recorder implements ConnectServerManage.ServerManageListener {
        public void registerListener(int code, String strMsg) {
            events.add(new Object[]{"register", code, strMsg});
        }

        public void loginListener(int code, String strMsg) {
            events.add(new Object[]{"login", code, strMsg});
        }

        public void getBindDeviceList(int code, ArrayList<DeviceInfoCache> deviceList) {
        }

        public void queryDeviceState(int code, ArrayList<DeviceInfoCache> stateList) {
            events.add(new Object[]{"query", code, stateList});
        }

        public void setSubDevice(int code, int stateCode, String strSubMac) {
            events.add(new Object[]{"sub", code, stateCode, strSubMac});
        }

        public void unBindDevice(int code, String strMac) {
        }

        public void getMsgInfoListener(int code, String strMsg) {
        }

        public void createWanConnectError(String strMsg) {
            events.add(new Object[]{"error", strMsg});
        }

        public void onMessageReceived(String strMac, String strMsg) {
            events.add(new Object[]{"message", strMac, strMsg});
        }

        public void onDeviceStateChange(String strMac, int iState) {
            events.add(new Object[]{"state", strMac, iState});
        }
    }
}
