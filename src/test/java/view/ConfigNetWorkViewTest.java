package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static view.MainWindowFixture.waitFor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tcp.LoopbackModule;
import udp.MyThread;
import udp.SendUDPCmdHelper;

/** Network configuration: the view's AT commands answered by a module on 127.0.0.1:988. */
public class ConfigNetWorkViewTest {
    /**
     * Query answers, keyed by the AT command without =?; a missing key makes the module reply
     * ERROR.
     */
    private final Map<String, String> module = new HashMap<String, String>();
    /**
     * Volatile so a change made by the test is seen by whichever thread runs the module's Answer.
     */
    private volatile boolean refuseSets = false;
    private LoopbackModule udp;
    private ConfigNetWorkView view;

    /**
     * SendUDPCmdHelper sends each command to every local x.x.x.255 every 200 ms; this one sends it
     * once, to 127.0.0.1, through the same MyThread exchange.
     */
    private static class LoopbackAt extends SendUDPCmdHelper {
        /**
         * Kept here as well, because startSendByCmd needs it to build each MyThread.
         */
        private final MyThread.UDPListener listener;

        LoopbackAt(MyThread.UDPListener listener) {
            super(listener);
            this.listener = listener;
        }

        @Override
        public void startSendByCmd(int iType, String strUDPCmd) {
            new MyThread(0, strUDPCmd, listener, "127.0.0.1", iType);
        }
    }

    @Before
    public void openView() throws Exception {
        module.put("at+Sssid", "Shop-WiFi");
        module.put("at+Spw", "shop12345");
        module.put("at+Assid", "HLK-RM08K-0001");
        module.put("at+Apw", "12345678");
        module.put("at+WA", "1");
        udp = new LoopbackModule(new LoopbackModule.Answer() {
            public String to(String command) {
                // Strips the hlkAT prefix and the trailing two characters; for example,
                // hlkATat+Sssid=?\r\n gives at+Sssid=?.
                String at = command.substring("hlkAT".length(), command.length() - 2);
                if (at.endsWith("=?")) {
                    // For at+Sssid=? the key is at+Sssid, and the reply is at+Sssid=?, a line
                    // break, Shop-WiFi and a line break.
                    String value = module.get(at.substring(0, at.length() - 2));
                    return value == null ? "ERROR\r\n" : at + "\r\n" + value + "\r\n";
                }
                if (at.startsWith("at+Rb")) {
                    return null; // the module reboots
                }
                // Any other command is a set: it is echoed with ok, or answered with ERROR while
                // refuseSets is on.
                return refuseSets ? "ERROR\r\n" : at + "\r\nok\r\n";
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view = new ConfigNetWorkView();
                view.setVisible(true);
            }
        });
        // Replaces the helper after the view is built and reuses the view's own listener, so
        // replies still reach the view.
        MainWindowFixture.set(view, "sendUDPCmdHelper",
                new LoopbackAt((MyThread.UDPListener) MainWindowFixture.get(view, "udpListener")));
    }

    @After
    public void close() throws Exception {
        udp.close();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view.dispose();
            }
        });
    }

    private AbstractButton button(String text) {
        for (AbstractButton b : Ui.all(view.getContentPane(), AbstractButton.class)) {
            if (b.getText().equals(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Relies on component order: the first text field is the SSID and the second is the password.
     */
    private String fields() {
        List<JTextField> f = Ui.all(view.getContentPane(), JTextField.class);
        return f.get(0).getText() + " / " + f.get(1).getText();
    }

    private void type(final String ssid, final String pwd) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List<JTextField> f = Ui.all(view.getContentPane(), JTextField.class);
                f.get(0).setText(ssid);
                f.get(1).setText(pwd);
            }
        });
    }

    /** The set commands the module got, in order, waiting for count of them. */
    private List<String> sets(int count) throws Exception {
        // Each poll waits up to 5 seconds; a null means the module got too few commands, and the
        // test fails listing the ones it did get.
        List<String> got = new ArrayList<String>();
        while (got.size() < count) {
            String command = udp.received.poll(5, TimeUnit.SECONDS);
            assertTrue("module got " + got, command != null);
            // Queries are skipped; each kept command loses surrounding whitespace and the hlkAT
            // prefix, so hlkATat+WA=0\r\n becomes at+WA=0.
            if (!command.endsWith("=?\r\n")) {
                got.add(command.trim().substring("hlkAT".length()));
            }
        }
        return got;
    }

    @Test
    public void readsApAndStaSettingsThenSetsSavesAndReboots() throws Exception {
        view.setLastView(false);
        // Refresh enabled again, with the AP values shown, marks the end of the view's query
        // round.
        waitFor("query done", () -> button("Refresh").isEnabled() && fields().equals("HLK-RM08K-0001 / 12345678"));
        assertTrue(button("AP Mode").isSelected());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The STA values are asserted right after the click with no wait, so they must
                // already be held from the query round.
                button("STA Mode").doClick();
            }
        });
        assertEquals("Shop-WiFi / shop12345", fields());

        type("Office-5G", "pw-5g-123");
        Ui.click(button("Confirm"));
        // Mode comes first, then SSID and password, save and reboot; the module gives the reboot
        // no answer.
        assertEquals(Arrays.asList("at+WA=0", "at+Sssid=Office-5G", "at+Spw=pw-5g-123", "at+SAVE=0", "at+Rb=0"), sets(5));
    }

    @Test
    public void aRefusedSetIsReportedAndConfirmWorksAgain() throws Exception {
        refuseSets = true;
        type("Office-5G", "pw-5g-123");
        Ui.click(button("Confirm"));
        Ui.answer(Ui.dialog("Operation failed", 5000), null, "OK");
        // Only the first set went out: the ERROR ended the sequence.
        assertEquals(Arrays.asList("at+WA=0"), sets(1));

        Ui.click(button("Confirm"));
        // Confirm starts again from the first set, so a refused attempt doesn't leave the view
        // stuck.
        assertEquals(Arrays.asList("at+WA=0"), sets(1));
    }

    @Test
    public void aQueryAnsweredWithErrorLeavesItsValueEmptyAndTheRestIsRead() throws Exception {
        module.remove("at+Sssid");
        view.setLastView(false);
        waitFor("query done", () -> button("Refresh").isEnabled() && fields().equals("HLK-RM08K-0001 / 12345678"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button("STA Mode").doClick();
            }
        });
        // The ERROR for at+Sssid leaves the SSID field empty, while the password read after it
        // still shows.
        assertEquals(" / shop12345", fields());
    }
}
