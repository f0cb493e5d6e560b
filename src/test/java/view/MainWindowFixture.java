/*
 * Builds the program's main window once per JVM on a fresh SQLite file. It also gives view tests
 * reflective access to the window's private fields, a way to click its menu panels and a polling
 * wait. start must run before frame, click or any get on the main window, since those read
 * GroupManageView.getSelf(). netsh only swaps the script found on the PATH and can be called at
 * any time. Everything here is static, so all test classes in one JVM share one window and must
 * reset what they change in it.
 */
package view;

import data.BaseVolume;
import data.DeviceInfoDao;
import data.GroupInfoDao;
import data.LanguageInfoDao;

import helper.BaseServiceData;

import http.ProtocolHttpUtl;

import item.PartPanel;

import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** The program's main window for view tests, started as GroupManageView.main does, on a temporary database. */
final class MainWindowFixture {
    private MainWindowFixture() {
    }

    /** One per test JVM: GroupManageView holds port 12345 and a second one would end the JVM. */
    static synchronized GroupManageView start() throws Exception {
        // A later call, from another test class in the same JVM, returns the window the first call
        // made without touching the database or the port again.
        if (GroupManageView.getSelf() != null) {
            return GroupManageView.getSelf();
        }
        // Both constants must already hold the loopback values when this runs, so the window's
        // device and server traffic stays on this machine; they are only compared here, never set.
        if (!BaseServiceData.DEVICE_IP.equals("127.0.0.1") || !ProtocolHttpUtl.SERVER_URL.equals("http://127.0.0.1")) {
            throw new AssertionError("run with -DDEVICE_IP=127.0.0.1 -DSERVER_URL=http://127.0.0.1 (pom.xml's surefire settings)");
        }
        waitForSingleInstancePort();
        File db = File.createTempFile("am-view", ".db");
        db.deleteOnExit();
        // Set before any DAO below is constructed, so every table is made in the temporary file
        // and not in the program's own database.
        BaseVolume.SQLITE_DB_URL = "jdbc:sqlite:" + db.getPath();
        GroupInfoDao groups = new GroupInfoDao();
        groups.createData();
        groups.closeDB();
        new DeviceInfoDao().createData();
        LanguageInfoDao language = new LanguageInfoDao();
        language.createData();
        language.insertSingleData("C");
        language.insertValidTime("test");
        language.closeDB();
        BaseVolume.NOW_LANGUAGE_TYPE = "E";
        // invokeAndWait builds the window and shows its frame on the event thread and returns only
        // when both are done, so frame() inside already finds the new window through getSelf().
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                new GroupManageView();
                frame().setVisible(true);
            }
        });
        // The cloud prompt comes after the window shows; answering it here hands each test a main
        // window with no dialog open.
        cloudUnavailable();
        return GroupManageView.getSelf();
    }

    /**
     * GroupManageView ends the JVM when port 12345 is taken (another AM Manager, or another test run on
     * this machine): wait for it rather than lose the whole run.
     */
    private static void waitForSingleInstancePort() throws Exception {
        // 300 tries of 100 ms, about 30 s. The probe socket is closed at once by
        // try-with-resources, so the port is free again before the window binds it.
        for (int i = 0; i < 300; i++) {
            try (ServerSocket probe = new ServerSocket(12345)) {
                return;
            } catch (BindException taken) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("port 12345 stays taken: another AM Manager or test run is open on this machine");
    }

    /** Answers OK to the program's "Cloud server unavailable" prompt: no cloud runs in these tests. */
    static void cloudUnavailable() throws Exception {
        // Waits up to 10 s for the dialog; Ui.answer fails the test if the dialog has no OK
        // button.
        Ui.answer(Ui.dialog("Cloud server unavailable", 10000), null, "OK");
    }

    /**
     * What netsh answers from now on: a netsh in target/test-path, ahead of stubs/ on the tests' PATH (pom.xml),
     * printing this line; null: stubs/netsh's Wi-Fi "Office" again.
     */
    static void netsh(String line) throws Exception {
        File dir = new File("target/test-path");
        // null only deletes the script; the folder stays on the PATH, empty, so the next netsh
        // found is the one under stubs.
        if (line == null) {
            Files.deleteIfExists(new File(dir, "netsh").toPath());
            return;
        }
        dir.mkdirs();
        File script = new File(dir, "netsh.new");
        // The line sits inside a single-quoted echo, so it is printed exactly as given as long as
        // it holds no single quote.
        Files.write(script.toPath(), ("#!/bin/sh\necho '" + line + "'\n").getBytes("UTF-8"));
        script.setExecutable(true);
        // Written under another name first and moved into place in one step, so a netsh the
        // program starts meanwhile runs either the old script or the whole new one, never a
        // half-written file.
        Files.move(script.toPath(), new File(dir, "netsh").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static JFrame frame() {
        return (JFrame) get(GroupManageView.getSelf(), "frame");
    }

    static Object get(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field inherited from a
            // superclass is not found and the test fails with an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the showing menu panel with this title (later, on the event thread: its handler may wait in a dialog). */
    static void click(Container root, String title) {
        // Panels are searched depth first; the first visible panel holding a label with exactly
        // this text is clicked, and the method returns before the click has run.
        for (PartPanel panel : Ui.all(root, PartPanel.class)) {
            for (JLabel label : Ui.all(panel, JLabel.class)) {
                if (panel.isVisible() && title.equals(label.getText())) {
                    Ui.click(panel);
                    return;
                }
            }
        }
        throw new AssertionError("no panel " + title);
    }

    interface Condition {
        /**
         * Lets a condition throw checked exceptions, which BooleanSupplier would not allow.
         */
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 50 ms on the calling thread, not the event thread, for up to 5 s; an
        // exception from the condition ends the wait and the test at once.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited 5 s for " + what);
            }
            Thread.sleep(50);
        }
    }
}
