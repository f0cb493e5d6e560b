/*
 * Runs the group, device and language DAOs against a new SQLite file for each test, checking that
 * inserts, updates, queries and deletes round-trip through the database.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class DaoTest
{
	@Before
	public void useNewDatabase() throws Exception
	{
		File db = File.createTempFile("amdb", ".db");
		// The temp file is deleted at once, leaving only an unused path, so each test starts from
		// a database the driver creates new.
		db.delete();
		db.deleteOnExit();
		BaseVolume.SQLITE_DB_URL = "jdbc:sqlite:" + db.getPath();
	}

	@Test
	public void groupsAndTheirDevices()
	{
		GroupInfoDao groupInfoDao = new GroupInfoDao();
		groupInfoDao.createData();
		assertTrue(groupInfoDao.insertSingleData(new GroupInfoCache("shop")));
		// The group is read back by name, and its ID, as a string, is what links both devices to
		// it.
		GroupInfoCache group = groupInfoDao.queryGroupByName("shop").get(0);
		group.setName("store");
		assertTrue(groupInfoDao.updateData(group));
		assertEquals("store", groupInfoDao.queryAllGroup().get(0).getName());
		String groupID = group.getGroupID() + "";

		DeviceInfoDao deviceInfoDao = new DeviceInfoDao();
		deviceInfoDao.createData();
		deviceInfoDao = new DeviceInfoDao();
		DeviceInfoCache device = new DeviceInfoCache("AABBCCDDEEFF", "door", groupID);
		device.setPwd("12345678");
		assertTrue(deviceInfoDao.insertSingleData(device));
		assertTrue(deviceInfoDao.insertSingleData(new DeviceInfoCache("112233445566", "back", groupID)));
		DeviceInfoCache read = deviceInfoDao.queryDeviceByMAC("AABBCCDDEEFF").get(0);
		assertEquals("door", read.getName());
		assertEquals("12345678", read.getPwd());
		read.setName("front");
		assertTrue(deviceInfoDao.updateData(read));
		ArrayList<DeviceInfoCache> inGroup = deviceInfoDao.queryAllDeviceByGroupID(groupID);
		assertEquals(2, inGroup.size());
		assertEquals("front", deviceInfoDao.queryDeviceByMAC("AABBCCDDEEFF").get(0).getName());
		DeviceInfoCache listed = deviceInfoDao.queryAllDevice().get(0);
		// Checks that the all-devices query carries both the updated name and the password.
		assertEquals("front 12345678", listed.getName() + " " + listed.getPwd());

		// Devices are deleted by group before the group row itself is deleted.
		assertTrue(deviceInfoDao.deleteDataByGroupID(groupID));
		assertEquals(0, deviceInfoDao.queryAllDeviceByGroupID(groupID).size());
		deviceInfoDao.closeDB();
		assertTrue(groupInfoDao.deleteData(group));
		assertEquals(0, groupInfoDao.queryAllGroup().size());
		groupInfoDao.closeDB();
	}

	@Test
	public void languageAndValidTime()
	{
		LanguageInfoDao languageInfoDao = new LanguageInfoDao();
		languageInfoDao.createData();
		// A fresh table answers both queries with an empty string rather than null.
		assertEquals("", languageInfoDao.queryNowType());
		assertEquals("", languageInfoDao.queryValidTime());
		languageInfoDao.insertSingleData("C");
		languageInfoDao.insertValidTime("test");
		languageInfoDao.updateValidTime("code");
		languageInfoDao.closeDB();

		// A new DAO after closeDB proves that the language and the updated valid time were stored,
		// not just held in memory.
		languageInfoDao = new LanguageInfoDao();
		assertEquals("C", languageInfoDao.queryNowType());
		assertEquals("code", languageInfoDao.queryValidTime());
		languageInfoDao.closeDB();
	}
}
