/*
 * Each of the two single-column tables is read back as a single value. createData must run before
 * any query or write, and closeDB ends the object's use. Every error is printed and swallowed, so
 * a failed read returns "" and a failed write leaves no visible trace.
 */
package data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * SQLite access for the language type and the stored validity code. Like GroupInfoDao.createData,
 * table creation here leaves the connection open.
 */
public class LanguageInfoDao
{

	Connection connection;
	Statement statement;
	String Drivde = "org.sqlite.JDBC";

	String LanguageInfoTable = "LanguageInfoTable";
	String ValidTimeTable = "ValidTimeTable";
	String strType = "strType";
	String strValidTime = "strValidTime";

	/**
	 * If the driver or the URL fails, connection stays null and every later call prints a
	 * NullPointerException instead of throwing.
	 */
	public LanguageInfoDao()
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
			statement.executeUpdate("create table IF NOT EXISTS " + LanguageInfoTable + " (" + strType + " varchar(20))");
			statement.executeUpdate("create table IF NOT EXISTS " + ValidTimeTable + " (" + strValidTime + " varchar(200))");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row's value, or "" when the table is empty; each insert adds a row, and
	 * the query has no ORDER BY, so with several rows the one returned is whichever SQLite yields
	 * first.
	 */
	public String queryNowType()
	{
		return queryFirst(LanguageInfoTable, strType);
	}

	public void insertSingleData(String type)
	{
		execute("insert into " + LanguageInfoTable + " values(?)", type);
	}

	public String queryValidTime()
	{
		return queryFirst(ValidTimeTable, strValidTime);
	}

	public void insertValidTime(String validTime)
	{
		execute("insert into " + ValidTimeTable + " values(?)", validTime);
	}

	/**
	 * With no WHERE clause this overwrites every row, and it changes nothing on an empty table, so
	 * insertValidTime must have run once before.
	 */
	public void updateValidTime(String validTime)
	{
		execute("UPDATE " + ValidTimeTable + " SET " + strValidTime + " = ?", validTime);
	}

	private String queryFirst(String table, String column)
	{
		String result = "";
		try
		{
			statement = connection.createStatement();
			ResultSet rSet = statement.executeQuery("select " + column + " from " + table);
			// The null check keeps a SQL NULL from replacing the "" default.
			if (rSet.next() && rSet.getString(column) != null)
			{
				result = rSet.getString(column);
			}
			rSet.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	private void execute(String sql, String value)
	{
		try
		{
			// The value is bound as a parameter, so quotes in it need no escaping; only the fixed
			// table and column names are concatenated into the SQL.
			PreparedStatement preparedStatement = connection.prepareStatement(sql);
			statement = preparedStatement;
			preparedStatement.setString(1, value);
			preparedStatement.executeUpdate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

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
