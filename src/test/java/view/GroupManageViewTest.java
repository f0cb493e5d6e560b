package view;

import static org.junit.Assert.assertEquals;
import static view.MainWindowFixture.waitFor;

import data.BaseVolume;
import data.DeviceInfoCache;
import data.DeviceInfoDao;
import data.GroupInfoCache;
import data.GroupInfoDao;

import item.ItemGroup;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The main window's start and its group tiles (jobs 1 and 2). */
public class GroupManageViewTest {

    @Test
    public void startMovesDevicesOfAnOlderTableIntoDefaultGroup() throws Exception {
        String programDb = BaseVolume.SQLITE_DB_URL;
        File db = File.createTempFile("am-old", ".db");
        db.deleteOnExit();
        BaseVolume.SQLITE_DB_URL = "jdbc:sqlite:" + db.getPath();
        try (Connection old = DriverManager.getConnection(BaseVolume.SQLITE_DB_URL)) {
            old.createStatement().executeUpdate("create table DeviceInfoTable (strMac varchar(20), strName varchar(20))");
            old.createStatement().executeUpdate("insert into DeviceInfoTable values('aabbccddeeff', 'door&12345678')");
        }
        try {
            new GroupInfoDao().createData();
            new DeviceInfoDao().createData();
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
        int before = main.listView.size();
        addGroup("Front");
        waitFor("the Front tile", () -> tiles(main, "Front").size() == 1);
        addGroup("front"); // a name already shown is ignored
        Thread.sleep(300);
        assertEquals(before + 1, main.listView.size());

        ItemGroup tile = tiles(main, "Front").get(0);
        String groupID = tile.getGroupID() + "";
        new DeviceInfoDao().insertSingleData(new DeviceInfoCache("112233445566", "door", groupID));
        click(button(tile, "Rename"));
        Ui.answer(Ui.dialog("Edit name", 5000), "Entrance", "OK");
        waitFor("the renamed group", () -> new GroupInfoDao().queryGroupByName("Entrance").size() == 1);
        assertEquals(1, tiles(main, "Entrance").size());

        click(button(tile, "Delete"));
        Ui.answer(Ui.dialog("Delete this group and its devices?", 5000), null, "OK");
        waitFor("the tile to go", () -> main.listView.size() == before);
        assertEquals(0, new DeviceInfoDao().queryAllDeviceByGroupID(groupID).size());
    }

    private static void addGroup(String name) throws Exception {
        MainWindowFixture.click(MainWindowFixture.frame().getContentPane(), "Add Group");
        Ui.answer(Ui.dialog("Add Group", 5000), name, "OK");
    }

    private static List<ItemGroup> tiles(GroupManageView main, String name) {
        List<ItemGroup> found = new ArrayList<>();
        for (ItemGroup tile : new ArrayList<>(main.listView)) {
            if (tile.getGroupInfo().getName().equals(name)) {
                found.add(tile);
            }
        }
        return found;
    }

    /** Later, on the event thread: the handler waits in a dialog. */
    private static void click(final JButton button) {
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
