/*
 * Pins down exact command frames, the wrap of the 16-bit checksum, the decoding of an event into
 * weekday, date, time and text, and the weekday numbering used for time sync.
 */
package data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrameTest
{
	@Test
	public void probeFrameAndEventDecoding()
	{
		assertEquals("AC010605000000002C0038", CreateCMDHelper.getCMDByQuery("00000000", "2C", ""));
		// 258 x FF = 0x100FE: the 16-bit sum wraps past FFFF
		assertEquals("00FE", helper.NetworkUtilsUDP.SumCheck(String.join("", java.util.Collections.nCopies(258, "FF"))));

		EventsInfoCache event = new EventsInfoCache("0318030E0A1E0004");
		assertEquals("Wednesday", event.getStrWeek());
		assertEquals("2024-03-14", event.getStrDate());
		assertEquals("10:30:00", event.getStrTime());
		assertEquals("Jammer alarm-CH1", event.getStrEventInfo());
		assertEquals("Friday", CreateCMDHelper.getWeekInfoByNumber(5));
	}

	@Test
	public void syncTimeWeekdayInAMondayFirstLocale()
	{
		java.util.Locale before = java.util.Locale.getDefault();
		// A default locale whose week starts on Monday must not shift the weekday byte away from
		// ISO numbering.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try
		{
			// weekday 1=Mon..7=Sun, then YY MM DD, after AC 01 0D 0A, the ID and 38
			String frame = CreateCMDHelper.getCMDBySyncTime("00000000", "38");
			int[] b = new int[4];
			for (int i = 0; i < 4; i++)
			{
				// Each pair of hex characters from character 18 on becomes one byte value.
				b[i] = Integer.parseInt(frame.substring(18 + 2 * i, 20 + 2 * i), 16);
			}
			assertEquals(java.time.LocalDate.of(2000 + b[1], b[2], b[3]).getDayOfWeek().getValue(), b[0]);
		}
		finally
		{
			java.util.Locale.setDefault(before);
		}
	}
}
