/*
 * Finds devices on the local network over UDP. startFindCommand turns each local IPv4 address into
 * its .255 broadcast address and starts one thread per address. Each thread sends the text hlk2 to
 * port 988, then reads replies on a socket shared by the instance and reports each MAC and sender
 * address to the UDPScanListener. startFindCommandByIP does the same for one given address, unless
 * the current Wi-Fi name contains EX-LINK; in that case it reports device info fetched through
 * GroupManageView and sends no UDP traffic. A receive loop ends at the first reply without a
 * recognised prefix, or on an I/O error.
 */
package helper;

import data.BaseVolume;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import view.GroupManageView;

public class FindDeviceMacIp08K {

    /**
     * Created on first use and shared by every scan thread of this instance. It is never closed
     * here and receive has no timeout, so a thread waits until some reply arrives.
     */
    private DatagramSocket udpSocket;

    private final int DEFAULT_PORT = 988;

    private static final int MAX_DATA_PACKET_LENGTH = 40;

    // 接收UDP数据包的缓冲区。
    private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
    private UDPScanListener scanListener;
    /**
     * These are the reply prefixes that getMac accepts; a reply that starts with neither gives an
     * empty MAC and ends the reading thread.
     */
    public static final String DEVICE_UDP_TYPE_NAME_HLK = "HLK-RM08K";
    public static final String DEVICE_UDP_TYPE_NAME_AXK = "$DEVICE_INFO";

    public FindDeviceMacIp08K(UDPScanListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * UDP扫描返回结果监听
     * deviceMac 返回MAC地址
     * ip 返回IP地址
     */
    public interface UDPScanListener {
        /**
         * Called on the scan threads, not on the caller's thread, once for each reply that carries
         * a MAC.
         */
        public void onScanDeviceListener(String deviceMac, String ip, String deviceInfo);

        public void onGetUDPIP(String udpIP);
    }

    public void startFindCommand() {
        ArrayList<String> udpList = getUdpServiceIPList();
        for (final String strUdpIP : udpList) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DatagramPacket dataPacket = null;
                    // The listener gets the address derived from the local host, which is the same
                    // for every thread, while strUdpIP is the address this thread actually
                    // broadcasts to.
                    String udpIP = getUdpServiceIP();
                    BaseVolume.showLog("UDP的IP:" + strUdpIP);
                    scanListener.onGetUDPIP(udpIP);
                    try {
                        // one socket for all the threads: a second one made in a race would get
                        // replies that no thread reads
                        synchronized (FindDeviceMacIp08K.this) {
                            if (udpSocket == null) udpSocket = new DatagramSocket();
                        }

                        InetAddress broadcastAddr = InetAddress.getByName(strUdpIP);
                        String order = "hlk2";
                        byte[] data = order.getBytes("utf8");
                        dataPacket = new DatagramPacket(data, data.length, broadcastAddr,
                                DEFAULT_PORT);
                        udpSocket.send(dataPacket);
                        // Keeps reading until a reply has no MAC; every other reply, from any
                        // device, is reported and the loop waits again.
                        while (true) {
                            // 定义用来接收数据的 DatagramPacket 实例
                            byte[] dataReceive = new byte[1024];
                            DatagramPacket packetReceive = new DatagramPacket(dataReceive,
                                    dataReceive.length);
                            udpSocket.receive(packetReceive);
                            String udpresult = new String(packetReceive.getData(),
                                    packetReceive.getOffset(), packetReceive.getLength());
                            String ip = packetReceive.getAddress().getHostAddress();
                            BaseVolume.showLog("通过UDP(" + strUdpIP + "),返回数据:" + udpresult +"("+ip+")");
                            // getMac keeps the letters' case as received, unlike
                            // startFindCommandByIP, which lowercases.
                            String deviceMac = getMac(udpresult);
                            if (deviceMac.equals("")) return;
                            scanListener.onScanDeviceListener(deviceMac, ip, udpresult);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Sends the same discovery text to the single address strUdpIP, which can be a broadcast or a
     * device address, since InetAddress.getByName takes either.
     */
    public void startFindCommandByIP(final String strUdpIP) {
        String wifiName= getWiFiName();
        if (wifiName != null && wifiName.contains("EX-LINK")) {
            // The text is split after its first 13 characters, which is the length of the
            // $DEVICE_INFO prefix plus one separator, the same offset getBW16Mac uses. deviceInfo
            // joins fields 0 and 6, so at least seven comma-separated fields must follow.
            String resultData=GroupManageView.getSelf().connectServerManage.getBW16DeviceInfo();
            String[] split=resultData.substring(13).split(",");
            if(split.length>0) {
                String deviceMac = getBW16Mac(resultData).toLowerCase();
                String deviceInfo = split[0] + " " + split[6];
                // The reported IP is the fixed value in BaseVolume, not one taken from a reply.
                String ip = BaseVolume.BW16_IP;
                BaseVolume.showLog("获取到的BW16MAC地址: "+resultData);
                scanListener.onScanDeviceListener(deviceMac, ip, deviceInfo);
            }

            // On that network no UDP scan is started.
            return;
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramPacket dataPacket = null;
                BaseVolume.showLog("UDP发送的IP:" + strUdpIP);
                scanListener.onGetUDPIP(strUdpIP);
                try {
                    // Reuses the socket from startFindCommand if one exists, so threads from both
                    // methods can read each other's replies.
                    if (udpSocket == null) udpSocket = new DatagramSocket();

                    InetAddress broadcastAddr = InetAddress.getByName(strUdpIP);
                    String order = "hlk2";
                    byte[] data = order.getBytes("utf8");
                    dataPacket = new DatagramPacket(data, data.length, broadcastAddr, DEFAULT_PORT);
                    udpSocket.send(dataPacket);
                    while (true) {
                        // 定义用来接收数据的 DatagramPacket 实例
                        byte[] dataReceive = new byte[1024];
                        DatagramPacket packetReceive = new DatagramPacket(dataReceive,dataReceive.length);
                        udpSocket.receive(packetReceive);
                        String udpresult = new String(packetReceive.getData(),packetReceive.getOffset(), packetReceive.getLength());
                        String ip = packetReceive.getAddress().getHostAddress();
                        BaseVolume.showLog("通过UDP(" + strUdpIP + "),返回数据:" + udpresult + "(" + ip + ")");
                        // Lowercased here; an empty MAC still ends the loop, because lowercasing
                        // leaves it empty.
                        String deviceMac = getMac(udpresult).toLowerCase();
                        if (deviceMac.equals("")) return;
                        scanListener.onScanDeviceListener(deviceMac, ip, udpresult);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private ArrayList<String> getUdpServiceIPList() {
        ArrayList<String> sendList = new ArrayList<String>();
        List<String> localList = BaseVolume.getLocalIPList();
        for (String strL : localList) {
            if (strL == null) strL = "255.255.255.255";
            if (strL != null) {
                int iLoc = strL.lastIndexOf(".");
                strL = strL.substring(0, iLoc);
                strL = strL + ".255";
            }
            sendList.add(strL);
        }
        return sendList;
    }

    /**
     * Same derivation applied to InetAddress.getLocalHost(). If that lookup fails, addr stays null
     * and getHostAddress throws a NullPointerException, which is not caught here.
     */
    private String getUdpServiceIP() {
        String strUDPIP = "";
        java.net.InetAddress addr = null;
        try {
            addr = java.net.InetAddress.getLocalHost();
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }
        strUDPIP = addr.getHostAddress();
        if (strUDPIP == null) strUDPIP = "255.255.255.255";
        if (strUDPIP != null) {
            int iLoc = strUDPIP.lastIndexOf(".");
            strUDPIP = strUDPIP.substring(0, iLoc);
            strUDPIP = strUDPIP + ".255";
        }
        return strUDPIP;
    }

    /**
     * Takes the text between the last ( and the last ), keeps what comes before its first comma
     * and removes the colons: HLK-RM08K (AA:BB:CC:11:22:33,x) gives AABBCC112233. Returns an empty
     * string for other prefixes. A recognised reply with no ) or no comma inside makes substring
     * throw, and that exception is not an IOException.
     */
    private String getMac(String str) {
        String mac = "";
        if (str.startsWith(DEVICE_UDP_TYPE_NAME_HLK) || str.startsWith(DEVICE_UDP_TYPE_NAME_AXK)) {
            String macInfo = str.substring(str.lastIndexOf("(") + 1, str.lastIndexOf(")"));
            mac = macInfo.substring(0, macInfo.indexOf(","));
            mac = mac.replace(":", "");
        }
        return mac;
    }

    /**
     * Skips the prefix plus one separator character, then keeps the text before the first comma
     * and removes the colons: $DEVICE_INFO=AA:BB:CC:11:22:33,x gives AABBCC112233. Returns an
     * empty string when the prefix is missing or the comma is absent or first.
     */
    public static String getBW16Mac(String str) {
        String mac = "";
        if (str.startsWith(DEVICE_UDP_TYPE_NAME_AXK)) {
            String content = str.substring(DEVICE_UDP_TYPE_NAME_AXK.length() + 1);
            int commaIndex = content.indexOf(",");
            if (commaIndex > 0) {
                mac = content.substring(0, commaIndex);
                mac = mac.replace(":", "");
            }
        }
        return mac;
    }

    /**
     * Sends command once through a new MulticastSocket to port 988 on addr and waits up to 500 ms
     * for one reply, which is only logged. A timeout arrives as SocketTimeoutException, which is
     * an IOException, so it is printed; finally closes the socket in every case.
     */
    public void M30Brocast(String addr, String command) {
        byte[] DataReceive = new byte[512];
        DatagramPacket pack = new DatagramPacket(DataReceive, DataReceive.length);
        MulticastSocket ms = null;
        try {
            ms = new MulticastSocket();
            InetAddress address = InetAddress.getByName(addr);
            byte[] out = command.getBytes();
            DatagramPacket dataPacket = new DatagramPacket(out, out.length, address, DEFAULT_PORT);
            ms.send(dataPacket);
            ms.setSoTimeout(500);
            ms.receive(pack);
            final String udpresult = new String(pack.getData(), pack.getOffset(), pack.getLength());
            BaseVolume.showLog("Brocast ,udpresult:" + udpresult);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ms != null) ms.close();
        }
    }

    /**
     * Runs netsh wlan show interfaces, a Windows command, and returns the trimmed text after the
     * first colon of the first output line that contains SSID. Returns null when no line matches
     * or anything fails. A name that itself contains a colon is cut at that colon.
     */
    public static String getWiFiName() {
        try {
            Process process = Runtime.getRuntime().exec("netsh wlan show interfaces");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("SSID")) {
                    String wifiName = line.split(":")[1].trim();
                    process.destroy();
                    return wifiName;
                }
            }
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
