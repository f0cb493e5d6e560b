/*
 * Runs one TCP link per device MAC on its own thread: it connects, reads chunks as hex text and
 * cuts them into checksum-verified frames for the listener. Reads time out now and then so the
 * loop can notice close(). A link that ends without close() closes itself, drops its own entry
 * from SocketThreadManager and reports onDisConnected. sendHexText may be called from other
 * threads while run() reads.
 */
package tcp;

import data.BaseVolume;

import helper.NetworkUtilsUDP;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One LAN link to a device. Connects on its own thread and hands each checksum-verified "A5"
 * reply frame, as hex, to the listener.
 */
public class TCPClient extends Thread {

    public interface LANStateListener {
        void onResultMessage(String mac, String frame);

        void onDisConnected(String mac);

        void onConnected(String mac, String ip, String port);

        void onNotFoundMACList(ArrayList<String> list);
    }

    private final String mac;
    private final String ip;
    private final int port;
    private final LANStateListener listener;
    private final Socket socket = new Socket();
    // Set by close(): a link closed on purpose does not report onDisConnected.
    private volatile boolean isClosed = false;
    private String strBuffer = "";

    public TCPClient(String mac, String ip, int port, LANStateListener listener) {
        this.mac = mac;
        this.ip = ip;
        this.port = port;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            socket.connect(new InetSocketAddress(ip, port), Const.SOCKET_TIMOUT);
            socket.setSoTimeout(Const.SOCKET_READ_TIMOUT);
            BaseVolume.showLog("局域网TCP连接成功:" + mac + " " + ip + ":" + port);
            listener.onConnected(mac, ip, port + "");
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            while (!isClosed) {
                int iLen;
                try {
                    iLen = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    // A read timeout is not an error; it only lets the loop check isClosed again.
                    continue;
                }
                if (iLen < 0)
                    break;
                checkData(NetworkUtilsUDP.bytesToHexString(Arrays.copyOf(buffer, iLen)));
            }
        } catch (IOException e) {
            BaseVolume.showLog("局域网TCP异常:" + mac + "," + e);
        }
        // A failed connect also ends up here, so onDisConnected can come without an earlier
        // onConnected.
        if (isClosed)
            return;
        close();
        // The entry is removed only if the map still holds this client, so a replacement made by
        // createSocket stays registered.
        SocketThreadManager.sharedInstance().socketMap.remove(mac, this);
        listener.onDisConnected(mac);
    }

    /**
     * Same framing as DeviceListView.checkData: "A5", status, length byte LL, LL bytes, 4-char
     * checksum over chars 2 up to the checksum. Commands 34-37 count as 256 bytes.
     */
    private void checkData(String strData) {
        // strBuffer holds hex text, two characters per byte, and keeps partial frames from one
        // read to the next.
        strBuffer += strData;
        while (strBuffer.length() >= 6) {
            if (!strBuffer.substring(0, 2).equalsIgnoreCase("A5")) {
                strBuffer = strBuffer.substring(2);
                continue;
            }
            // Eighteen characters cover the nine bytes up to the command byte, which sits at
            // characters 16-17.
            if (strBuffer.length() < 18)
                break;
            int iLength = Integer.parseInt(strBuffer.substring(4, 6), 16);
            String strCommandType = strBuffer.substring(16, 18);
            if (strCommandType.equalsIgnoreCase("34") || strCommandType.equalsIgnoreCase("35")
                    || strCommandType.equalsIgnoreCase("36") || strCommandType.equalsIgnoreCase("37")) {
                iLength = 256;
            }
            // Example: length byte 06 gives iEnd = 18, so the whole frame needs 22 characters, the
            // last 4 being the checksum.
            int iEnd = 6 + iLength * 2;
            if (strBuffer.length() < iEnd + 4)
                break;
            String strNewCheck = NetworkUtilsUDP.SumCheck(strBuffer.substring(2, iEnd));
            if (strNewCheck.equalsIgnoreCase(strBuffer.substring(iEnd, iEnd + 4))) {
                listener.onResultMessage(mac, strBuffer.substring(0, iEnd + 4));
                strBuffer = strBuffer.substring(iEnd + 4);
            } else {
                // A bad checksum drops only the leading byte, so the search resumes at the next
                // A5.
                strBuffer = strBuffer.substring(2);
            }
        }
    }

    /**
     * Synchronized so that writes from several threads are not interleaved; a failed write is only
     * logged.
     */
    public synchronized void sendHexText(byte[] sendBytes) {
        try {
            socket.getOutputStream().write(sendBytes);
        } catch (IOException e) {
            BaseVolume.showLog("局域网TCP发送失败:" + mac + "," + e);
        }
    }

    public void close() {
        // The flag is set before the socket closes, so the read that then fails in run() is taken
        // as a deliberate close.
        isClosed = true;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
