/*
 * Decodes one device event record, given as hex text, into display strings for the week day, date,
 * time and event.
 */
package data;

import java.io.Serializable;

public class EventsInfoCache implements Serializable
{

	private String strDate = "";
	private String strTime = "";
	private String strWeek = "";
	private String strEventInfo = "";
	private String strHexData = "";

	public EventsInfoCache()
	{

	}

	/**
	 * Parsing happens only here; the default constructor and setStrHexData leave the text fields
	 * as they are.
	 */
	public EventsInfoCache(String strHexData)
	{
		this.strHexData = strHexData;
		initData();
	}

	private void initData()
	{
		// Reads 16 hex characters as eight bytes: week, year past 2000, month, day, hour, minute,
		// second and event code. This is the layout getCMDBySyncTime writes, plus the code. E.g.
		// "0E1E05" in the time slots gives "14:30:05". Shorter input throws
		// StringIndexOutOfBoundsException.
		strWeek = CreateCMDHelper.getWeekInfoByNumber(Integer.parseInt(strHexData.substring(0, 2), 16));
		strDate = (Integer.parseInt(strHexData.substring(2, 4), 16) + 2000) + "-" + String.format("%02d", Integer.parseInt(strHexData.substring(4, 6), 16)) + "-" + String.format("%02d", Integer.parseInt(strHexData.substring(6, 8), 16));
		strTime = String.format("%02d", Integer.parseInt(strHexData.substring(8, 10), 16)) + ":" + String.format("%02d", Integer.parseInt(strHexData.substring(10, 12), 16)) + ":" + String.format("%02d", Integer.parseInt(strHexData.substring(12, 14), 16));
		strEventInfo = CreateCMDHelper.getEventInfoByNumber(Integer.parseInt(strHexData.substring(14, 16), 16));

	}

	public String getStrDate()
	{
		return strDate;
	}

	public void setStrDate(String strDate)
	{
		this.strDate = strDate;
	}

	public String getStrTime()
	{
		return strTime;
	}

	public void setStrTime(String strTime)
	{
		this.strTime = strTime;
	}

	public String getStrWeek()
	{
		return strWeek;
	}

	public void setStrWeek(String strWeek)
	{
		this.strWeek = strWeek;
	}

	public String getStrEventInfo()
	{
		return strEventInfo;
	}

	public void setStrEventInfo(String strEventInfo)
	{
		this.strEventInfo = strEventInfo;
	}

	public String getStrHexData()
	{
		return strHexData;
	}

	public void setStrHexData(String strHexData)
	{
		this.strHexData = strHexData;
	}
}
