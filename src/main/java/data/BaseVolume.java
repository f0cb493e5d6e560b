/*
 * Process-wide static settings and stateless helpers shared across packages. The public static
 * fields are mutable globals that other classes read, so whatever sets them must do so before
 * those readers run. The network helpers list local IPv4 addresses, derive broadcast targets from
 * them and probe the cloud server's port on a worker thread. The hex helpers build on one another:
 * getHexBinString and toHexString both go through bytesToHexString, and hexStringToBytes is the
 * inverse.
 */
package data;

import helper.BaseServiceData;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Shared values and small helpers: database URL, language, logging, local addresses and hex
 * conversion of frames.
 */
public class BaseVolume
{
	/**
	 * Empty until set; LanguageInfoDao opens its connection from this in its constructor, so it
	 * must hold a JDBC URL before any DAO is created.
	 */
	public static String SQLITE_DB_URL = "";
	public static String NOW_LANGUAGE_TYPE = "E";
	// BW16 module on its "EX-LINK" Wi-Fi; the system property BW16_IP points it elsewhere.
	public static String BW16_IP = System.getProperty("BW16_IP", "192.168.7.1");

	public interface CheckNetWanListener
	{
		void onCheckNetWan(boolean isWan, String strInfo);
	}

	public static void showLog(String strLog)
	{
		System.out.println(strLog);
	}

	public static String getTextByKey(String key, ResourceBundle rs)
	{
		return rs.getString(key);
	}

	/**
	 * No interface or address is filtered out, so loopback appears too when the OS reports it. On
	 * an enumeration error, the addresses gathered so far are returned.
	 */
	public static List<String> getLocalIPList()
	{
		List<String> ipList = new ArrayList<String>();
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
				{
					if (address instanceof Inet4Address)
					{
						ipList.add(address.getHostAddress());
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ipList;
	}

	public static ArrayList<String> getUdpServiceIPList()
	{
		ArrayList<String> sendList = new ArrayList<String>();
		for (String strL : getLocalIPList())
		{
			// Replaces the last octet with 255, assuming a /24 network whatever the real netmask
			// is: a.b.c.20 becomes a.b.c.255.
			sendList.add(strL.substring(0, strL.lastIndexOf(".")) + ".255");
		}
		return sendList;
	}

	/** Tells on a worker thread whether the cloud server's TCP port answers. */
	public static void pingWan(final CheckNetWanListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				boolean isWan = false;
				// Names the target on success and is replaced by the exception text on failure.
				String strInfo = BaseServiceData.DEVICE_IP + ":" + BaseServiceData.DEVICE_PORT;
				try (Socket socket = new Socket())
				{
					// 3000 ms connect timeout; try-with-resources closes the socket at once, since
					// only reachability is wanted.
					socket.connect(new InetSocketAddress(BaseServiceData.DEVICE_IP, BaseServiceData.DEVICE_PORT), 3000);
					isWan = true;
				}
				catch (Exception e)
				{
					strInfo = e.toString();
				}
				// Runs on the worker thread, not the caller's, so a UI listener must hand off to
				// its own thread.
				listener.onCheckNetWan(isWan, strInfo);
			}
		}).start();
	}

	public static String getNetworkTime(String url)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.connect();
			// getDate reads the HTTP Date header; 0 means the header was absent, which returns ""
			// like any failure.
			long date = connection.getDate();
			connection.disconnect();
			if (date == 0)
			{
				return "";
			}
			// Formats in the default time zone, the same pattern dateToStamp parses, so the two
			// round-trip.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date));
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static long dateToStamp(String s) throws Exception
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
	}

	public static String bytesToHexString(byte[] src)
	{
		StringBuilder builder = new StringBuilder();
		for (byte b : src)
		{
			// b & 0xFF maps signed bytes to 0..255, so -1 prints "ff" rather than a sign-extended
			// value.
			builder.append(String.format("%02x", b & 0xFF));
		}
		return builder.toString();
	}

	public static byte[] hexStringToBytes(String... parts)
	{
		// Parts are joined first, so a frame can be passed in pieces: ("aa", "01ff") gives {0xaa,
		// 0x01, 0xff}. An odd trailing character is dropped by the integer division, and a non-hex
		// pair throws NumberFormatException.
		String hex = String.join("", parts);
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	public static String toHexString(String s)
	{
		// Uses the platform default charset to get the text's bytes.
		return bytesToHexString(s.getBytes());
	}

	/** Check byte of a cloud frame: the sum of its bytes, low 8 bits. */
	public static String getCheck(byte[] data)
	{
		int sum = 0;
		for (byte b : data)
		{
			sum += b & 0xFF;
		}
		// Example: bytes 0xF0 and 0x20 sum to 0x110, giving "10".
		return String.format("%02x", sum & 0xFF);
	}

	public static byte[] subBytes(byte[] src, int begin, int count)
	{
		byte[] result = new byte[count];
		// Throws IndexOutOfBoundsException if begin + count runs past the end of src.
		System.arraycopy(src, begin, result, 0, count);
		return result;
	}

	public static String getHexBinString(byte[] data)
	{
		return bytesToHexString(data).toUpperCase(Locale.ROOT);
	}
}
