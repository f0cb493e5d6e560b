/*
 * Keeps one TCPClient per MAC in a shared map, reached through a lazily built singleton. TCPClient
 * threads also remove their own entries from this map when their links drop, so both sides edit
 * it.
 */
package tcp;

import java.util.concurrent.ConcurrentHashMap;

public class SocketThreadManager {
    private static SocketThreadManager socketThreadManager = null;

    public static synchronized SocketThreadManager sharedInstance() {
        if (socketThreadManager == null) {
            socketThreadManager = new SocketThreadManager();
        }
        return socketThreadManager;
    }

    public ConcurrentHashMap<String, TCPClient> socketMap = new ConcurrentHashMap<String, TCPClient>();

    /**
     * A client already open for the MAC is closed and replaced.
     */
    public void createSocket(String mac, String ip, int port, TCPClient.LANStateListener listener) {
        TCPClient tcpClient = new TCPClient(mac, ip, port, listener);
        // The new client is put in the map before the old one is closed. The old thread then sees
        // its closed flag, so it neither reports a disconnect nor removes the new entry.
        TCPClient oldClient = socketMap.put(mac, tcpClient);
        if (oldClient != null)
            oldClient.close();
        tcpClient.start();
    }

    public TCPClient getTCPClient(String mac) {
        return socketMap.get(mac);
    }

    public void closeTCPClient(String mac) {
        TCPClient tcpClient = socketMap.remove(mac);
        if (tcpClient != null)
            tcpClient.close();
    }

    public void clearTCPClientList() {
        for (String mac : socketMap.keySet()) {
            closeTCPClient(mac);
        }
    }
}
