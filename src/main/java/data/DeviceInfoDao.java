/*
 * Stores devices in a SQLite table of three text columns (MAC, a combined name-and-password field,
 * group ID) and turns rows back into DeviceInfoCache objects. The constructor opens one connection
 * that every method then shares, and each call overwrites the statement field. Name and password
 * are joined with "&" on write and split at the first "&" on read. Every method catches its own
 * exceptions, prints them, and reports failure as false, -1, or a list of the rows read so far.
 */
package data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DeviceInfoDao
{

	/**
	 * Opened once in the constructor. If opening fails it stays null, and the data methods then
	 * fail inside their catch blocks and return their failure value.
	 */
	Connection connection;
	Statement statement;
	String Drivde = "org.sqlite.JDBC";

	String DeviceInfoTable = "DeviceInfoTable";
	String strMac = "strMac";
	String strName = "strName";
	String strGroupID = "strGroupID";

	public DeviceInfoDao()
	{
		try
		{
			// Loads the SQLite JDBC driver class by this name before DriverManager opens
			// BaseVolume.SQLITE_DB_URL.
			Class.forName(Drivde);
			connection = DriverManager.getConnection(BaseVolume.SQLITE_DB_URL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void createData()
	{
		try
		{
			statement = connection.createStatement();
			String sql = "create table IF NOT EXISTS " + DeviceInfoTable + " (" + strMac + " varchar(20)," + strName + " varchar(20)," + strGroupID + " varchar(20))";

			statement.executeUpdate(sql);
			// Closes the shared connection, so this instance cannot run further queries; a new
			// DeviceInfoDao is needed before the table is used again.
			connection.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}

	}

	/**
	 * Adds the group column to a table created without it. Returns the count from executeUpdate,
	 * or -1 when the statement throws, as SQLite does when the column already exists.
	 */
	public int addGroupID()
	{
		int iCoulum = -1;
		try
		{
			statement = connection.createStatement();
			String sql = "ALTER TABLE " + DeviceInfoTable + " ADD COLUMN " + strGroupID + " varchar(20)";
			iCoulum = statement.executeUpdate(sql);

		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return iCoulum;

	}

	public boolean insertSingleData(DeviceInfoCache deviceInfo)
	{

		boolean isResult = false;
		try
		{
			// The three placeholders fill columns in table order: MAC, then name-and-password,
			// then group ID, as createData defines them.
			PreparedStatement preparedStatement = connection.prepareStatement("insert into " + DeviceInfoTable + " values(?,?,?)");
			statement = preparedStatement;
			String sMac = deviceInfo.getMac();
			String sName = deviceInfo.getName();
			String sPwd = deviceInfo.getPwd();
			// A "&" inside the name shifts text into the password when read back, e.g. name "a&b"
			// with password "c" reads back as "a" and "b&c".
			String strNP = sName + "&" + sPwd;

			String groupID = deviceInfo.getGroupID();

			preparedStatement.setString(1, sMac);
			preparedStatement.setString(2, strNP);
			preparedStatement.setString(3, groupID);
			int n = preparedStatement.executeUpdate();

			// True when at least one row was written; SQL errors return false through the catch.
			if (n > 0)
			{
				isResult = true;
			}
			else
			{
				isResult = false;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			isResult = false;
		}
		return isResult;
	}

	public boolean deleteData(DeviceInfoCache deviceInfo)
	{

		boolean isResult = false;
		try
		{
			String mac = deviceInfo.getMac();
			// Matches on MAC only, so every row with that MAC is removed; false means that no row
			// matched or that the call failed.
			String sql = "DELETE FROM " + DeviceInfoTable + " WHERE " + strMac + " = ?";
			PreparedStatement preparedStatement = connection.prepareStatement(sql);
			statement = preparedStatement;
			preparedStatement.setString(1, mac);
			int n = preparedStatement.executeUpdate();
			if (n > 0)
			{
				isResult = true;
			}
			else
			{
				isResult = false;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			isResult = false;
		}
		return isResult;
	}

	public boolean deleteDataByGroupID(String groupID)
	{

		boolean isResult = false;
		try
		{
			// Deletes all devices in the group; a group with no devices also returns false.
			String sql = "DELETE FROM " + DeviceInfoTable + " WHERE " + strGroupID + " = ?";
			PreparedStatement preparedStatement = connection.prepareStatement(sql);
			statement = preparedStatement;
			preparedStatement.setString(1, groupID);
			int n = preparedStatement.executeUpdate();
			if (n > 0)
			{
				isResult = true;
			}
			else
			{
				isResult = false;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			isResult = false;
		}
		return isResult;
	}

	public boolean updateData(DeviceInfoCache deviceInfo)
	{

		boolean isResult = false;
		try
		{
			String mac = deviceInfo.getMac();

			String name = deviceInfo.getName();
			String sPwd = deviceInfo.getPwd();
			String strNP = name + "&" + sPwd;

			// Rewrites only the combined name-and-password field; the group ID stays, and
			// updateGroupID is the method that changes it.
			String sql = "UPDATE " + DeviceInfoTable + " SET " + strName + " = ? WHERE " + strMac + " = ?";
			PreparedStatement preparedStatement = connection.prepareStatement(sql);
			statement = preparedStatement;
			preparedStatement.setString(1, strNP);
			preparedStatement.setString(2, mac);
			int n = preparedStatement.executeUpdate();
			if (n > 0)
			{
				isResult = true;
			}
			else
			{
				isResult = false;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			isResult = false;
		}
		return isResult;
	}

	public boolean updateGroupID(DeviceInfoCache deviceInfo)
	{

		boolean isResult = false;
		try
		{
			String mac = deviceInfo.getMac();
			String groupID = deviceInfo.getGroupID();

			String sql = "UPDATE " + DeviceInfoTable + " SET " + strGroupID + " = ? WHERE " + strMac + " = ?";
			PreparedStatement preparedStatement = connection.prepareStatement(sql);
			statement = preparedStatement;
			preparedStatement.setString(1, groupID);
			preparedStatement.setString(2, mac);
			int n = preparedStatement.executeUpdate();
			if (n > 0)
			{
				isResult = true;
			}
			else
			{
				isResult = false;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			isResult = false;
		}
		return isResult;
	}

	public ArrayList<DeviceInfoCache> queryAllDevice()
	{
		ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
		try
		{
			statement = connection.createStatement();
			// strName is split into name and password, as in the other queries.
			ResultSet rSet = statement.executeQuery("select*from " + DeviceInfoTable);
			while (rSet.next())
			{
				DeviceInfoCache device = new DeviceInfoCache();
				device.setMac(rSet.getString(strMac));
				// A split limit of 2 keeps any later "&" inside the password, e.g. "hall&pa&ss"
				// gives name "hall" and password "pa&ss".
				String[] sNPList = rSet.getString(strName).split("&", 2);
				device.setName(sNPList[0]);
				device.setPwd(sNPList.length > 1 ? sNPList[1] : "");
				device.setGroupID(rSet.getString(strGroupID));

				list.add(device);
			}
			rSet.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	public ArrayList<DeviceInfoCache> queryAllDeviceByGroupID(String groupID)
	{
		ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
		try
		{
			// Rows whose group ID is NULL never match, since "= ?" is never true for NULL in SQL.
			PreparedStatement preparedStatement = connection.prepareStatement("select*from " + DeviceInfoTable + " WHERE " + strGroupID + " = ?");
			statement = preparedStatement;
			preparedStatement.setString(1, groupID);
			ResultSet rSet = preparedStatement.executeQuery();
			while (rSet.next())
			{
				DeviceInfoCache device = new DeviceInfoCache();
				device.setMac(rSet.getString(strMac));
				// 名称与密码以"&"连接存储
				String sNP = rSet.getString(strName);
				// An empty password is stored as "name&", which splits into the name and "", so
				// sPwd stays "". A null strName throws here, and the catch
				// returns only the rows read before it.
				String[] sNPList = sNP.split("&", 2);
				String sName = sNPList[0];
				String sPwd = "";
				if (sNPList.length > 1)
				{
					sPwd = sNPList[1];
				}
				device.setName(sName);
				device.setPwd(sPwd);
				device.setGroupID(rSet.getString(strGroupID));

				list.add(device);
			}
			rSet.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns a list because the table has no unique key on MAC and may hold several rows for one
	 * address; the list is empty when none match.
	 */
	public ArrayList<DeviceInfoCache> queryDeviceByMAC(String mac)
	{
		ArrayList<DeviceInfoCache> list = new ArrayList<DeviceInfoCache>();
		try
		{
			PreparedStatement preparedStatement = connection.prepareStatement("select*from " + DeviceInfoTable + " WHERE " + strMac + " = ?");
			statement = preparedStatement;
			preparedStatement.setString(1, mac);
			ResultSet rSet = preparedStatement.executeQuery();
			while (rSet.next())
			{
				DeviceInfoCache device = new DeviceInfoCache();
				device.setMac(rSet.getString(strMac));
				String sNP = rSet.getString(strName);
				String[] sNPList = sNP.split("&", 2);
				String sName = sNPList[0];
				String sPwd = "";
				if (sNPList.length > 1)
				{
					sPwd = sNPList[1];
				}
				device.setName(sName);
				device.setPwd(sPwd);
				device.setGroupID(rSet.getString(strGroupID));

				list.add(device);
			}
			rSet.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Ends the shared connection; call it once this instance is done, since no method reopens it.
	 */
	public void closeDB()
	{
		try
		{
			connection.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

}
