/*
 * Provides a toolbar strip with a title label and four buttons that load or save one data set,
 * either from an XML file or over the port, and picks that data set from the panel's title. A
 * button click, or Alt+F5 to Alt+F8, reaches actionPerformed, which hands a job code to one
 * background MainThread. That thread waits until the code is nonzero, runs one of four routines,
 * then sets the code back to zero. While a job is still running, setJob throws and the busy
 * message appears in an error dialog. A second low-priority thread makes the label blink while a
 * static flag, toggled by releasing the mouse on the label, is on.
 */
package gui;

import gui.rightPanels.JMerePanel;
import gui.rightPanels.KasiriPanel;
import gui.rightPanels.OdeljenjaPanel;
import gui.rightPanels.PoreskeStopePanel;
import gui.rightPanels.ReklamaPanel;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import journal.Journal;

import objects.Header_Advertisement;
import objects.lang.LanguageStrings;
import objects.wrappers.FiscallObjectsWrapper;
import objects.wrappers.KasiriWrapper;
import objects.wrappers.PLUWrapper;
import objects.wrappers.ReklamaWrapper;

import tables.zagRekTable.ZagRekCellEditor;
import tables.zagRekTable.ZagRekTableModel;

import util.XML.XmlExecuter;

/**
 * Each instance owns one worker thread and one blink thread, and both start in the constructor;
 * the title passed in decides which data set every routine works on.
 */
public final class SavePanel extends JPanel implements ActionListener {

    /**
     * The only worker for this panel; every job from the four buttons is queued here, one at a
     * time.
     */
    private MainThread runner = null;
    private JLabel    label;
    public HCPGreyButton jbsaveToCash;
    public HCPGreyButton jbsaveToBase;
    public HCPGreyButton jbreadFromCash;
    public HCPGreyButton jbreadFromBase;
    /**
     * Shown on the label and also used as the dispatch key: each routine tests whether this text
     * contains a localized panel label, anywhere in the string.
     */
    private String title;
    /**
     * Static, so one mouse release on any SavePanel's label starts or stops blinking on every
     * SavePanel; Ticker reads it and mouseReleased flips it.
     */
    private static boolean tick = false;

    /**
     * Builds the label and the four buttons, binds the Alt+F keys, and starts both threads:
     * MainThread starts itself in its own constructor, and so does the Ticker created at the end.
     */
    public SavePanel(String Title) {
        title = Title;
        runner = new MainThread();

        this.setOpaque(false);
        // When GridLayout has a nonzero row count it ignores the column count, so the five added
        // components share one row in equal cells with a 15 px horizontal gap.
        this.setLayout(new GridLayout(1, 13, 15, 2));
        this.setIgnoreRepaint(true);
        this.setBackground(HCPColors.getColorM2st());
        this.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));

        // Paths are relative, so they resolve against the process working directory; ImageIcon
        // does not throw for a missing file, and the button then shows no image.
        ImageIcon slika = new ImageIcon("images/Floppy_Drive_Small.png");
        ImageIcon slikaComp = new ImageIcon("images/ComputerSmall.png");
        ImageIcon slikaCash = new ImageIcon("images/CashSmall.png");

        label = new JLabel(title);
        label.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
                // Flipping the shared flag starts or stops the blink; resetting the colour here
                // keeps the label from staying in the dimmed blink colour when blinking stops
                // mid-cycle.
                tick = !tick;
                label.setForeground(HCPColors.getColorM1st());
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }
        });
        label.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        label.setIcon(slika);
        label.setForeground(HCPColors.getColorM1st());
        label.setBackground(HCPColors.getColorM4st());
        label.setOpaque(true);
        // Keeps the frame's font family but forces bold at 14 points for the title.
        label.setFont(new java.awt.Font(GlavniFrame.font.getFamily(), java.awt.Font.BOLD, 14));
        this.add(label);

        // The four buttons differ in label, icon and action command; the commands cib, sub, cik
        // and suk are exactly the strings actionPerformed maps to job codes.
        jbreadFromBase = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("LOAD_FROM_BASE"));
        jbreadFromBase.setIcon(slikaComp);
        jbreadFromBase.setActionCommand("cib");
        jbreadFromBase.addActionListener(this);
        jbreadFromBase.setToolTipText(LanguageStrings.getInstance().getStringByName("LOAD_FROM_BASE_TOOLTIP"));
        jbreadFromBase.setOpaque(true);
        jbreadFromBase.setVisible(true);
        this.add(jbreadFromBase);

        jbsaveToBase = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("SAVE_TO_BASE"));
        jbsaveToBase.setIcon(slikaComp);
        jbsaveToBase.setActionCommand("sub");
        jbsaveToBase.addActionListener(this);
        jbsaveToBase.setToolTipText(LanguageStrings.getInstance().getStringByName("SAVE_TO_BASE_TOOLTIP"));
        jbsaveToBase.setOpaque(true);
        jbsaveToBase.setVisible(true);
        this.add(jbsaveToBase);

        jbreadFromCash = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("LOAD_FROM_CASH"));
        jbreadFromCash.setIcon(slikaCash);
        jbreadFromCash.setActionCommand("cik");
        jbreadFromCash.addActionListener(this);
        jbreadFromCash.setToolTipText(LanguageStrings.getInstance().getStringByName("LOAD_FROM_CASH_TOOLTIP"));
        jbreadFromCash.setOpaque(true);
        jbreadFromCash.setVisible(true);
        this.add(jbreadFromCash);

        jbsaveToCash = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("SAVE_TO_CASH"));
        jbsaveToCash.setIcon(slikaCash);
        jbsaveToCash.setActionCommand("suk");
        jbsaveToCash.addActionListener(this);
        jbsaveToCash.setToolTipText(LanguageStrings.getInstance().getStringByName("SAVE_TO_CASH_TOOLTIP"));
        jbsaveToCash.setOpaque(true);
        jbsaveToCash.setVisible(true);
        this.add(jbsaveToCash);
        this.setVisible(true);

        //Povezivanje F klawisa sa kontrolama
        InputMap mapIn = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // WHEN_IN_FOCUSED_WINDOW lets these keys fire while any component in the window has focus,
        // not only this panel; the strings 1 to 4 only link each key to its entry in the action
        // map below.
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.ALT_DOWN_MASK), "1");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, KeyEvent.ALT_DOWN_MASK), "2");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, KeyEvent.ALT_DOWN_MASK), "3");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.ALT_DOWN_MASK), "4");

        ActionMap actMap = this.getActionMap();
        // Each key action calls doClick, so the key takes the same path as a mouse click: the
        // button's action command, then actionPerformed, then the worker.
        actMap.put("1", new javax.swing.AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                jbreadFromBase.doClick();
            }
        });
        actMap.put("2", new javax.swing.AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                jbsaveToBase.doClick();
            }
        });
        actMap.put("3", new javax.swing.AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                jbreadFromCash.doClick();
            }
        });
        actMap.put("4", new javax.swing.AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                jbsaveToCash.doClick();
            }
        });
        // No reference is kept; the thread starts in its own constructor and loops for the life of
        // the program.
        new Ticker();
    }

    /**
     * Blinks the title label while the shared tick flag is on, at minimum priority so the blinking
     * does not compete with other work.
     */
    private class Ticker extends Thread {

        public Ticker() {
            this.setPriority(Thread.MIN_PRIORITY);
            this.start();
        }

        public void run() {
            // ppp holds the blink phase: true means show the normal colour next, false means show
            // the dimmed one.
            boolean ppp = true;
            while (true) {
                // With tick on, each cycle shows the normal colour for 1000 ms and then the dimmed
                // colour for 200 ms; with tick off it only polls every 2000 ms, so blinking can
                // begin up to about 2 s after a click.
                if (tick) {
                    if (ppp) {
                        label.setForeground(HCPColors.getColorM1st());
                        sacekaj(1000);
                    } else {
                        label.setForeground(HCPColors.getColorM4st());
                        sacekaj(200);
                    }
                    ppp = !ppp;
                } else {
                    sacekaj(2000);
                }
            }
        }

        /**
         * wait must be called while holding the monitor, hence synchronized; it serves as a timed
         * sleep, since nothing in this class notifies a Ticker, and an interrupt just ends that
         * one pause early.
         */
        private synchronized void sacekaj(int time) {
            try {
                wait(time);
            } catch (InterruptedException e) {
            }           
        }
    }

    /**
     * Maps the button's command to a job code for the worker; an unknown command does nothing. If
     * a job is already running, setJob throws with the busy message, which is shown here instead
     * of being queued.
     */
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        try {
            if (command.equals("cib")) {
                runner.setJob(MainThread.READ_FROM_BASE);
            } else if (command.equals("sub")) {
                runner.setJob(MainThread.WRITE_TO_BASE);
            } else if (command.equals("cik")) {
                runner.setJob(MainThread.READ_FROM_PORT);
            } else if (command.equals("suk")) {
                runner.setJob(MainThread.WRITE_TO_PORT);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Loads an XML file into the data set chosen by the title. The first label found in the title
     * wins, so branch order matters if a title contains more than one label. Cancelling the
     * chooser returns without a message, and a title that matches no label returns silently. Any
     * exception from the chooser or the read is shown in an error dialog.
     */
    private final void citajFile() {
        try {
            if (title.indexOf(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_LABEL")) >= 0) {
                // A fresh wrapper is handed to XmlExecuter.read for each load; the table refresh
                // sits in finally, so the table is redrawn even when the read throws partway.
                PLUWrapper pw = new PLUWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.openFile();
                if (file == null) {
                    return;
                }
                try {
                    XmlExecuter.getInstance().read(pw, file.getAbsolutePath());
                } finally {
                    GlavniFrame.getInstance().articlePanel.ta.revalidate();
                    GlavniFrame.getInstance().articlePanel.ta.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_LABEL")) >= 0) {
                KasiriWrapper kw = new KasiriWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.openFile();
                if (file == null) {
                    return;
                }
                try {
                    XmlExecuter.getInstance().read(kw, file.getAbsolutePath());
                } finally {
                    KasiriPanel.tk.revalidate();
                    KasiriPanel.tk.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_PANEL_LABEL")) >= 0) {
                ReklamaWrapper rw = new ReklamaWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.openFile();
                if (file == null) {
                    return;
                }
                try {
                    XmlExecuter.getInstance().read(rw, file.getAbsolutePath());
                } finally {
                    // Resets the advertisement view to row 0. editCellAt must come before
                    // getCellEditor, because JTable returns the active editor only while a cell is
                    // being edited. The editor's ds field is then filled with the header text for
                    // the editing row, which is 0 here.
                    ReklamaPanel.rpt.setRowSelectionInterval(0, 0);
                    ZagRekTableModel.currentRow = 0;
                    ReklamaPanel.t.editCellAt(0, 0);
                    ((ZagRekCellEditor) ReklamaPanel.t.getCellEditor()).ds.setText(Header_Advertisement.getInstance().getStringValue(0, ReklamaPanel.t.getEditingRow()));
                    ReklamaPanel.t.revalidate();
                    ReklamaPanel.t.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("VATS_PANEL_LABEL")) >= 0) {
                // The VAT, measure and department branches all read through FiscallObjectsWrapper;
                // they differ only in which table is redrawn afterwards.
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.openFile();
                if (file == null) {
                    return;
                }
                try {
                    XmlExecuter.getInstance().read(w, file.getAbsolutePath());
                } finally {
                    PoreskeStopePanel.tps.revalidate();
                    PoreskeStopePanel.tps.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("MEASURE_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.openFile();
                if (file == null) {
                    return;
                }
                try {
                    XmlExecuter.getInstance().read(w, file.getAbsolutePath());
                } finally {
                    JMerePanel.tjm.revalidate();
                    JMerePanel.tjm.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("DEPARTMENT_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.openFile();
                if (file == null) {
                    return;
                }
                try {
                    XmlExecuter.getInstance().read(w, file.getAbsolutePath());
                } finally {
                    OdeljenjaPanel.to.revalidate();
                    OdeljenjaPanel.to.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL")) >= 0) {
                // Settings, journal, server and GPRS data are read straight into existing objects,
                // the frame's panes or the Journal singleton, with no wrapper and no extra repaint
                // step.
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.openFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().read(GlavniFrame.getInstance().setPane, file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_LABEL")) >= 0) {
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.openFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().read(Journal.getInstance(), file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_LABEL")) >= 0) {
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.openFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().read(GlavniFrame.getInstance().hcpServerPanel, file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_LABEL")) >= 0) {
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.openFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().read(GlavniFrame.getInstance().GPRSPane, file.getAbsolutePath());
            } else {
                return;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the data set chosen by the title to an XML file picked through the save dialog. Its
     * branch order and title matching match citajFile, and nothing is redrawn because writing
     * leaves the tables unchanged. Cancelling returns quietly, and errors go to a dialog titled
     * with a leading space.
     */
    private final void snimiFile() {
        try {
            if (title.indexOf(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_LABEL")) >= 0) {
                PLUWrapper pw = new PLUWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.saveFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().write(pw, file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_LABEL")) >= 0) {
                KasiriWrapper kw = new KasiriWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.saveFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().write(kw, file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_PANEL_LABEL")) >= 0) {
                ReklamaWrapper w = new ReklamaWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.saveFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().write(w, file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("VATS_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.saveFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().write(w, file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("MEASURE_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.saveFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().write(w, file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("DEPARTMENT_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.saveFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().write(w, file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL")) >= 0) {
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.saveFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().write(GlavniFrame.getInstance().setPane, file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_LABEL")) >= 0) {
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.saveFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().write(Journal.getInstance(), file.getAbsolutePath());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_LABEL")) >= 0) {
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.saveFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().write(GlavniFrame.getInstance().hcpServerPanel, file.getAbsolutePath());

            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_LABEL")) >= 0) {
                HCPfileChooser fc = new HCPfileChooser("xml");
                File file = fc.saveFile();
                if (file == null) {
                    return;
                }
                XmlExecuter.getInstance().write(GlavniFrame.getInstance().GPRSPane, file.getAbsolutePath());

            } else {
                return;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reads the chosen data set from the port and then redraws its table. The branch order differs
     * from the file routines, which changes the result only when a title contains more than one
     * label. The journal branch calls readJournal rather than a readFromPort method.
     */
    private final void citajCR() {
        try {
            if (title.indexOf(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_LABEL")) >= 0) {
                PLUWrapper pw = new PLUWrapper();
                try {
                    pw.readFromPort();
                } finally {
                    GlavniFrame.getInstance().articlePanel.ta.revalidate();
                    GlavniFrame.getInstance().articlePanel.ta.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("VATS_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                try {
                    w.readFromPort();
                } finally {
                    PoreskeStopePanel.tps.revalidate();
                    PoreskeStopePanel.tps.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("DEPARTMENT_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                try {
                    w.readFromPort();
                } finally {
                    OdeljenjaPanel.to.revalidate();
                    OdeljenjaPanel.to.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("MEASURE_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                try {
                    w.readFromPort();
                } finally {
                    JMerePanel.tjm.revalidate();
                    JMerePanel.tjm.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_LABEL")) >= 0) {
                KasiriWrapper kw = new KasiriWrapper();
                try {
                    kw.readFromPort();
                } finally {
                    KasiriPanel.tk.revalidate();
                    KasiriPanel.tk.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_PANEL_LABEL")) >= 0) {
                ReklamaWrapper w = new ReklamaWrapper();
                try {
                    w.readFromPort();
                } finally {
                    // Same reset as after a file load: select row 0, open the editor at cell 0,0,
                    // then copy the stored header text into it.
                    ReklamaPanel.rpt.setRowSelectionInterval(0, 0);
                    ZagRekTableModel.currentRow = 0;
                    ReklamaPanel.t.editCellAt(0, 0);
                    ((ZagRekCellEditor) ReklamaPanel.t.getCellEditor()).ds.setText(Header_Advertisement.getInstance().getStringValue(0, ReklamaPanel.t.getEditingRow()));
                    ReklamaPanel.t.revalidate();
                    ReklamaPanel.t.repaint();
                }
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL")) >= 0) {
                GlavniFrame.getInstance().setPane.readFromPort();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_LABEL")) >= 0) {
                Journal.getInstance().readJournal();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_LABEL")) >= 0) {
                GlavniFrame.getInstance().hcpServerPanel.readFromPort();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_LABEL")) >= 0) {
                GlavniFrame.getInstance().GPRSPane.readFromPort();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Sends the chosen data set to the port through a fresh wrapper, or through the existing pane
     * for settings, server and GPRS; none of these branches redraws anything.
     */
    private final void snimiCR() {
        try {
            if (title.indexOf(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_LABEL")) >= 0) {
                PLUWrapper pw = new PLUWrapper();
                pw.sendToPort();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("VATS_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                w.sendToPort();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("DEPARTMENT_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                w.sendToPort();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("MEASURE_PANEL_LABEL")) >= 0) {
                FiscallObjectsWrapper w = new FiscallObjectsWrapper();
                w.sendToPort();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_LABEL")) >= 0) {
                KasiriWrapper kw = new KasiriWrapper();
                kw.sendToPort();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_PANEL_LABEL")) >= 0) {
                ReklamaWrapper w = new ReklamaWrapper();
                w.sendToPort();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL")) >= 0) {
                GlavniFrame.getInstance().setPane.sendToPort();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_LABEL")) >= 0) {
                // The journal has no send path; picking save-to-cash on the journal panel only
                // shows an information message.
                JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getJournalCanNotBeSavedToCash());
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_LABEL")) >= 0) {
                GlavniFrame.getInstance().hcpServerPanel.sendToPort();
            } else if (title.indexOf(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_LABEL")) >= 0) {
                GlavniFrame.getInstance().GPRSPane.sendToPort();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs the selected file or port routine on its own thread, not on the thread that delivered
     * the click. The job field is the hand-off point, with 0 meaning idle.
     */
    private class MainThread extends Thread {

        /**
         * Job codes accepted by setJob and handled in run; run ignores any other nonzero value but
         * still resets it to 0.
         */
        public static final byte READ_FROM_BASE = 1;
        public static final byte WRITE_TO_BASE = 2;
        public static final byte READ_FROM_PORT = 3;
        public static final byte WRITE_TO_PORT = 4;

        //Specifikuje koji ce posao MainThread izvrsiti
        private int job = 0;

        public MainThread() {
            this.start();
        }

        /**Postavlja novi job (poslove) za MainThread
         * jedan je moguc u jednom trenutku tako da nakon dodele joba,
         * ako job nije jos zavrsen bacaju izuzetak
         * @param newJob integer
         * @throws Exception
         */
        public synchronized void setJob(int newJob) throws Exception {
            // Locks the frame as well as this thread while checking and setting the job. A second
            // request, for example a key press while a file dialog from the first job is still
            // open, finds job nonzero and throws. notify wakes getJob at once instead of after its
            // 100 ms timeout.
            synchronized (GlavniFrame.getInstance()) {
                if (this.job != 0) {
                    throw new Exception(LanguageStrings.getProgramIsBusy());
                }
                this.job = newJob;
                this.notify();
            }
        }

        /**
         * Blocks until a job is set, waking on notify or every 100 ms to re-check; interrupts are
         * ignored and the wait goes on.
         */
        public synchronized int getJob() {
            while (true) {
                if (this.job != 0) {
                    return this.job;
                }
                try {
                    wait(100);
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * The return value of getJob is not used; the switch reads the field directly. Each
         * routine catches its own exceptions and shows them, so the loop goes on after a failed or
         * cancelled job.
         */
        public void run() {
            while (true) {
                this.getJob();
                switch (this.job) {
                    case READ_FROM_BASE:
                        citajFile();
                        break;
                    case WRITE_TO_BASE:
                        snimiFile();
                        break;
                    case READ_FROM_PORT:
                        citajCR();
                        break;
                    case WRITE_TO_PORT:
                        snimiCR();
                        break;
                }
                // Clearing the job only after the routine returns keeps setJob rejecting new
                // requests for the whole length of the work, such as a long port transfer.
                this.job = 0;
            }
        }
    }
}
