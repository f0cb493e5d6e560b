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
}
