/*
 * Tests SerialTool on a linked pty pair made by socat. Bytes written to one end must reach a
 * listener on the SerialTool port, and bytes sent through SerialTool must be readable at the other
 * end. Each test starts its own socat with unique link names and tears it down afterwards.
 */
package serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs SerialTool against a socat pty pair: one end is opened through SerialTool, the other is
 * used as a plain file.
 */
public class SerialToolTest
{
	private Process socat;
	private SerialPort port;
	private String portA;
	private String portB;
	private FileOutputStream toA;
	private FileInputStream fromA;

	@Before
	public void startSocat() throws Exception
	{
		String prefix = System.getProperty("java.io.tmpdir") + File.separator + "serialtool" + System.nanoTime();
		File linkA = new File(prefix + "A");
		File linkB = new File(prefix + "B");
		socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=" + linkA, "pty,raw,echo=0,link=" + linkB).inheritIO().start();
		long deadline = System.currentTimeMillis() + 5000;
		// Polls every 50 ms, for up to 5 s, until socat has made both links.
		while (!(linkA.exists() && linkB.exists()) && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(50);
		}
		assertTrue("socat made no ptys", linkA.exists() && linkB.exists());
		// Ports are named by their /dev/pts path, not by the link.
		portA = linkA.getCanonicalPath();
		portB = linkB.getCanonicalPath();
		// This property names the ports that RXTX enumerates, which lets findPort see the ptys.
		System.setProperty("gnu.io.rxtx.SerialPorts", portA + File.pathSeparator + portB);
		// B stays open for the whole test: socat may end once the last holder of a pty closes it.
		toA = new FileOutputStream(portB);
		fromA = new FileInputStream(portB);
	}

	@After
	public void stopSocat() throws Exception
	{
		// Each resource is checked for null because setup may have stopped part way.
		if (port != null)
		{
			port.close();
		}
		if (toA != null)
		{
			toA.close();
		}
		if (fromA != null)
		{
			fromA.close();
		}
		if (socat != null)
		{
			socat.destroy();
			// waitFor makes sure socat has exited before the next test makes its own pair.
			socat.waitFor();
		}
	}

	@Test
	public void sendsAndReceivesOverPtyPair() throws Exception
	{
		assertTrue(SerialTool.findPort().contains(portA));

		port = SerialTool.openPort(portA, 9600, null);
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		SerialTool.addListener(port, new SerialPortEventListener()
		{
			public void serialEvent(SerialPortEvent event)
			{
				if (event.getEventType() == SerialPortEvent.DATA_AVAILABLE)
				{
					try
					{
						byte[] data = SerialTool.readFromPort(port);
						// The listener runs on RXTX's event thread, so the buffer is shared with
						// the test thread under this lock.
						synchronized (received)
						{
							received.write(data);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});

		byte[] in = { (byte) 0xA5, 0x01, 0x02, 0x00, (byte) 0xFF };
		toA.write(in);
		long deadline = System.currentTimeMillis() + 5000;
		byte[] got = new byte[0];
		// Data can arrive over several events, so the check waits until all five bytes are in or 5
		// s pass.
		while (got.length < in.length && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(50);
			synchronized (received)
			{
				got = received.toByteArray();
			}
		}
		assertArrayEquals(in, got);

		byte[] out = { 0x5A, 0x10, 0x20, 0x30 };
		SerialTool.sendToPort(port, out);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		deadline = System.currentTimeMillis() + 5000;
		// Reads at the other pty end until all four bytes arrive or 5 s pass.
		while (sent.size() < out.length && System.currentTimeMillis() < deadline)
		{
			// available() first, so a missing byte fails the test instead of blocking it.
			int n = fromA.available() > 0 ? fromA.read(buffer) : 0;
			sent.write(buffer, 0, n);
			Thread.sleep(n > 0 ? 0 : 50);
		}
		assertArrayEquals(out, sent.toByteArray());
	}
}
