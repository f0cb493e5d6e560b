/*
 * Sends a command's bytes to one device on a new background thread, choosing a single route from
 * the device's state: the local TCP socket if LAN online, else the group view's WAN send, else its
 * serial send; with none set, nothing is sent.
 */
package tcp;

import data.DeviceInfoCache;

import view.GroupManageView;

public class BusinessOperate {
    public void sendCommmand(final DeviceInfoCache nowDevice, final byte[] sendBytes) {
       new Thread(new Runnable() {
            @Override
            public void run() {
                if(nowDevice.isLAN_ONLIN())
                {
                    // With no socket registered under the MAC, the bytes are dropped and the WAN
                    // and serial routes are not tried.
                    if(
                            SocketThreadManager.sharedInstance().socketMap.get(nowDevice.getMac())!=null
                            )
                    SocketThreadManager.sharedInstance().socketMap.get(nowDevice.getMac()).sendHexText(sendBytes);
                }
                else
                if(nowDevice.isWAN_ONLIN())
                {
                    GroupManageView.getSelf().SendData(nowDevice.getMac(),sendBytes);
                }else if(nowDevice.isSERIAL_PORT())
                {
                   GroupManageView.getSelf().SendDataBySerial(sendBytes);
                }
            }
        }
        ).start();

    }
}
