package tables.articlesTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.GlavniFrame;
import gui.NewArticleDialog;
import gui.SavePanel;
import gui.rightPanels.ArtikliPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import gui.search.SearchPluDialog;
import gui.search.SearchPluPanel;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import objects.FiscallObjects;
import objects.PLU;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Before;
import org.junit.Test;

import rig.Rig;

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

    // ---- helpers ----

    static PLU plu(int code, String desc, long barcode, int price) {
        PLU p = new PLU();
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

    /** Waits until the article table's worker has no job (setJob(0) is refused while busy). */
    static void idle() throws Exception {
        for (int i = 0; i < 600; i++) {
            try {
                ta.runner.setJob(0);
                return;
            } catch (Exception busy) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("job did not end");
    }

    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (c.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Clicks the popup item with this mnemonic, as the user does, answers the file choosers it
     * shows with the files given, and waits for its job.
     */
    static void menu(final char m, File... files) throws Exception {
        final JMenuItem it = item(ta.popMenu.getSubElements(), m);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                it.doClick(0);
            }
        });
        for (File f : files) Rig.chooseFile(f);
        Thread.sleep(300);
        idle();
    }

    static JMenuItem item(javax.swing.MenuElement[] es, char m) {
        for (javax.swing.MenuElement e : es) {
            if (e instanceof JMenu) {
                JMenuItem i = item(((JMenu) e).getPopupMenu().getSubElements(), m);
                if (i != null) return i;
            } else if (e instanceof JMenuItem && ((JMenuItem) e).getMnemonic() == m) return (JMenuItem) e;
        }
        return null;
    }

    static void select(int from, int to) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ta.setRowSelectionInterval(from, to);
            }
        });
    }

    /** Components of one class in the showing windows whose title or class starts with owner. */
    static <T> List<T> find(Class<T> k, String owner) {
        List<T> r = new ArrayList<T>();
        for (Window w : Window.getWindows())
            if (w.isShowing() && (w.getClass().getSimpleName().startsWith(owner))) collect(w, k, r);
        return r;
    }

    static <T> void collect(Container c, Class<T> k, List<T> r) {
        for (Component x : c.getComponents()) {
            if (k.isInstance(x)) r.add(k.cast(x));
            if (x instanceof Container) collect((Container) x, k, r);
        }
    }

    static void click(final String owner, final String text) throws Exception {
        until(() -> find(AbstractButton.class, owner).stream().anyMatch(b -> text.equals(b.getText())));
        SwingUtilities.invokeAndWait(() -> find(AbstractButton.class, owner).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get().doClick(0));
    }

    // ---- local jobs ----

    @Test
    public void editCellsParsesPriceChecksCodeAndKeepsPickedDepartment() throws Exception {
        plu(5, "Milk", -1, 100);
        SwingUtilities.invokeAndWait(() -> {
            ArticleTableModel m = (ArticleTableModel) ta.getModel();
            m.setValueAt("12.5", 0, 4);
            m.setValueAt("32001", 0, 2);
            m.setValueAt("Bread", 1, 1);     // the blank entry row adds an article
            ta.editCellAt(0, 7);
            ((JComboBox<?>) ta.getEditorComponent()).setSelectedIndex(5); // the combo ends the edit
        });
        assertEquals(1250, at(0).getCena());
        assertEquals(5, at(0).getCode());
        assertEquals(5, at(0).getOdeljenje());
        assertEquals("Bread", at(1).getDesc());
        assertEquals(-1, at(1).getCode());
    }

    @Test
    public void newArticleDialogAddsAnArticleAndRefusesAnEmptyName() throws Exception {
        SwingUtilities.invokeLater(() -> new NewArticleDialog());
        until(() -> find(JTextField.class, "NewArticleDialog").size() == 4);
        List<JTextField> f = find(JTextField.class, "NewArticleDialog");
        click("NewArticleDialog", "Ok");
        until(() -> Rig.last() != null && Rig.last().equals("The article name is empty."));
        SwingUtilities.invokeAndWait(() -> {
            f.get(0).setText("Cheese");
            f.get(1).setText("77");
            f.get(3).setText("12.5");
            find(JComboBox.class, "NewArticleDialog").get(2).setSelectedIndex(3);
        });
        click("NewArticleDialog", "Ok");
        until(() -> PLU.vec.size() == 1);
        assertEquals("Cheese", at(0).getDesc());
        assertEquals(77, at(0).getCode());
        assertEquals(-1, at(0).getBarCode());
        assertEquals(1250, at(0).getCena());
        assertEquals(3, at(0).getOdeljenje());
    }

    @Test
    public void removeSelectedRowsTakesThemOutOfTheTable() throws Exception {
        plu(1, "A", -1, 1);
        plu(2, "B", -1, 1);
        plu(3, "C", -1, 1);
        select(0, 1);
        SwingUtilities.invokeAndWait(() -> ta.deleteSelectedRows());
        assertEquals(1, PLU.vec.size());
        assertEquals("C", at(0).getDesc());
    }

    @Test
    public void sortByTheSelectedColumnUpAndDown() throws Exception {
        plu(2, "b", 30, 300);
        plu(3, "c", 10, 100);
        plu(1, "a", 20, 200);
        SwingUtilities.invokeAndWait(() -> ta.setColumnSelectionInterval(2, 2));
        menu('>');
        assertEquals("a b c", at(0).getDesc() + " " + at(1).getDesc() + " " + at(2).getDesc());
        SwingUtilities.invokeAndWait(() -> ta.setColumnSelectionInterval(3, 3));
        menu('<');
        assertEquals("b a c", at(0).getDesc() + " " + at(1).getDesc() + " " + at(2).getDesc());
    }

    @Test
    public void searchFiltersByDescriptionAndItsTableParsesPrices() throws Exception {
        plu(1, "Milk", -1, 100);
        plu(2, "Bread", -1, 100);
        plu(3, "Milk chocolate", -1, 100);
        SwingUtilities.invokeAndWait(() -> SearchPluDialog.getInstance()); // built once, on the EDT
        SwingUtilities.invokeLater(() -> SearchPluDialog.getInstance().setVisible(true));
        until(() -> SearchPluDialog.getInstance().isShowing());
        JTextField f = find(JTextField.class, "SearchPluDialog").get(0);
        SwingUtilities.invokeAndWait(() -> {
            f.setText("milk");
            f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_K, 'k'));
        });
        until(() -> PLU.vecView.size() == 2);
        SwingUtilities.invokeAndWait(() -> {
            SearchPluDialog.getInstance().tablePanel.table.getModel().setValueAt("12.5", 1, 4);
            SearchPluDialog.getInstance().setVisible(false);
        });
        assertEquals(1250, at(2).getCena());
    }

    static File sheet(String name, String[][] rows) throws Exception {
        File f = new File("build", name);
        f.getParentFile().mkdirs();
        WritableWorkbook w = Workbook.createWorkbook(f);
        WritableSheet s = w.createSheet("s", 0);
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) s.addCell(new Label(c, r, rows[r][c]));
        w.write();
        w.close();
        return f;
    }

    @Test
    public void excelImportReadsTheSheetAndKeepsCents() throws Exception {
        File f = sheet("import.xls", new String[][] {{"Milk", "1", "", "0.29", "1", "1", "1"},
                {"Bread", "2", "8600001", "12,5", "2", "2", "3"}});
        menu('T', f);
        click("ImportXlsDialog", "Import");
        until(() -> PLU.vec.size() == 2);
        assertEquals(29, at(0).getCena());
        assertEquals(1250, at(1).getCena());
        assertEquals(8600001L, at(1).getBarCode());
        assertEquals(2, at(1).getOdeljenje());
    }

    @Test
    public void excelImportOfAFileThatIsNotXlsShowsTheError() throws Exception {
        File f = new File("build/not.xls");
        Files.write(f.toPath(), "just text".getBytes());
        int n = Rig.messages.size();
        menu('T', f);
        until(() -> Rig.messages.size() > n);
        assertTrue(Rig.last(), Rig.last().contains("OLE"));
    }

    @Test
    public void excelExportWritesTheTable() throws Exception {
        plu(7, "Tea", 123, 250);
        new File("temporary.xls").delete();
        menu('R');
        until(() -> {
            try {
                return "Tea".equals(Workbook.getWorkbook(new File("temporary.xls")).getSheet(0).getCell(1, 1).getContents());
            } catch (Exception notYet) {
                return false;
            }
        });
        assertEquals("2.50", Workbook.getWorkbook(new File("temporary.xls")).getSheet(0).getCell(4, 1).getContents());
    }

    @Test
    public void txtImportReadsTabSeparatedUtf16() throws Exception {
        File f = new File("build/import.txt");
        try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(f), "UTF-16")) {
            w.write("1\tMilk\t0,29\t1\r\n5\tBread\t12.50\t2,5\t3\r\n");
        }
        menu('N', f);
        until(() -> PLU.vec.size() == 2);
        assertEquals(29, at(0).getCena());
        assertEquals(0, at(0).getPoreskaStopa());
        assertEquals(1250, at(1).getCena());
        assertEquals(2, at(1).getPoreskaStopa());
    }

    @Test
    public void binaryFileSaveThenLoadGivesTheSameArticlesAndCancelKeepsThem() throws Exception {
        plu(1, "Milk", 8600001, 129);
        plu(32000, "Bread", -1, 99999);
        File f = new File("ARTICLES/test.hcp");
        menu('S', f);
        PLU.vec.clear();
        menu('L', f);
        assertEquals(2, PLU.vec.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "Milk" : "Bread", at(i).getDesc());
            assertEquals(i == 0 ? 8600001L : -1L, at(i).getBarCode());
            assertEquals(i == 0 ? 129 : 99999, at(i).getCena());
            assertEquals(i == 0 ? 1 : 32000, at(i).getCode());
            assertEquals("2 3 4", at(i).getOdeljenje() + " " + at(i).getJedinicaMere() + " " + at(i).getPoreskaStopa());
        }
        menu('L', (File) null);
        assertEquals(2, PLU.vec.size());
    }

    @Test
    public void priceFileHoldsCodeAndPriceOfTheSelectedArticles() throws Exception {
        plu(3, "A", -1, 0x01020304);
        plu(4, "B", -1, 5);
        select(0, 0);
        File f = new File("ARTICLES/price.hcp");
        menu('P', f);
        byte[] b = Files.readAllBytes(f.toPath());
        assertEquals("[2, 11, 3, 0, 4, 3, 2, 1, 13, 10]", java.util.Arrays.toString(b));
    }

    @Test
    public void randomTestArticlesAsksTheCountAndChecksIt() throws Exception {
        Rig.answer("40000");
        menu('3');
        assertEquals("The value is not correct.", Rig.last());
        Rig.answer("25");
        menu('3');
        assertEquals(25, PLU.vec.size());
        for (int i = 0; i < 25; i++) {
            assertEquals(i + 1, at(i).getCode());
            assertTrue(at(i).getCena() > 100 && at(i).getCena() < 10000 && at(i).getDesc().startsWith("Artikal" + (i + 1)));
        }
    }

    // ---- jobs against the register stand-in ----

    /** Presses a button of the Articles SavePanel bar and waits for its job. */
    static void bar(String command) throws Exception {
        ArtikliPanel p = Rig.panel(ArtikliPanel.class);
        Rig.click(p, command);
        java.lang.reflect.Field r = SavePanel.class.getDeclaredField("runner"), j = null;
        r.setAccessible(true);
        for (Component c : ((Container) p).getComponents()) collect((Container) c, SavePanel.class, new ArrayList<SavePanel>());
        List<SavePanel> sp = new ArrayList<SavePanel>();
        collect(p, SavePanel.class, sp);
        Object runner = r.get(sp.get(0));
        j = runner.getClass().getDeclaredField("job");
        j.setAccessible(true);
        Thread.sleep(200);
        for (int i = 0; i < 600 && j.getInt(runner) != 0; i++) Thread.sleep(50);
    }

    static String codes() {
        StringBuilder b = new StringBuilder();
        for (Object o : PLU.vec) b.append(((PLU) o).getCode()).append(' ').append(((PLU) o).getDesc()).append(';');
        return b.toString();
    }

    @Test
    public void programSelectedThenReadFromTheRegisterGivesTheSameArticles() throws Exception {
        Rig.device("INTEGRA");
        plu(1, "Čaj šljiva", 8600001, 129);
        plu(2, "Milk", -1, 99999);
        plu(3, "Bread", 77, 5);
        select(0, 1);
        menu('U');                                 // two rows: command 12 in the long form
        select(2, 2);
        menu('U');                                 // one row: command 12 on its own
        PLU.vec.clear();
        bar("cik");                                // departments 37, units 61, articles 19
        assertEquals("1 Čaj šljiva;2 Milk;3 Bread;", codes());
        assertEquals(8600001L, at(0).getBarCode());
        assertEquals(-1L, at(1).getBarCode());
        assertEquals(99999, at(1).getCena());
        assertEquals("2 3 4", at(2).getOdeljenje() + " " + at(2).getJedinicaMere() + " " + at(2).getPoreskaStopa());
    }

    @Test
    public void deleteSelectedAndAllInTheRegister() throws Exception {
        Rig.device("INTEGRA");
        plu(1, "A", -1, 100);
        plu(2, "B", -1, 100);
        plu(3, "C", -1, 100);
        select(0, 3);
        menu('U');
        select(1, 1);
        menu('D');                                 // command 13 after "Are you sure?"
        bar("cik");
        assertEquals("1 A;3 C;", codes());
        menu('1');                                 // command 14
        bar("cik");
        assertEquals("", codes());
    }

    @Test
    public void salesAreReadWithTheArticlesOrForTheTableAndReset() throws Exception {
        Rig.device("INTEGRA");
        plu(1, "A", -1, 150).setBarCode(-1);
        plu(2, "B", -1, 200);
        select(0, 1);
        menu('U');
        at(0).sell(2000);                          // a sale of 2 x A and 1 x B at the register
        at(1).sell(1000);
        PLU.vec.clear();
        menu('X');                                 // command 29: articles with their sales
        assertEquals("1 A;2 B;", codes());
        assertEquals("300 2000 200 1000", at(0).getProdato() + " " + at(0).getKolicina() + " "
                + at(1).getProdato() + " " + at(1).getKolicina());
        PLU.vec.remove(1);
        at(0).setProdato(0);
        menu('Z');                                 // command 27: sales of the table's articles
        assertEquals(300, at(0).getProdato());
        assertEquals(2000, at(0).getKolicina());
        menu('Y');                                 // command 17
        menu('Z');
        assertEquals(0, at(0).getProdato());
    }

    @Test
    public void changePricesInTheRegister() throws Exception {
        Rig.device("INTEGRA");
        plu(1, "A", -1, 100);
        plu(2, "B", -1, 100);
        select(0, 1);
        menu('U');
        at(0).setCena(4321);
        at(1).setCena(5);
        menu('C');                                 // command 11
        PLU.vec.clear();
        bar("cik");
        assertEquals(4321, at(0).getCena());
        assertEquals(5, at(1).getCena());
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
        Rig.click(Rig.panel(ArtikliPanel.class), "sub");
        Rig.chooseFile(f);
        bar("sub");
        PLU.vec.clear();
        Rig.click(Rig.panel(ArtikliPanel.class), "cib");
        Rig.chooseFile(f);
        bar("cib");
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

    @Test
    public void searchProgramsAndChangesPricesOfTheFoundArticles() throws Exception {
        Rig.device("INTEGRA");
        plu(1, "A description longer than thirty-four characters", 5, 100);
        plu(2, "Another rather long description of forty", 6, 200);
        String c = "1 " + at(0).getDesc().substring(0, 34) + ";2 " + at(1).getDesc().substring(0, 34) + ";";
        search("desc", "Program selected");
        at(0).setCena(7);
        at(1).setCena(8);
        search("desc", "Change prices in register");
        PLU.vec.clear();
        bar("cik");
        assertEquals(c, codes());
        assertEquals(6L, at(1).getBarCode());
        assertEquals(8, at(1).getCena());
    }

    @Test
    public void printerModeProgramsReadsPrintsAndGivesTheNextFreeCode() throws Exception {
        GlavniFrame.PRINTER = true;
        try {
            Rig.device("PRINTER");
            plu(1, "Coffee", -1, 150);
            plu(2, "Tea", -1, 120);
            plu(70000, "A long printer description over 32", -1, 99);
            select(0, 1);
            menu('U');                             // command 12, printer records
            search("o", "Program selected");       // the search's program, printer records too
            PLU.vec.clear();
            bar("cik");                            // units 61, articles 19
            assertEquals("1 Coffee;2 Tea;70000 A long printer description over;", codes());
            assertEquals("150 0 3 4", at(0).getCena() + " " + at(0).getOdeljenje() + " " + at(0).getJedinicaMere() + " " + at(0).getPoreskaStopa());
            ta.runner.setJob(TableArticle.MainThread.PRINT_ARTICLES);   // 21 until the last, 28, 27
            idle();
            Rig.waitForDevice("--- paper cut ---");
            assertTrue(Rig.deviceOutput().contains("70000 A long printer description over"));
            select(1, 1);
            ta.runner.setJob(TableArticle.MainThread.PRINT_SELECTED_ARTICLES);
            idle();
            ta.runner.setJob(TableArticle.MainThread.NEXT_FREE_CODE);  // 19 with 0
            idle();
            assertEquals("CODE: 3", Rig.last());
            Rig.answer("75001");
            ta.runner.setJob(TableArticle.MainThread.PRINT_ARTICLES_BY_CODE);
            idle();
            assertEquals("The value is not correct.", Rig.last());
        } finally {
            GlavniFrame.PRINTER = false;
        }
    }

    @Test
    public void mysqlSaveLoadAndSalesAfterToolsConnect() throws Exception {
        Rig.device("INTEGRA");
        int n = Rig.messages.size();
        Rig.click(Rig.panel(gui.rightPanels.ToolsPanel.class), "CONNECT");   // the HCP base, named from the register
        Thread.sleep(3000);
        assertEquals(n, Rig.messages.size());
        plu(1, "Milk 'fresh'", 8600001, 129);
        plu(2, "Bread", -1, 99);
        menu('B');
        PLU.vec.clear();
        menu('^');
        assertEquals("1 Milk  fresh;2 Bread;", codes());
        assertEquals(8600001L, at(0).getBarCode());
        assertEquals("2 3 4", at(1).getOdeljenje() + " " + at(1).getJedinicaMere() + " " + at(1).getPoreskaStopa());
        objects.DBManager db = objects.DBManager.getInstance();
        db.executeSQLQuery("DROP TABLE IF EXISTS `journal_article`;");
        db.executeSQLQuery(journal.JournalObjArticle.sqlCreateTable);
        db.executeSQLQuery("INSERT INTO journal_article (code, price, amount) VALUES (1, 129, 2000), (1, 129, 1000), (2, 99, 1000);");
        menu('*');
        assertEquals("3000 387 1000 99", at(0).getKolicina() + " " + at(0).getProdato() + " " + at(1).getKolicina() + " " + at(1).getProdato());
    }
}
