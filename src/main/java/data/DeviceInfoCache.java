/*
 * Holds one device's stored record (MAC, name, password, group ID) together with its live link
 * details: an int state, flags for LAN, WAN and serial presence, a serial port, IP, port and a hex
 * device ID. DeviceInfoDao fills only the stored part from the database; the rest is set while the
 * program runs.
 */
package data;

import gnu.io.SerialPort;

import java.io.Serializable;

public class DeviceInfoCache implements Serializable
{

	private String mac = "";
	private String name = "";
	private String pwd = "";
	private String groupID = "";
	private String id = "";
	/**
	 * Starts as NOT_CONNECTING (-1); setState accepts any int.
	 */
	private int state = NOT_CONNECTING;

	public static int IS_CONNECTING = 1;// 正在连接
	public static int NOT_CONNECTING = -1;// 没有连接
	public static int NOT_ACTION = 1;
	public static int NOT_HAVE = 2;

	// 连接状态
	private boolean LAN_ONLIN = false;// 局域网在线
	private boolean WAN_ONLIN = false;// 广域网在线
	private boolean SERIAL_PORT = false;// 串口在线

	public DeviceInfoCache()
	{

	}

	/**
	 * Sets MAC, name and group; id and password stay empty.
	 */
	public DeviceInfoCache(String mac, String name, String strGroupID)
	{
		this.mac = mac;
		this.name = name;
		this.groupID = strGroupID;
	}

	/**
	 * Sets id, MAC, name and password; the group ID stays empty.
	 */
	public DeviceInfoCache(String id, String mac, String name, String pwd)
	{
		this.mac = mac;
		this.name = name;
		this.pwd = pwd;
		this.id = id;
		state = NOT_CONNECTING;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPwd()
	{
		return pwd;
	}

	public void setPwd(String pwd)
	{
		this.pwd = pwd;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public String getMac()
	{
		return mac;
	}

	public void setMac(String mac)
	{
		this.mac = mac;
	}

	public boolean isLAN_ONLIN()
	{
		return LAN_ONLIN;
	}

	public void setLAN_ONLIN(boolean LAN_ONLIN)
	{
		this.LAN_ONLIN = LAN_ONLIN;
	}

	public boolean isWAN_ONLIN()
	{
		return WAN_ONLIN;
	}

	public void setWAN_ONLIN(boolean WAN_ONLIN)
	{
		this.WAN_ONLIN = WAN_ONLIN;
	}

	private SerialPort serialPort;

	public SerialPort getSerialPort()
	{
		return serialPort;
	}

	public void setSerialPort(SerialPort serialPort)
	{
		this.serialPort = serialPort;
	}

	private String strIP;
	private String strPort;

	public String getStrIP()
	{
		return strIP;
	}

	public void setStrIP(String strIP)
	{
		this.strIP = strIP;
	}

	public String getStrPort()
	{
		return strPort;
	}

	public void setStrPort(String strPort)
	{
		this.strPort = strPort;
	}

	public boolean isSERIAL_PORT()
	{
		return SERIAL_PORT;
	}

	public void setSERIAL_PORT(boolean SERIAL_PORT)
	{
		this.SERIAL_PORT = SERIAL_PORT;
	}

	/**
	 * Hex text, "00" until set; getDeviceType parses it.
	 */
	private String strDeviceID = "00";

	public String getStrDeviceID()
	{
		return strDeviceID;
	}

	public void setStrDeviceID(String strDeviceID)
	{
		this.strDeviceID = strDeviceID;
	}

	public String getGroupID()
	{
		return groupID;
	}

	public void setGroupID(String groupID)
	{
		this.groupID = groupID;
	}
	
	/**
	 * Parses strDeviceID as hex and checks the decimal digits: nine digits led by 1 give the
	 * second type string, and anything else gives the default. E.g. "05F5E100" is 100000000, which
	 * has nine digits led by 1. Non-hex text or a value above 7FFFFFFF throws
	 * NumberFormatException.
	 */
	public String getDeviceType(){
		String strType = "EX1800";
		String strInfo=Integer.parseInt(strDeviceID, 16)+"";
		if((strInfo.length()==9)&&strInfo.substring(0, 1).equals("1"))
		{
			strType= "EX2130";
		}else if((strInfo.length()==9)&&strInfo.substring(0, 1).equals("5"))
		{
			strType= "EX1800";
		}
		
		return strType;
	}
}
