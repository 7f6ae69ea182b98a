/*
 * Shows a fiscal state report read from the cash register over the serial port. The constructor
 * builds and shows a read-only text area. A background thread then sends command 86 through the
 * shared Command instance, receives the reply into that same instance and prints the decoded
 * fields. Any exception is shown in an error box and the dialog is hidden.
 */
package gui;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import util.comPort.PortSerial;

/**
 * Klasa StateDIDialog - Prikazuje dnevno stanje kase
 *
 */
public final class StateDIDialog extends JDialog {

    /**
     * mainPane
     */
    private JPanel mainPane;
    /**
     * Tekst za ispis osnovnih opcija
     */
    private JTextArea text;

    /**
     * Konstruktor
     */
    public StateDIDialog() {
        // The dialog is non-modal, and the constructor returns as soon as the reading thread
        // starts, so the window appears empty until the reply arrives.
        super(GlavniFrame.getInstance(), "Z STATE", false);
        mainPane = new JPanel(new BorderLayout());
        mainPane.getComponents();
        mainPane.setBorder(BorderFactory.createTitledBorder("Fiscal state"));
        text = new JTextArea();
        text.setEditable(false);
        JScrollPane scr = new JScrollPane(text, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scr.setPreferredSize(new Dimension(350, 150));
        mainPane.add(scr, BorderLayout.CENTER);
        Container contentPane = getContentPane();
        contentPane.add(mainPane, BorderLayout.CENTER);
        contentPane.setPreferredSize(new Dimension(240, 320));
        pack();
        setResizable(false);
        setLocationRelativeTo(GlavniFrame.getInstance());
        setVisible(true);
        new Thread() {

            public void run() {
                text.setText("");
                try {
                    Command instance = Command.instance;
                    PortSerial port = PortSerial.getInstance();
                    // The shared Command may still hold a previous exchange, so it is cleared
                    // before the command code is set and the frame is sent.
                    instance.reset();
                    instance.setCmd(86);
                    port.sendFrame(instance);
                    port.receiveFrame(instance);
                    int e = instance.getArray()[0] & 0xFF;

                    // An error code is recorded only when the reply's command is not 86 and its
                    // first byte is nonzero.
                    if ((Command.instance.getCmd() != 86) && (e != 0)) {
                        CommandsErrors.instanceMain.setError(e);
                    }

                    long pom = 0;
                    int pos = 0;
                    text.append("state: \r\n");
                    text.append("\r\n");
                    // Fields are read in sequence: a 4-byte count at offset 0, nine 8-byte
                    // per-rate totals at offsets 4 to 75, then cash, card and cbon at offsets 76,
                    // 84 and 92; the values print raw, without scaling.
                    pom = instance.getInt(pos);
                    pos += 4;
                    text.append("\tN.O. " + pom);

                    text.append("\r\n");
                    text.append("\r\n");
                    for (int i = 0; i < 9; i++) {
                        pom = instance.getLong(pos);
                        text.append("\t" + "PS_" + i + " : " + pom);
                        text.append("\r\n");
                        pos += 8;
                    }
                    text.append("\r\n");
                    pom = instance.getLong(pos);
                    pos += 8;
                    text.append("\tcash: " + pom);
                    text.append("\r\n");
                    pom = instance.getLong(pos);
                    pos += 8;
                    text.append("\tcard: " + pom);
                    text.append("\r\n");
                    pom = instance.getLong(pos);
                    pos += 8;
                    text.append("\tcbon: " + pom);
                } catch (Exception ee) {

                    // On failure the message is shown and the dialog is hidden, along with any
                    // text already appended.
                    JOptionPane.showMessageDialog(GlavniFrame.getInstance(), ee.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
                    setVisible(false);
                }
            }
        }.start();
    }
}
