package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static view.MainWindowFixture.waitFor;

import data.DeviceInfoCache;
import data.DeviceInfoDao;
import data.GroupInfoCache;
import data.GroupInfoDao;

import helper.FindDeviceMacIp08K;

import item.ItemDevice;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import tcp.LoopbackModule;
import tcp.LoopbackScan;

/** A group's device list (jobs 3-5), opened from the main window; LAN scans reach 127.0.0.1 only. */
public class DeviceListViewTest {
    private static int groups;
    private DeviceListView view;
    private GroupInfoCache group;

    /** The loopback scan stays for the rest of the JVM, so no later list can broadcast either. */
    @BeforeClass
    public static void start() throws Exception {
        LoopbackScan.install(new LoopbackScan());
        MainWindowFixture.start();
    }

    @After
    public void back() throws Exception {
        if (view != null && view.isDisplayable()) {
            MainWindowFixture.click(view.getContentPane(), "Back");
            MainWindowFixture.cloudUnavailable(); // Back logs in to the cloud again
        }
    }

    /** Stores a group with these devices and opens it as a click on its tile does. */
    private void open(String... macs) throws Exception {
        String name = "LAN group " + ++groups;
        GroupInfoDao groupDao = new GroupInfoDao();
        groupDao.insertSingleData(new GroupInfoCache(name));
        group = groupDao.queryGroupByName(name).get(0);
        groupDao.closeDB();
        DeviceInfoDao deviceDao = new DeviceInfoDao();
        for (String mac : macs) {
            deviceDao.insertSingleData(new DeviceInfoCache(mac, "Shop", group.getGroupID() + ""));
        }
        deviceDao.closeDB();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                GroupManageView.getSelf().itemActionListener.onSelectGroup(group);
            }
        });
        view = DeviceListView.getSelf();
    }

    /** The texts a row shows, or "" when no row has the MAC. */
    private String row(String mac) {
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
        addDevice("0a1b2c3d4e0");
        Ui.answer(Ui.dialog("Please enter a 12-character MAC address", 5000), null, "OK");
        addDevice("0A1B2C3D4E02"); // stored, typed in capitals
        Ui.answer(Ui.dialog("Device already exists!", 5000), null, "OK");
        assertEquals(1, stored("0a1b2c3d4e02").size());

        addDevice("0A1B2C3D4E03");
        waitFor("new row", () -> row("0a1b2c3d4e03").contains("MAC:0a1b2c3d4e03"));
        assertEquals(1, stored("0a1b2c3d4e03").size());
        assertEquals(group.getGroupID() + "", stored("0a1b2c3d4e03").get(0).getGroupID());
    }

    @Test
    public void lanSearchAddsAnUnknownModuleToTheGroupAndShowsItOnline() throws Exception {
        try (LoopbackModule module = new LoopbackModule(new LoopbackModule.Answer() {
                public String to(String command) {
                    return command.equals("hlk2") ? "HLK-RM08K(0A:1B:2C:3D:4E:04,192.168.16.254)" : null;
                }
            });
            ServerSocket device = new ServerSocket(8080, 5, InetAddress.getByName("127.0.0.1"))) {
            device.setSoTimeout(5000);
            open();
            Thread.sleep(400); // the opening scan of the empty group has ended
            // what the LAN search button's timer does for each broadcast address, for 127.0.0.1 only
            ((FindDeviceMacIp08K) MainWindowFixture.get(view, "findDeviceMacIp08K")).startFindCommandByIP("127.0.0.1");

            Socket link = device.accept();
            waitFor("row online", () -> row("0a1b2c3d4e04").contains("(Online)"));
            assertEquals(group.getGroupID() + "", stored("0a1b2c3d4e04").get(0).getGroupID());
            link.close();
        }
    }
}
