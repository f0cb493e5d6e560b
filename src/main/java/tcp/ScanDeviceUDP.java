/*
 * Finds the LAN IPs of known devices over UDP and hands each one to the TCP socket manager.
 * addDeviceBufferFromList records the wanted MACs and the listener, then starts a worker that
 * sends a find command to every UDP service IP. scanListener takes the replies, opens or reports a
 * connection for each wanted MAC and strikes it off. When the worker's queue is empty, stopConnect
 * passes any MACs still unmatched to onNotFoundMACList; each call replaces the previous scan's MAC
 * list and listener.
 */
package tcp;

import data.BaseVolume;
import data.DeviceInfoCache;

import helper.FindDeviceMacIp08K;

import java.util.ArrayList;

public class ScanDeviceUDP {
    private static ScanDeviceUDP scanDeviceUDP = null;

    public static ScanDeviceUDP sharedInstance() {
        if (scanDeviceUDP == null){
            scanDeviceUDP = new ScanDeviceUDP();
        }
        return scanDeviceUDP;
    }

    private TCPClient.LANStateListener tcpListener = null;
    private ArrayList<String> deviceMacList = new ArrayList<String>();

    public void addDeviceBufferFromList(ArrayList<DeviceInfoCache> deviceList,TCPClient.LANStateListener tcpListener){
        ArrayList<String> udpList = BaseVolume.getUdpServiceIPList();
        ArrayList<String> doubleUdpList = new ArrayList<String>();
        // Each service IP is queued four times, so with 2 IPs the worker sends 8 find commands,
        // about 2.4 s at 300 ms apart.
        for(String strIP:udpList)
        {
            doubleUdpList.add(strIP);
            doubleUdpList.add(strIP);
            doubleUdpList.add(strIP);
            doubleUdpList.add(strIP);
        }
        deviceMacList.clear();
        for(DeviceInfoCache deviceInfoCache:deviceList)
        {
            deviceMacList.add(deviceInfoCache.getMac());
        }
        this.tcpListener = tcpListener;
        MyRunnableByIP MyRunnableByIP = new MyRunnableByIP(doubleUdpList);
        Thread thread0 = new Thread(MyRunnableByIP);
        thread0.start();
    }
    private void stopConnect() {
        if (deviceMacList.size() == 0)
            return;
        BaseVolume.showLog("局域网udp,剩余" + deviceMacList.size() + "个未找到,准备抛到上层去!");
        tcpListener.onNotFoundMACList(deviceMacList);
    }
    private FindDeviceMacIp08K.UDPScanListener scanListener = new FindDeviceMacIp08K.UDPScanListener() {
        @Override
        public void onScanDeviceListener(String strMac, String strIP,String strInfo) {
            Boolean isBW16 = String.valueOf(FindDeviceMacIp08K.getWiFiName()).contains("EX-LINK"); // null: no Wi-Fi
            for(String strM:deviceMacList)
            {
                // MACs are compared ignoring case; replies from devices not in the list change
                // nothing.
                if(!strM.equalsIgnoreCase(strMac))
                    continue;
                if (SocketThreadManager.sharedInstance().getTCPClient(strMac) == null) {
                    BaseVolume.showLog("wifiName"+isBW16);
                   // Port 6000 is used when the Wi-Fi name contains the shown tag and 8080
                   // otherwise; the same choice is reported when a client already exists for the
                   // MAC.
                   SocketThreadManager.sharedInstance().createSocket(strMac, strIP, isBW16 ? 6000 : 8080, tcpListener);
                }else {
                    //已经开启此线程
                    tcpListener.onConnected(strMac, strIP, isBW16 ? "6000" : "8080");
                }
                // Removing and then breaking at once stops the for-each from touching its iterator
                // after the list changed, which would throw ConcurrentModificationException.
                deviceMacList.remove(strM);
                break;
            }
        }

        @Override
        public void onGetUDPIP(String strUdpIP) {

        }
    };

    private class MyRunnableByIP implements Runnable {
        private FindDeviceMacIp08K find08K = null;
        private ArrayList<String> udpList = new ArrayList<String>();
        public MyRunnableByIP(ArrayList<String> udpList) {
            this.udpList = udpList;
            find08K = new FindDeviceMacIp08K(scanListener);
        }
        @Override
        public void run() {
            while (udpList.size() > 0) {
                String strIP = "";
                strIP = udpList.get(0);
                find08K.startFindCommandByIP(strIP);
                udpList.remove(0);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            stopConnect();
        }
    }

}
