/*
 * Builds the endpoint URLs the client calls. Every server URL is SERVER_URL, a colon, SERVER_PORT,
 * then the fixed path /server/apiv2/ and an operation name from the constants below. Host and port
 * come from JVM system properties that are read once when the class loads, so a later
 * System.setProperty has no effect. The one exception is getMACBW16, which targets
 * BaseVolume.BW16_IP directly on port 8080 instead of the server.
 */
package http;

import data.BaseVolume;

public class ProtocolHttpUtl 
{	
	//服务器
	public static final String SERVER_URL = System.getProperty("SERVER_URL", "http://203.0.113.1"); 
	public static final String SERVER_PORT = System.getProperty("SERVER_PORT", "80");
	
	public static final String Message_Name = "getmsg";	
	public static final String Status_Name = "querydeviceState";	
	public static final String Update_Name = "editmacpwd";	
	public static final String Bind_Name = "addDeviceRelationBind";	
	public static final String UnBind_Name = "unDeviceRelationBind";	
	
	// 响应码
	public static final int HTTP_RESPONSE_OK = 2;
	public static final int HTTP_RESPONSE_FAILE = -1;
	public static final int HTTP_RESPONSE_LOGIN_OK = 3;

	//注册
	public static final String Register_Name = "userRegister";
	
	public static final String Login_Name = "userlogin";
	
	public static final String GetBindDeviceList_Name = "querydevicesByUser";	
	
	public static final String SubBindDevice_Name = "subscription";	
	
	public static final String UnBindDevice_Name = "unsubscribeDeviceWithUser";	
	
	/**
	 * Context path segment placed between the port and /apiv2/ in every server URL.
	 */
	public static final String Server_Name = "server";	
	
	public static String getRegisterUserUrl()
	{
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/" + Register_Name;
		return url;
	}
	
	public static String getLoginUserUrl()
	{
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/" + Login_Name;
		return url;
	}
	
	public static String getMessageUrl()
	{
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/" + Message_Name;
		return url;
	}

	public static String getUpdatePwdUrl()
	{
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/" + Update_Name;
		return url;
	}
	
	public static String getModelBindUrl()
	{
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/" + Bind_Name;
		return url;
	}
	
	public static String getModelUnBindUrl()
	{
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/" + UnBind_Name;
		return url;
	}
	
	public static String getStatusUrl()
	{
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/" + Status_Name;
		return url;
	}
	
	public static String getBindDeviceListUrl()
	{
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/" + GetBindDeviceList_Name;
		return url;
	}

	public static String subDeviceUrl()
	{
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/" + SubBindDevice_Name;
		return url;
	}

	public static String unBindDeviceUrl()
	{
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/" + UnBindDevice_Name;
		return url;
	}
	
	public static String getAddDeviceToDB()
	{
		// Here the operation name is written inline rather than taken from one of the constants.
		String url = SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/apiv2/addmac";
		return url;
	}

	public static String getMACBW16()
	{
		String url = "http://" + BaseVolume.BW16_IP + ":8080/device/device/info";
		return url;
	}
}
