/*
 * Each public request method starts its own thread, posts a form through doPost, parses the reply
 * into a map and reports to the ServerManageListener on that thread. CALL_BACK_NETWORK_ERROR is
 * reported whenever the request or its parsing fails. startLogin records the user name that the
 * later device and message requests send, so it must run first. A successful login hands off to
 * ConnectServerState instead of calling loginListener here. The wmic and character-code helpers
 * are static and independent of the server.
 */
package http;

import data.BaseVolume;
import data.DeviceInfoCache;

import helper.BaseServiceData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 云端服务器: HTTP 请求为表单 POST (user, pwd, mac, id), 回答为 "code=1&msg=..&键=值" (URL 编码, UTF-8);
 * 远程连接由 ConnectServerState 负责
 */
public class ConnectServerManage {
    private ServerManageListener listener = null;
    private ConnectServerState state = null;
    /**
     * Set by startLogin before its thread starts and read by later requests' threads; it keeps the
     * name even when the login then fails.
     */
    private String strLoginUser = "";

    public ConnectServerManage(ServerManageListener serverListener) {
        listener = serverListener;
        // The state object gets both the listener and this manager, so remote-connection events
        // reach the same listener.
        state = new ConnectServerState(listener, this);
    }

    /**
     * 注册
     */
    public void startRegister(final String strUser, final String strPwd) {
        new Thread(new Runnable() {
            public void run() {
                // Starts as the network-error code, so an exception before a parsed reply leaves
                // it unchanged.
                int code = BaseServiceData.CALL_BACK_NETWORK_ERROR;
                String strMsg;
                try {
                    HashMap<String, String> result = doPost(ProtocolHttpUtl.getRegisterUserUrl(),
                            "user=" + encode(strUser) + "&pwd=" + encode(strPwd));
                    code = getCode(result);
                    strMsg = getValue(result, "msg");
                } catch (Exception e) {
                    strMsg = "HTTP,调用接口异常:" + e.toString();
                    BaseVolume.showLog("startRegister," + strMsg);
                }
                // Called on the worker thread for success and failure alike.
                listener.registerListener(code, strMsg);
            }
        }).start();
    }

    /**
     * 登录,成功后建立远程连接
     */
    public void startLogin(final String strUser, final String strPwd) {
        strLoginUser = strUser;
        new Thread(new Runnable() {
            public void run() {
                int code = BaseServiceData.CALL_BACK_NETWORK_ERROR;
                String strMsg;
                try {
                    HashMap<String, String> result = doPost(ProtocolHttpUtl.getLoginUserUrl(),
                            "user=" + encode(strUser) + "&pwd=" + encode(strPwd));
                    code = getCode(result);
                    strMsg = getValue(result, "msg");
                } catch (Exception e) {
                    strMsg = "HTTP,调用接口异常:" + e.toString();
                    BaseVolume.showLog("startLogin," + strMsg);
                }
                // On success loginListener is not called here; only failures reach it from this
                // method.
                if (code == BaseServiceData.CALL_BACK_SUCCESS) {
                    state.startConnectServer(strUser);
                } else {
                    listener.loginListener(code, strMsg);
                }
            }
        }).start();
    }

    /**
     * 查询设备状态,回答中每个 MAC 的值为 CALL_BACK_* 状态
     */
    public void doQueryDeviceState(final ArrayList<DeviceInfoCache> deviceList) {
        new Thread(new Runnable() {
            public void run() {
                int code = BaseServiceData.CALL_BACK_NETWORK_ERROR;
                ArrayList<DeviceInfoCache> stateList = new ArrayList<DeviceInfoCache>();
                try {
                    String strMacs = "";
                    for (DeviceInfoCache device : deviceList) {
                        // Builds a comma list, so two devices give "mac1,mac2"; an empty list
                        // sends an empty mac field.
                        strMacs += (strMacs.equals("") ? "" : ",") + device.getMac();
                    }
                    HashMap<String, String> result = doPost(ProtocolHttpUtl.getStatusUrl(),
                            "user=" + encode(strLoginUser) + "&mac=" + encode(strMacs));
                    // States are read only on success, and a MAC missing from the reply becomes
                    // CALL_BACK_DEVICE_NULL.
                    if (getCode(result) == BaseServiceData.CALL_BACK_SUCCESS) {
                        for (DeviceInfoCache device : deviceList) {
                            DeviceInfoCache deviceState = new DeviceInfoCache();
                            deviceState.setMac(device.getMac());
                            String strState = getValue(result, device.getMac());
                            // A non-numeric value throws here; the catch clears the partial list,
                            // and the listener gets the network-error code with an empty list.
                            deviceState.setState(strState.equals("") ? BaseServiceData.CALL_BACK_DEVICE_NULL : Integer.parseInt(strState));
                            stateList.add(deviceState);
                        }
                    }
                    // The code is read after the loop, so a failure code still arrives with an
                    // empty stateList.
                    code = getCode(result);
                } catch (Exception e) {
                    stateList.clear();
                    BaseVolume.showLog("doQueryDeviceState,HTTP,调用接口异常:" + e.toString());
                }
                listener.queryDeviceState(code, stateList);
            }
        }).start();
    }

    /**
     * 订阅设备,失败时 stateCode 119 表示服务器没有此设备
     */
    public void setSubDevice(final String strMac) {
        new Thread(new Runnable() {
            public void run() {
                int code = BaseServiceData.CALL_BACK_NETWORK_ERROR;
                int stateCode = 0;
                try {
                    HashMap<String, String> result = doPost(ProtocolHttpUtl.subDeviceUrl(),
                            "user=" + encode(strLoginUser) + "&mac=" + encode(strMac));
                    String strStateCode = getValue(result, "stateCode");
                    // A missing stateCode is reported as 0. It is parsed before the code, so a
                    // non-numeric stateCode leaves the code at the network-error value.
                    stateCode = strStateCode.equals("") ? 0 : Integer.parseInt(strStateCode);
                    code = getCode(result);
                } catch (Exception e) {
                    BaseVolume.showLog("setSubDevice,HTTP,调用接口异常:" + e.toString());
                }
                listener.setSubDevice(code, stateCode, strMac);
            }
        }).start();
    }

    /**
     * 取消订阅设备
     */
    public void unBindDevice(final String strMac) {
        new Thread(new Runnable() {
            public void run() {
                int code = BaseServiceData.CALL_BACK_NETWORK_ERROR;
                try {
                    // Only the code is used; any msg in the reply is dropped.
                    code = getCode(doPost(ProtocolHttpUtl.unBindDeviceUrl(),
                            "user=" + encode(strLoginUser) + "&mac=" + encode(strMac)));
                } catch (Exception e) {
                    BaseVolume.showLog("unBindDevice,HTTP,调用接口异常:" + e.toString());
                }
                listener.unBindDevice(code, strMac);
            }
        }).start();
    }

    /**
     * 按通知的 id 取消息
     */
    public void getMessageInfo(final String strID) {
        new Thread(new Runnable() {
            public void run() {
                int code = BaseServiceData.CALL_BACK_NETWORK_ERROR;
                String strMsg;
                try {
                    HashMap<String, String> result = doPost(ProtocolHttpUtl.getMessageUrl(),
                            "user=" + encode(strLoginUser) + "&id=" + encode(strID));
                    code = getCode(result);
                    strMsg = getValue(result, "msg");
                } catch (Exception e) {
                    strMsg = "HTTP,调用接口异常:" + e.toString();
                    BaseVolume.showLog("getMessageInfo," + strMsg);
                }
                listener.getMsgInfoListener(code, strMsg);
            }
        }).start();
    }

    /**
     * BW16 模块的设备信息 "$DEVICE_INFO:mac,...", 失败返回 ""
     */
    public String getBW16DeviceInfo() {
        // A plain GET with 5 s timeouts, run on the caller's thread unlike the other requests, so
        // it blocks until the reply arrives or a timeout hits.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ProtocolHttpUtl.getMACBW16()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            return readText(connection.getInputStream());
        } catch (Exception e) {
            BaseVolume.showLog("getBW16DeviceInfo,HTTP,调用接口异常:" + e.toString());
            return "";
        }
    }

    public void StopServerConnect() {
        state.stopConnectServer();
    }

    public void onServerSendData(String strMac, String strSendMsg) {
        state.sendHextOrTextData(strMac, strSendMsg);
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * setDoOutput makes this a POST with params as the UTF-8 body. The reply is split on '&' and
     * each pair on its first '=', so "code=1&msg=a%3Db" gives code "1" and msg "a=b". Pairs with
     * no '=' or an empty key are skipped, and a repeated key keeps its last value.
     */
    private static HashMap<String, String> doPost(String strUrl, String params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(params.getBytes("UTF-8"));
        out.close();
        HashMap<String, String> result = new HashMap<String, String>();
        // An HTTP error status makes getInputStream throw, which the callers report as a network
        // error.
        for (String pair : readText(connection.getInputStream()).trim().split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                result.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
                        URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return result;
    }

    /**
     * Reads to the end and closes the stream. The whole body is decoded as UTF-8 at once, so a
     * multibyte character split across two 1024-byte reads stays intact.
     */
    private static String readText(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int len;
        while ((len = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, len);
        }
        in.close();
        return buffer.toString("UTF-8");
    }

    /**
     * A missing "code" becomes "" and makes parseInt throw NumberFormatException, so the callers'
     * catch blocks report a network error.
     */
    private static int getCode(HashMap<String, String> result) {
        return Integer.parseInt(getValue(result, "code"));
    }

    /**
     * Absent keys come back as "" rather than null, which the callers test with equals("").
     */
    private static String getValue(HashMap<String, String> result, String key) {
        String value = result.get(key);
        return value == null ? "" : value;
    }

    /**
     * 物理硬盘序列号 (wmic), 没有则为空
     */
    public static ArrayList<String> getSerialNumberByWuLi() {
        return runWmic("diskdrive", "get", "serialnumber");
    }

    /**
     * CPU ID (wmic), 没有则为 ""
     */
    public static String getCPU() {
        ArrayList<String> list = runWmic("cpu", "get", "processorid");
        return list.size() > 0 ? list.get(0) : "";
    }

    /**
     * wmic 输出: 第一行为标题, 之后每行一个值
     */
    private static ArrayList<String> runWmic(String... query) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // Builds {"wmic", query...}; passing an array rather than one string keeps each
            // argument separate.
            String[] command = new String[query.length + 1];
            command[0] = "wmic";
            System.arraycopy(query, 0, command, 1, query.length);
            Process process = Runtime.getRuntime().exec(command);
            // Nothing is written to the process, so its input is closed at once.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            boolean isTitle = true;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines are skipped before the title check, so output "SerialNumber", "",
                // "ABC" yields ["ABC"].
                if (line.equals("")) {
                    continue;
                }
                if (isTitle) {
                    isTitle = false;
                } else {
                    list.add(line);
                }
            }
            reader.close();
        } catch (Exception e) {
            // If wmic cannot be started, for example where it does not exist, exec throws and an
            // empty list is returned.
            BaseVolume.showLog("wmic,调用异常:" + e.toString());
        }
        return list;
    }

    /**
     * 每个字符转为其编码 (十进制), 以 "," 分隔
     */
    public static String stringToAscii(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Example: "Ab" becomes "65,98". Values are UTF-16 char units, so a character outside
            // the BMP gives two numbers.
            sb.append((int) value.charAt(i));
        }
        return sb.toString();
    }

    /**
     * stringToAscii 的逆转换
     */
    public static String asciiToString(String value) {
        StringBuilder sb = new StringBuilder();
        for (String code : value.split(",")) {
            // Empty pieces are skipped, so "65,,98" also gives "Ab"; a non-numeric piece throws
            // NumberFormatException.
            if (!code.equals("")) {
                sb.append((char) Integer.parseInt(code));
            }
        }
        return sb.toString();
    }

    /**
     * The request methods in this class call these callbacks on their own worker threads, never on
     * the caller's thread.
     */
    public interface ServerManageListener {
        void registerListener(int code, String strMsg);

        void loginListener(int code, String strMsg);

        void getBindDeviceList(int code, ArrayList<DeviceInfoCache> deviceList);

        void queryDeviceState(int code, ArrayList<DeviceInfoCache> stateList);

        void setSubDevice(int code, int stateCode, String strSubMac);

        void unBindDevice(int code, String strMac);

        void getMsgInfoListener(int code, String strMsg);

        void createWanConnectError(String strMsg);

        void onMessageReceived(String strMac, String strMsg);

        void onDeviceStateChange(String strMac, int iState);
    }
}
