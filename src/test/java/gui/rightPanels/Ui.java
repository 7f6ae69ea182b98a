package gui.rightPanels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import rig.Rig;

/** What the Tools, Settings and GPRS tests do as a user would: press, wait, look. */
final class Ui {

    /** Presses the button with this action command (or text) inside c, on the event thread. */
    static void press(Container c, String command) {
        AbstractButton b = find(c, command);
        if (b == null) throw new AssertionError("no button " + command);
        press(b);
    }

    static void press(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            try {
                if (done.call()) return;
            } catch (Exception e) {
                // not yet
            }
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the panel's worker thread has no job (a second job meanwhile is refused as busy). */
    static void idle(Object panel) throws Exception {
        until(() -> (int) field(field(panel, "runner"), "job") == 0);
    }

    /** The message of what job throws, or null. */
    static String error(Callable<?> job) {
        try {
            job.call();
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /** The message shown after the first n messages, waiting for it. */
    static String message(int n) throws Exception {
        until(() -> Rig.messages.size() > n);
        return Rig.messages.get(n);
    }

    /** The shown window of this class, waiting for it. */
    static <T extends Window> T window(Class<T> type) throws Exception {
        Object[] w = new Object[1];
        until(() -> {
            for (Window x : Window.getWindows()) if (type.isInstance(x) && x.isShowing()) w[0] = x;
            return w[0] != null;
        });
        return type.cast(w[0]);
    }

    /** A private widget of a panel or dialog. */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static AbstractButton find(Container c, String command) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && command.equals(((AbstractButton) k).getActionCommand())) return (AbstractButton) k;
            AbstractButton b = k instanceof Container ? find((Container) k, command) : null;
            if (b != null) return b;
        }
        return null;
    }
}
