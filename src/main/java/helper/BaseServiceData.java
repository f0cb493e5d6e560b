/*
 * Shared constants with no state: the remote server address and port, the hex frame marker, frame
 * type codes that ConnectServerState compares with byte 7 of server frames, request selectors,
 * intent extra keys, network-mode values and callback result codes.
 */
package helper;

public class BaseServiceData {
    /**
     * Read from the DEVICE_IP system property when it is set, otherwise the fallback is used; it
     * is read once when the class loads, so the property must be set before the first use.
     */
    public static final String DEVICE_IP = System.getProperty("DEVICE_IP", "203.0.113.10"); //远程服务器
    public static final int DEVICE_PORT = 9999;
    /**
     * Hex text with two characters per byte; ConnectServerState looks for it at the start of the
     * hex text built from received bytes to find where a frame begins.
     */
    public static final String DATA_HEAD = "67696369736b79";
    public static final int DATA_LOGIN_RESULT = 1;                  //登录请求
    public static final int DATA_HEART_RESULT = 2;
    public static final int SERVICE_RESULT = 3;
    public static final int DEVICE_RESULT = 4;
    public static final int DEVICE_STATUS_CHANGE = 6;

    public static final int MSG_STATUS = 7;
    //------------------------------------------------------
    public static final int DATA_TYPE_LOGIN = 111;                  //登录请求
    /**
     * DATA_TYPE_LOGIN and DATA_TYPE_HEART only choose a branch in sendHextOrTextMessage; the type
     * bytes put on the wire are 01 and 02.
     */
    public static final int DATA_TYPE_HEART = 222;                  //心跳包请求
    public static final int DATA_TYPE_SEND = 333;
    public static final int MESSAGE = 444;

    //intents
    public static final String UPDATE_URL = "UPDATE_URL";


    public static final String DATA_ERROR_CODE = "DATA_ERROR_CODE";
    public static final String DATA_ERROR_REASON = "DATA_ERROR_REASON";
    public static final String DATA_CONTENT_RECEIVER = "DATA_CONTENT_RECEIVER";
    public static final String DATA_MACADRESS_RECEIVER = "DATA_MACADRESS_RECEIVER";

    public static final String DEVICE_STATUS_WAN = "DEVICE_STATUS_WAN";//设备是否在线的广播
    public static final String DEVICE_STATUS_LAN = "DEVICE_STATUS_LAN";//UDP局域网扫描设备
    public static final String DEVICE_MAC = "DEVICE_MAC";

    public static final int UDP_IS_HAVE_IP = 123;            //扫描的设备列表有IP
    public static final int NET_IS_LAN = 135;
    public static final int NET_IS_WAN = 246;
    public static final int CALL_BACK_DEVICE_NULL = 0;//回调,未找到设备
    public static final int CALL_BACK_SUCCESS = 1;//回调,成功
    public static final int CALL_BACK_ERROR = 2;//回调,表示发送数据错误
    public static final int CALL_BACK_THREE = 3;//回调,表示未知错误
    public static final int CALL_BACK_FOUR = 4;//回调
    public static final int CALL_BACK_FIVE = 5;//回调
    public static final int CALL_BACK_NETWORK_ERROR = -2;//回调
    public static final int CALL_BACK_PWD_FAULT = -1;//回调
}
