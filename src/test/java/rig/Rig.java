package rig;

import gui.GlavniFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import objects.Settings;
import objects.lang.LanguageStrings;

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

    private Rig() {
    }

    /** The main window of the given register type, built once a test run as Glavna builds it. */
    public static synchronized GlavniFrame frame(String cash) {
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

    public static void answer(Object a) {
        synchronized (answers) {
            answers.add(a);
        }
    }

    /** The last message shown, or null. */
    public static String last() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    private static void startAnswering() {
        Thread t = new Thread("option pane answerer") {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(100);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                for (Window w : Window.getWindows()) {
                                    if (w instanceof JDialog && w.isShowing()) {
                                        JOptionPane p = find((JDialog) w);
                                        if (p != null) answer(p);
                                    }
                                }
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
