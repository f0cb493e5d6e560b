/*
 * Keeps a TCP session with the remote server through ChatClient. startConnectServer records the
 * user and connects on a background thread, channelConnected sends the login frame, and the login
 * reply supplies the interval that starts the heartbeat thread. Incoming bytes are reassembled
 * into frames that begin with DATA_HEAD, hold a type at byte 7 and a two-byte length at bytes 8
 * and 9. Device frames go to the ServerManageListener with their MAC; all other frames are decoded
 * in dataAnalysis. While isStartConnection is true, a lost link stops the heartbeat and schedules
 * one reconnect after five seconds.
 */
package http;

import data.BaseVolume;

import helper.BaseServiceData;

import java.net.SocketAddress;

import netty.ChatClient;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;

public class ConnectServerState implements ChatClient.MessageListener {
    private ConnectServerManage.ServerManageListener listener = null;
    private ConnectServerManage serverManage = null;
    private ChatClient chatClient;
    /**
     * Set by startConnectServer and cleared by stopConnectServer; disconnects and exceptions lead
     * to a reconnect only while it is true.
     */
    private boolean isStartConnection = false;
    /**
     * Sent as hex in login and heartbeat frames. Its length also locates the heartbeat interval in
     * the login reply, so it must be set before connecting.
     */
    private String strLoginUser;

    public ConnectServerState(ConnectServerManage.ServerManageListener serverListener, ConnectServerManage serverManage) {
        listener = serverListener;
        this.serverManage = serverManage;
        chatClient = new ChatClient();
    }

    public void startConnectServer(String strUser) {
        strLoginUser = strUser;
        BaseVolume.showLog("startConnectServer,开始和服务器建立远程连接!");
        isStartConnection = true;
        iConnectCount = 0;
        doConnect();
    }

    public void stopConnectServer() {
        BaseVolume.showLog("startConnectServer,和服务器断开远程连接!");
        isStartConnection = false;
        StopHeartSend();
        chatClient.closeChannel();
    }


    public void doConnect() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // This object is passed as the listener, so channel events come back to the
                    // methods below.
                    chatClient.start(BaseServiceData.DEVICE_IP, BaseServiceData.DEVICE_PORT, ConnectServerState.this);
                } catch (Exception e) {
                    BaseVolume.showLog("startConnectServer,和服务器建立远程连接,失败！！e:" + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private SocketAddress desIpAddress = null;
    /**
     * oldData holds the hex text of the frame being assembled, and lengs holds its byte length,
     * which stays -2 until read. Both persist across calls, so a frame split over several messages
     * is joined.
     */
    private String oldData = "";
    private int lengs = -2;

    @Override
    public void onMessageReceived(MessageEvent e) {

        ChannelBuffer acceptBuff = (ChannelBuffer) e.getMessage();
        byte[] test = new byte[acceptBuff.readableBytes()];
        acceptBuff.readBytes(test);
        String received = BaseVolume.bytesToHexString(test);
        desIpAddress = e.getChannel().getRemoteAddress();
        // Appends one byte (two hex characters) at a time, so each step can test for a frame start
        // or a frame end exactly.
        for (int i = 0; i < (received.length()) / 2; i++) {
            oldData += received.substring(i * 2, (i + 1) * 2);
            // Drops leading bytes until the buffer starts with DATA_HEAD or is still a prefix of
            // it, so a head split across messages is kept.
            while (oldData.length() > 0 && !oldData.startsWith(BaseServiceData.DATA_HEAD)
                    && !BaseServiceData.DATA_HEAD.startsWith(oldData)) {
                oldData = oldData.substring(2);
            }
            if (oldData.indexOf(BaseServiceData.DATA_HEAD) == 0) {
                // The buffer grows two characters at a time, so more than 18 hex characters means
                // bytes 8 and 9, the length field, are present.
                if (oldData.length() > 18) {
                    if (lengs == -2) {
                        lengs = Integer.parseInt(oldData.substring(16, 20), 16);
                        // A declared length of 10 bytes or fewer ends no later than the length
                        // field itself, so the buffer is dropped and the search starts over.
                        if (lengs * 2 <= oldData.length()) {
                            lengs = -2;
                            oldData = "";
                        }
                    } else {
                        // The frame is complete when the buffer reaches exactly the declared
                        // length: a length field of 0015 (21 bytes) completes at 42 hex
                        // characters.
                        if (oldData.length() == (lengs * 2)) {
                            String goodData = oldData.substring(oldData.indexOf(BaseServiceData.DATA_HEAD));
                            byte[] tempBytes = BaseVolume.hexStringToBytes(goodData);
                            // Device frames hold the MAC in bytes 12 to 17. The payload is taken
                            // from byte 18 as lengs - 18 - 1 bytes, so a 21-byte frame yields 2
                            // bytes and leaves out the final byte.
                            if (tempBytes[7] == BaseServiceData.DEVICE_RESULT) {
                                if (tempBytes.length > 18) {
                                    byte[] byteMac = {tempBytes[12], tempBytes[13], tempBytes[14], tempBytes[15],
                                            tempBytes[16], tempBytes[17]};
                                    String mac = BaseVolume.bytesToHexString(byteMac);
                                    mac = mac.toUpperCase();

                                    byte[] byteData = BaseVolume.subBytes(tempBytes, 18, lengs - 18 - 1);
                                    respondData(byteData, mac);
                                }
                            } else {
                                // The MQW marker tells respondData to decode the frame here
                                // instead of forwarding it.
                                respondData(tempBytes, "MQW");
                            }
                            lengs = -2;
                            oldData = "";
                        }
                    }
                }
            }
        }
    }

    @Override
    public void channelConnected() {
        BaseVolume.showLog("startConnectServer,和服务器建立远程连接,成功!");
        iConnectCount = 0;
        // The login is sent on every successful connect, including reconnects; resetting the count
        // restarts the failure report in exceptionCaught.
        sendHextOrTextMessage(BaseServiceData.DATA_TYPE_LOGIN);
    }


    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        BaseVolume.showLog("ConnectServerState,连接关闭!code:-1" + "reason:" + e.toString());
        StopHeartSend();
        ctx.getChannel().close();
        // The reconnect thread raises the count only after its 5 s sleep, so the error is reported
        // only when exactly three reconnect attempts have started since the last successful
        // connect or startConnectServer.
        if (isStartConnection) {
            StartReConnect();
            if (iConnectCount == 3) {
                listener.createWanConnectError("与远程服务器断开连接!");
            }
        }
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
        BaseVolume.showLog("ConnectServerState，异常断开:" + e.toString());
        StopHeartSend();
        // Unlike exceptionCaught, a plain disconnect never reports an error to the listener.
        if (isStartConnection) {
            StartReConnect();
        }
    }

    @Override
    public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {

    }

    /**
     * Builds and sends a type 05 frame made of the head, the type, a two-byte length, two zero
     * bytes, strMac, strSendMsg and a checksum, all given as hex text.
     */
    public void sendHextOrTextData(String strMac, String strSendMsg) {
        /*head 固定为0x67 0x69 0x63 0x69 0x73 0x6b 0x79*/
        String head = BaseVolume.toHexString("gicisky");
        /*type 固定为0x05*/
        String type = "05";
        /*length 表示数据包的长度，根据type不同填入不同的数据  */
        String sLengh = "0001";
        /*yu*/
        String sYu1 = "00";
        String sYu2 = "00";
        /*内容*/
        String mac = strMac;

        String content = strSendMsg;

        /*校验*/
        String sCheck = "00";
        // The length counts every byte of the sent frame: the fields listed here plus 3 for the
        // length and checksum. A 6-byte MAC and 2-byte content give 7+1+1+1+6+2+3 = 21, which is
        // hex 15, padded to 0015. Only lengths up to 0xFFFF fit the four digits.
        sLengh = Integer.toHexString(BaseVolume.hexStringToBytes(head, type, sYu1, sYu2, mac, content).length + 3);
        if (sLengh.length() == 1) {
            sLengh = "000" + sLengh;
        } else if (sLengh.length() == 2) {
            sLengh = "00" + sLengh;
        } else if (sLengh.length() == 3) {
            sLengh = "0" + sLengh;
        }
        byte[] a = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, mac, content);
        // The checksum is computed over the frame without it and is then appended as the last
        // byte.
        sCheck = BaseVolume.getCheck(a);
        byte[] b = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, mac, content, sCheck);
        BaseVolume.showLog("startConnectServer，云端，发送数据>>>>>>:" + mac + "，" + strSendMsg);
        chatClient.sendMessage(b);
    }

    private int iConnectCount = -1;
    private volatile boolean isReConnecting = false;

    /**
     * Waits 5 s, counts the attempt and clears the flag before connecting, so a failure inside
     * start can schedule the next attempt.
     */
    private void StartReConnect() {
        // A lost link can report itself more than once (exception, disconnect, a write after the
        // close); one reconnect serves them all.
        if (isReConnecting) {
            return;
        }
        isReConnecting = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(5 * 1000);
                    iConnectCount++;
                    isReConnecting = false;
                    chatClient.start(BaseServiceData.DEVICE_IP, BaseServiceData.DEVICE_PORT, ConnectServerState.this);
                } catch (Exception e) {
                    BaseVolume.showLog("startConnectServer，和服务器建立远程连接，失败！！e:" + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the login or heartbeat frame for the given DATA_TYPE_ selector; any other value sends
     * nothing.
     */
    private void sendHextOrTextMessage(int sendType) {
        /*head 固定为0x67 0x69 0x63 0x69 0x73 0x6b 0x79*/
        String head = BaseVolume.toHexString("gicisky");
        /*type 根据sendType设置*/
        String type = "00";
        String msg3 = "01";
        String imei = "00";
        String apikey = "FFFFFFFFFFFFFFFF";
        String sYu1 = "00";
        String sYu2 = "00";
        /*校验*/
        String sCheck = "00";
        /*length 表示数据包的长度，根据type不同填入不同的数据  */
        String sLengh = "0001";
        switch (sendType) {
            case BaseServiceData.DATA_TYPE_LOGIN:
                type = "01";
                msg3 = "01";
                // The user name as hex, one byte per character when every character is between
                // 0x10 and 0xFF.
                imei = strTo16(strLoginUser);
                sLengh = Integer.toHexString(BaseVolume.hexStringToBytes(head, type, msg3, imei, sYu1, sYu2).length + 3);
                if (sLengh.length() == 1) {
                    sLengh = "000" + sLengh;
                } else if (sLengh.length() == 2) {
                    sLengh = "00" + sLengh;
                } else if (sLengh.length() == 3) {
                    sLengh = "0" + sLengh;
                }
                // The checksum is taken over a buffer that ends with apikey, while the sent frame
                // puts the checksum where apikey was. The length field matches the sent frame.
                byte[] a = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, msg3, imei, apikey);
                sCheck = BaseVolume.getCheck(a);
                byte[] b = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, msg3, imei, sCheck);
                chatClient.sendMessage(b);
                break;
            case BaseServiceData.DATA_TYPE_HEART:
                type = "02";

                // The heartbeat body is only the hex user name, placed right after the two zero
                // bytes.
                msg3 = strTo16(strLoginUser);
                sLengh = Integer.toHexString(BaseVolume.hexStringToBytes(head, type, msg3, sYu1, sYu2).length + 3);
                if (sLengh.length() == 1) {
                    sLengh = "000" + sLengh;
                } else if (sLengh.length() == 2) {
                    sLengh = "00" + sLengh;
                } else if (sLengh.length() == 3) {
                    sLengh = "0" + sLengh;
                }
                byte[] a1 = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, msg3);
                sCheck = BaseVolume.getCheck(a1);
                byte[] b1 = BaseVolume.hexStringToBytes(head, type, sLengh, sYu1, sYu2, msg3, sCheck);

                chatClient.sendMessage(b1);
                break;
            default:
                break;
        }
    }

    /**
     * Frames from a device go to the listener as hex text with their MAC; the MQW marker sends
     * server frames to dataAnalysis instead.
     */
    private void respondData(byte[] payload, String toMacAdress) {
        if (!toMacAdress.equalsIgnoreCase("MQW")) {
            String received = BaseVolume.getHexBinString(payload);
            listener.onMessageReceived(toMacAdress, received);
        } else {
            dataAnalysis(payload);
        }
    }

    private void dataAnalysis(byte[] data) {
        int k = data[7];
        if (k == BaseServiceData.DATA_LOGIN_RESULT) {//用户登录返回
            // The interval byte follows the 12 header bytes and one byte per user character, so
            // for user abc the index is 11+3+1 = 15. It is read unsigned, so byte 0xF0 gives 240
            // seconds. A value of 0 starts no heartbeat, and the listener is told of the login
            // either way.
            int heartLocation = 11 + strLoginUser.length() + 1;
            if (heartLocation < data.length) {
                timer = data[heartLocation];
                if (timer < 0)
                    timer += 0x100;
                if (timer > 0)
                    StartHeartSend();
            }
            listener.loginListener(BaseServiceData.DATA_LOGIN_RESULT, "");
        } else if (k == BaseServiceData.DATA_HEART_RESULT) {//心跳包返回
        } else if (k == BaseServiceData.SERVICE_RESULT && data.length > 15) {//接收数据通知
            byte[] byteID = {data[12], data[13], data[14], data[15]};
            String id = BaseVolume.bytesToHexString(byteID);
            serverManage.getMessageInfo(id);
        } else if (k == BaseServiceData.DEVICE_STATUS_CHANGE && data.length > 18) {
            byte[] byteMac = {data[12], data[13], data[14], data[15], data[16], data[17]};
            String mac = BaseVolume.bytesToHexString(byteMac);
            mac = mac.toUpperCase();
            int status = data[18];
            BaseVolume.showLog("ConnectServerState，设备远程状态改变：：：：" + mac + "，status = " + status);
            listener.onDeviceStateChange(mac, status);
        } else if (k == BaseServiceData.MSG_STATUS && data.length > 18) {
            byte[] byteMac = {data[12], data[13], data[14], data[15], data[16], data[17]};
            String mac = BaseVolume.bytesToHexString(byteMac);
            mac = mac.toUpperCase();
            int status = data[18];
            BaseVolume.showLog("ConnectServerState，设备远程状态改变：：：：" + mac + "，status = " + status);
            listener.onDeviceStateChange(mac, status);
        }
    }

    private int timer = 0;
    /**
     * isHeart is static, so StopHeartSend on any instance stops the heartbeat loops of every
     * instance; heartThread belongs to one instance.
     */
    public static volatile boolean isHeart = false;
    private volatile Thread heartThread = null;

    /**
     * Replacing heartThread makes any older heartbeat thread exit at its next check, so a second
     * login reply still leaves only one sender.
     */
    private void StartHeartSend() {
        isHeart = true;
        Thread t = new Thread(runnableSendHeart);
        heartThread = t;
        t.start();
    }

    private void StopHeartSend() {
        isHeart = false;
        heartThread = null;
    }

    /*心跳包发送线程*/
    Runnable runnableSendHeart = new Runnable() {
        public void run() {
            // Only the newest heartbeat thread sends; an older one still asleep ends when it wakes.
            while (isHeart && heartThread == Thread.currentThread()) {
                try {
                    sendHextOrTextMessage(BaseServiceData.DATA_TYPE_HEART);
                    // Sleeps for the interval from the login reply; an interrupt is printed and
                    // the loop tests its condition again.
                    Thread.sleep(timer * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 字符串转化为16进制字符串
     *
     * @param s
     * @return
     */
    public static String strTo16(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = s.charAt(i);
            // Each character becomes its hex code with no padding, so ab1 gives 616231. A
            // character below 0x10 gives one digit and one above 0xFF gives more than two, and the
            // result then no longer splits into one byte per character.
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }

        return str;
    }
}
