/*
 * Drives Send Mail against a local server socket that answers as the device. openSendMail points
 * the main window at a device and connects its TCP client to that socket. Each test then reads the
 * program's query frames with readFrame, writes answers with reply, and reads what SendMailView
 * lists through rows. closeSendMail runs after every test, closing the view, clearing the main
 * window's device and closing the client, so the tests can run in any order.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static view.MainWindowFixture.waitFor;

import data.DeviceInfoCache;

import helper.NetworkUtilsUDP;

import item.ItemEvent;

import java.awt.Window;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import tcp.SocketThreadManager;
import tcp.TCPClient;

/** Send Mail: the main window's panel opens SendMailView for the device the main window is connected to. */
public class SendMailViewTest {
    /**
     * Twelve hex digits; the main window's device, SocketThreadManager's client and closeSendMail
     * all use this same key.
     */
    private static final String MAC = "0a1b2c3d4e13";
    /**
     * Four bytes as eight hex digits, written into every frame in both directions.
     */
    private static final String ID = "0000A001";
    private static GroupManageView main;

    @BeforeClass
    public static void start() throws Exception {
        main = MainWindowFixture.start();
    }

    @After
    public void closeSendMail() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof SendMailView) {
                        ((SendMailView) w).SendDataOrTimeOut("", false); // as its Back does
                        w.setVisible(false);
                    }
                }
            }
        });
        // Without this, the next test, sendMailBeforeAnyDeviceIsConnectedDoesNotFail in
        // particular, would still find a connected device.
        MainWindowFixture.set(main, "nowControlDevice", null);
        MainWindowFixture.set(main, "sendMailView", null); // the next test class gets a main window without it
        // Closes the program's side of the link, so the next openSendMail starts with no client
        // for this MAC.
        SocketThreadManager.sharedInstance().closeTCPClient(MAC);
    }

    /**
     * Reads one frame the program sent: three head bytes, the third a length, then that many bytes
     * plus two check bytes. For AC 01 0D, 13 + 2 = 15 more bytes are read. Callers drop the last
     * four hex digits to compare without the check.
     */
    static String readFrame(Socket link) throws IOException {
        DataInputStream in = new DataInputStream(link.getInputStream());
        byte[] head = new byte[3];
        in.readFully(head);
        byte[] rest = new byte[(head[2] & 0xFF) + 2];
        in.readFully(rest);
        return (NetworkUtilsUDP.bytesToHexString(head) + NetworkUtilsUDP.bytesToHexString(rest)).toUpperCase();
    }

    private static void reply(Socket link, String command, String payload) throws IOException {
        reply(link, "01", command, payload);
    }

    private static void reply(Socket link, String status, String command, String payload) throws IOException {
        // The length counts the 05 byte, the four ID bytes, the command byte and the payload;
        // payload 02 is one byte, so the length is 6 + 1 = 07.
        String body = status + String.format("%02X", 6 + payload.length() / 2) + "05" + ID + command + payload;
        link.getOutputStream().write(NetworkUtilsUDP.hexStringToBytes("A5" + body + NetworkUtilsUDP.SumCheck(body)));
    }

    /**
     * Each ItemEvent of every showing SendMailView becomes its labels' texts joined by single
     * spaces, in component order; waitFor calls this off the event thread.
     */
    private static List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (Window w : Window.getWindows()) {
            if (w instanceof SendMailView && w.isShowing()) {
                for (ItemEvent item : Ui.all(((SendMailView) w).getContentPane(), ItemEvent.class)) {
                    String texts = "";
                    for (JLabel label : Ui.all(item, JLabel.class)) {
                        texts += label.getText() + " ";
                    }
                    rows.add(texts.trim());
                }
            }
        }
        return rows;
    }

    /**
     * Connects the main window to a device at the server, as the LocalControl panel leaves a BW16
     * device once its 2C reply has come, then clicks Send Mail.
     */
    private static Socket openSendMail(ServerSocket server) throws Exception {
        // accept below gives up after 5 s instead of hanging the test when the program never
        // connects.
        server.setSoTimeout(5000);
        DeviceInfoCache device = new DeviceInfoCache();
        device.setMac(MAC);
        device.setLAN_ONLIN(true);
        device.setStrDeviceID(ID);
        // Set reflectively where the LocalControl panel would store it; the Send Mail click below
        // works on this device.
        MainWindowFixture.set(main, "nowControlDevice", device);
        // The main window's own listener is passed, so the device's replies reach it as they would
        // after a LocalControl connect.
        SocketThreadManager.sharedInstance().createSocket(MAC, "127.0.0.1", server.getLocalPort(),
                (TCPClient.LANStateListener) MainWindowFixture.get(main, "tcpListener"));
        // Blocks until the program's client connects, so the click below comes only after the link
        // is up.
        Socket link = server.accept();
        // Every read in readFrame gives up after 5 s with a SocketTimeoutException instead of
        // hanging.
        link.setSoTimeout(5000);

        MainWindowFixture.click(MainWindowFixture.frame().getContentPane(), "Send Mail");
        return link;
    }

    @Test
    public void sendMailListsTheEventsOfTheConnectedDevice() throws Exception {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1; 14 March 2024 gives 18 03 0E.
        String today = String.format("%02X%02X%02X", now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Socket link = openSendMail(server);
            String count = readFrame(link);
            // The first query is command 3B with 00 and today's date twice, compared without its
            // two check bytes.
            assertEquals("AC010D05" + ID + "3B" + "00" + today + today, count.substring(0, count.length() - 4));
            reply(link, "3B", "02");
            String page = readFrame(link);
            assertEquals("AC010D05" + ID + "3C" + "01" + today + today, page.substring(0, page.length() - 4));
            // The rows come from this reply but are built off the test thread, so they are waited
            // for below rather than read at once.
            reply(link, "3C", "01" + "000000000000" + "0318030E0A1E0004" + "0418030F08050901" + "0000000000000000");

            waitFor("2 rows", () -> rows().size() == 2);
            assertEquals("Wednesday 2024-03-14 10:30:00 Jammer alarm-CH1", rows().get(0));
            assertEquals("Thursday 2024-03-15 08:05:09 Tag alarm-CH1", rows().get(1));
            link.close();
        }
    }

    @Test(timeout = 10000)
    public void sendMailBeforeAnyDeviceIsConnectedDoesNotFail() throws Exception {
        // invokeAndWait runs the handler on the event thread and waits for it; a handler that
        // stayed in a modal dialog would hold the test until the 10 s timeout fails it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                main.onSendMailListener.onClickListener(); // what a click on the panel runs
            }
        });
    }

    @Test
    public void aDeviceErrorIsReportedAndTheProgramKeepsRunning() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Socket link = openSendMail(server);
            readFrame(link);
            // The trap is set only after the main window was made, as ExitTrap requires, and is
            // lifted when the block ends even if an answer fails.
            try (Ui.ExitTrap trap = new Ui.ExitTrap()) {
                // Status 02 in place of 01 is the device error the test name refers to, sent as
                // the answer to the 3B query.
                reply(link, "02", "3B", "00");
                Ui.answer(Ui.dialog("Device error", 5000), null, "OK"); // Send Mail's
                // Gives any System.exit that follows the first dialog time to reach the trap
                // before the flag is checked.
                Thread.sleep(500);
                assertFalse("the program ended", trap.exited);
                Ui.answer(Ui.dialog("Device error", 5000), null, "OK"); // the main window's
            }
            // Send Mail's view is still open after both error dialogs.
            assertTrue(Ui.frame(SendMailView.class, 1000).isShowing());
            link.close();
        }
    }
}
