/*
 * Logs in to a device over a serial port through the main window's SerialPort panel, then checks
 * what the views show from the device's replies. startSocatAndProgram links two ptys, points RXTX
 * at one and keeps the other for the test. On that end, toProgram writes device bytes in, and a
 * reader thread appends every byte the program sends to fromProgram as hex, which waitSent
 * searches. openPortAndAnswer and loggedIn carry the log-in from the port dialog to a control
 * view, and each test then answers that view's queries. back closes the view, which also closes
 * the port for the next test.
 */
package view;

import static org.junit.Assert.assertEquals;
import static view.MainWindowFixture.waitFor;

import data.BaseVolume;
import data.CreateCMDHelper;
import data.DeviceInfoDao;

import helper.NetworkUtilsUDP;

import java.awt.Choice;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Log-in over serial from the main window's SerialPort panel, then the views the device's replies
 * reach through the same port. A socat pty pair stands for the port; the test plays the device.
 */
public class SerialControlTest
{
	/**
	 * Runs for the whole class; stopSocat ends it.
	 */
	private static Process socat;
	private static String port;
	private static FileOutputStream toProgram;
	/**
	 * Appended by the reader thread and read by the test thread, which StringBuffer's synchronized
	 * methods allow; it keeps growing until openPortAndAnswer empties it.
	 */
	private static final StringBuffer fromProgram = new StringBuffer();

	/** A device reply: A5 01 LL TT IIIIIIII CC payload SSSS, the sum over 01 to the payload's end. */
	static String reply(String type, String id, String command, String payload)
	{
		// & 0xFF keeps the length to one byte: a 250-byte payload gives 6 + 250 = 256, written as
		// 00.
		String body = "01" + String.format("%02X", (6 + payload.length() / 2) & 0xFF) + type + id + command + payload;
		return "A5" + body + NetworkUtilsUDP.SumCheck(body);
	}

	/** The texts of a view's private labels, space-separated. */
	static String texts(Object view, String... fields)
	{
		StringBuilder s = new StringBuilder();
		for (String field : fields)
		{
			Object c = MainWindowFixture.get(view, field);
			// Each named field must be a JLabel or a text component; anything else fails with a
			// ClassCastException.
			s.append(s.length() == 0 ? "" : " ").append(c instanceof JLabel ? ((JLabel) c).getText() : ((JTextComponent) c).getText());
		}
		return s.toString();
	}

	static String zeros(int bytes)
	{
		// zeros(8) gives sixteen 0 digits, the form CreateCMDHelper's queries take below.
		return String.join("", Collections.nCopies(bytes, "00"));
	}

	@BeforeClass
	public static void startSocatAndProgram() throws Exception
	{
		File dir = Files.createTempDirectory("amserial").toFile();
		File a = new File(dir, "A");
		File b = new File(dir, "B");
		// Both ends are raw with echo off, so bytes pass unchanged and nothing the program sends
		// comes back to it; socat's own output goes to the test's console.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b).inheritIO().start();
		// The links exist only once socat has made the ptys, so the test must not open them
		// earlier.
		waitFor("socat's ptys", () -> a.exists() && b.exists());
		// The canonical path follows the link to the pty device itself, the name the port chooser
		// lists and openPortAndAnswer selects.
		port = a.getCanonicalPath();
		// RXTX offers the ports named in this property; it is set before the program starts below.
		System.setProperty("gnu.io.rxtx.SerialPorts", port);
		toProgram = new FileOutputStream(b);
		final FileInputStream in = new FileInputStream(b);
		Thread reader = new Thread(() -> {
			try
			{
				// Read byte by byte, so each byte reaches fromProgram as soon as it arrives; a
				// read of -1 or an exception when the pty closes ends the thread.
				for (int c = in.read(); c >= 0; c = in.read())
				{
					fromProgram.append(String.format("%02X", c));
				}
			}
			catch (Exception e)
			{
				// the pty closed
			}
		});
		// A daemon thread, so a read still blocked when the tests finish does not keep the JVM
		// alive.
		reader.setDaemon(true);
		reader.start();
		MainWindowFixture.start();
	}

	@AfterClass
	public static void stopSocat() throws Exception
	{
		// The test's end is closed first, then socat is ended and waited for before the class
		// finishes.
		toProgram.close();
		socat.destroy();
		socat.waitFor();
	}

	/** Back from the control view, shown or behind another view, as its Back does; that closes the port. */
	@After
	public void back() throws Exception
	{
		// Only a view that is still displayable is backed out of. A test that failed before any
		// view opened returns without waiting for the cloud prompt.
		if (ControlDeviceMainView.getSelf() != null && ControlDeviceMainView.getSelf().isDisplayable())
		{
			ControlDeviceMainView.getSelf().setViewShow(false);
		}
		else if (ControlDeviceMainView2130.getSelf() != null && ControlDeviceMainView2130.getSelf().isDisplayable())
		{
			ControlDeviceMainView2130.getSelf().setViewShow(false);
		}
		else
		{
			return;
		}
		MainWindowFixture.cloudUnavailable(); // the main window logs in to the cloud again
	}

	private static void toProgram(String hex) throws Exception
	{
		toProgram.write(BaseVolume.hexStringToBytes(hex));
		toProgram.flush();
	}

	private static void waitSent(String frame) throws Exception
	{
		// Matches the frame anywhere in what the program sent since the buffer was last emptied,
		// so a frame sent earlier in the same log-in also counts.
		waitFor("the program to send " + frame, () -> fromProgram.indexOf(frame) >= 0);
	}

	/** SerialPort panel, the pty chosen; the device answers the ID probe (in two pieces) and 30. */
	private static void openPortAndAnswer(String id) throws Exception
	{
		// Emptied first, so frames sent during an earlier test cannot satisfy this log-in's waits.
		fromProgram.setLength(0);
		MainWindowFixture.click(MainWindowFixture.frame().getContentPane(), "SerialPort");
		final JDialog portDialog = Ui.dialog("Port", 5000);
		// The Choice is changed on the event thread and waited for before OK is pressed.
		SwingUtilities.invokeAndWait(() -> Ui.all(portDialog.getContentPane(), Choice.class).get(0).select(port));
		Ui.answer(portDialog, null, "OK");
		Ui.dialog("Verifying", 5000); // the log-in has begun: replies count from now
		waitSent("AC010605000000002C0038");
		String idReply = reply("05", id, "2C", "");
		// The reply goes out as its first four bytes, then the rest 300 ms later, so the program
		// has to join two reads into one frame before it answers.
		toProgram(idReply.substring(0, 8));
		Thread.sleep(300);
		toProgram(idReply.substring(8));
		// The second query is command 30 with eight zero bytes, built with the program's own
		// CreateCMDHelper so its check bytes match.
		waitSent(CreateCMDHelper.getCMDByQuery(id, "30", zeros(8)));
		toProgram(reply("05", id, "30", "001DF517A6C6C81C")); // passwords 12345678 and 87654321
	}

	private static <T extends Window> T loggedIn(String id, Class<T> view) throws Exception
	{
		openPortAndAnswer(id);
		// Either password in the 30 reply opens the view; these tests type the second one.
		Ui.answer(Ui.dialog("8-digit password", 5000), "87654321", "OK");
		return Ui.frame(view, 5000);
	}

	@Test
	public void wrongPasswordAskedAgainThenEx1800ViewOpens() throws Exception
	{
		openPortAndAnswer("00000001");

		// 11111111 matches neither password, so the program shows its Wrong password dialog and
		// asks again.
		Ui.answer(Ui.dialog("8-digit password", 5000), "11111111", "OK");
		Ui.answer(Ui.dialog("Wrong password", 5000), null, "OK");
		Ui.answer(Ui.dialog("8-digit password", 5000), "12345678", "OK");

		assertEquals("ID:1", texts(Ui.frame(ControlDeviceMainView.class, 5000), "lbDeviceID"));
		// Reads the test's temporary database, since MainWindowFixture pointed SQLITE_DB_URL at
		// it; the row is found with the device ID given as the MAC.
		DeviceInfoDao devices = new DeviceInfoDao(); // the right password is kept for the next log-in
		assertEquals("12345678", devices.queryDeviceByMAC("00000001").get(0).getPwd());
		devices.closeDB();
	}

	/** A PC with no Wi-Fi: netsh names none, and the log-in's sends and resends go out over the port as before. */
	@Test
	public void serialLogInOnAPcWithoutWiFi() throws Exception
	{
		// Written before the log-in starts; the finally block brings back the default netsh, so
		// later tests see Wi-Fi again.
		MainWindowFixture.netsh("There is no wireless interface on the system.");
		try
		{
			loggedIn("00000004", ControlDeviceMainView.class);
		}
		finally
		{
			MainWindowFixture.netsh(null);
		}
	}

	/**
	 * 12 V, sync ok, 50 Hz, mode 2, normal, high, phase 100, delay 3, CH1..3 [SENS, alarms, enable,
	 * gain], version 1 2018-12-07, power mid, 58 kHz, jammer off
	 */
	private static final String SETTINGS_1800 = "0C0032020102640304050114" + "0506020F0607010A" + "01120C07010100";

	/** Waits for the view's labels to read so: the serial listener sets them on its own thread. */
	private static void shows(Object view, String expected, String... fields) throws Exception
	{
		// Up to 100 tries of 50 ms, about 5 s; the assertion then reports the last texts read
		// against the expected ones.
		for (int i = 0; i < 100 && !texts(view, fields).equals(expected); i++)
		{
			Thread.sleep(50);
		}
		assertEquals(expected, texts(view, fields));
	}

	@Test
	public void ex1800ViewShowsSettingsAndSignals() throws Exception
	{
		ControlDeviceMainView view = loggedIn("00000002", ControlDeviceMainView.class);
		// After the log-in, the view queries 2D with 27 zero bytes for its settings.
		waitSent(CreateCMDHelper.getCMDByQuery("00000002", "2D", zeros(27)));

		toProgram(reply("05", "00000002", "2D", SETTINGS_1800));
		shows(view, "12 V 100 5 20 6 15 7 10 Ver No:V1 181207", "lbTransmitterValue", "labelXiangWeiValue", "labelCH1AlarmsValue",
				"labelCH1GainValue", "labelCH2AlarmsValue", "labelCH2GainValue", "labelCH3AlarmsValue", "labelCH3GainValue",
				"lbNowVerInfo");

		// the 2D reply starts the 29 poll; signal and noise words are shown divided by 10
		waitSent(CreateCMDHelper.getCMDByQuery("00000002", "29", zeros(12)));
		// 04D2 is 1234 and is shown as 123, so the division by 10 drops the fraction; 0064 is 100,
		// shown as 10.
		toProgram(reply("05", "00000002", "29", "04D200640FA000C827100000"));
		shows(view, "123 10 400 20 1000 0", "lbCH1L", "lbCH1R", "lbCH2L", "lbCH2R", "lbCH3L", "lbCH3R");
	}

	@Test
	public void ex2130IdOpensEx2130ViewWithTCrest() throws Exception
	{
		// The ID alone picks the EX2130 view here; the same log-in with the other IDs opens
		// ControlDeviceMainView.
		ControlDeviceMainView2130 view = loggedIn("05F5E101", ControlDeviceMainView2130.class);
		// This view asks for 36 bytes of settings, nine more than the EX1800 view.
		waitSent(CreateCMDHelper.getCMDByQuery("05F5E101", "2D", zeros(36)));

		// as for the EX1800 (60 Hz, phase 200, version 2 2019-01-31), then CH1..3 [T enable, T_Crest word]
		toProgram(reply("05", "05F5E101", "2D", "01003C020201C80F0809011E" + "01000200020B0105" + "0213011F000201"
				+ "010064" + "0200C8" + "01012C"));
		shows(view, "200 9 30 0 0 11 5 Ver No:V2 190131 T_Crest:100V T_Crest:200V T_Crest:300V", "labelXiangWeiValue",
				"labelCH1AlarmsValue", "labelCH1GainValue", "labelCH2AlarmsValue", "labelCH2GainValue", "labelCH3AlarmsValue",
				"labelCH3GainValue", "lbNowVerInfo", "labelCH1T_CrestValue", "labelCH2T_CrestValue", "labelCH3T_CrestValue");

		// six signal and noise words, then three T_Crest words shown as they are
		waitSent(CreateCMDHelper.getCMDByQuery("05F5E101", "29", zeros(18)));
		// 0010 is 16, shown as 1; 0065 is 101, shown as T_Crest:101V.
		toProgram(reply("05", "05F5E101", "29", "001000200030004000500060" + "006500C9012D"));
		shows(view, "1 3 4 6 8 9 T_Crest:101V T_Crest:201V T_Crest:301V", "lbCH1L", "lbCH1R", "lbCH2L", "lbCH2R", "lbCH3L",
				"lbCH3R", "labelCH1T_CrestValue", "labelCH2T_CrestValue", "labelCH3T_CrestValue");
	}

	@Test
	public void phaseViewDrawsA256ByteCurveFrame() throws Exception
	{
		ControlDeviceMainView control = loggedIn("00000003", ControlDeviceMainView.class);
		toProgram(reply("05", "00000003", "2D", SETTINGS_1800)); // the controls answer once the settings are in,
		waitSent(CreateCMDHelper.getCMDByQuery("00000003", "29", zeros(12))); // and then the poll starts
		// Every button named Phase is clicked, not only the first one found.
		for (AbstractButton b : Ui.all(control.getContentPane(), AbstractButton.class))
		{
			if ("Phase".equals(b.getName()))
			{
				Ui.click(b);
			}
		}
		waitSent(CreateCMDHelper.getCMDBySet("00000003", "33", "01"));
		// The set command is answered with type A0 where the other replies use 05.
		toProgram(reply("A0", "00000003", "33", "01"));
		PhaseDeviceView phase = Ui.frame(PhaseDeviceView.class, 5000);
		// Once the view shows, it queries 34 with an empty payload for the curve.
		waitSent(CreateCMDHelper.getCMDByQuery("00000003", "34", ""));

		// CH1 curve: 250 bytes 0..249; the length byte cannot say 256, the reader knows it
		StringBuilder curve = new StringBuilder();
		for (int i = 0; i < 250; i++)
		{
			curve.append(String.format("%02X", i));
		}
		toProgram(reply("05", "00000003", "34", curve.toString()));
		ChartPanel chart = Ui.all(phase.getContentPane(), ChartPanel.class).get(0);
		// Polls until the last of the 250 bytes is drawn: point 249 with value 249.
		waitFor("CH1 drawn", () -> chart.getChart().getCategoryPlot().getDataset().getValue("CH1", "249").intValue() == 249);
		CategoryDataset drawn = chart.getChart().getCategoryPlot().getDataset();
		// points 250-254 repeat the last byte
		assertEquals("7.0 249.0 249.0 0.0", drawn.getValue("CH1", "7") + " " + drawn.getValue("CH1", "249") + " "
				+ drawn.getValue("CH1", "254") + " " + drawn.getValue("CH2", "7"));
		phase.StartQueryXiangWeiTuXing(-1, "");
		phase.dispose();
	}
}
