/*
 * Runs test sales against a fiscal cash register over a serial port from a Swing panel. The panel
 * has a two-column control grid on the right, a TableTest in a scroll pane in the centre, and
 * window-wide keystrokes that trigger the same actions as the buttons. A manual sale goes from the
 * code and quantity fields through addPLUtest. That method prices the item with PLUtest.prodaj,
 * writes the running total into uTxtField and appends the item to the shared PLUtest.vec list.
 * Device commands are mostly built in the shared Command.instance, which is reset before each use,
 * then exchanged through PortSerial with a send followed by a receive. An automated load test runs
 * in TestingThread; startTesting creates it and stopTesting clears its status flag.
 */
package gui.rightPanels;

import cashRegister.Command;
import cashRegister.CommandsErrors;
import cashRegister.FiscalCommands;

import gui.GlavniFrame;
import gui.HCPCheckBox;
import gui.HCPColors;
import gui.HCPComboBox;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.HCPTextField;
import gui.IzvestajiDialog;
import gui.KeysDialog;
import gui.ProcessingDialog;
import gui.RabatMarzaDialog;
import gui.RacuniDialog;
import gui.StateDIDialog;
import gui.StateDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import objects.FiscallObjects;
import objects.PLU;

import tables.articlesTable.ArticleTableTxtCellModel;
import tables.testTable.KolicinaTxtField;
import tables.testTable.PLUtest;
import tables.testTable.TableTest;
import tables.testTable.TestTableModel;

import util.SysUtil;
import util.comPort.BarcodePort;
import util.comPort.PortSerial;
import util.comPort.SerialPortException;

public class TestProdajePanel extends RightPanel implements ActionListener {


    public JPanel tp;
    public JPanel eastPanel;
    /**
     * Shows the formatted bill total written by addPLUtest and TEST_addPLUtest; sendDiscount
     * parses this same text as its prefixed discount value.
     */
    public static HCPTextField uTxtField;
    /**
     * Takes an article code or barcode for selling and voiding; in the non-printer roll-paper
     * action its first character also picks the argument byte.
     */
    public ArticleTableTxtCellModel bcTxtField;
    /**
     * Quantity entry; callers turn a comma into a dot before parsing, so both decimal separators
     * are accepted.
     */
    public HCPTextField kTxtField;
    private HCPGreyButton addButton;
    private HCPGreyButton payButton;
    private HCPGreyButton izvestaj;
    private HCPGreyButton racun;
    private HCPGreyButton stanje;
    private HCPGreyButton stornoAll;
    private HCPGreyButton stornoLast;
    private HCPGreyButton startTest;
    private HCPGreyButton stopTest;
    private HCPGreyButton displaySubsum;
    private JScrollPane scr;

    /**
     * Static table whose methods carry out the bill operations: payBill, stornoLast, stornoBILL,
     * getBillPrice and TEST_plati; it is revalidated and repainted after each change.
     */
    public static TableTest tt;
    public HCPComboBox comboBarcodePort;
    public static HCPCheckBox useBarcode;
    public volatile HCPCheckBox useDaily;
    /**
     * When false, uradiDnevni returns without sending its command, so the load test runs without
     * daily reports.
     */
    public volatile boolean USEDAILY = true;
    /**
     * Sum of getVrednost over every item added through TEST_addPLUtest; being static, it is shared
     * by every panel instance and is divided by 100 for display.
     */
    public static long TEST_fullValue = 0;

    public TestProdajePanel() {
        super("Test sale", 'Q', "Test sale");
        setLayout(new BorderLayout(10, 10));
        setIgnoreRepaint(true);
        tp = new JPanel();

        eastPanel = new JPanel();


        tt = new TableTest();

        bcTxtField = new ArticleTableTxtCellModel(3, 20);

        bcTxtField.setBorder(new javax.swing.border.SoftBevelBorder(BevelBorder.LOWERED));
        bcTxtField.setFont(GlavniFrame.font);

        // Quantity field width: 20 columns normally, 11 in printer mode.
        if (!GlavniFrame.PRINTER) {
            kTxtField = new KolicinaTxtField(20);
        } else {
            kTxtField = new KolicinaTxtField(11);
        }

        uTxtField = new HCPTextField(20);
        uTxtField.setHorizontalAlignment(JTextField.RIGHT);

        eastPanel.setOpaque(false);
        // With 18 rows set, GridLayout derives the column count from the number of components and
        // fills cells row by row. Each label must therefore be added directly before its field to
        // share a row. Adding more than 36 components would open a third column.
        eastPanel.setLayout(new java.awt.GridLayout(18, 2, 5, 5));
        eastPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
        eastPanel.setPreferredSize(new java.awt.Dimension(200, 610));
        eastPanel.setIgnoreRepaint(true);
        eastPanel.setBackground(HCPColors.getColorM2st());

        HCPLabel l1 = new HCPLabel("Code");
        l1.setHorizontalAlignment(JLabel.RIGHT);
        eastPanel.add(l1);
        eastPanel.add(bcTxtField);

        HCPLabel l2 = new HCPLabel("Amount");
        l2.setHorizontalAlignment(JLabel.RIGHT);
        eastPanel.add(l2);

        addButton = new HCPGreyButton("Sell");
        addButton.setToolTipText("KEY: enter");
        addButton.addActionListener(this);
        addButton.setActionCommand("ADD");
        // Added after the Amount label and before the blank label and Sell button, so the quantity
        // field sits beside its label and Sell lands in the right column of the next row.
        eastPanel.add(kTxtField);
        eastPanel.add(new JLabel());
        eastPanel.add(addButton);


        HCPLabel l3 = new HCPLabel("Fiscal:  ");
        l3.setHorizontalAlignment(JLabel.RIGHT);
        // The running total of the bill.
        eastPanel.add(l3);
        eastPanel.add(uTxtField);

        payButton = new HCPGreyButton("Pay");
        payButton.setToolTipText("KEY: ctrl+space");
        payButton.addActionListener(this);
        payButton.setActionCommand("PAY");
        eastPanel.add(new JLabel());
        eastPanel.add(payButton);

        stornoAll = new HCPGreyButton("void all");
        stornoAll.setToolTipText("KEY: shift+backspace");
        stornoAll.addActionListener(this);
        stornoAll.setActionCommand("STORNO_ALL");

        stornoLast = new HCPGreyButton("void last");
        stornoLast.setToolTipText("KEY: ctrl+backspace");
        stornoLast.addActionListener(this);
        stornoLast.setActionCommand("STORNO_LAST");
        eastPanel.add(stornoAll);
        eastPanel.add(stornoLast);

        // Opens KeysDialog instead of sending a void command directly; any error from building the
        // dialog is reported through SysUtil.showError.
        HCPGreyButton stornoSell = new HCPGreyButton("void selected");
        stornoSell.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    new KeysDialog().setVisible(true);
                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }
            }
        });
        eastPanel.add(stornoSell);


        // Created in every mode because its listener is attached further down either way, but it
        // is placed in the grid only in printer mode.
        HCPGreyButton rollPaper = new HCPGreyButton("roll paper");
        if (GlavniFrame.PRINTER) {
            eastPanel.add(rollPaper);
        }

        stanje = new HCPGreyButton("bill state");
        stanje.addActionListener(this);
        stanje.setActionCommand("STANJE");

        HCPGreyButton stanjeDI = new HCPGreyButton("Z state");
        stanjeDI.addActionListener(this);
        stanjeDI.setActionCommand("STANJE_D_I");

        eastPanel.add(stanjeDI);
        eastPanel.add(stanje);

        if (GlavniFrame.PRINTER) {
            HCPGreyButton dnevni = new HCPGreyButton("Z report");
            eastPanel.add(dnevni);
            HCPGreyButton presek = new HCPGreyButton("state report");
            eastPanel.add(presek);

            dnevni.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        FiscalCommands.printDailyReport();
                    } catch (Exception ex) {
                        SysUtil.showError(ex);
                    }
                }
            });

            presek.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        FiscalCommands.printCurrentStateReport();
                    } catch (Exception ex) {
                        SysUtil.showError(ex);
                    }
                }
            });
        }


        // In printer mode this runs device command 69. Otherwise it sends ROLL_PAPER with one
        // argument byte chosen from the code field.
        rollPaper.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    if (GlavniFrame.PRINTER) {
                        FiscalCommands.execCommand(69);
                    } else {
                        // The shared command object is reset first so that bytes left from the
                        // previous command are not sent again.
                        Command instance = Command.instance;
                        instance.reset();
                        int cmd = Command.ROLL_PAPER;
                        instance.setCmd(cmd);
                        PortSerial ps = PortSerial.getInstance();

                        // Empty field sends argument 9. A first character of '0' or '1' sends 0 or
                        // 1, and anything else also sends 9; for example "1234" sends 1.
                        String number = bcTxtField.getText();
                        if (number == null || number.length() == 0) {
                            instance.addByte(9);
                            ps.sendFrame(instance);
                            ps.receiveFrame(instance);

                            // A reply counts as an error only when its command code matches
                            // neither the sent command nor 128 and its first data byte is
                            // non-zero. For example, a reply carrying command ROLL_PAPER with
                            // first byte 5 passes silently.
                            int error_code = instance.getArray()[0] & 0xFF;
                            int cmd_code = instance.getCmd(); //cmd code

                            if (cmd_code != cmd && cmd_code != 128 && error_code != 0) {
                                CommandsErrors.instanceMain.setError(error_code);
                            }

                            // Returning here keeps the switch below from calling charAt(0) on an
                            // empty string.
                            return;
                        }
                        switch (number.charAt(0)) {
                            case '0':
                                instance.addByte(0);
                                break;
                            case '1':
                                instance.addByte(1);
                                break;
                            default:
                                instance.addByte(9);
                                break;
                        }
                        ps.sendFrame(instance);
                        ps.receiveFrame(instance);

                        int error_code = instance.getArray()[0] & 0xFF;
                        int cmd_code = instance.getCmd(); //cmd code

                        if (cmd_code != cmd && cmd_code != 128 && error_code != 0) {
                            CommandsErrors.instanceMain.setError(error_code);
                            return;
                        }
                    }

                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }
            }
        });

        HCPGreyButton cutPaper = new HCPGreyButton("cut paper");
        eastPanel.add(cutPaper);
        cutPaper.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    FiscalCommands.cutPaper();
                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }

            }
        });

        // Printer-only pair of buttons that send command 66 with argument byte 0 or 1; otherwise
        // two empty components fill the same two grid cells.
        if (GlavniFrame.PRINTER) {
            HCPGreyButton mode0Button = new HCPGreyButton("mode 0");
            mode0Button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // One-byte argument 0; the mode 1 button below differs only in sending 1.
                        int cmd = 66;

                        Command instance = Command.instance;
                        instance.reset();
                        instance.setCmd(cmd);
                        instance.addByte(0);
                        PortSerial ps = PortSerial.getInstance();

                        ps.sendFrame(instance);
                        ps.receiveFrame(instance);

                        int error_code = instance.getArray()[0] & 0xFF;
                        int cmd_code = instance.getCmd(); //cmd code

                        // Same reply check as the roll-paper action: an echo of 66 or 128 is
                        // accepted whatever the first byte holds.
                        if (cmd_code != cmd && cmd_code != 128 && error_code != 0) {
                            CommandsErrors.instanceMain.setError(error_code);
                            return;
                        }

                    } catch (Exception ex) {
                        SysUtil.showError(ex);
                    }
                }
            });

            eastPanel.add(mode0Button);
            HCPGreyButton mode1Button = new HCPGreyButton("mode 1");
            mode1Button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        int cmd = 66;
                        Command instance = Command.instance;
                        instance.reset();
                        instance.setCmd(cmd);
                        instance.addByte(1);
                        PortSerial ps = PortSerial.getInstance();

                        ps.sendFrame(instance);
                        ps.receiveFrame(instance);

                        int error_code = instance.getArray()[0] & 0xFF;
                        int cmd_code = instance.getCmd(); //cmd code

                        if (cmd_code != cmd && cmd_code != 128 && error_code != 0) {
                            CommandsErrors.instanceMain.setError(error_code);
                            return;
                        }

                    } catch (Exception ex) {
                        SysUtil.showError(ex);
                    }
                }
            });

            eastPanel.add(mode1Button);
        } else {
            // Anonymous empty components stand in for the mode buttons so the cells after them
            // keep the same row and column positions.
            eastPanel.add(new JComponent() {
            });
            eastPanel.add(new JComponent() {
            });
        }


        // Seven blank labels pad the remaining cells so the buttons keep a fixed height inside the
        // 18-row grid.
        eastPanel.add(new JLabel());
        eastPanel.add(new JLabel());
        eastPanel.add(new JLabel());
        eastPanel.add(new JLabel());
        eastPanel.add(new JLabel());
        eastPanel.add(new JLabel());
        eastPanel.add(new JLabel());
        add(eastPanel, BorderLayout.EAST);

        // Vertical scrolling only; the table is squeezed to the viewport width instead of
        // scrolling sideways.
        scr = new JScrollPane(tt, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scr.setBorder(new javax.swing.border.SoftBevelBorder(BevelBorder.RAISED));

        add(scr, BorderLayout.CENTER);

        // WHEN_IN_FOCUSED_WINDOW makes these keys fire while any component in the window has
        // focus, not just this panel.
        InputMap mapIn = getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Enter sells, ctrl+space pays, ctrl+F1 and ctrl+F2 open the report and bill dialogs,
        // ctrl+backspace voids the last item and shift+backspace voids the whole bill.
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "e");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "s");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_DOWN_MASK), "1");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK), "2");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.CTRL_DOWN_MASK), "l");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.SHIFT_DOWN_MASK), "a");

        // Shift+down opens the drawer. Shift+up, ctrl+down and ctrl+up run device commands 34, 27
        // and 28 through FiscalCommands.execCommand.
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK), "open");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK), "beep");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), "cut");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), "roll");

        ActionMap actMap = this.getActionMap();

        actMap.put("beep", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    FiscalCommands.execCommand(34);
                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }
            }
        });

        actMap.put("cut", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    FiscalCommands.execCommand(27);
                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }
            }
        });


        actMap.put("open", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    FiscalCommands.execCommand(Command.COMMAND_DRAWER_OPEN);
                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }
            }
        });

        actMap.put("roll", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    FiscalCommands.execCommand(28);
                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }
            }
        });

        // Empty code or quantity moves focus to the first empty field instead of selling, so
        // pressing Enter twice walks the user through both fields.
        actMap.put("e", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                if (bcTxtField.getText().length() <= 0) {
                    bcTxtField.requestFocus();
                    return;
                }
                if (kTxtField.getText().length() <= 0) {
                    kTxtField.requestFocus();
                    return;
                }
                try {
                    addPLUtest();
                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }
            }
        });

        actMap.put("s", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                try {
                    tt.payBill();
                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }
            }
        });

        actMap.put("1", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                izvestaj();
            }
        });

        actMap.put("2", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                racuni();
            }
        });

        // Voids the last item with arguments (0, 0), whereas the void-last button passes (0, 100)
        // when both fields are empty.
        actMap.put("l", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                try {
                    tt.stornoLast(0, 0);
                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }
            }
        });

        actMap.put("a", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                try {
                    tt.stornoBILL();
                } catch (Exception ex) {
                    SysUtil.showError(ex);
                }
            }
        });

    }



    /**
     * Builds the bills dialog and calls initialize on it.
     */
    protected void racuni() {
        RacuniDialog rd = new RacuniDialog();
        rd.initialize();
    }

    /**
     * Builds the reports dialog and calls initialize on it.
     */
    protected void izvestaj() {
        IzvestajiDialog id = new IzvestajiDialog();
        id.initialize();
    }



    /**
     * Sells one item from the code and quantity fields. Codes below 32000 are matched against
     * article codes and larger ones against barcodes. The sale is sent through PLUtest.prodaj, and
     * the new bill total is shown.
     */
    public void addPLUtest() throws Exception {
        String pom1 = bcTxtField.getText();
        String pom2 = kTxtField.getText();
        // Blank fields return quietly; the Enter binding checks the same thing earlier so it can
        // move focus.
        if (pom1.length() <= 0 || pom2.length() <= 0) {
            return;
        }

        long code = 0L;
        pom2 = pom2.replace(',', '.');
        // A code with non-digit characters throws NumberFormatException, which callers show as an
        // error.
        code = Long.parseLong(pom1);
        // Quantity text with a dot separator is converted by SysUtil.parseLong with 3 as its
        // second argument and then narrowed to int.
        int finance = (int) SysUtil.parseLong(pom2.replace(',', '.'), 3);
        PLU newItem = null;

        PLUtest pt;
        // small numbers are article codes, larger ones are barcodes
        if (code < 32000) {
            // Linear scan without a break, so when several articles share a code the last one in
            // PLU.vec is used.
            for (int i = 0; i < PLU.vec.size(); i++) {
                if ((((PLU) PLU.vec.elementAt(i)).getCode()) == code) {
                    newItem = (PLU) PLU.vec.elementAt(i);
                }
            }
        } else {
            for (int i = 0; i < PLU.vec.size(); i++) {
                if ((((PLU) PLU.vec.elementAt(i)).getBarCode()) == code) {
                    newItem = (PLU) PLU.vec.elementAt(i);
                }
            }
        }
        // No match means nothing is sold and the fields keep their text, because the clearing
        // below hasn't run yet.
        if (newItem == null) {
            throw new Exception("Artikal is not in the table!");
        }

        pt = new PLUtest(newItem, finance);
        // Fields are cleared before prodaj, so a failing sale leaves them empty while the total
        // and PLUtest.vec stay unchanged.
        bcTxtField.requestFocus(true);
        bcTxtField.setText("");
        kTxtField.setText("");
        //ukupna vrednost racuna
        long pom = pt.getVrednost();
        // The new item is appended only after it is sold, so its value starts the total.
        for (Enumeration e = PLUtest.vec.elements(); e.hasMoreElements();) {
            // Adds every item already on the bill; the loop reads PLUtest.vec before this item is
            // added to it.
            pom += ((PLUtest) e.nextElement()).getVrednost();
        }


        boolean z = GlavniFrame.PRINTER;
        // Flag set on the item before the manual sale; TEST_addPLUtest doesn't set it and calls
        // TEST_prodaj instead.
        pt.saleByCode = true;

        // Runs before the total is displayed and the item is stored. If it throws, neither step
        // happens and the exception reaches the caller.
        pt.prodaj();
        //prikazi u uTxtField ukupnu vrednost racuna
        String str = TestTableModel.dformat.format(((double) pom) / 100);
        // The total is held in hundredths; for example, pom = 12345 is formatted from 123.45 with
        // dformat.
        uTxtField.setText(str);

        PLUtest.vec.addElement(pt);

        tt.revalidate();
        tt.repaint();
    }

    /**
     * Formats an amount in hundredths with a comma decimal and dot thousands groups. For example,
     * 5 gives "0,05", 42 gives "0,42" and 12345 gives "123,45".
     */
    private String getCenaString(int cena) {
        String postojecaCena = "" + cena;
        String novaCena = postojecaCena;
        if (cena < 10) {
            novaCena = "0,0" + novaCena;
        } else if (cena < 100) {
            novaCena = "0," + novaCena;
        } else {
            novaCena = novaCena.substring(0, novaCena.length() - 2) + ','
                    + novaCena.substring(novaCena.length() - 2, novaCena.length());

            // From 100000 up, a dot goes six characters from the end: 1234567 turns "12345,67"
            // into "12.345,67".
            if (cena >= 100000) {
                novaCena = novaCena.substring(0, novaCena.length() - 6) + '.'
                        + novaCena.substring(novaCena.length() - 6, novaCena.length());
            }
            // From 100000000 up, a second dot goes ten characters from the end: 123456789 becomes
            // "1.234.567,89".
            if (cena >= 100000000) {
                novaCena = novaCena.substring(0, novaCena.length() - 10) + '.'
                        + novaCena.substring(novaCena.length() - 10, novaCena.length());
            }
        }
        return novaCena;
    }

    /**
     * Formats a quantity in thousandths with a comma decimal, then trims trailing zeros and a bare
     * comma. For example, 1500 gives "1,5", 2000 gives "2", 5 gives "0,005" and 0 gives "0".
     */
    private String getKolicinaString(int cena) {
        String postojecaCena = "" + cena;
        String novaCena = postojecaCena;

        if (cena < 10) {
            novaCena = "0,00" + postojecaCena;
        } else if (cena < 100) {
            novaCena = "0,0" + postojecaCena;
        } else if (cena < 1000) {
            novaCena = "0," + postojecaCena;
        } else {
            // Values of 1000 and up get the comma three places from the end: 12345 gives "12,345".
            novaCena = novaCena.substring(0, novaCena.length() - 3) + ','
                    + novaCena.substring(novaCena.length() - 3, novaCena.length());
        }
//		strip trailing zeros, then a trailing comma
        while (novaCena.charAt(novaCena.length() - 1) == '0') {
            novaCena = novaCena.substring(0, novaCena.length() - 1);
        }
        while (novaCena.charAt(novaCena.length() - 1) == ',') {
            novaCena = novaCena.substring(0, novaCena.length() - 1);
        }

        return novaCena;
    }

    /**
     * Adds one item to the automated test bill. TEST_prodaj handles the sale, and the total comes
     * from TEST_fullValue rather than from summing PLUtest.vec.
     */
    public void TEST_addPLUtest(PLU artikal, int kolicina) throws Exception {
        PLUtest pt = new PLUtest(artikal, kolicina);
        // Items whose value is zero or negative are dropped without selling, so a bill can end up
        // with fewer items than requested.
        if (pt.getVrednost() <= 0) {
            return;
        }

        pt.TEST_prodaj(artikal);

        PLUtest.vec.addElement(pt);

        // Added only after TEST_prodaj returns, so an item that fails to sell is not counted.
        TEST_fullValue += pt.getVrednost();

        String str = TestTableModel.dformat.format(((double) TEST_fullValue) / 100);
        uTxtField.setText(str);

        tt.revalidate();
        tt.repaint();
    }


    /**
     * Reads uTxtField as an optional 'p', then '%', then '-' prefix followed by digits. These are
     * packed as value shifted left eight bits, with flag bits 1, 2 and 4 in the low byte, and sent
     * as command 48.
     */
    public void sendDiscount() throws SerialPortException, CommandsErrors {
        boolean procent = false;
        boolean minus = false;
        boolean avans = false;
        long vrednost = 0;
        String number = uTxtField.getText();
        // Fewer than two characters is ignored, because a lone prefix or digit is treated as
        // incomplete.
        if (number == null || number.length() < 2) {
            return;
        }
        // The prefixes are checked only in this order; "%p5" leaves "p5" and fails in parseLong.
        if (number.charAt(0) == 'p') {
            avans = true;
            number = number.substring(1);
        }
        if (number.charAt(0) == '%') {
            procent = true;
            number = number.substring(1);
        }
        if (number.charAt(0) == '-') {
            minus = true;
            number = number.substring(1);
        }
        // Input made only of prefixes, such as "%-", returns here before parsing.
        if (number.length() == 0) {
            return;
        }

        vrednost = Long.parseLong(number);

        // Keeping the low 48 bits and shifting by 8 makes the packed value fit in 56 bits, which
        // is seven bytes.
        vrednost = vrednost & 0x0000FFFFFFFFFFFFL;
        vrednost = vrednost << 8;

        Command c = Command.instance;
        c.reset();
        c.setCmd(48);

        // Example: "%-150" gives 150 << 8 = 38400, then | 0x01 | 0x02 = 38403.
        if (procent) {
            vrednost = vrednost | 0x01;
        }
        if (minus) {
            vrednost = vrednost | 0x02;
        }
        if (avans) {
            vrednost = vrednost | 0x04;
        }
        c.addLong(vrednost);  //vrednost (dinarska/procentna, pozitivna/negativna)
        // Position and length are set to 7 after addLong, matching the seven bytes the packed
        // value occupies.
        c.setPos(7);
        c.setLength(7);

        PortSerial ps = PortSerial.getInstance();
        ps.sendFrame(c);
        ps.receiveFrame(c);

        int error_code = c.getArray()[0] & 0xFF;  //code of return message

        int cmd_code = c.getCmd(); //cmd code

        if (cmd_code != 48 && cmd_code != 128 && error_code != 0) {
            CommandsErrors.instanceMain.setError(error_code);
            return;
        }
    }

    /**
     * Dispatches button action commands. Any exception is shown in an error dialog over the main
     * frame, and the table is then refreshed.
     */
    public void actionPerformed(ActionEvent ae) {
        String actionCommand = ae.getActionCommand();
        try {
            if (actionCommand.equalsIgnoreCase("ADD")) {
                addPLUtest();
            } else if (actionCommand.equalsIgnoreCase("DISCOUNT")) {
                sendDiscount();
                // Returns early, so the table is not revalidated or repainted after a discount.
                return;
            } else if (actionCommand.equalsIgnoreCase("PAY")) {
                tt.payBill();
            } else if (actionCommand.equalsIgnoreCase("I1")) {
                izvestaj();
            } else if (actionCommand.equalsIgnoreCase("I2")) {
                racuni();
            } else if (actionCommand.equalsIgnoreCase("STORNO_ALL")) {
                tt.stornoBILL();
            } else if (actionCommand.equalsIgnoreCase("STORNO_LAST")) {
                // Both fields are read and then cleared before voiding, so they end up empty even
                // if the void fails.
                String pom1 = bcTxtField.getText();
                String pom2 = kTxtField.getText();
                bcTxtField.setText("");
                kTxtField.setText("");
                bcTxtField.revalidate();
                kTxtField.revalidate();
                bcTxtField.repaint();
                kTxtField.repaint();
                // If either field is blank, both values are ignored and the last item is voided
                // with arguments (0, 100).
                if (pom1.length() <= 0 || pom2.length() <= 0) {
                    tt.stornoLast(0, 100);
                } else {
                    long code = 0L;
                    pom2 = pom2.replace(',', '.');
                    code = Long.parseLong(pom1);
                    int finance = (int) SysUtil.parseLong(pom2.replace(',', '.'), 3);
                    // The long code is narrowed to int here, so a barcode above the int range
                    // wraps before it reaches stornoLast.
                    tt.stornoLast((int) code, finance);
                }
            } else if (actionCommand.equalsIgnoreCase("START")) {
                startTesting();
            } else if (actionCommand.equalsIgnoreCase("STOP")) {
                stopTesting();
            } else if (actionCommand.equalsIgnoreCase("STANJE")) {
                // Constructing the dialog is the whole action; the reference is not kept
                // afterwards.
                StateDialog sd = new StateDialog();

            } else if (actionCommand.equalsIgnoreCase("STANJE_D_I")) {
                StateDIDialog sdi = new StateDIDialog();
            } else if (actionCommand.equalsIgnoreCase("SUBSUM")) {
                FiscalCommands.execCommand(Command.DISPLAY_SHOW_SUBSUM);
            } else if (actionCommand.equalsIgnoreCase("RABAT_MARZA")) {
                rabatMarza();
            }
        } catch (Exception ex) {
            // Only the exception message is shown; the stack trace is not printed.
            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
        }
        tt.revalidate();
        tt.repaint();
    }

    /**
     * Reads the current rabat and marza values from the device with command 65 and shows them in
     * RabatMarzaDialog. It then sends back the chosen value in one slot and zero in the other.
     */
    private void rabatMarza() throws Exception {
        PortSerial ps = PortSerial.getInstance();
        Command c = Command.instance;
        c.reset();
        c.setCmd(65);
        ps.sendFrame(c);
        ps.receiveFrame(c);

        //Gledaj grešku
        int error_code = c.getArray()[0] & 0xFF;  //code of return message
        int cmd_code = c.getCmd(); //cmd code
        if (cmd_code != 65 && cmd_code != 128 && error_code != 0) {
            CommandsErrors.instanceMain.setError(error_code);
        }

        // The reply carries two shorts, at byte offsets 0 and 2.
        int rabat = c.getShort(0);
        int marza = c.getShort(2);
        RabatMarzaDialog rd = new RabatMarzaDialog(rabat, marza);
        // A non-positive value or a negative option ends the method without a second command.
        if (rd.value <= 0 || rd.option < 0) {
            return;
        }

        // Values above 10000 are reported through setError with code 21.
        if (rd.value > 10000) {
            CommandsErrors.instanceMain.setError(21);
        }

        c.reset();
        c.setCmd(65);
        // Option 0 sets rabat and option 1 sets marza; for example, option 1 with value 1500 sends
        // shorts 0 and 1500. Any other option sends two zeros.
        rabat = rd.option == 0 ? rd.value : 0;
        c.addShort(rabat);
        marza = rd.option == 1 ? rd.value : 0;
        c.addShort(marza);

        ps.sendFrame(c);
        ps.receiveFrame(c);
        error_code = c.getArray()[0] & 0xFF;  //code of return message
        cmd_code = c.getCmd(); //cmd code
        if (cmd_code != 65 && cmd_code != 128 && error_code != 0) {
            CommandsErrors.instanceMain.setError(error_code);
            return;
        }
    }

    /**
     * Sends two display lines as one 40-character text, each line cut or space-padded to 20
     * characters. For example, "ABC" and "XY" become "ABC" plus 17 spaces, then "XY" plus 18
     * spaces.
     */
    public static void display(String sl1, String sl2) throws Exception {
        // Uses bigInstance rather than instance, so it doesn't touch the command object the other
        // device calls share.
        Command c = Command.bigInstance;
        ProcessingDialog pd = ProcessingDialog.getInstance();
        PortSerial ps = PortSerial.getInstance();
        if (sl1.length() > 20) {
            sl1 = sl1.substring(0, 20);
        }
        if (sl2.length() > 20) {
            sl2 = sl2.substring(0, 20);
        }
        pd.setInstanceVisible(true);
        try {
            c.reset();
            c.setCmd(Command.DISPLAY_PRINT);
            String m1 = sl1;
            while (m1.length() < 20) {
                m1 += ' ';
            }
            m1 += sl2;
            while (m1.length() < 40) {
                m1 += ' ';
            }
            SysUtil.formatForSend(m1, c);
            ps.sendFrame(c);
            // This receiveFrame overload returns the reply as a new command object, so c is
            // reassigned instead of being filled in place.
            c = ps.receiveFrame();

            int error_code = c.getArray()[0] & 0xFF;  //code of return message
            int cmd_code = c.getCmd(); //cmd code

            // Unlike the other reply checks here, a reply with command code 128 is not exempt.
            if (cmd_code != Command.DISPLAY_PRINT && error_code != 0) {
                CommandsErrors.instanceMain.setError(error_code);
            }
        } finally {
            // The processing dialog is hidden even when sending or receiving throws.
            pd.setInstanceVisible(false);
        }
    }

    /**
     * Stops the load test by clearing the thread's status flag and dropping the reference. The
     * thread finishes its current bill, sends a final daily report and then exits.
     */
    private void stopTesting() throws Exception {
        if (runner != null) {
            runner.status = false;
            runner = null;
        } else {
            throw new Exception("Testiranje nije u toku");
        }

    }

    /**
     * Checks that articles exist and that the tax rates add up to more than zero. It then asks for
     * bills per daily report and items per bill and starts a new TestingThread.
     */
    private void startTesting() throws Exception {

        if (PLU.vec.size() <= 0) {
            throw new Exception("Tabela artikala je prazna!");
        }
        int stope = 0;
        for (int i = 0; i < FiscallObjects.poreskeStope.length; i++) {
            stope += FiscallObjects.poreskeStope[i].vrednost;
        }
        if (stope <= 0) {
            throw new Exception("Tabela poreskih stopa je prazna!");
        }

        // Only one test may run at a time; a second start while runner is set throws.
        if (runner == null) {
            String sss = JOptionPane.showInputDialog(GlavniFrame.getInstance(), "Unesi prosecan broj racuna po dn.iz.(5-100)");
            // Cancelling or entering nothing returns without starting. Non-numeric text throws
            // NumberFormatException, which actionPerformed shows.
            if (sss != null && sss.length() > 0) {
                billNumber = Integer.parseInt(sss);
            } else {
                return;
            }
            // Accepts 1 to 100 bills per daily report.
            if (billNumber <= 0 || billNumber > 100) {
                throw new Exception("Wrong input");
            }

            sss = JOptionPane.showInputDialog(GlavniFrame.getInstance(), "Unesi prosecan broj stavki po racunu.(2-200)");
            if (sss != null && sss.length() > 0) {
                itemNumber = Integer.parseInt(sss);
            } else {
                return;
            }
            // Accepts 2 to 200 items per bill.
            if (itemNumber <= 1 || itemNumber > 200) {
                throw new Exception("Wrong input");
            }
            if (useBarcode.isSelected()) {
                BarcodePort.barcodePort = (String) comboBarcodePort.getSelectedItem();
            }
            // The constructor calls start(), so creating the thread is enough to begin the test.
            runner = new TestingThread();
        } else {
            throw new Exception("Testiranje je u toku");
        }

    }

    /**
     * Background load test that repeatedly fills a bill with random articles. It checks the device
     * total against the table, pays the bill and sends a daily report every billNumber bills.
     */
    private class TestingThread extends Thread {

        /**
         * Read at the top of each loop pass; clearing it ends the loop only after the current bill
         * has been handled.
         */
        public boolean status = true;
        private int numDaily = 0;
        private int numBill = 1;

        /**
         * Starts itself, so the thread is already running when the constructor returns.
         */
        public TestingThread() {
            start();
        }

        /**
         * Waits on this thread's own monitor for up to ii milliseconds; an interrupt just ends the
         * wait early.
         */
        private synchronized void waitForNotification(int ii) {
            try {
                wait(ii);
            } catch (InterruptedException ex) {
            }
        }

        @Override
        public void run() {
            // Number of bills paid since the last daily report.
            int counter = 0;
            int t;
            while (status) {
                try {
                    double d = Math.random();
                    // Cubing the random number biases bills toward few items. With itemNumber 20,
                    // d = 0.5 gives 2.
                    t = (int) (d * d * d * itemNumber);
                    // When d³·itemNumber is below 1, the result is 0 and the bill gets the full
                    // itemNumber; for example, d = 0.3 with 20 items gives 0.54, which becomes 20.
                    if (t <= 0 || t > itemNumber) {
                        t = itemNumber;
                    }
                    System.out.print("##### Broj sledeceg racuna je: " + (numBill++) + '\t');
                    System.out.print("Broj stavki u sledecem racunu je: " + t + '\r' + '\n');
                    int i = 0;
                    // The first item that fails ends filling, and the bill is checked with
                    // whatever was added.
                    for (; i < t; i++) {
                        try {
                            createArt();
                        } catch (Exception ex) {
                            System.out.print("Uhvacena greska na artiklu: " + ex.getClass().toString() + " : " + ex.getMessage());
                            break;
                        }
                    }
                    // The device total from command 56 must equal the table's bill price. On a
                    // mismatch both values and the item list are printed, and run returns at once,
                    // skipping the final daily report.
                    if (readBillAmount() != tt.getBillPrice()) {
                        System.out.println("!!!!!GRESKA.....Ocekivana cena nije ista.......");
                        System.out.println("r1= " + readBillAmount());
                        System.out.println("r2= " + tt.getBillPrice());
                        System.out.println(PLUtest.vec);
                        System.out.println(PLUtest.vec.elements());
                        return;
                    }
                    try {
                        // A failed payment resets the counter and forces a daily report. If that
                        // report also fails, the loop ends.
                        tt.TEST_plati();
                    } catch (Exception ex) {
                        System.out.print("Uhvacena greska na placanju: " + ex.getClass().toString() + " : " + ex.getMessage());
                        counter = 0;
                        try {
                            uradiDnevni();
                        } catch (Exception ex1) {
                            System.out.print("Uhvacena greska na dnevnom izvestaju: " + ex1.getMessage());
                            break;
                        }
                        continue;
                    }
                    // The first test always holds after the increment. With billNumber 5, reports
                    // follow bills 5, 10, 15 and so on.
                    if (++counter > 0 && counter < billNumber) {
                        continue;
                    }
                    try {
                        counter = 0;
                        uradiDnevni();
                    } catch (Exception ex) {
                        System.out.print("Uhvacena greska na dnevnom izvestaju1: " + ex.getMessage());
                        break;
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            // A closing daily report is sent after the loop ends, either through stopTesting or
            // through a report failure.
            try {
                uradiDnevni();
            } catch (Exception ex) {
                System.out.print("Uhvacena greska na dnevnom izvestaju2: " + ex.getMessage());
            }
            // Pauses for up to 60 seconds before the last table refresh.
            waitForNotification(60000);
            tt.revalidate();
            tt.repaint();
        }

        /**
         * Adds one random article with a random quantity from 0 to 9998 to the bill through
         * TEST_addPLUtest.
         */
        private synchronized void createArt() throws Exception {
            // Picks a uniformly random index into PLU.vec; startTesting has already checked that
            // the list isn't empty.
            int code = (int) (Math.random() * PLU.vec.size());
            PLU newItem = (PLU) PLU.vec.elementAt(code);
            int finance = 0;
            finance = (int) (Math.random() * 9999);
            long ff = ((long) finance) * newItem.getCena();

            //zaokruziti
            ff = SysUtil.round(ff, 5);
            if (ff == 0) {
                ff += 10000;
            }
            int t = newItem.getPoreskaStopa();
            t = FiscallObjects.poreskeStope[t].vrednost;
            if (t != 0) {
                ff = (ff * t) / 100;
                if (ff == 0) {
                    ff += 10000;
                }
            }

            // If the item's value isn't positive, TEST_addPLUtest adds nothing and no exception is
            // raised.
            TEST_addPLUtest(newItem, finance);
        }

        /**
         * Sends command 88 unless USEDAILY is false, and prints a banner with the running report
         * count first.
         */
        private synchronized void uradiDnevni() throws Exception {
            if (!USEDAILY) {
                return;
            }

            Command c = Command.instance;
            c.reset();
            c.setCmd(88);
            PortSerial ps = PortSerial.getInstance();

            System.out.println("*****");
            // The count goes up before sending, so a report that fails is still numbered.
            System.out.println("***** Dnevni izvestaj broj: " + (++numDaily));
            System.out.println("*****");

            ps.sendFrame(c);
            ps.receiveFrame(c);

            int error_code = c.getArray()[0] & 0xFF;  //code of return message
            int cmd_code = c.getCmd(); //cmd code

            // Same reply check as the other commands here: an echo of 88 or 128 is accepted
            // regardless of its first byte.
            if (cmd_code != 88 && cmd_code != 128 && error_code != 0) {
                CommandsErrors.instanceMain.setError(error_code);
            }
        }
    }
    /**
     * Defaults used until startTesting stores the user's answers; they are static, so every panel
     * instance shares them.
     */
    private static int billNumber = 5;

    private static int itemNumber = 5;
    /**
     * Asks the device for the current bill amount with command 56 and returns the long at offset 0
     * of the reply.
     */
    public static long readBillAmount() throws Exception {
        Command c = Command.instance;
        PortSerial ps = PortSerial.getInstance();
        c.reset();
        c.setCmd(56);
        ps.sendFrame(c);
        ps.receiveFrame(c);
        int error_code = c.getArray()[0] & 0xFF;  //code of return message
        // A reply with code 128 is not exempt from this check, unlike most of the checks above.
        if (c.getCmd() != 56 && error_code != 0) {
            CommandsErrors.instanceMain.setError(error_code);
        }
        return c.getLong(0);
    }
    /**
     * The running load-test thread, or null when no test is running; startTesting and stopTesting
     * use it to tell the two states apart.
     */
    public TestingThread runner;
}
