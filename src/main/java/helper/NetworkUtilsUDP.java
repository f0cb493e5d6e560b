/*
 * Thin wrappers over BaseVolume's hex conversion plus a frame checksum; all hex produced here is
 * uppercase.
 */
package helper;

import data.BaseVolume;

/**
 * Hex helpers for device frames.
 */
public class NetworkUtilsUDP
{

	/** 16-bit sum of the bytes of a hex string, as 4 hex characters. */
	public static String SumCheck(String hex)
	{
		int sum = 0;
		for (byte b : hexStringToBytes(hex))
		{
			sum += b & 0xFF;
		}
		// Example: "FF01" sums 0xFF + 0x01 = 0x100, giving "0100"; sums past 0xFFFF wrap around.
		return String.format("%04X", sum & 0xFFFF);
	}

	public static byte[] hexStringToBytes(String hex)
	{
		return BaseVolume.hexStringToBytes(hex);
	}

	public static String bytesToHexString(byte[] src)
	{
		return BaseVolume.getHexBinString(src);
	}
}
