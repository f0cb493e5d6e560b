/*
 * Plain serializable holder for one group; the defaults are 0 and an empty string, so neither
 * getter returns null unless null was set.
 */
package data;

import java.io.Serializable;

/**
 * In-memory record for one group: its database ID and name.
 */
public class GroupInfoCache implements Serializable
{

	private int groupID = 0;
	private String name = "";

	public GroupInfoCache()
	{

	}

	public GroupInfoCache(String name)
	{
		this.name = name;
	}

	public int getGroupID()
	{
		return groupID;
	}

	public void setGroupID(int groupID)
	{
		this.groupID = groupID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
