/*
 * Drives the Alarm History window and its Events window by calling analysisData with replies built
 * by SerialControlTest.reply, then reads the Swing components back by their names. Each test
 * starts from a freshly shown view, which openAlarmHistory builds on the event thread. close stops
 * the view's periodic work and disposes any Events windows left open, so no timer or window
 * carries into the next test.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static view.MainWindowFixture.waitFor;
import static view.SerialControlTest.reply;
import static view.SerialControlTest.texts;

import data.BaseVolume;
import data.DeviceInfoCache;

import item.ItemEvent;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Alarm History and the Events view it opens, for a LAN device without a link: what the views send
 * goes nowhere, and the test hands them the device's replies as the link would.
 */
public class AlarmHistoryViewTest
{
	private static final String MAC = "AABBCCDDEEFF";
	private static final String ID = "00000009";
	private AlarmHistoryView view;

	@Before
	public void openAlarmHistory() throws Exception
	{
		// English fixes the texts asserted below, such as weekday names and dialog titles.
		BaseVolume.NOW_LANGUAGE_TYPE = "E";
		final DeviceInfoCache device = new DeviceInfoCache(MAC, "door", "1");
		device.setStrDeviceID(ID);
		device.setLAN_ONLIN(true);
		// invokeAndWait makes sure the view exists and is shown before any test step runs.
		SwingUtilities.invokeAndWait(() -> {
			view = new AlarmHistoryView();
			view.setLastView(device, false);
			view.setVisible(true);
		});
	}

	@After
	public void close()
	{
		// Stops the view's resend, device-clock query and local clock before disposing; the
		// local-clock test relies on syncLocalTime(-1) stopping its updates.
		view.SendDataOrTimeOut("", false);
		view.StartQueryDevTime(-1);
		view.syncLocalTime(-1);
		view.dispose();
		// Events windows are separate top-level windows, so they are found through
		// Window.getWindows rather than through the view.
		for (Window w : Window.getWindows())
		{
			if (w instanceof EventsView)
			{
				((EventsView) w).SendDataOrTimeOut("", false);
				w.dispose();
			}
		}
	}

	/**
	 * Looks up a radio button by component name; a missing name fails the test rather than
	 * counting as unselected.
	 */
	private boolean selected(String radio)
	{
		for (JRadioButton b : Ui.all(view.getContentPane(), JRadioButton.class))
		{
			if (radio.equals(b.getName()))
			{
				return b.isSelected();
			}
		}
		throw new AssertionError("no radio " + radio);
	}

	/**
	 * Clicks every button with this name; if none matches nothing happens, so a later wait or
	 * assertion is what fails.
	 */
	private static void click(JFrame frame, String button)
	{
		for (JButton b : Ui.all(frame.getContentPane(), JButton.class))
		{
			if (button.equals(b.getName()))
			{
				Ui.click(b);
			}
		}
	}

	@Test
	public void openingHoursAndDeviceClockShown() throws Exception
	{
		// Sunday closed, Monday open (times kept), Tuesday open from 08:30 to 17:45, the rest closed
		view.analysisData(MAC, reply("05", ID, "39", "0000000000" + "0108001200" + "02081E112D" + "00000000000000000000"
				+ "00000000000000000000"));
		assertTrue(selected("Close_0") && selected("Opened_1") && selected("Openedfrom_2") && selected("Close_6"));
		assertEquals("08:00 18:00 08:30 17:45", texts(view, "textField_2", "textField_3", "textField_4", "textField_5"));

		// device clock: weekday 3 (Wednesday), 2024-03-14 10:30:45
		view.analysisData(MAC, reply("05", ID, "38", "0318030E0A1E2D"));
		assertEquals("Wednesday 2024-03-14 10:30", texts(view, "PedestalTime"));
	}

	@Test
	public void eventPagesListedAndSavedAsCsv() throws Exception
	{
		click(view, "Events");
		EventsView events = Ui.frame(EventsView.class, 5000);

		// 31 events in the range: page 1 holds 30, page 2 one and an empty slot
		view.analysisData(MAC, reply("05", ID, "3B", "1F"));
		StringBuilder page1 = new StringBuilder("01" + "18030E18030E");
		for (int i = 0; i < 30; i++)
		{
			// Each 8-byte event varies in two bytes: i, and 1 + i % 7, which cycles through 1 to
			// 7.
			page1.append(String.format("0318030E0A%02X00%02X", i, 1 + i % 7));
		}
		view.analysisData(MAC, reply("05", ID, "3C", page1.toString()));
		view.analysisData(MAC, reply("05", ID, "3C", "02" + "18030E18030E" + "0518031010050007" + "0000000000000000"));
		// 31 rows, not 32: the all-zero slot on page 2 adds no row.
		assertEquals(31, Ui.all(events.getContentPane(), ItemEvent.class).size());

		File dir = Files.createTempDirectory("amevents").toFile();
		System.setProperty("java.util.prefs.userRoot", dir.getPath()); // where Save remembers its folder
		click(events, "Save");
		// A one-element array lets the lambda store the chooser it finds, because a lambda can't
		// assign a local variable.
		final JFileChooser[] chooser = new JFileChooser[1];
		waitFor("the save dialog", () -> {
			for (Window w : Window.getWindows())
			{
				// Only a showing dialog that contains a JFileChooser counts, so hidden or
				// unrelated windows are skipped.
				if (w instanceof JDialog && w.isShowing() && !Ui.all(((JDialog) w).getContentPane(), JFileChooser.class).isEmpty())
				{
					chooser[0] = Ui.all(((JDialog) w).getContentPane(), JFileChooser.class).get(0);
				}
			}
			return chooser[0] != null;
		});
		final File csv = new File(dir, "events.csv");
		// The chooser is driven on the event thread, as Swing components require.
		SwingUtilities.invokeAndWait(() -> {
			chooser[0].setSelectedFile(csv);
			chooser[0].approveSelection();
		});
		Ui.answer(Ui.dialog("Operation succeeded", 5000), null, "OK");

		List<String> lines = Files.readAllLines(csv.toPath());
		// One header line plus 31 events gives 32 lines; lines.get(2) is the second event of page
		// 1 (i = 1), and lines.get(31) is the single event of page 2.
		assertEquals(32, lines.size());
		assertEquals("\"week\",\"Date\",\"Time\",\"Events\"", lines.get(0));
		assertEquals("\" Wednesday\",\" 2024-03-14\",\" 10:01:00\",\" Tag alarm-CH2\"", lines.get(2));
		assertEquals("\" Friday\",\" 2024-03-16\",\" 16:05:00\",\" Power on\"", lines.get(31));
	}

	@Test
	public void localClockNamesTodayWhereTheWeekStartsOnMonday() throws Exception
	{
		Locale before = Locale.getDefault();
		// FRANCE starts the week on Monday, the case the test name covers; finally restores the
		// default locale so other tests keep theirs.
		Locale.setDefault(Locale.FRANCE);
		try
		{
			view.syncLocalTime(-1);
			// With the clock stopped, the label gets a marker, so the wait below only sees text
			// written after the clock restarts.
			SwingUtilities.invokeAndWait(() -> ((JLabel) MainWindowFixture.get(view, "localTime")).setText("--"));
			view.syncLocalTime(0);
			waitFor("the local clock", () -> !texts(view, "localTime").equals("--"));
			// The expected name is built in English, matching the language set in
			// openAlarmHistory.
			String today = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
			assertTrue(texts(view, "localTime"), texts(view, "localTime").startsWith(today + " "));
		}
		finally
		{
			Locale.setDefault(before);
		}
	}

	@Test
	public void anEmptyOrOutOfRangeOpeningTimeIsRefused() throws Exception
	{
		// ":30" has no hour and "24:00" is past the last valid hour; each must bring up the
		// warning, which is dismissed before the next try.
		for (String time : new String[] { ":30", "24:00" })
		{
			SwingUtilities.invokeAndWait(() -> ((JTextField) MainWindowFixture.get(view, "textField_2")).setText(time));
			click(view, "Opening-hours");
			Ui.answer(Ui.dialog("Please enter a valid time", 5000), null, "OK");
		}
	}

	@Test
	public void aDeviceErrorIsReportedAndTheProgramKeepsRunning() throws Exception
	{
		// Takes a normal count reply and replaces its first four hex digits with A502, keeping the
		// rest of the frame.
		final String error = "A502" + reply("05", ID, "3B", "00").substring(4);
		// The first pass has only Alarm History open; the second also has Events open, so both
		// windows' handling of the error is covered.
		for (String shown : new String[] { "Alarm History", "Events" })
		{
			if (shown.equals("Events"))
			{
				click(view, "Events");
				Ui.frame(EventsView.class, 5000);
			}
			// trap.exited tells whether an exit was attempted while the trap was open.
			try (Ui.ExitTrap trap = new Ui.ExitTrap())
			{
				// The handler waits in the error dialog, which is why analysisData runs on its own
				// thread here.
				new Thread(() -> view.analysisData(MAC, error)).start(); // as the link hands it over
				Ui.answer(Ui.dialog("Device error", 5000), null, "OK");
				// The pause gives the handler time to finish after the dialog closes, so a late
				// exit would still be caught.
				Thread.sleep(500);
				assertFalse(shown + " ended the program", trap.exited);
			}
		}
	}
}
