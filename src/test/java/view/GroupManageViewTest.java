package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static view.MainWindowFixture.waitFor;

import data.BaseVolume;
import data.DeviceInfoCache;
import data.DeviceInfoDao;
import data.GroupInfoCache;
import data.GroupInfoDao;

import com.sun.net.httpserver.HttpServer;

import data.CreateCMDHelper;

import helper.NetworkUtilsUDP;

import item.ItemGroup;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import tcp.SocketThreadManager;

/** The main window's start and its group tiles. */
public class GroupManageViewTest {

    @Test
    public void startMovesDevicesOfAnOlderTableIntoDefaultGroup() throws Exception {
        // The program's database URL is kept so finally can restore it for later tests.
        String programDb = BaseVolume.SQLITE_DB_URL;
        File db = File.createTempFile("am-old", ".db");
        db.deleteOnExit();
        BaseVolume.SQLITE_DB_URL = "jdbc:sqlite:" + db.getPath();
        try (Connection old = DriverManager.getConnection(BaseVolume.SQLITE_DB_URL)) {
            old.createStatement().executeUpdate("create table DeviceInfoTable (strMac varchar(20), strName varchar(20))");
            // One old-style row whose name holds name and password joined by &; the assertions
            // below expect door and 12345678 back as separate fields.
            old.createStatement().executeUpdate("insert into DeviceInfoTable values('aabbccddeeff', 'door&12345678')");
        }
        try {
            // The current tables must exist before initOldData copies into them.
            new GroupInfoDao().createData();
            new DeviceInfoDao().createData();
            // initOldData is private and static, so it is called by reflection with a null
            // receiver.
            Method initOldData = GroupManageView.class.getDeclaredMethod("initOldData");
            initOldData.setAccessible(true);
            initOldData.invoke(null);

            GroupInfoCache group = new GroupInfoDao().queryGroupByName("default group").get(0);
            DeviceInfoCache device = new DeviceInfoDao().queryAllDeviceByGroupID(group.getGroupID() + "").get(0);
            assertEquals("door", device.getName());
            assertEquals("12345678", device.getPwd());
        } finally {
            BaseVolume.SQLITE_DB_URL = programDb;
        }
    }

    @Test
    public void addRenameAndDeleteGroupTiles() throws Exception {
        final GroupManageView main = MainWindowFixture.start();
        // Counted first, because tiles from earlier tests may already be shown.
        int before = main.listView.size();
        addGroup("Front");
        waitFor("the Front tile", () -> tiles(main, "Front").size() == 1);
        addGroup("front"); // a name already shown is ignored
        Thread.sleep(300);
        // The pause gives a wrongly added duplicate tile time to show up; the count must still be
        // one more than before.
        assertEquals(before + 1, main.listView.size());

        ItemGroup tile = tiles(main, "Front").get(0);
        // The group ID is read before renaming and reused to check the delete.
        String groupID = tile.getGroupID() + "";
        // A device in the group lets the test check that deleting the group removes its devices
        // too.
        new DeviceInfoDao().insertSingleData(new DeviceInfoCache("112233445566", "door", groupID));
        click(button(tile, "Rename"));
        Ui.answer(Ui.dialog("Edit name", 5000), "Entrance", "OK");
        waitFor("the renamed group", () -> new GroupInfoDao().queryGroupByName("Entrance").size() == 1);
        assertEquals(1, tiles(main, "Entrance").size());

        click(button(tile, "Delete"));
        Ui.answer(Ui.dialog("Delete this group and its devices?", 5000), null, "OK");
        waitFor("the tile to go", () -> main.listView.size() == before);
        // Deleting the group also removed its stored devices.
        assertEquals(0, new DeviceInfoDao().queryAllDeviceByGroupID(groupID).size());
    }

    /** LocalControl on an "EX-LINK" Wi-Fi (BW16 direct), the BW16 module on 127.0.0.1: Cancel at the password leaves its link reading. */
    @Test
    public void cancelAtTheBw16PasswordKeepsTheModulesLink() throws Exception {
        MainWindowFixture.start();
        // The info reply carries the MAC 02:EA:18:00:00:07, used below as 02ea18000007, and 6000,
        // the port the module socket listens on.
        HttpServer info = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        info.createContext("/device/device/info", exchange -> {
            byte[] body = "$DEVICE_INFO:02:EA:18:00:00:07,EX-LINK-0007,6000,BW16,1.0.0,AP,EX1800".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        info.start();
        // The fixture makes the program's netsh query report this SSID, matching the name in the
        // info reply.
        MainWindowFixture.netsh("    SSID                   : EX-LINK-0007");
        try (ServerSocket module = new ServerSocket(6000, 5, InetAddress.getByName("127.0.0.1"))) {
            module.setSoTimeout(5000);
            MainWindowFixture.click(MainWindowFixture.frame().getContentPane(), "LocalControl");
            Socket link = module.accept();
            link.setSoTimeout(5000); // the first probe may go before the link is up: the resend comes in 3 s
            assertEquals("AC010605000000002C0038", SendMailViewTest.readFrame(link));
            // Answers the ID query with ID 00000007, after which the program asks for the
            // passwords under that ID.
            toProgram(link, SerialControlTest.reply("05", "00000007", "2C", ""));
            assertEquals(CreateCMDHelper.getCMDByQuery("00000007", "30", SerialControlTest.zeros(8)), SendMailViewTest.readFrame(link));
            toProgram(link, SerialControlTest.reply("05", "00000007", "30", "00BC614E05397FB1"));

            // The pause after Cancel lets any closing of the link happen before the check.
            Ui.answer(Ui.dialog("8-digit password", 5000), null, "Cancel");
            Thread.sleep(300);
            // The module's client is still alive, so Cancel did not close the link.
            assertTrue(SocketThreadManager.sharedInstance().getTCPClient("02ea18000007").isAlive());
            link.close();
        } finally {
            // Closed here so no link to the module outlives the test, even when an assertion
            // fails.
            SocketThreadManager.sharedInstance().closeTCPClient("02ea18000007");
            MainWindowFixture.netsh(null);
            info.stop(0);
        }
    }

    private static void toProgram(Socket link, String hex) throws Exception {
        link.getOutputStream().write(NetworkUtilsUDP.hexStringToBytes(hex));
    }

    private static void addGroup(String name) throws Exception {
        MainWindowFixture.click(MainWindowFixture.frame().getContentPane(), "Add Group");
        Ui.answer(Ui.dialog("Add Group", 5000), name, "OK");
    }

    private static List<ItemGroup> tiles(GroupManageView main, String name) {
        List<ItemGroup> found = new ArrayList<>();
        // Iterates a copy, since the event thread may change listView while the test reads it.
        for (ItemGroup tile : new ArrayList<>(main.listView)) {
            if (tile.getGroupInfo().getName().equals(name)) {
                found.add(tile);
            }
        }
        return found;
    }

    /** Later, on the event thread: the handler waits in a dialog. */
    private static void click(final JButton button) {
        // invokeLater returns at once, so the test thread stays free to answer the dialog the
        // handler opens.
        SwingUtilities.invokeLater(() -> button.doClick(0));
    }

    private static JButton button(ItemGroup tile, String text) {
        for (JButton b : Ui.all(tile, JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
