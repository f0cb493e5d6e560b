/*
 * Stores groups in a SQLite table whose integer key the database assigns, and returns rows as
 * GroupInfoCache objects. As in DeviceInfoDao, the constructor opens one shared connection and
 * each call overwrites the statement field. Every method catches its own exceptions and reports
 * failure as false or as the rows read so far.
 */
package data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class GroupInfoDao
{

	Connection connection;
	Statement statement;
	String Drivde = "org.sqlite.JDBC";

	String GroupInfoTable = "GroupInfoTable";
	String strName = "strName";
	String iGroupID = "iGroupID";

	public GroupInfoDao()
	{
		try
		{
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
			// AUTOINCREMENT keeps SQLite from reusing the IDs of deleted groups. Unlike
			// DeviceInfoDao.createData, this method leaves the connection open.
			String sql = "create table IF NOT EXISTS " + GroupInfoTable + " (" + iGroupID + " INTEGER  PRIMARY KEY  AUTOINCREMENT," + strName + " varchar(20))";

			statement.executeUpdate(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}

	}

	public boolean insertSingleData(GroupInfoCache groupInfoCache)
	{

		boolean isResult = false;
		try
		{
			// 组ID为自增主键，插入null由数据库生成
			PreparedStatement preparedStatement = connection.prepareStatement("insert into " + GroupInfoTable + " values(" + "null" + ",?)");
			statement = preparedStatement;
			String strName = groupInfoCache.getName();
			preparedStatement.setString(1, strName);
			int n = preparedStatement.executeUpdate();

			// True when the row was inserted. The new ID is not returned, but queryGroupByName can
			// find it by name.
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

	public boolean deleteData(GroupInfoCache groupInfoCache)
	{

		boolean isResult = false;
		try
		{
			statement = connection.createStatement();
			int groupID = groupInfoCache.getGroupID();
			// The int ID is written straight into the SQL text; false when no group has that ID.
			String sql = "DELETE FROM " + GroupInfoTable + " WHERE " + iGroupID + " = " + groupID;
			int n = statement.executeUpdate(sql);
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

	public boolean updateData(GroupInfoCache groupInfoCache)
	{

		boolean isResult = false;
		try
		{
			int groupID = groupInfoCache.getGroupID();

			String name = groupInfoCache.getName();

			// Only the name changes. The WHERE clause takes the ID from the object, so the object
			// must match a stored row, e.g. one returned by queryAllGroup.
			String sql = "UPDATE " + GroupInfoTable + " SET " + strName + " = ? WHERE " + iGroupID + " = " + groupID;
			PreparedStatement preparedStatement = connection.prepareStatement(sql);
			statement = preparedStatement;
			preparedStatement.setString(1, name);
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

	public ArrayList<GroupInfoCache> queryAllGroup()
	{
		ArrayList<GroupInfoCache> list = new ArrayList<GroupInfoCache>();
		try
		{
			statement = connection.createStatement();
			ResultSet rSet = statement.executeQuery("select*from " + GroupInfoTable);
			while (rSet.next())
			{
				GroupInfoCache group = new GroupInfoCache();
				group.setGroupID(rSet.getInt(iGroupID));
				group.setName(rSet.getString(strName));

				list.add(group);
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
	 * Names are not unique in the table, so several groups can match; an empty list means no match
	 * or a failure.
	 */
	public ArrayList<GroupInfoCache> queryGroupByName(String name)
	{
		ArrayList<GroupInfoCache> list = new ArrayList<GroupInfoCache>();
		try
		{
			PreparedStatement preparedStatement = connection.prepareStatement("select*from " + GroupInfoTable + " WHERE " + strName + " = ?");
			statement = preparedStatement;
			preparedStatement.setString(1, name);
			ResultSet rSet = preparedStatement.executeQuery();
			while (rSet.next())
			{
				GroupInfoCache group = new GroupInfoCache();
				group.setGroupID(rSet.getInt(iGroupID));
				group.setName(rSet.getString(strName));

				list.add(group);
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
	 * Ends the shared connection; no method reopens it.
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
