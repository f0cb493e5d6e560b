/*
 * One wrapper that yields uppercase hex through BaseVolume.getHexBinString.
 */
package helper;

import data.BaseVolume;

public class Utils
{
	/** Hex of the bytes read from the serial port, no separators. */
	public static String bytesToHex(byte[] bytes)
	{
		return BaseVolume.getHexBinString(bytes);
	}
}
