package tables.articlesTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.*;
import gui.rightPanels.ArtikliPanel;
import gui.rightPanels.ToolsPanel;
import gui.search.SearchPluDialog;

import java.awt.*;
import java.awt.event.KeyEvent;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.*;

import journal.JournalObjArticle;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import objects.*;

import org.junit.Before;
import org.junit.Test;

import rig.Rig;
import util.comPort.PortSerial;

/** The Articles panel's jobs, started as the user starts them, against files, the stand-in and MariaDB. */
public class ArticlesTest {

    static TableArticle ta;

    @Before
    public void setUp() throws Exception {
        Rig.frame("INTEGRA");
        ta = GlavniFrame.getInstance().articlePanel.ta;
        idle();
        PLU.vec.clear();
        for (FiscallObjects.odeljenje o : FiscallObjects.odeljenja) o.opis = "";
    }

    static PLU plu(int code, String desc, long barcode, int price) {
        PLU p = new PLU();                         // department 2, unit 3, VAT 4
        p.setCode(code);
        p.setDesc(desc);
        p.setBarCode(barcode);
        p.setCena(price);
        p.setOdeljenje((byte) 2);
        p.setJedinicaMere(3);
        p.setPoreskaStopa((byte) 4);
        PLU.vec.add(p);
        return p;
    }

    static PLU at(int i) {
        return (PLU) PLU.vec.get(i);
    }

    /** "code description;" of every article in the table. */
    static String codes() {
        String b = "";
        for (Object o : PLU.vec) b += ((PLU) o).getCode() + " " + ((PLU) o).getDesc() + ";";
        return b;
    }

    static String fields(PLU p) {
        return p.getBarCode() + " " + p.getCena() + " " + p.getOdeljenje() + " " + p.getJedinicaMere() + " " + p.getPoreskaStopa();
    }

    /** Waits until the table's worker has no job: setJob(0) is refused while one runs. */
    static void idle() throws Exception {
        until(() -> { try { ta.runner.setJob(0); return true; } catch (Exception busy) { return false; } });
    }

    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 600 && !c.call(); i++) Thread.sleep(50);
        assertTrue("condition not met", c.call());
    }

    /** Clicks the popup item with this mnemonic, answers its file choosers, waits for its job. */
    static void menu(char m, File... files) throws Exception {
        JMenuItem it = item(ta.popMenu.getSubElements(), m);
        for (File f : files) Rig.chooseFile(f);
        SwingUtilities.invokeAndWait(() -> it.doClick(0));   // its job is set when this returns
        idle();
    }

    static JMenuItem item(MenuElement[] es, char m) {
        for (MenuElement e : es) {
            JMenuItem i = e instanceof JMenu ? item(((JMenu) e).getPopupMenu().getSubElements(), m)
                    : ((JMenuItem) e).getMnemonic() == m ? (JMenuItem) e : null;
            if (i != null) return i;
        }
        return null;
    }

    static void select(int from, int to) throws Exception {
        SwingUtilities.invokeAndWait(() -> ta.setRowSelectionInterval(from, to));
    }

    /** Components of a class in the showing windows of a class named owner. */
    static <T> List<T> find(Class<T> k, String owner) {
        List<T> r = new ArrayList<T>();
        for (Window w : Window.getWindows())
            if (w.isShowing() && w.getClass().getSimpleName().equals(owner)) collect(w, k, r);
        return r;
    }

    static <T> void collect(Container c, Class<T> k, List<T> r) {
        for (Component x : c.getComponents()) {
            if (k.isInstance(x)) r.add(k.cast(x));
            if (x instanceof Container) collect((Container) x, k, r);
        }
    }

    static void click(String owner, String text) throws Exception {
        until(() -> find(AbstractButton.class, owner).stream().anyMatch(b -> text.equals(b.getText())));
        SwingUtilities.invokeAndWait(() -> find(AbstractButton.class, owner).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get().doClick(0));
    }

    /** Presses a button of the Articles SavePanel bar (cib, sub, cik, suk) and waits for its job. */
    static void bar(String command, File... files) throws Exception {
        List<SavePanel> sp = new ArrayList<SavePanel>();
        collect(Rig.panel(ArtikliPanel.class), SavePanel.class, sp);
        Object runner = field(sp.get(0), SavePanel.class, "runner");
        for (File f : files) Rig.chooseFile(f);
        Rig.click(Rig.panel(ArtikliPanel.class), command);
        Thread.sleep(200);
        until(() -> (Integer) field(runner, runner.getClass(), "job") == 0);
    }

    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Opens the search dialog, types text, selects what it finds, presses a button and closes. */
    static void search(String text, String button) throws Exception {
        SwingUtilities.invokeAndWait(() -> SearchPluDialog.getInstance());
        SwingUtilities.invokeLater(() -> SearchPluDialog.getInstance().setVisible(true));
        until(() -> SearchPluDialog.getInstance().isShowing());
        JTextField f = find(JTextField.class, "SearchPluDialog").get(0);
        SwingUtilities.invokeAndWait(() -> {
            f.setText(text);
            f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_K, 'k'));
        });
        until(() -> PLU.vecView.size() > 0);
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> SearchPluDialog.getInstance().tablePanel.table.selectAll());
        click("SearchPluDialog", button);
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> SearchPluDialog.getInstance().setVisible(false));
    }

    // ---- local jobs ----

    @Test
    public void editCellsParsesPricesChecksCodesAndKeepsThePickedDepartment() throws Exception {
        plu(5, "Milk", -1, 100);
        SwingUtilities.invokeAndWait(() -> {
            ta.getModel().setValueAt("12.5", 0, 4);
            ta.getModel().setValueAt("32001", 0, 2);
            ta.getModel().setValueAt("Bread", 1, 1);          // the blank entry row adds an article
            ta.editCellAt(0, 7);
            ((JComboBox<?>) ta.getEditorComponent()).setSelectedIndex(5); // unnamed department 5; ends the edit
        });
        assertEquals("5 1250 5", at(0).getCode() + " " + at(0).getCena() + " " + at(0).getOdeljenje());
        assertEquals("-1 Bread;", at(1).getCode() + " " + at(1).getDesc() + ";");
    }

    @Test
    public void newArticleDialogAddsAnArticleAndRefusesAnEmptyNameOrABadCode() throws Exception {
        SwingUtilities.invokeLater(() -> new NewArticleDialog());
        until(() -> find(JTextField.class, "NewArticleDialog").size() == 4);
        List<JTextField> f = find(JTextField.class, "NewArticleDialog");
        click("NewArticleDialog", "Ok");
        until(() -> "The article name is empty.".equals(Rig.last()));
        SwingUtilities.invokeAndWait(() -> f.get(0).setText("Cheese"));
        SwingUtilities.invokeAndWait(() -> f.get(1).setText("32001"));
        click("NewArticleDialog", "Ok");
        until(() -> "The article code is not valid.".equals(Rig.last()));
        SwingUtilities.invokeAndWait(() -> {
            f.get(1).setText("77");
            f.get(3).setText("12,5");
            find(JComboBox.class, "NewArticleDialog").get(2).setSelectedIndex(3);
        });
        click("NewArticleDialog", "Ok");
        until(() -> PLU.vec.size() == 1);
        assertEquals("77 Cheese;", codes());
        assertEquals("-1 1250 3 0 0", fields(at(0)));
    }

    @Test
    public void removeRowsAndSortByTheSelectedColumn() throws Exception {
        plu(2, "b", 30, 300);
        plu(9, "x", 40, 100);
        plu(3, "c", 10, 100);
        plu(1, "a", 20, 200);
        select(1, 1);
        SwingUtilities.invokeAndWait(() -> ta.deleteSelectedRows());
        SwingUtilities.invokeAndWait(() -> ta.setColumnSelectionInterval(2, 2));
        menu('>');
        assertEquals("1 a;2 b;3 c;", codes());
        SwingUtilities.invokeAndWait(() -> ta.setColumnSelectionInterval(3, 3));
        menu('<');
        assertEquals("2 b;1 a;3 c;", codes());
    }

    @Test
    public void excelImportKeepsCentsRefusesAFileThatIsNotXlsAndExportWritesTheTable() throws Exception {
        File f = new File("build/import.xls");
        WritableWorkbook w = Workbook.createWorkbook(f);
        WritableSheet s = w.createSheet("s", 0);
        String[][] rows = {{"Milk", "1", "", "0.29", "1", "1", "1"}, {"Bread", "2", "8600001", "12,5", "2", "2", "3"}};
        for (int r = 0; r < 2; r++)
            for (int c = 0; c < 7; c++) s.addCell(new Label(c, r, rows[r][c]));
        w.write();
        w.close();
        menu('T', f);
        click("ImportXlsDialog", "Import");
        until(() -> PLU.vec.size() == 2);
        assertEquals("-1 29 0 0 0|8600001 1250 2 1 1", fields(at(0)) + "|" + fields(at(1)));

        File t = new File("build/not.xls");
        Files.write(t.toPath(), "just text".getBytes());
        int n = Rig.messages.size();
        menu('T', t);
        until(() -> Rig.messages.size() > n);
        assertTrue(Rig.last(), Rig.last().contains("OLE"));
        new File("temporary.xls").delete();
        menu('R');                                 // export: the file is written, then Windows is asked to open it
        until(() -> {
            // jxl can loop forever on a half-written file, so it is read only once the export thread has ended
            if (Thread.getAllStackTraces().keySet().stream().anyMatch(th -> th.getClass().getName().startsWith("gui.HCPTable$")))
                return false;
            try {
                return "12.50".equals(Workbook.getWorkbook(new File("temporary.xls")).getSheet(0).getCell(4, 2).getContents());
            } catch (Exception notYet) {
                return false;
            }
        });
    }

    @Test
    public void txtImportReadsTabSeparatedUtf16() throws Exception {
        File f = new File("build/import.txt");
        try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(f), "UTF-16")) {
            w.write("1\tMilk\t0,29\t1\r\n5\tBread\t12.50\t2,5\t3\r\n");
        }
        menu('N', f);
        until(() -> PLU.vec.size() == 2);
        assertEquals("1 Milk;5 Bread;", codes());
        assertEquals("-1 29 0 0 0|-1 1250 0 0 2", fields(at(0)) + "|" + fields(at(1)));
        Rig.device("INTEGRA");
        bar("suk");                                // both pass the check (no barcode 0 twice)
        PLU.vec.clear();
        bar("cik");
        assertEquals("1 Milk;5 Bread;", codes());
    }

    @Test
    public void binaryFileSaveThenLoadGivesTheSameArticlesCancelKeepsThemAndPriceFile() throws Exception {
        plu(1, "Čaj šljiva", 8600001, 129);
        plu(32000, "Bread", -1, 99999);
        String before = codes() + fields(at(0)) + fields(at(1));
        File f = new File("ARTICLES/test.hcp");
        menu('S', f);
        PLU.vec.clear();
        menu('L', f);
        assertEquals(before, codes() + fields(at(0)) + fields(at(1)));
        menu('L', (File) null);
        assertEquals(2, PLU.vec.size());
        at(0).setCena(0x01020304);
        select(0, 0);
        menu('P', f = new File("ARTICLES/price.hcp"));   // price file: header, code, price of the selected
        assertEquals("[2, 11, 1, 0, 4, 3, 2, 1, 13, 10]", Arrays.toString(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void randomTestArticlesCheckTheCount() throws Exception {
        Rig.answer("40000");
        menu('3');
        assertEquals("The value is not correct.", Rig.last());
        Rig.answer("25");
        menu('3');
        assertEquals(25, PLU.vec.size());
        assertTrue(at(24).getCode() == 25 && at(24).getCena() > 100 && at(24).getDesc().startsWith("Artikal25"));
    }

    // ---- jobs against the register stand-in ----

    @Test
    public void programReadAndDeleteInTheRegister() throws Exception {
        Rig.device("INTEGRA");
        plu(1, "Čaj šljiva", 8600001, 129);
        plu(2, "Milk", -1, 99999);
        plu(3, "Bread", 77, 5);
        String before = codes() + fields(at(0)) + fields(at(1)) + fields(at(2));
        select(0, 1);
        menu('U');                                 // two rows: command 12 in the long form
        select(2, 2);
        menu('U');                                 // one row: command 12 on its own
        PLU.vec.clear();
        bar("cik");                                // departments 37, units 61, articles 19
        assertEquals(before, codes() + fields(at(0)) + fields(at(1)) + fields(at(2)));
        at(0).setDesc("changed");
        select(0, 0);
        menu('6');                                 // read by code (19)
        assertEquals("Čaj šljiva", at(0).getDesc());
        menu('E');                                 // delete by barcode (18)
        select(1, 1);
        menu('D');                                 // delete by code (13) after "Are you sure?"
        bar("cik");
        assertEquals("3 Bread;", codes());
        menu('1');                                 // delete all (14)
        bar("cik");
        assertEquals("", codes());
    }

    @Test
    public void salesAreReadWithTheArticlesOrForTheTableAndReset() throws Exception {
        Rig.device("INTEGRA");
        plu(1, "A", -1, 150);
        plu(2, "B", -1, 200);
        select(0, 1);
        menu('U');
        at(0).sell(2000);                          // 2 x A and 1 x B sold at the register
        at(1).sell(1000);
        PLU.vec.clear();
        menu('X');                                 // command 29: articles with their sales
        assertEquals("1 A;2 B;", codes());
        assertEquals("300 2000 200 1000", at(0).getProdato() + " " + at(0).getKolicina() + " "
                + at(1).getProdato() + " " + at(1).getKolicina());
        PLU.vec.remove(1);
        at(0).setProdato(0);
        menu('Z');                                 // command 27: sales of the table's articles only
        assertEquals("300 2000", at(0).getProdato() + " " + at(0).getKolicina());
        menu('Y');                                 // command 17
        menu('Z');
        assertEquals(0, at(0).getProdato());
    }

    @Test
    public void searchAndTableProgramAndChangePricesInTheRegister() throws Exception {
        Rig.device("INTEGRA");
        plu(1, "A", -1, 100);
        plu(2, "B", -1, 100);
        plu(3, "A description longer than thirty-four characters", 5, 100);
        plu(4, "Another rather long description of forty", 6, 200);
        select(0, 1);
        menu('U');
        search("desc", "Program selected");        // filter on the description, program (12)
        assertEquals(2, PLU.vecView.size());
        String c = codes().replace(at(2).getDesc(), at(2).getDesc().substring(0, 34)).replace(at(3).getDesc(), at(3).getDesc().substring(0, 34));
        at(0).setCena(4321);
        select(0, 0);
        menu('C');                                 // command 11
        SwingUtilities.invokeAndWait(() -> SearchPluDialog.getInstance().tablePanel.table.getModel().setValueAt("7.5", 0, 4));
        search("desc", "Change prices in register");
        PLU.vec.clear();
        bar("cik");
        assertEquals(c, codes());
        assertEquals("-1 4321 100 750 200", at(0).getBarCode() + " " + at(0).getCena() + " " + at(1).getCena() + " " + at(2).getCena() + " " + at(3).getCena());
    }

    @Test
    public void xmlFileSaveAndOpenThenSendToTheRegisterSkipsWhatTheCheckRejects() throws Exception {
        Rig.device("INTEGRA");
        plu(2, "B", -1, 200);
        plu(31999, "X", -1, 100);
        plu(31999, "X twin", -1, 100);             // the check marks both
        plu(40000, "Code out of range", -1, 100);  // the register refuses its frame
        for (int i = 10; i < 40; i++) plu(i, "Article number " + i, 1000 + i, 100 + i);
        File f = new File("build/articles.xml");
        f.delete();
        bar("sub", f);
        PLU.vec.clear();
        bar("cib", f);
        assertEquals(34, PLU.vec.size());
        assertEquals("X twin", at(2).getDesc());
        int n = Rig.messages.size();
        bar("suk");                                // check (Yes), then command 12 in batches
        until(() -> Rig.messages.size() > n + 1);
        assertEquals("Some articles were not programmed. They are marked red in the table.", Rig.last());
        PLU.vec.clear();
        bar("cik");
        assertEquals(31, PLU.vec.size());
        assertEquals("39 Article number 39", at(30).getCode() + " " + at(30).getDesc());
        int m = Rig.messages.size();
        select(0, 1);
        menu('U');                                 // a later program of good rows reports no error
        assertEquals(m, Rig.messages.size());
    }

    @Test
    public void printerModeProgramsReadsPrintsAndGivesTheNextFreeCode() throws Exception {
        GlavniFrame.PRINTER = true;
        PortSerial.SOX = 3;                        // what a printer-mode start sets
        try {
            Rig.device("PRINTER");
            plu(1, "Coffee", -1, 150);
            plu(2, "Tea", -1, 120);
            plu(70000, "A long printer description over 32", -1, 99);
            plu(4, "Juice" + " ".repeat(30), -1, 10);  // as a binary file gives it: padded
            select(0, 1);
            menu('U');                             // command 12, printer records
            select(3, 3);
            menu('U');                             // one row: command 12 on its own
            search("o", "Program selected");       // the search's program, printer records too
            PLU.vec.clear();
            bar("cik");                            // units 61, articles 19
            assertEquals("1 Coffee;2 Tea;4 Juice;70000 A long printer description over;", codes());
            assertEquals("-1 150 0 3 4", fields(at(0)));
            ta.runner.setJob(TableArticle.MainThread.PRINT_ARTICLES); idle();          // 21 until the last, 28, 27
            Rig.waitForDevice("--- paper cut ---");
            assertTrue(Rig.deviceOutput().contains("70000 A long printer description over"));
            select(1, 1);
            ta.runner.setJob(TableArticle.MainThread.PRINT_SELECTED_ARTICLES); idle(); // 21
            ta.runner.setJob(TableArticle.MainThread.NEXT_FREE_CODE); idle();          // 19 with 0
            assertEquals("CODE: 3", Rig.last());
            Rig.answer("75001");
            ta.runner.setJob(TableArticle.MainThread.PRINT_ARTICLES_BY_CODE); idle();
            assertEquals("The value is not correct.", Rig.last());
        } finally {
            GlavniFrame.PRINTER = false;
            PortSerial.SOX = 1;
        }
    }

    @Test
    public void mysqlSaveLoadAndSalesAfterToolsConnect() throws Exception {
        Rig.device("INTEGRA");
        int n = Rig.messages.size();
        Rig.click(Rig.panel(ToolsPanel.class), "CONNECT");       // the HCP base, named from the register
        Thread.sleep(3000);
        assertEquals(n, Rig.messages.size());
        plu(1, "Milk 'fresh'", 8600001, 129);
        plu(2, "Bread", -1, 99);
        menu('B');
        PLU.vec.clear();
        menu('^');
        assertEquals("1 Milk  fresh;2 Bread;", codes());
        assertEquals("8600001 129 2 3 4", fields(at(0)));
        DBManager db = DBManager.getInstance();
        db.executeSQLQuery("DROP TABLE IF EXISTS `journal_article`;");
        db.executeSQLQuery(JournalObjArticle.sqlCreateTable);
        db.executeSQLQuery("INSERT INTO journal_article (code, price, amount) VALUES (1, 129, 2000), (1, 129, 1000), (2, 99, 1000);");
        menu('*');
        assertEquals("3000 387 1000 99", at(0).getKolicina() + " " + at(0).getProdato() + " " + at(1).getKolicina() + " " + at(1).getProdato());
    }
}
