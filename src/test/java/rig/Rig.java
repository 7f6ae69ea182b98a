package rig;

import gui.GlavniFrame;
import gui.rightPanels.RightPanelListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import objects.Settings;
import objects.lang.LanguageStrings;
import util.comPort.PortSerial;

/**
 * Test rig: builds the main window the way Glavna does (language and register type given), and
 * answers the program's option panes so jobs run unattended. Every message shown is recorded.
 */
public final class Rig {

    /** Texts of the option panes shown, in order. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    /** Answers for the next option panes: a text for an input pane, or an Integer option. */
    private static final LinkedList<Object> answers = new LinkedList<Object>();
    private static boolean started;
    /** Counts the tests begun; a file chooser answer left over from an earlier test is dropped. */
    private static volatile int test;

    private static final File TTY = new File("build/tty").getAbsoluteFile();
    private static final File LOG = new File("build/standin.log").getAbsoluteFile();
    /** Per test JVM, so runs side by side do not share the gnu.io lock file of one port name. */
    public static final String APP = TTY + "/app" + ProcessHandle.current().pid(), DEV = TTY + "/dev" + ProcessHandle.current().pid();
    private static Process socat, device;

    static {
        // The gnu.io provider lists only the ports named here; it reads this when it loads.
        System.setProperty("gnu.io.rxtx.SerialPorts", APP);
        // Tests keep their files under build/, which a fresh clone does not have yet.
        TTY.mkdirs();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                if (device != null) device.destroy();
                if (socat != null) socat.destroy();
            }
        });
    }

    private Rig() {
    }

    /** The main window of the given register type, built once a test run as Glavna builds it. */
    public static synchronized GlavniFrame frame(String cash) {
        test++;
        if (!started) {
            Settings.getInstance().setLanguage("ENGLISH");
            Settings.getInstance().setCash(cash);
            LanguageStrings.getInstance().readAll();
            startAnswering();
            GlavniFrame.getInstance().init();
            started = true;
        }
        return GlavniFrame.getInstance();
    }

    /**
     * Starts a new, empty register stand-in of the given type on one end of a socat pty pair and
     * points the program's serial port at the other end, as Tools -> PC port does. With a null
     * type no stand-in starts: the test talks on {@link #DEV} itself.
     */
    public static synchronized void device(String type, String... args) throws Exception {
        if (device != null) device.destroy();
        if (device != null) device.waitFor();
        device = null;
        if (socat == null || !socat.isAlive()) {
            TTY.mkdirs();
            socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + APP, "pty,raw,echo=0,link=" + DEV).inheritIO().start();
            for (int i = 0; i < 50 && !new File(DEV).exists(); i++) Thread.sleep(100);
        }
        PortSerial.getInstance().close();
        PortSerial.sPort = APP;
        if (type == null) return;
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                new File("target/classes").getAbsolutePath(), "standin.CashRegister", type, DEV));
        cmd.addAll(Arrays.asList(args));
        device = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.to(LOG)).start();
        Thread.sleep(500);
    }

    /** The button with this action command in the container, pressed on the event thread. */
    public static void click(Container c, final String actionCommand) throws Exception {
        final AbstractButton b = button(c, actionCommand);
        if (b == null) throw new IllegalArgumentException(actionCommand);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    private static AbstractButton button(Container c, String actionCommand) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && actionCommand.equals(((AbstractButton) k).getActionCommand()))
                return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, actionCommand);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** The panel of this class that init() built. */
    public static <T> T panel(Class<T> type) {
        for (Object o : RightPanelListener.vec)
            if (type.isInstance(o)) return type.cast(o);
        return null;
    }

    /** Waits up to 20 s until the stand-in's output holds the text. */
    public static void waitForDevice(String text) throws Exception {
        for (int i = 0; i < 200 && !deviceOutput().contains(text); i++) Thread.sleep(100);
        if (!deviceOutput().contains(text)) throw new AssertionError("device never showed: " + text);
    }

    /**
     * Starts a new, empty register stand-in that connects as a terminal to the program's server on
     * 127.0.0.1:port; what it prints goes to log. The caller ends the process.
     */
    public static Process tcpDevice(String type, int port, File log, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                new File("target/classes").getAbsolutePath(), "standin.CashRegister", type, "tcp:127.0.0.1:" + port));
        cmd.addAll(Arrays.asList(args));
        log.getAbsoluteFile().getParentFile().mkdirs();
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.to(log)).start();
    }

    /** What the stand-in has printed so far (its prints and its command log). */
    public static String deviceOutput() throws Exception {
        return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
    }

    public static void answer(Object a) {
        synchronized (answers) {
            answers.add(a);
        }
    }

    /** Answers the next file chooser that shows in this test, within 20 s, with this file, as if chosen and approved; null cancels it. */
    public static void chooseFile(final File f) {
        Thread t = new Thread("file chooser answerer") {
            final int begun = test;

            public void run() {
                final boolean[] done = new boolean[1];
                for (int i = 0; i < 200 && !done[0] && begun == test; i++) {
                    try {
                        Thread.sleep(100);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window w : Window.getWindows()) {
                                    JFileChooser c = w.isShowing() && begun == test ? chooser(w) : null;
                                    if (c != null && !done[0] && f == null) {
                                        c.cancelSelection();
                                        done[0] = true;
                                    }
                                    if (c != null && !done[0]) {
                                        c.setSelectedFile(f.getAbsoluteFile());
                                        c.approveSelection();
                                        done[0] = true;
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // keep looking
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private static JFileChooser chooser(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JFileChooser) return (JFileChooser) k;
            if (k instanceof Container) {
                JFileChooser f = chooser((Container) k);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The last message shown, or null. */
    public static String last() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    private static Set<JOptionPane> seen = new HashSet<JOptionPane>();

    private static void startAnswering() {
        Thread t = new Thread("option pane answerer") {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(100);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                // A pane is answered when seen a second time: its dialog resets the
                                // value when its shown event comes, so an earlier answer is lost.
                                Set<JOptionPane> now = new HashSet<JOptionPane>();
                                for (Window w : Window.getWindows()) {
                                    if (w instanceof JDialog && w.isShowing()) {
                                        JOptionPane p = find((JDialog) w);
                                        if (p != null && !seen.contains(p)) now.add(p);
                                        else if (p != null) answer(p);
                                    }
                                }
                                seen = now;
                            }
                        });
                    } catch (Exception e) {
                        // keep answering
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private static void answer(JOptionPane p) {
        messages.add(String.valueOf(p.getMessage()));
        Object a;
        synchronized (answers) {
            a = answers.poll();
        }
        if (a instanceof String) {
            p.setInputValue(a);
            p.setValue(JOptionPane.OK_OPTION);
        } else if (a instanceof Integer) {
            p.setValue(a);
        } else {
            Object[] options = p.getOptions();
            p.setValue(options != null && options.length > 0 ? options[0] : JOptionPane.OK_OPTION);
        }
    }

    private static JOptionPane find(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JOptionPane) return (JOptionPane) k;
            if (k instanceof Container) {
                JOptionPane p = find((Container) k);
                if (p != null) return p;
            }
        }
        return null;
    }
}
