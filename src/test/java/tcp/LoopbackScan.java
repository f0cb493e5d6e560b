/*
 * Test version of ScanDeviceUDP. The subclass overrides the LAN probe entry point, and install
 * puts it into the static field that ScanDeviceUDP.sharedInstance() returns, so the program's
 * scans use it. Private fields and the private probe runnable are reached by reflection through
 * field(), so renaming any of them breaks these tests at run time.
 */
package tcp;

import data.DeviceInfoCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ScanDeviceUDP whose probes go to 127.0.0.1 only. addDeviceBufferFromList does what the real one does
 * (keeps the MACs and the listener, then runs ScanDeviceUDP's own probe loop) except that it probes
 * 127.0.0.1 once instead of every local x.x.x.255 four times, so no test broadcasts on this machine's network.
 */
public class LoopbackScan extends ScanDeviceUDP {
    @Override
    @SuppressWarnings("unchecked")
    public void addDeviceBufferFromList(ArrayList<DeviceInfoCache> deviceList, TCPClient.LANStateListener tcpListener) {
        try {
            // The MAC list is cleared before it is refilled, so MACs from an earlier call on the
            // same instance don't linger.
            List<String> macs = (List<String>) field("deviceMacList").get(this);
            macs.clear();
            for (DeviceInfoCache device : deviceList) {
                macs.add(device.getMac());
            }
            field("tcpListener").set(this, tcpListener);
            // MyRunnableByIP is an inner class, so its reflected constructor takes the enclosing
            // ScanDeviceUDP as its first parameter, which is why this is passed to newInstance.
            Constructor<?> probes = Class.forName("tcp.ScanDeviceUDP$MyRunnableByIP")
                    .getDeclaredConstructor(ScanDeviceUDP.class, ArrayList.class);
            probes.setAccessible(true);
            ArrayList<String> loopback = new ArrayList<String>(Collections.singletonList("127.0.0.1"));
            new Thread((Runnable) probes.newInstance(this, loopback)).start();
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an AssertionError, so the test fails instead of the
            // scan silently not running.
            throw new AssertionError(e);
        }
    }

    /** Makes scan the instance ScanDeviceUDP.sharedInstance() returns; gives back the one it replaces. */
    public static ScanDeviceUDP install(ScanDeviceUDP scan) throws ReflectiveOperationException {
        // The field is static, so get and set take null; returning the previous instance lets a
        // caller put it back.
        Field shared = field("scanDeviceUDP");
        ScanDeviceUDP before = (ScanDeviceUDP) shared.get(null);
        shared.set(null, scan);
        return before;
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = ScanDeviceUDP.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
