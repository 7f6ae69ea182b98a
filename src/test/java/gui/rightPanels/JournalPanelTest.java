package gui.rightPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.PopupListener;
import gui.RacuniMySQLDialog;
import gui.SavePanel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.ResultSet;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import journal.Journal;
import journal.JournalObjPaid;
import objects.DBManager;
import objects.lang.LanguageStrings;

import org.junit.Before;
import org.junit.Test;

import rig.Rig;

/**
 * The journal jobs, each started from its button or popup item, against a register stand-in whose
 * journal holds 30 generated records (command 73): five receipts of cashier in, payment, sale,
 * barcode sale, rebate, bus ticket and cashier out.
 */
public class JournalPanelTest {

    private JournalPanel panel;
    private SavePanel sp;

    @Before
    public void setUp() throws Exception {
        Rig.frame("INTEGRA");
        panel = Rig.panel(JournalPanel.class);
        sp = (SavePanel) field(panel, "sp");
        Rig.device("INTEGRA");
        Rig.answer("30");
        menu('G');
        press("cik");
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits until the job of the owner's worker thread has ended. */
    private static void waitIdle(Object owner) throws Exception {
        Object runner = field(owner, "runner");
        Field job = runner.getClass().getDeclaredField("job");
        job.setAccessible(true);
        for (int i = 0; i < 300 && job.getInt(runner) != 0; i++) Thread.sleep(100);
    }

    /** Presses a SavePanel button of the journal panel and waits for its job. */
    private void press(String actionCommand) throws Exception {
        Rig.click(sp, actionCommand);
        waitIdle(sp);
    }

    /** Chooses the journal text's popup item with this mnemonic and waits for its job. */
    private void menu(char mnemonic) throws Exception {
        JPopupMenu popup = null;
        for (MouseListener l : JournalPanel.text.getMouseListeners())
            if (l instanceof PopupListener) popup = (JPopupMenu) field(l, "popup");
        for (Component c : popup.getComponents()) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getMnemonic() == mnemonic) {
                final JMenuItem item = (JMenuItem) c;
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        item.doClick();
                    }
                });
                waitIdle(panel);
                return;
            }
        }
        throw new AssertionError("no item " + mnemonic);
    }

    private static String line(int n) {
        return JournalPanel.text.getText().split("\r\n")[n];
    }

    @Test
    public void readShowsEveryRecordTypeToTheEnd() {
        // 24 records in the first reply, 6 and the end mark in the second
        assertEquals(30, Journal.vec.size());
        assertEquals(31, JournalPanel.text.getLineCount());
        assertTrue(line(0), line(0).matches("R.N. 00000  Cashier: 1\tLevel: 0\tAmount: 0.00\tTime: 20\\d\\d-.*"));
        assertTrue(line(1), line(1).startsWith("R.N. 00001  Paid in cash: 384.98 din \tReceipt no.: 1\t"));
        assertTrue(line(2), line(2).startsWith("R.N. 00002  Code: 3\tPrice: 123.45\tAmount: 1.5\t"));
        assertTrue(line(2), line(2).endsWith("Receipt no.: 1"));
        assertTrue(line(3), line(3).startsWith("R.N. 00003  Barcode: 8600000000003\tPrice: 99.90\tAmount: 2.0\tn.o. 3\t"));
        assertTrue(line(4), line(4).contains("rabat: 0"));
        assertTrue(line(5), line(5).contains("LINIJA: 200\tSTART: 130\tEND: 140\tPRICE: 120.0"));
        assertTrue(line(6), line(6).contains("Cashier: 1\tLevel: 0\tAmount: 384.98\t"));
        assertTrue(line(29), line(29).startsWith("R.N. 00029  Paid by card: 384.98 din \tReceipt no.: 5"));
    }

    @Test
    public void xmlIsWrittenAndReadBack() throws Exception {
        String read = JournalPanel.text.getText();
        File f = new File("build/journal-test.xml");
        f.delete();
        Rig.chooseFile(f);
        press("sub");
        assertTrue(f.exists());
        Rig.chooseFile(f);
        press("cib");
        // every record, the rebates too
        assertEquals(30, Journal.vec.size());
        assertEquals(read.replaceAll("R.N. \\d+ ", ""), JournalPanel.text.getText().replaceAll("R.N. \\d+ ", ""));
    }

    @Test
    public void binaryFileIsWrittenAndReadBack() throws Exception {
        String read = JournalPanel.text.getText();
        File f = new File("build/journal-test.bin");
        f.delete();
        Rig.chooseFile(f);
        menu('7');
        assertEquals(30 * 20, f.length());
        JournalPanel.text.setText("");
        Rig.chooseFile(f);
        menu('3');
        assertEquals(read, JournalPanel.text.getText());
    }

    @Test
    public void resetOnlyAfterConfirmation() throws Exception {
        Rig.answer(JOptionPane.CANCEL_OPTION);
        menu('R');
        press("cik");
        assertEquals(30, Journal.vec.size());
        menu('R');
        assertEquals(LanguageStrings.getAreYouSure(), Rig.last());
        press("cik");
        assertEquals(0, Journal.vec.size());
        assertEquals("", JournalPanel.text.getText());
    }

    @Test
    public void journalIsNotSentToTheRegister() throws Exception {
        press("suk");
        assertEquals(LanguageStrings.getJournalCanNotBeSavedToCash(), Rig.last());
    }

    private static int rows(String table) throws Exception {
        ResultSet rs = DBManager.getInstance().getQueryResultSet("SELECT COUNT(*) FROM " + table);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void writesTheTablesAndShowsReceiptTotals() throws Exception {
        DBManager db = DBManager.getInstance();
        DBManager.databaseAddres = "127.0.0.1";
        DBManager.username = "root";
        DBManager.password = "";
        DBManager.databaseTableName = "journal_test";
        db.openAllMySQLDatabaseTables();
        db.executeSQLQuery("DROP DATABASE IF EXISTS journal_test");
        db.executeSQLQuery("CREATE DATABASE journal_test");
        db.closeConnection();
        db.openMySQLConnection();

        int n = Rig.messages.size();
        menu('B');
        assertEquals(n, Rig.messages.size());
        assertEquals(8, rows("journal_article"));
        assertEquals(5, rows("journal_paid"));
        assertEquals(9, rows("journal_casheer"));
        // a second write of the same journal adds no rows
        menu('B');
        assertEquals(8, rows("journal_article"));
        assertEquals(5, rows("journal_paid"));

        menu('L');
        RacuniMySQLDialog d = null;
        for (Window w : Window.getWindows())
            if (w instanceof RacuniMySQLDialog && w.isShowing()) d = (RacuniMySQLDialog) w;
        final RacuniMySQLDialog dialog = d;
        assertEquals(5, dialog.lista.getItemCount());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog.lista.setSelectedIndex(1);
                dialog.actionPerformed(null);
            }
        });
        String receipt = ((JTextArea) field(dialog, "text")).getText();
        dialog.dispose();
        assertTrue(receipt, receipt.contains("1.500  X123.45 = 185.18"));
        assertTrue(receipt, receipt.contains("   8600000000010/kom"));
        assertTrue(receipt, receipt.contains("2.000  X99.90 = 199.80"));
        assertTrue(receipt, receipt.contains("ET:   \t384.98"));
        assertTrue(receipt, receipt.contains("KARTICA:\t384.98"));
        assertTrue(receipt, receipt.contains("POVRACAJ:\t0.00"));
        // the receipt shows the time its payment was stored with
        String item = dialog.lista.getItemAt(1).toString();
        ResultSet rs = DBManager.getInstance().getQueryResultSet("SELECT * FROM journal_paid where number_of_receipt = " + item.substring(item.indexOf(' ') + 2).trim());
        rs.next();
        assertTrue(receipt, receipt.contains("   " + new java.util.Date(rs.getTimestamp("time").getTime()) + "\r\n"));
        // a payment that is stored reports success
        JournalObjPaid paid = new JournalObjPaid();
        paid.setTime("2026-01-02 03:04:05");
        assertTrue(paid.writeToBase());
    }
}
