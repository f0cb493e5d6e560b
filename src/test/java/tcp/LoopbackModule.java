package tcp;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Test stand-in for the Wi-Fi module's UDP port 988, on 127.0.0.1 only: keeps each command, sends back its answer. */
public class LoopbackModule implements Closeable {
    public interface Answer {
        /** The reply to a command, or null for none. */
        String to(String command);
    }

    public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private final DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 988));

    public LoopbackModule(final Answer answer) throws IOException {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        // A fresh 512-byte packet is made each time; longer datagrams are cut to
                        // 512 bytes.
                        DatagramPacket p = new DatagramPacket(new byte[512], 512);
                        socket.receive(p);
                        String command = new String(p.getData(), 0, p.getLength(), "UTF-8");
                        received.add(command);
                        String reply = answer.to(command);
                        if (reply != null) {
                            byte[] b = reply.getBytes("UTF-8");
                            // The reply goes to the packet's source address, so the sender gets it
                            // on the port it sent from.
                            socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                        }
                    }
                } catch (IOException closed) {
                    // close() ends the loop
                }
            }
        });
        // The thread is a daemon, so a module left open cannot keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        socket.close();
    }
}
