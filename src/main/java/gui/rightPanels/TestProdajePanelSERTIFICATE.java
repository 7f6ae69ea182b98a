/*
 * Runs a test-sale screen for a fiscal cash register, with a table of sold items, a grid of sale
 * and printer buttons on the right, and two state panels below the table. Sale and storno inputs
 * are matched against PLU.vec by article code or barcode. Each match is sent to the device through
 * the shared Command.instance and PortSerial, and the result is recorded in the static
 * PLUtest.vec, which stornos and finished payments trim or clear. Button clicks and keyboard
 * shortcuts for sale, pay and storno all reach actionPerformed, which shows failures in a dialog,
 * optionally refreshes the state panels and repaints the table. Every device exchange resets the
 * shared command, sends it and reads the reply into the same object, so exchanges must not
 * overlap.
 */
package gui.rightPanels;

import cashRegister.Command;
import cashRegister.CommandsErrors;
import cashRegister.FiscalCommands;

import gui.GlavniFrame;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.HCPTextField;
import gui.PlacanjeDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import objects.PLU;

import tables.articlesTable.ArticleTableCellRenderer;
import tables.articlesTable.ArticleTableTxtCellModel;
import tables.testTable.KolicinaTxtField;
import tables.testTable.PLUtest;
import tables.testTable.StateBillPanel;
import tables.testTable.StateDiPanel;
import tables.testTable.TestTableModel;

import util.SysUtil;
import util.comPort.PortSerial;

/**
 * Acts as its own ActionListener for the sell, pay, storno and refresh buttons; the
 * printer-function buttons have separate anonymous listeners that call FiscalCommands directly.
 */
public class TestProdajePanelSERTIFICATE extends RightPanel implements ActionListener
{

    /**
     * Input for the item number: addPLUtest and stornoPLU treat a value below 999999 as an article
     * code and anything larger as a barcode.
     */
    public ArticleTableTxtCellModel bcTxtField;
    /**
     * Amount input; the Enter and shift+Enter shortcuts refuse to sell or storno while it is
     * empty.
     */
    public HCPTextField kTxtField;
    private HCPGreyButton sellButton;
    private HCPGreyButton payButton;
    private HCPGreyButton stornoButton;
    private HCPGreyButton stornoAll;
    private HCPGreyButton stornoLast;
    public JTable tt;
    /**
     * While selected, the state panels are refreshed after each successful action and each payment
     * step, and the refresh button is enabled.
     */
    public JCheckBox useRefreshState;
    public HCPGreyButton refreshState;
    /**
     * Their mainPane components sit side by side under the table, and refresh() is called on both
     * together.
     */
    public StateBillPanel sbPanel;
    public StateDiPanel szPanel;

    public TestProdajePanelSERTIFICATE()
    {
        super("Test sale", 'Q', "Test sale");

        setLayout(new BorderLayout(10, 10));

        tt = new JTable();
        tt.setModel(new TestTableModel());
        tt.setFont(GlavniFrame.font);
        tt.getTableHeader().setReorderingAllowed(false);
        tt.getTableHeader().setResizingAllowed(true);

        TableColumnModel columnm = tt.getColumnModel();
        columnm.setColumnSelectionAllowed(false);
        // Preferred width is a character count times 13 pixels; for example, column 2 gets 19 * 13
        // = 247 pixels, and columns 4 to 6 get 130 pixels and right-aligned renderers. getColumn
        // needs the model to have at least seven columns.
        for (int i = 0; i < 7; i++)
        {
            TableColumn cl = columnm.getColumn(i);
            int len;
            switch (i)
            {
            case 0:
                len = 2;
                break;
            case 1:
                len = 5;
                break;
            case 2:
                len = 19;
                break;
            case 3:
                len = 2;
                break;
            case 4:
                cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.RIGHT));
                len = 10;
                break;
            case 5:
                cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.RIGHT));
                len = 10;
                break;
            case 6:
                cl.setCellRenderer(new ArticleTableCellRenderer(SwingConstants.RIGHT));
                len = 10;
                break;
            default:
                len = 15;
            }
            cl.setPreferredWidth(len * 13);
        }

        JPanel eastPanel = new JPanel();
        eastPanel.setOpaque(false);
        // The 24 components added below, blank JLabels included, fill these 12 rows of 2 in order,
        // so the spacers decide which buttons share a row (SELL with PAY, STORNO ALL with STORNO
        // LAST, Z report with X report); adding or removing one shifts every later button.
        eastPanel.setLayout(new GridLayout(12, 2, 5, 5));

        eastPanel.add(new HCPLabel("CODE", SwingConstants.RIGHT));// Chuji ovdje da pise bilo kod ili barcode.
        bcTxtField = new ArticleTableTxtCellModel(3, 20);
        bcTxtField.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        bcTxtField.setFont(GlavniFrame.font);
        eastPanel.add(bcTxtField);

        eastPanel.add(new HCPLabel("AMOUNT", SwingConstants.RIGHT));
        kTxtField = new KolicinaTxtField(20);
        eastPanel.add(kTxtField);

        sellButton = new HCPGreyButton("SELL");
        sellButton.setToolTipText("KEY: enter");
        sellButton.addActionListener(this);
        sellButton.setActionCommand("ADD");
        eastPanel.add(sellButton);

        payButton = new HCPGreyButton("PAY");
        payButton.setToolTipText("KEY: ctrl+space");
        payButton.addActionListener(this);
        payButton.setActionCommand("PAY");
        eastPanel.add(payButton);

        eastPanel.add(new JLabel());

        stornoButton = new HCPGreyButton("STORNO");
        stornoButton.setToolTipText("KEY: shift+enter");
        stornoButton.addActionListener(this);
        stornoButton.setActionCommand("STORNO_AMOUNT");
        eastPanel.add(stornoButton);

        eastPanel.add(new JLabel());

        eastPanel.add(new JLabel());

        stornoAll = new HCPGreyButton("STORNO ALL");
        stornoAll.setToolTipText("KEY: shift+backspace");
        stornoAll.addActionListener(this);
        stornoAll.setActionCommand("STORNO_ALL");

        stornoLast = new HCPGreyButton("STORNO LAST");
        stornoLast.setToolTipText("KEY: ctrl+backspace");
        stornoLast.addActionListener(this);
        stornoLast.setActionCommand("STORNO_LAST");
        eastPanel.add(stornoAll);
        eastPanel.add(stornoLast);

        eastPanel.add(new JLabel());

        eastPanel.add(new JLabel());

        HCPGreyButton rollPaper = new HCPGreyButton("roll paper");
        rollPaper.setToolTipText("KEY: ctrl+up");

        eastPanel.add(rollPaper);
        // Printer functions go straight to FiscalCommands instead of through actionPerformed, so
        // they skip the table repaint and state refresh; any exception is shown through
        // SysUtil.showError.
        rollPaper.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    FiscalCommands.execCommand(Command.ROLL_PAPER);
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }
            }
        });

        HCPGreyButton cutPaper = new HCPGreyButton("cut paper");

        cutPaper.setToolTipText("KEY: ctrl+down");
        eastPanel.add(cutPaper);
        cutPaper.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Sends the same raw command number as the ctrl+down "cut" key action further
                    // down, so the two must be kept in step.
                    FiscalCommands.execCommand(27);
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }

            }
        });

        HCPGreyButton beep = new HCPGreyButton("beep");
        beep.setToolTipText("KEY: shift+up");
        eastPanel.add(beep);

        beep.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Same raw command number as the shift+up "beep" key action further down.
                    FiscalCommands.execCommand(34);
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }

            }
        });

        HCPGreyButton open = new HCPGreyButton("open drawer");
        open.setToolTipText("KEY: shift+down");
        eastPanel.add(open);
        open.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    FiscalCommands.execCommand(Command.COMMAND_DRAWER_OPEN);
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }
            }
        });


        // Subsum, Z report and X report have no keyboard binding, unlike the other printer
        // buttons.
        HCPGreyButton displaySubsum = new HCPGreyButton("subsum");
        displaySubsum.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    FiscalCommands.execCommand(Command.DISPLAY_SHOW_SUBSUM);
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }
            }
        });


        eastPanel.add(displaySubsum);

        eastPanel.add(new JLabel());



        eastPanel.add(new JLabel());
        eastPanel.add(new JLabel());
        HCPGreyButton dnevni = new HCPGreyButton("Z report");
        eastPanel.add(dnevni);
        dnevni.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {

                try
                {
                    FiscalCommands.printDailyReport();
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }
            }
        });

        HCPGreyButton presek = new HCPGreyButton("X report");
        eastPanel.add(presek);

        presek.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {

                try
                {
                    FiscalCommands.printCurrentStateReport();
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }


            }
        });

        JPanel pp = new JPanel(new BorderLayout());
        pp.setOpaque(false);
        // Putting the grid at NORTH keeps it at its preferred height, and the empty pp1 in CENTER
        // takes the leftover space so the buttons don't stretch.
        pp.add(eastPanel, BorderLayout.NORTH);

        JPanel pp1 = new JPanel(new BorderLayout());
        pp1.setOpaque(false);
        pp.add(pp1, BorderLayout.CENTER);
        add(pp, BorderLayout.EAST);

        // WHEN_IN_FOCUSED_WINDOW lets these shortcuts fire whichever component of the window has
        // focus, including the code and amount fields.
        InputMap mapIn = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                "sell");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
                InputEvent.SHIFT_DOWN_MASK),
                "storno_plu");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,
                InputEvent.CTRL_DOWN_MASK),
                "storno_last");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,
                InputEvent.SHIFT_DOWN_MASK),
                "storno_all");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
                InputEvent.CTRL_DOWN_MASK),
                "pay");

        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                InputEvent.SHIFT_DOWN_MASK),
                "open");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                InputEvent.SHIFT_DOWN_MASK),
                "beep");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                InputEvent.CTRL_DOWN_MASK),
                "cut");
        mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                InputEvent.CTRL_DOWN_MASK),
                "roll");
        ActionMap actMap = getActionMap();
        // The printer shortcuts repeat the button listeners' commands rather than calling doClick,
        // so the two copies must change together.
        actMap.put("beep", new AbstractAction()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    FiscalCommands.execCommand(34);
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }
            }
        });

        actMap.put("cut", new AbstractAction()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    FiscalCommands.execCommand(27);
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }

            }
        });
        actMap.put("open", new AbstractAction()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    FiscalCommands.execCommand(Command.COMMAND_DRAWER_OPEN);
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }
            }
        });
        actMap.put("roll", new AbstractAction()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    FiscalCommands.execCommand(Command.ROLL_PAPER);
                }
                catch (Exception ex)
                {
                    SysUtil.showError(ex);
                }
            }
        });
        actMap.put("sell",
                new AbstractAction()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        // An empty amount only moves focus to the amount field, so Enter typed
                        // after the code steps to the amount first; the next Enter clicks SELL,
                        // which reaches actionPerformed with command "ADD".
                        if (kTxtField.getText().length() <= 0)
                        {
                            kTxtField.requestFocus();
                            return;
                        }
                        sellButton.doClick();
                    }
                }); 
        actMap.put("pay",
                new AbstractAction()
                {

                    public void actionPerformed(ActionEvent e)
                    {

                        // doClick goes through actionPerformed, so the shortcut gets the same
                        // error dialog, refresh and repaint as a mouse click.
                        payButton.doClick();
                    }
                });

        actMap.put("storno_plu",
                new AbstractAction()
                {

                    public void actionPerformed(ActionEvent e)
                    {

                        // Same empty-amount guard as "sell", applied to shift+Enter before
                        // clicking STORNO.
                        if (kTxtField.getText().length() <= 0)
                        {
                            kTxtField.requestFocus();
                            return;
                        }
                        stornoButton.doClick();
                    }
                });
        actMap.put("storno_last",
                new AbstractAction()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        stornoLast.doClick();
                    }
                });
        actMap.put("storno_all",
                new AbstractAction()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        stornoAll.doClick();
                    }
                });

        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        useRefreshState = new JCheckBox("use refresh");
        useRefreshState.setSelected(false);
        useRefreshState.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // refreshState is assigned a few lines below, but this listener only runs after
                // the constructor has finished.
                refreshState.setEnabled(useRefreshState.isSelected());
            }
        });
        // Its action command defaults to its text "refresh now", which matches no branch in
        // actionPerformed, so a click there only performs the refresh step, and the button is
        // clickable only while the checkbox is selected.
        refreshState = new HCPGreyButton("refresh now");
        refreshState.setEnabled(false);
        refreshState.addActionListener(this);

        JPanel ppppp = new JPanel(new GridLayout(1, 2, 5, 5));
        ppppp.setBorder(new EmptyBorder(5, 0, 0, 0));
        ppppp.add(refreshState);
        ppppp.add(useRefreshState);

        JPanel ppp = new JPanel(new BorderLayout());
        ppp.add(ppppp, BorderLayout.EAST);
        ppp.add(new JPanel(), BorderLayout.CENTER);

        southPanel.add(ppp, BorderLayout.NORTH);
        sbPanel = new StateBillPanel();
        szPanel = new StateDiPanel();
        JPanel splitPane = new JPanel(new GridLayout(1, 2, 5, 5));
        southPanel.add(splitPane, BorderLayout.CENTER);

        splitPane.add(sbPanel.mainPane);
        splitPane.add(szPanel.mainPane);

        JScrollPane scr = new JScrollPane(tt, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scr.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        // Two equal rows: the scrolling item table on top and the state panels below.
        JPanel centerPanel = new JPanel(new GridLayout(2, 1, 5, 5));
        centerPanel.setOpaque(false);
        centerPanel.add(scr);
        centerPanel.add(southPanel);

        add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * Sells one item: reads code and amount, finds the PLU, calls prodaj on a new PLUtest and
     * records it in PLUtest.vec only if prodaj returns normally.
     */
    public void addPLUtest() throws Exception
    {
        String barString = bcTxtField.getText();
        String amountString = kTxtField.getText();
        // An empty code only moves focus and returns quietly; nothing is sent and no error dialog
        // appears.
        if (barString.length() <= 0)
        {
            bcTxtField.requestFocus();
            return;
        }
        long barCode = 0;

        amountString = amountString.replace(',', '.'); //da napravi double koji u sebi moze da ima i zareze i tacku
        // A non-numeric code makes Long.parseLong throw NumberFormatException, which
        // actionPerformed shows in its error dialog; the amount goes through SysUtil.parseLong
        // with 3 and is narrowed to int.
        barCode = Long.parseLong(barString);
        int amount = (int) SysUtil.parseLong(amountString.replace(',', '.'), 3);

        PLU plu = null;

        // For example, 123 is searched with getCode(), while 999999 and 3850000000000 are searched
        // with getBarCode(); the loop does not stop at a match, so with duplicates the last
        // matching entry in PLU.vec wins.
        if (barCode < 999999)
        {
            for (int i = 0; i < PLU.vec.size(); i++)
            {
                if (((PLU) PLU.vec.elementAt(i)).getCode() == barCode)
                {
                    plu = (PLU) PLU.vec.elementAt(i);
                }
            }
            if (plu == null)
            {
                throw new Exception("PLU (code) is not in the table!");
            }
        }
        else
        {
            for (int i = 0; i < PLU.vec.size(); i++)
            {
                if (((PLU) PLU.vec.elementAt(i)).getBarCode() == barCode)
                {
                    plu = (PLU) PLU.vec.elementAt(i);
                }
            }
            if (plu == null)
            {
                throw new Exception("PLU (barcode) is not in the table!");
            }
        }

        PLUtest pt = new PLUtest(plu, amount);
        pt.saleByCode = false;
        // Uses the same threshold as the lookup, so saleByCode is true exactly when the item was
        // found by article code.
        if (barCode < 999999)
        {
            pt.saleByCode = true;
        }

        // The finally clears both fields and returns focus to the code field whether prodaj
        // succeeds or throws; a throw also skips the addElement below, so nothing is recorded for
        // a failed sale.
        try
        {
            pt.prodaj();
        }
        finally
        {
            kTxtField.setText("");
            bcTxtField.setText("");
            // The Thread object serves only as a Runnable: invokeLater runs its run() on the event
            // thread after the current event is handled, and the thread itself is never started.
            SwingUtilities.invokeLater(new Thread()
            {
                public void run()
                {
                    bcTxtField.requestFocus(true);
                }
            });
        }
        PLUtest.vec.addElement(pt);
    }

    /**
     * Dispatches on the action commands set on the buttons, compared case-insensitively; commands
     * it does not know fall through to the refresh step.
     */
    public void actionPerformed(ActionEvent e)
    {

        String s = e.getActionCommand();


        try
        {
            if (s.equalsIgnoreCase("ADD"))
            {
                addPLUtest();
            }
            else if (s.equalsIgnoreCase("PAY"))
            {
                payBill();
            }
            else if (s.equalsIgnoreCase("STORNO_ALL"))
            {
                stornoBILL();
            }
            else if (s.equalsIgnoreCase("STORNO_LAST"))
            {
                stornoLAST();
            }
            else if (s.equalsIgnoreCase("STORNO_AMOUNT"))
            {
                stornoPLU();
            }
            // Reached only when the operation did not throw, because the catch returns before this
            // point.
            if (useRefreshState.isSelected())
            {
                sbPanel.refresh();
                szPanel.refresh();
            }

        }
        catch (Exception e1)
        {
            // The dialog title is the exception's class name, for example
            // java.lang.NumberFormatException for a non-numeric code.
            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), e1.getClass().getCanonicalName(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        finally
        {
            // A finally block runs even after the catch's return, so the table is revalidated and
            // repainted after every action, failed ones included.
            tt.revalidate();
            tt.repaint();
        }
    }

    /**
     * Cancels a quantity of one item using the same input, parsing and lookup rules as addPLUtest;
     * the device call is stornoPLU(int, int), and the PLUtest recorded on success is built with
     * the negated amount.
     */
    public void stornoPLU() throws Exception
    {
        String barString = bcTxtField.getText();
        String amountString = kTxtField.getText();
        if (barString.length() <= 0)
        {
            bcTxtField.requestFocus();
            return;
        }
        long barCode = 0;

        amountString = amountString.replace(',', '.'); //da napravi double koji u sebi moze da ima i zareze i tacku
        barCode = Long.parseLong(barString);
        int amount = (int) SysUtil.parseLong(amountString.replace(',', '.'), 3);

        PLU plu = null;

        if (barCode < 999999)
        {
            for (int i = 0; i < PLU.vec.size(); i++)
            {
                if (((PLU) PLU.vec.elementAt(i)).getCode() == barCode)
                {
                    plu = (PLU) PLU.vec.elementAt(i);
                }
            }
            if (plu == null)
            {
                throw new Exception("PLU (code) is not in the table!");
            }
        }
        else
        {
            for (int i = 0; i < PLU.vec.size(); i++)
            {
                if (((PLU) PLU.vec.elementAt(i)).getBarCode() == barCode)
                {
                    plu = (PLU) PLU.vec.elementAt(i);
                }
            }
            if (plu == null)
            {
                throw new Exception("PLU (barcode) is not in the table!");
            }
        }

        PLUtest pt = new PLUtest(plu, -amount);
        try
        {
            // The device receives the positive amount and the code reported by pt; the minus sign
            // exists only in the recorded PLUtest.
            this.stornoPLU(pt.getCode(), amount);

        }
        finally
        {
            kTxtField.setText("");
            bcTxtField.setText("");
            SwingUtilities.invokeLater(new Thread()
            {
                public void run()
                {
                    bcTxtField.requestFocus(true);
                }
            });
        }
        PLUtest.vec.addElement(pt);
    }

    /**
     * Builds device command 50 with the code and amount as ints, sends it, and reads the reply
     * back into the shared Command.instance.
     */
    public void stornoPLU(int code, int amount) throws Exception
    {
        Command command = Command.instance;

        int ret;

        // The reset clears arguments left over from an earlier exchange in the shared command
        // before new ones are appended.
        command.reset();
        command.setCmd(50);
        command.addInt(code);
        command.addInt(amount);

        PortSerial port = PortSerial.getInstance();

        port.sendFrame(command);

        port.receiveFrame(command);

        // Reads the first reply byte as an unsigned status; the & 0xFF turns a byte of -1 into
        // 255.
        ret = (Command.instance.getArray()[0]) & 0xFF;
        int cmd = Command.instance.getCmd();


        // setError is reached only when the reply command is neither 50 nor 128 and the status is
        // nonzero, so a reply that echoes 50 is accepted whatever its status byte.
        if (cmd != 50)
        {
            if (cmd != 128 && ret != 0x00)
            {
                CommandsErrors.instanceMain.setError(ret);
            }
        }
    }
    /**
     * Sends command 50 with the fixed arguments 0 and 100, then drops the most recently recorded
     * item.
     */
    public void stornoLAST() throws Exception
    {
        Command command = Command.instance;

        int ret;

        command.reset();
        command.setCmd(50);
        command.addInt(0);
        command.addInt(100);

        PortSerial port = PortSerial.getInstance();

        port.sendFrame(command);

        port.receiveFrame(command);

        ret = (Command.instance.getArray()[0]) & 0xFF;
        int cmd = Command.instance.getCmd();
        if (cmd != 50)
        {
            if (cmd != 128 && ret != 0x00)
            {
                CommandsErrors.instanceMain.setError(ret);
            }
        }
        // The removal does not depend on the status. With PLUtest.vec empty, removeElementAt(-1)
        // throws ArrayIndexOutOfBoundsException, which actionPerformed shows in its dialog.
        PLUtest.vec.removeElementAt(PLUtest.vec.size() - 1);
    }
    /**
     * Sends command 50 with the fixed arguments 65535 and 1000, then clears every recorded item.
     */
    public void stornoBILL() throws Exception
    {
        Command command = Command.instance;

        int ret;

        command.reset();
        command.setCmd(50);
        command.addInt(65535);
        command.addInt(1000);

        PortSerial port = PortSerial.getInstance();

        port.sendFrame(command);

        port.receiveFrame(command);

        ret = (Command.instance.getArray()[0]) & 0xFF;
        int cmd = Command.instance.getCmd();
        if (cmd != 50)
        {
            if (cmd != 128 && ret != 0x00)
            {
                CommandsErrors.instanceMain.setError(ret);
            }
        }
        PLUtest.vec.removeAllElements();
    }

    /**
     * Sends one payment as command 51: the amount in cents as a long, then the payment type as a
     * byte. It checks the reply like stornoPLU, and it is static so payBill calls it through the
     * class name.
     */
    public static void plati(int tip, double db) throws Exception
    {
        // Rounded to the nearest cent: 12.34 becomes 1234 cents, and a double such as 0.29 * 100
        // = 28.999... is sent as 29 cents.
        long cents = Math.round(db * 100);
        Command command = Command.instance;
        int ret;

        command.reset();
        command.setCmd(51);
        command.addLong(cents);
        command.addByte(tip);

        PortSerial port = PortSerial.getInstance();

        port.sendFrame(command);

        port.receiveFrame(command);
        ret = (Command.instance.getArray()[0]) & 0xFF;
        int cmd = Command.instance.getCmd();
        if (cmd != 51)
        {
            if (cmd != 128 && ret != 0x00)
            {
                CommandsErrors.instanceMain.setError(ret);
            }
        }
    }

    /**
     * Sends command 56 with no arguments and returns the long read at offset 8 of the reply;
     * payBill treats -1 as the end of the bill. Unlike the other exchanges, this status check
     * makes no exception for reply command 128.
     */
    public static long readBillDiference() throws Exception
    {
        Command command = Command.instance;
        PortSerial port = PortSerial.getInstance();

        command.reset();
        command.setCmd(56);

        port.sendFrame(command);

        port.receiveFrame(command);
        int ret = (command.getArray()[0]) & 0xFF;
        if (Command.instance.getCmd() != 56)
        {
            if (ret != 0x00)
            {
                CommandsErrors.instanceMain.setError(ret);
            }
        }
        // The value is returned even after an error status has been passed to setError, unless
        // that call throws.
        return command.getLong(8);
    }


    /**
     * Repeats payment entry until the bill is done or cancelled: each pass shows a PlacanjeDialog,
     * sends the chosen payment, then asks the device whether the bill is finished.
     */
    public void payBill() throws Exception
    {
        while (true)
        {
            PlacanjeDialog pd = new PlacanjeDialog();
            pd.setVisible(true);
            // pd.opt is read right after setVisible, so the loop relies on the dialog having
            // closed by then; a negative value ends payment without sending anything and leaves
            // PLUtest.vec as it was.
            if (pd.opt < 0)
            {
                return;
            }
            // A negative amount throws before any frame is sent, while 0.0 passes through to
            // plati.
            if (pd.pomf < 0.0)
            {
                throw new Exception("Wrong amount.");
            }

            TestProdajePanelSERTIFICATE.plati(pd.opt, pd.pomf);


            // This refresh comes between payments, and actionPerformed refreshes again after
            // payBill returns.
            if (useRefreshState.isSelected())
            {
                sbPanel.refresh();
                szPanel.refresh();


            }
            try
            {
                // A result of -1 clears the recorded items and ends the loop; any other value
                // shows the dialog again for a further payment, such as the rest of a partly paid
                // bill.
                long l = TestProdajePanelSERTIFICATE.readBillDiference();
                if (l == -1)
                {
                    PLUtest.vec.removeAllElements();
                    return;
                }
            }
            catch (Exception ex)
            {
                // A failed read is absorbed here: the items are cleared and the loop ends without
                // the error dialog that actionPerformed would otherwise show.
                PLUtest.vec.removeAllElements();
                return;
            }

        }

    }
}
