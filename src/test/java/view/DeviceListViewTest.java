package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static view.MainWindowFixture.waitFor;

import data.BaseVolume;
import data.CreateCMDHelper;
import data.DeviceInfoCache;
import data.DeviceInfoDao;
import data.GroupInfoCache;
import data.GroupInfoDao;

import helper.FindDeviceMacIp08K;

import http.LoopbackCloud;

import item.ItemDevice;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import tcp.LoopbackModule;
import tcp.LoopbackScan;

/**
 * A group's device list (its rows, Add Device, LAN search and the cloud relay), opened from the main window; LAN scans reach
 * 127.0.0.1 only.
 */
public class DeviceListViewTest {
    /**
     * Counter that makes each stored group name unique across the tests of one run, since groups
     * persist in the database.
     */
    private static int groups;
    private DeviceListView view;
    private GroupInfoCache group;

    /** The loopback scan stays for the rest of the JVM, so no later list can broadcast either. */
    @BeforeClass
    public static void start() throws Exception {
        // Installed before the main window starts, so the window's first scans already use it.
        LoopbackScan.install(new LoopbackScan());
        MainWindowFixture.start();
    }

    @After
    public void back() throws Exception {
        // When a test already closed the list, or never opened one, there is nothing to do here.
        if (view != null && view.isDisplayable()) {
            MainWindowFixture.click(view.getContentPane(), "Back");
            MainWindowFixture.cloudUnavailable(); // Back logs in to the cloud again
        }
    }

    /** Stores a group with these devices and opens it as a click on its tile does. */
    private void open(String... macs) throws Exception {
        // For example, the third open of a run creates LAN group 3.
        String name = "LAN group " + ++groups;
        GroupInfoDao groupDao = new GroupInfoDao();
        groupDao.insertSingleData(new GroupInfoCache(name));
        // The group is read back by name because its ID is assigned on insert, and the devices
        // need that ID.
        group = groupDao.queryGroupByName(name).get(0);
        groupDao.closeDB();
        DeviceInfoDao deviceDao = new DeviceInfoDao();
        for (String mac : macs) {
            deviceDao.insertSingleData(new DeviceInfoCache(mac, "Shop", group.getGroupID() + ""));
        }
        deviceDao.closeDB();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Called on the event thread, where the tile's listener would run.
                GroupManageView.getSelf().itemActionListener.onSelectGroup(group);
            }
        });
        view = DeviceListView.getSelf();
    }

    /** The texts a row shows, or "" when no row has the MAC. */
    private String row(String mac) {
        // Returns at the first row for the MAC; every label text is added with a trailing space,
        // so tests match with contains.
        for (ItemDevice item : view.listView) {
            if (item.getMacInfo().equals(mac)) {
                String texts = "";
                for (JLabel label : Ui.all(item, JLabel.class)) {
                    texts += label.getText() + " ";
                }
                return texts;
            }
        }
        return "";
    }

    private static List<DeviceInfoCache> stored(String mac) {
        DeviceInfoDao dao = new DeviceInfoDao();
        List<DeviceInfoCache> list = dao.queryDeviceByMAC(mac);
        dao.closeDB();
        return list;
    }

    private void addDevice(String typed) throws Exception {
        MainWindowFixture.click(view.getContentPane(), "Add Device");
        Ui.answer(Ui.dialog("Add Device", 5000), typed, "OK");
    }

    @Test
    public void tileListsItsDevicesWithStateAndBackReturns() throws Exception {
        open("0a1b2c3d4e01");
        // no module answers on 127.0.0.1 and the cloud is down: Connecting..., then Offline
        waitFor("row offline", () -> row("0a1b2c3d4e01").contains("Shop(Offline)"));
        assertTrue(row("0a1b2c3d4e01"), row("0a1b2c3d4e01").contains("MAC:0a1b2c3d4e01"));

        back();
        waitFor("list closed", () -> !view.isDisplayable());
        assertTrue(MainWindowFixture.frame().isVisible());
    }

    @Test
    public void addDeviceTakesOnlyANewTwelveCharacterMac() throws Exception {
        open("0a1b2c3d4e02");
        // Eleven characters, so it is refused with the length warning.
        addDevice("0a1b2c3d4e0");
        Ui.answer(Ui.dialog("Please enter a 12-character MAC address", 5000), null, "OK");
        addDevice("0A1B2C3D4E02"); // stored, typed in capitals
        Ui.answer(Ui.dialog("Device already exists!", 5000), null, "OK");
        // Still one stored row, so the duplicate was not inserted.
        assertEquals(1, stored("0a1b2c3d4e02").size());

        addDevice("0A1B2C3D4E03");
        waitFor("new row", () -> row("0a1b2c3d4e03").contains("MAC:0a1b2c3d4e03"));
        assertEquals(1, stored("0a1b2c3d4e03").size());
        // The new device is stored under the open group's ID.
        assertEquals(group.getGroupID() + "", stored("0a1b2c3d4e03").get(0).getGroupID());
    }

    @Test
    public void lanSearchAddsAnUnknownModuleToTheGroupAndShowsItOnline() throws Exception {
        try (LoopbackModule module = new LoopbackModule(new LoopbackModule.Answer() {
                public String to(String command) {
                    // Answers only the hlk2 search command, reporting the MAC with colons; the row
                    // and the stored device are then checked under the lowercase form without
                    // colons.
                    return command.equals("hlk2") ? "HLK-RM08K(0A:1B:2C:3D:4E:04,192.168.16.254)" : null;
                }
            });
            ServerSocket device = new ServerSocket(8080, 5, InetAddress.getByName("127.0.0.1"))) {
            device.setSoTimeout(5000);
            // The group is empty, so the found module is the only device added to it.
            open();
            Thread.sleep(400); // the opening scan of the empty group has ended
            // what the LAN search button's timer does for each broadcast address, for 127.0.0.1 only
            ((FindDeviceMacIp08K) MainWindowFixture.get(view, "findDeviceMacIp08K")).startFindCommandByIP("127.0.0.1");

            // The program connects once it has added the found module.
            Socket link = device.accept();
            waitFor("row online", () -> row("0a1b2c3d4e04").contains("(Online)"));
            assertEquals(group.getGroupID() + "", stored("0a1b2c3d4e04").get(0).getGroupID());
            link.close();
        }
    }

    @Test
    public void cloudOnlineDeviceIsLoggedInToThroughTheServersRelay() throws Exception {
        GroupManageView main = GroupManageView.getSelf();
        LoopbackCloud cloud = new LoopbackCloud();
        try {
            // as Back from a list does: the cloud was down, so the main window registers and logs in again
            SwingUtilities.invokeAndWait(() -> main.setViewShow(false));
            // The fixture's cloud server; the main window's reconnect arrives here.
            Socket link = cloud.accept();
            DataInputStream in = new DataInputStream(link.getInputStream());
            byte[] login = LoopbackCloud.readFrame(in);
            // Byte 7 of a link frame is its command, and the first frame here must be 1.
            assertEquals(1, login[7]);
            // the answer: the user, then the heartbeat seconds (0: none) at byte 12 + user length
            link.getOutputStream().write(LoopbackCloud.frame(1, Arrays.copyOfRange(login, 13, login.length - 1), 0));
            Ui.answer(Ui.dialog("Cloud server available", 5000), null, "OK");

            open("a1b2c3d4e5f6"); // querydeviceState: online
            waitFor("row online", () -> row("a1b2c3d4e5f6").contains("(Online)"));
            Thread.sleep(400); // the opening LAN scan has ended and handed the device to the cloud query
            // A click on the row starts the log-in to the device, whose first device frame is the
            // ID query, relayed through the cloud.
            Ui.click(view.listView.get(0));
            assertEquals("ac010605000000002c0038", relayed(in));
            String idReply = SerialControlTest.reply("05", "1DCD6501", "2C", "");
            // The device's ID reply goes back as a command-4 frame built from the MAC and the
            // reply hex.
            link.getOutputStream().write(LoopbackCloud.frame(4, BaseVolume.hexStringToBytes("a1b2c3d4e5f6", idReply)));
            // the reply reached the list, which asks for the passwords with the device's ID
            assertEquals(CreateCMDHelper.getCMDByQuery("1DCD6501", "30", SerialControlTest.zeros(8)).toLowerCase(), relayed(in));

            Ui.answer(Ui.dialog("Verifying", 5000), null, "Cancel"); // stops the resends
            MainWindowFixture.click(view.getContentPane(), "Back"); // still logged in: no new log-in
            waitFor("list closed", () -> !view.isDisplayable());
        } finally {
            // Stops the server connection and clears the flag, so later tests see the cloud as
            // down, as they expect.
            main.connectServerManage.StopServerConnect();
            main.isServerConnected = false; // the cloud is down again for the other tests
            cloud.close();
        }
    }

    /** The device frame of the program's next link frame, which must be data (05) to the device's MAC. */
    private static String relayed(DataInputStream in) throws Exception {
        byte[] frame = LoopbackCloud.readFrame(in);
        // Byte 7 must be 5 and bytes 12 to 17 the 6-byte MAC; the device frame runs from byte 18
        // to just before the last byte.
        assertEquals(5, frame[7]);
        assertEquals("a1b2c3d4e5f6", BaseVolume.bytesToHexString(Arrays.copyOfRange(frame, 12, 18)));
        return BaseVolume.bytesToHexString(Arrays.copyOfRange(frame, 18, frame.length - 1));
    }
}
