/*
 * Builds hex-text command frames for a device and turns numeric codes from device replies into
 * display text. Every getCMDBy method writes the same frame layout: the "AC" head, "01", a
 * one-byte length, a type byte, the device ID, the command, the payload and a checksum from
 * NetworkUtilsUDP.SumCheck. Only the type byte and the payload differ between them. The week
 * numbering that getCMDBySyncTime writes is the one getWeekInfoByNumber reads back, and
 * EventsInfoCache relies on both lookup methods.
 */
package data;

import helper.NetworkUtilsUDP;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateCMDHelper
{

	// 获取查询状态命令
	public static String getCMDByQuery(String strDeviceID, String strCommand, String strInfo)
	{
		String strData = "AC";
		String strValid = "01";
		// Length is six plus the payload in bytes, at two hex characters per byte, printed as two
		// upper-case hex digits; e.g. strInfo "0102" gives 6 + 2 = 8, written "08".
		int iLength = 0x06 + ((strInfo.length()) / 2);
		String strLength = String.format("%02X", iLength);
		String strType = "05";
		// The checksum covers every part from the valid byte on but leaves out the "AC" head.
		String strCheck = NetworkUtilsUDP.SumCheck(strValid + strLength + strType + strDeviceID + strCommand + strInfo);
		strData = strData + strValid + strLength + strType + strDeviceID + strCommand + strInfo + strCheck;
		return strData;
	}

	// 组织设置命令
	public static String getCMDBySet(String strDeviceID, String strCommand, String strInfo)
	{
		String strData = "AC";
		String strValid = "01";
		int iLength = 0x06 + (strInfo.length()) / 2;
		String strLength = String.format("%02X", iLength);
		// Only the type byte separates a plain set ("A0") from set-and-save ("0A"); the frame is
		// otherwise built as in getCMDByQuery.
		String strType = "A0";
		String strCheck = NetworkUtilsUDP.SumCheck(strValid + strLength + strType + strDeviceID + strCommand + strInfo);
		strData = strData + strValid + strLength + strType + strDeviceID + strCommand + strInfo + strCheck;
		return strData;
	}

	// 组织设置并保存命令
	public static String getCMDBySetSave(String strDeviceID, String strCommand, String strInfo)
	{
		String strData = "AC";
		String strValid = "01";
		int iLength = 0x06 + (strInfo.length()) / 2;
		String strLength = String.format("%02X", iLength);
		String strType = "0A";
		String strCheck = NetworkUtilsUDP.SumCheck(strValid + strLength + strType + strDeviceID + strCommand + strInfo);
		strData = strData + strValid + strLength + strType + strDeviceID + strCommand + strInfo + strCheck;
		return strData;
	}

	// 组织对时命令 strDeviceID:设备ID
	public static String getCMDBySyncTime(String strDeviceID, String strCommand)
	{
		String strData = "AC";
		String strValid = "01";
		// Fixed at 13: six plus the seven payload bytes appended below (week, year, month, day,
		// hour, minute, second).
		int iLength = 13;
		String strLength = String.format("%02X", iLength);
		String strType = "0A";
		String strInfo = "";
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to send months 1 to 12.
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DATE);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int mi = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);
		// 获取当前日期是星期几
		int w = cal.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK counts Sunday as 1 in every locale; Monday to Saturday become 1 to 6 and
		// Sunday wraps from 0 to 7.
		if ((w = w - 1) == 0)
		{
			w = 7;
		}
		BaseVolume.showLog("同步时间:" + y + "年" + String.format("%02d", m) + "月" + String.format("%02d", d) + "日" + String.format("%02d", h) + "时" + String.format("%02d", mi) + "分" + String.format("%02d", s) + "秒,周" + w);
		strInfo = strInfo + String.format("%02X", w);
		// The year goes out as one byte holding its offset from 2000; every other field is its
		// plain value in hex, e.g. minute 59 becomes "3B".
		strInfo = strInfo + String.format("%02X", y - 2000);
		strInfo = strInfo + String.format("%02X", m);
		strInfo = strInfo + String.format("%02X", d);
		strInfo = strInfo + String.format("%02X", h);
		strInfo = strInfo + String.format("%02X", mi);
		strInfo = strInfo + String.format("%02X", s);
		String strCheck = NetworkUtilsUDP.SumCheck(strValid + strLength + strType + strDeviceID + strCommand + strInfo);
		strData = strData + strValid + strLength + strType + strDeviceID + strCommand + strInfo + strCheck;
		return strData;
	}
	/**
	 * Maps 1 to 7 onto Monday to Sunday, the numbering getCMDBySyncTime writes; any other value
	 * returns an empty string.
	 */
	public static String getWeekInfoByNumber(int w)
	{
		String strWeek = "";
		switch (w)
		{
			case 1:
			{
				strWeek = "Monday";
				break;
			}
			case 2:
			{
				strWeek = "Tuesday";
				break;
			}
			case 3:
			{
				strWeek = "Wednesday";
				break;
			}
			case 4:
			{
				strWeek = "Thursday";
				break;
			}
			case 5:
			{
				strWeek = "Friday";
				break;
			}
			case 6:
			{
				strWeek = "Saturday";
				break;
			}
			case 7:
			{
				strWeek = "Sunday";
				break;
			}
		}
		return strWeek;
	}
	
	/**
	 * Parses specifiedDay with a two-digit year, steps back x days, and formats the result with a
	 * four-digit year. Calendar is lenient by default, so a day that drops below 1 rolls into the
	 * previous month, e.g. day 1 minus 1 becomes the last day of the month before; a negative x
	 * moves forward.
	 */
	public static String getDayBefore(String specifiedDay,int x){
        Calendar c = Calendar.getInstance();  
        Date date=null;  
        try {  
            date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);  
        } catch (ParseException e) {  
            e.printStackTrace();  
        }  
        c.setTime(date);  
        int day=c.get(Calendar.DATE);  
        c.set(Calendar.DATE,day-x);  
          
        String dayBefore=new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());  
        return dayBefore;  
    } 
	
	/**
	 * Maps codes 1 to 3 to tag alarms on channels 1 to 3, codes 4 to 6 to jammer alarms on
	 * channels 1 to 3, and 7 to power on; any other code keeps "Unknown".
	 */
	public static String getEventInfoByNumber(int e)
	{
		String strEvent = "Unknown";
		switch (e)
		{
			case 1:
			{
				strEvent = "Tag alarm-CH1";
				break;
			}
			case 2:
			{
				strEvent = "Tag alarm-CH2";
				break;
			}
			case 3:
			{
				strEvent = "Tag alarm-CH3";
				break;
			}
			case 4:
			{
				strEvent = "Jammer alarm-CH1";
				break;
			}
			case 5:
			{
				strEvent = "Jammer alarm-CH2";
				break;
			}
			case 6:
			{
				strEvent = "Jammer alarm-CH3";
				break;
			}
			case 7:
			{
				strEvent = "Power on";
				break;
			}
		}
		return strEvent;
	}
}
