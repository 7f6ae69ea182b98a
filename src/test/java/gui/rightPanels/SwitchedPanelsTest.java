package gui.rightPanels;

import static org.junit.Assert.*;

import cashRegister.Command;
import gui.*;

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.*;

import objects.*;

import org.junit.*;

import rig.Rig;
import tables.displayTable.TableDisplay;
import tables.displayTable2.*;
import tables.testTable.PLUtest;
import util.comPort.PortSerial;

/** The parts behind GlavniFrame's switches HCP, TEST_PRODAJE and SERTIFICATE, built by the tests, against a new stand-in. */
public class SwitchedPanelsTest {
    private final List<PLU> sold = new ArrayList<PLU>();
    private final List<RightPanel> built = new ArrayList<RightPanel>();

    @Before
    public void device() throws Exception {
        Rig.frame("INTEGRA");
        Rig.device("INTEGRA");
    }

    /** Takes the articles and the panels a test added back out of the program. */
    @After
    public void drop() {
        PLU.vec.removeAll(sold);
        PLUtest.vec.clear();
        for (RightPanel p : built) {
            RightPanelListener.vec.remove(p);
            GlavniFrame.getInstance().leftPanel.remove(p.button);
            GlavniFrame.getInstance().rightPane.remove(p);
        }
    }

    @Test
    public void fiscalDataListsResetsRatesAndDailiesOverSeveralFrames() throws Exception {
        FiscalDataPanel p = new FiscalDataPanel();
        built.add(p);
        for (int i = 0; i < 40; i++) rates(1000 + i, 0);   // 40 rate records: three reply frames
        cmd(5).addByte(1); send();
        cmd(5).addByte(3); send();
        Command c = cmd(224); c.addByte(2); c.addLong(12000); c.addInt(3); send();
        JTextArea t = (JTextArea) field(p, "text");
        run(p, "TAX");
        String r = t.getText(), a = FiscallObjects.poreskeStope[0].opis;
        assertTrue(r, r.contains("r.b. 40\r\n") && !r.contains("r.b. 41") && r.contains(a + ":\t10.38") && r.contains(a + ":\t10.39"));
        run(p, "RESET");
        assertTrue(t.getText().matches("(?s)r\\.b\\. 1\ttype P.*r\\.b\\. 2\ttype C.*"));
        run(p, "DAILY");
        assertTrue(t.getText().contains("r.b. 2 :: 3") && t.getText().contains("120.00"));
    }

    @Test
    public void periodicalReportSumsTaxPerRateAndPrintsOnTheRegister() throws Exception {
        FiscalDataPanel p = new FiscalDataPanel();
        built.add(p);
        rates(2000, 1000);
        article(1, 0, 12000);
        article(2, 1, 5500);
        Thread.sleep(1100);                                  // the days come after the rates
        sale(1, 1000, 2, 2000);
        sale(1, 1000, 0, 0);
        all(p, AbstractButton.class, "Stampaj na kasi").get(0).setSelected(true);
        run(p, "TEST_PERIODICNI");
        String r = text(shown(PeriodicalDialog.class, true));
        String a = FiscallObjects.poreskeStope[0].opis, g = FiscallObjects.poreskeStope[1].opis;
        assertTrue(r, r.contains("P" + a + ":   \t40.00") && r.contains("P" + g + ":   \t10.00") && r.contains("PT:   \t50.00"));
        assertTrue(r, r.contains("E" + a + ":   \t240.00") && r.contains("ET:   \t350.00") && r.contains("BD  1   -   2"));
        String out = Rig.deviceOutput();
        assertTrue(out, out.contains("from " + new SimpleDateFormat("dd.MM.yyyy").format(new Date())) && out.contains("TOTAL 350.00"));
    }

    @Test
    public void displayTextsGoToTheRegisterAndBack() throws Exception {
        DMPanel p = new DMPanel();
        built.add(p);
        List<HCPGreyButton> b = all(p, HCPGreyButton.class, null);   // read, save, read, send, read .bin, save .bin
        for (int k = 0; k < 3; k++) {                                  // read from the register, send, read back
            b.get(k == 1 ? 3 : 2).doClick();
            idle(p);
            TableDisplay.dd.data[1][7] = k == 0 ? "HELLO                   " : k == 1 ? "" : TableDisplay.dd.data[1][7];
            if (k == 0) ((DisplayData2.DD2Row) TableDisplay2.dd2.vec.get(3)).data2 = "MENU 3                  ";
            if (k == 0) new TableDisplay2().getModel().setValueAt("12", 3, 1);
            if (k == 1) TableDisplay2.dd2.vec.set(3, new DisplayData2.DD2Row());
        }
        DisplayData2.DD2Row row = (DisplayData2.DD2Row) TableDisplay2.dd2.vec.get(3);
        assertEquals("HELLO 12000 MENU 3", TableDisplay.dd.data[1][7].trim() + " " + row.menuNum + " " + row.data2.trim());
        JTable td2 = (JTable) field(p, "td2");
        td2.changeSelection(3, 3, false, false);
        menu(td2, "Centriraj stavku (CTRL+C)");
        assertEquals("         MENU 3         ", row.data2);
        for (int f = 0; f < 2; f++) {                                  // XML, then the .bin image
            File file = new File(f == 0 ? "build/display.xml" : "build/display.bin");
            Rig.chooseFile(file);
            b.get(f == 0 ? 1 : 5).doClick();
            idle(p);
            TableDisplay.dd.data[1][7] = "";
            Rig.chooseFile(file);
            b.get(f == 0 ? 0 : 4).doClick();
            idle(p);
            assertEquals(file.getName(), "HELLO", TableDisplay.dd.data[1][7].trim());
        }
        int n = Rig.messages.size();
        menu(td2, "Validate all");
        menu(td2, "Reset CR");
        b.get(2).doClick();
        idle(p);
        assertEquals("", TableDisplay.dd.data[1][7].trim());
        assertEquals(n, Rig.messages.size());
    }

    @Test(timeout = 5000)
    public void menuNumberZeroIsTaken() {
        new TableDisplay2().getModel().setValueAt("0", 5, 1);
        assertEquals(0, ((DisplayData2.DD2Row) TableDisplay2.dd2.vec.get(5)).menuNum);
    }

    @Test
    public void toolsMemoryReadsPatternsAndFiscalFiles() throws Exception {
        ToolsPanel p = GlavniFrame.getInstance().toolsPanel;
        cmd(5).addByte(1); send();
        cmd(5).addByte(3); send();
        ((JTextField) field(p, "odFiscal")).setText("1024");
        ((JTextField) field(p, "doFiscal")).setText("16");
        File f = new File("build/fiscal.mem");
        Rig.chooseFile(f);
        run(p, "READ_FISCAL");
        byte[] m = Files.readAllBytes(f.toPath());
        assertEquals(16, m.length);
        assertArrayEquals(new byte[] {1, 0, 0, 1, 2, 0, 0, 3}, new byte[] {m[0], m[1], m[2], m[3], m[8], m[9], m[10], m[11]});
        assertTrue(Rig.messages.toString(), ((JTextArea) field(p, "memText")).getText().length() > 0);
        MemoryReader.fisVec.clear();
        Rig.answer("resets");
        run(p, "ADD_FISCAL");
        MemoryReader.fisVec.clear();
        MemoryReader.getInstance().readAll();
        MemoryReader.MemElement e = (MemoryReader.MemElement) MemoryReader.fisVec.get(0);
        assertEquals("resets 1024 16", e.name + " " + e.from + " " + e.size);
        ((JComboBox) field(p, "comboFiscal")).setSelectedIndex(0);
        run(p, "RMV_FISCAL");
        MemoryReader.getInstance().readAll();
        assertEquals(0, MemoryReader.fisVec.size());
        run(p, "FISCAL_DATA_TO_FILE");
        String r = new String(Files.readAllBytes(new File("FISCAL/Resets.bin").toPath()));
        assertTrue(r, r.startsWith("000000000 SA000001\r\n") && r.contains("0001 ") && r.contains("0002 "));
    }

    @Test
    public void fiscalisationTestPanelsTalkToTheRegister() throws Exception {
        FiskalizacijaPanel p = Rig.panel(FiskalizacijaPanel.class);
        ((JTextField) field(p, "ntfDaily")).setText("2,12000,3");
        run(p, "TEST_DAILY");
        run(p, "STATUS");
        String s = text(shown(StatusDialog.class, true));
        assertTrue(s, s.contains("DNM:2") && s.contains("FS:0"));
        ((JTextField) field(p, "ntfCommand")).setText("34");
        run(p, "USER_COMMAND");
        assertTrue(Rig.deviceOutput().contains("BEEP"));
        run(p, "READ_TIME");
        assertTrue(Rig.last(), Rig.last().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        int n = Rig.messages.size();
        for (String ibfm : new String[] {"SA000002", "SA000001"}) {         // a wrong one is refused, the right one taken
            ((JTextField) field(p, "tfIBFM")).setText(ibfm);
            ((JTextField) field(p, "tfPass")).setText("1234");
            run(p, "IBFM_PASS");
            assertEquals(n + 1, Rig.messages.size());
        }
    }

    @Test
    public void testSaleSellsVoidsShowsStatesPaysAndReports() throws Exception {
        TestProdajePanel p = new TestProdajePanel();
        built.add(p);
        sell(p, p.bcTxtField, p.kTxtField, "1", "1", "ADD");
        sell(p, p.bcTxtField, p.kTxtField, "2", "2", "ADD");
        assertEquals("230.00", TestProdajePanel.uTxtField.getText());
        assertEquals(2, Rig.deviceOutput().split("\\(0x3[01]\\)").length - 1);   // one sale command an item
        TestProdajePanel.tt.changeSelection(1, 0, false, false);
        menu(TestProdajePanel.tt, "void PLU");
        assertEquals("[1]", "[" + ((PLUtest) PLUtest.vec.get(0)).getCode() + "]" + (PLUtest.vec.size() > 1 ? "+" : ""));
        p.actionPerformed(new ActionEvent(p, 0, "STANJE"));
        String s = text(shown(StateDialog.class, true));
        assertTrue(s, s.contains("to pay:\t 12000") && s.contains("PLU number:\t 1"));
        pay(p, "120");
        assertTrue(text(shown(RacuniDialog.class, true)).contains("ET:   \t120.00") && Rig.deviceOutput().contains("TOTAL 120.00"));
        p.actionPerformed(new ActionEvent(p, 0, "STANJE_D_I"));
        s = text(shown(StateDIDialog.class, true));
        assertTrue(s, s.contains("N.O. 1") && s.contains("PS_0 : 12000") && s.contains("cash: 12000"));
        p.izvestaj();
        IzvestajiDialog d = shown(IzvestajiDialog.class, true);
        // on the event thread, so the report is filled before it is read
        SwingUtilities.invokeAndWait(() -> all(d, AbstractButton.class, "Stampaj   *").get(0).doClick());
        assertTrue(text(d).contains("ET:   \t120.00"));
    }

    @Test
    public void keysGoToTheRegisterAndBack() throws Exception {
        KeysDialog k = new KeysDialog();
        String keys = keys(k);
        int n = Rig.messages.size();
        all(k, AbstractButton.class, "Send").get(0).doClick();
        waitFor(() -> Rig.deviceOutput().split("\\(0x50\\)").length == 7);     // three written, three read back
        ((JTextField) field(k, "modulus")).setText("");
        all(k, AbstractButton.class, "Read").get(0).doClick();
        waitFor(() -> keys.equals(keys(k)));
        assertEquals(Rig.messages.toString(), n, Rig.messages.size());
        k.dispose();
    }

    @Test
    public void certificationSaleSellsVoidsAndPays() throws Exception {
        TestProdajePanelSERTIFICATE p = new TestProdajePanelSERTIFICATE();
        built.add(p);
        p.useRefreshState.setSelected(true);
        sell(p, p.bcTxtField, p.kTxtField, "1", "1", "ADD");
        sell(p, p.bcTxtField, p.kTxtField, "8600000000002", "2", "ADD");
        sell(p, p.bcTxtField, p.kTxtField, "1", "1", "STORNO_AMOUNT");
        assertEquals(3, PLUtest.vec.size());
        String s = ((JTextArea) field(p.sbPanel, "text")).getText();
        assertTrue(s, s.contains("to pay:\t 11000"));
        pay(p, "110");
        assertEquals(0, PLUtest.vec.size());
        assertTrue(Rig.deviceOutput().contains("TOTAL 110.00"));
    }

    // ---------------------------------------------------------------- helpers

    /** The texts of the key dialog's three fields. */
    private static String keys(KeysDialog k) throws Exception {
        return ((JTextField) field(k, "expPublic")).getText() + " " + ((JTextField) field(k, "expPrivate")).getText() + " " + ((JTextField) field(k, "modulus")).getText();
    }

    /** The two articles of the test sales, in the register and in the articles table. */
    private void articles2() throws Exception {
        for (PLU a : new PLU[] {article(1, 0, 12000), article(2, 1, 5500)}) { PLU.vec.add(a); sold.add(a); }
    }

    private void sell(RightPanel p, JTextField code, JTextField qty, String c, String q, String action) throws Exception {
        if (sold.isEmpty()) articles2();
        code.setText(c);
        qty.setText(q);
        ((ActionListener) p).actionPerformed(new ActionEvent(p, 0, action));
    }

    /** Pays the open bill in cash through the payment dialog. */
    private static void pay(RightPanel p, String amount) throws Exception {
        new Thread(() -> {
            try {
                PlacanjeDialog d = shown(PlacanjeDialog.class, false);
                SwingUtilities.invokeLater(() -> { all(d, JTextField.class, null).get(0).setText(amount); all(d, AbstractButton.class, "Snimi").get(0).doClick(); });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        ((ActionListener) p).actionPerformed(new ActionEvent(p, 0, "PAY"));
    }

    /** Starts a command in the shared request buffer; send() sends it and checks the echo. */
    static Command cmd(int c) {
        Command.instance.reset();
        Command.instance.setCmd(c);
        return Command.instance;
    }

    static void send() throws Exception {
        int c = Command.instance.getCmd();
        PortSerial.getInstance().sendFrame(Command.instance);
        PortSerial.getInstance().receiveFrame(Command.instance);
        assertEquals(c, Command.instance.getCmd());
    }

    static void rates(int a, int g) throws Exception {
        Command c = cmd(31);
        for (int i = 0; i < 9; i++) c.addShort(i == 0 ? a : i == 1 ? g : 0);
        send();
    }

    static PLU article(int code, int vat, int price) throws Exception {
        PLU a = new PLU();
        a.setCode(code); a.setBarCode(8600000000000L + code); a.setDesc("ARTICLE " + code);
        a.setPoreskaStopa((byte) vat); a.setCena(price); a.sendToCR();
        return a;
    }

    /** One bill with up to two articles (quantity 0 leaves one out), paid in cash, then a Z report. */
    private static void sale(int c1, int q1, int c2, int q2) throws Exception {
        for (int[] s : new int[][] {{c1, q1}, {c2, q2}}) if (s[1] > 0) { cmd(48).addInt(s[0]); Command.instance.addInt(s[1]); send(); }
        cmd(51).addLong(100000); Command.instance.addByte(0); send();
        cmd(88); send();
    }

    /** Clicks an item of a table's popup menu. */
    static void menu(Component table, String item) throws Exception {
        for (java.awt.event.MouseListener l : table.getMouseListeners())
            if (l instanceof gui.PopupListener) for (JMenuItem m : all((Container) field(l, "popup"), JMenuItem.class, item)) m.doClick();
    }

    /** Runs a panel's job by its action command and waits until its worker is idle again. */
    static void run(ActionListener p, String action) throws Exception {
        p.actionPerformed(new ActionEvent(p, 0, action));
        idle(p);
    }

    static void idle(Object p) throws Exception {
        Object runner = field(p, "runner");
        waitFor(() -> ((Number) field(runner, "job")).intValue() == 0);
        Thread.sleep(300);
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 600 && !c.call(); i++) Thread.sleep(50);
        assertTrue("timed out", c.call());
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields()) if (f.getName().equals(name)) { f.setAccessible(true); return f.get(o); }
        throw new NoSuchFieldException(name);
    }

    /** Components of a kind under c, in order; with text, only buttons carrying that text. */
    static <T> List<T> all(Container c, Class<T> k, String text) {
        List<T> l = new ArrayList<T>();
        for (Component x : c.getComponents()) {
            if (k.isInstance(x) && (text == null || text.equals(((AbstractButton) x).getText()))) l.add(k.cast(x));
            if (x instanceof Container) l.addAll(all((Container) x, k, text));
        }
        return l;
    }

    /** The texts of a window: its text areas and its table cells. */
    static String text(Container w) {
        StringBuilder s = new StringBuilder();
        for (JTextArea t : all(w, JTextArea.class, null)) s.append(t.getText());
        for (JTable t : all(w, JTable.class, null))
            for (int r = 0; r < t.getRowCount(); r++) s.append(t.getValueAt(r, 0)).append(t.getValueAt(r, 1)).append('\n');
        return s.toString();
    }

    /** Waits for a window of that kind to show, lets its texts settle, and (with close) closes it. */
    static <T extends Window> T shown(Class<T> k, boolean close) throws Exception {
        List<Window> w = new ArrayList<Window>();
        waitFor(() -> {
            for (Window x : Window.getWindows()) if (k.isInstance(x) && x.isShowing()) w.add(0, x);
            return !w.isEmpty();
        });
        Thread.sleep(500);
        if (close) w.get(0).dispose();
        return k.cast(w.get(0));
    }
}
