package gui.rightPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.PPSDialog;
import gui.SavePanel;
import gui.TimeChooserDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import objects.FiscallObjects;
import objects.Kasiri;
import objects.PLU;
import objects.lang.LanguageStrings;

import org.junit.Before;
import org.junit.Test;

import cashRegister.Command;
import rig.Rig;
import util.comPort.PortSerial;

/** Cashiers, tax rates, units and departments: each job from its panel against the register stand-in. */
public class TablesPanelsTest {

    private static final File DIR = new File("build/tables").getAbsoluteFile();
    private KasiriPanel cashiers;
    private PoreskeStopePanel vats;
    private JMerePanel units;
    private OdeljenjaPanel departments;

    @Before
    public void setUp() throws Exception {
        Rig.frame("INTEGRA");
        cashiers = Rig.panel(KasiriPanel.class);
        vats = Rig.panel(PoreskeStopePanel.class);
        units = Rig.panel(JMerePanel.class);
        departments = Rig.panel(OdeljenjaPanel.class);
        Rig.device("INTEGRA");
        DIR.mkdirs();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) return type.cast(k);
            if (k instanceof Container && find((Container) k, type) != null) return find((Container) k, type);
        }
        return null;
    }

    private static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 150 && !c.call(); i++) Thread.sleep(100);
    }

    /** Shows the panel, presses the button and waits until the worker behind it is idle again. */
    private static void press(final RightPanel p, String command, Object runner) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                p.button.doClick();
            }
        });
        Rig.click(p, command);
        idle(runner != null ? runner : field(find(p, SavePanel.class), "runner"));
    }

    private static void idle(final Object runner) throws Exception {
        until(() -> (Integer) field(runner, "job") == 0);
    }

    private static void press(RightPanel p, String command) throws Exception {
        press(p, command, null);
    }

    /** One command straight to the register; the reply's data. */
    private static byte[] raw(int cmd, int... data) throws Exception {
        Command c = Command.instance;
        c.reset();
        c.setCmd(cmd);
        for (int d : data) c.addByte(d);
        PortSerial.getInstance().sendFrame(c);
        PortSerial.getInstance().receiveFrame(c);
        return c.getArray().clone();
    }

    private static String text(byte[] b, int from, int len) {
        return new String(b, from, len, StandardCharsets.ISO_8859_1);
    }

    /** Types the text key by key into the column's cell editor; what the editor kept. */
    private static String typed(JTable t, int col, String s) throws Exception {
        JTextField f = (JTextField) ((DefaultCellEditor) t.getColumnModel().getColumn(col).getCellEditor()).getComponent();
        f.setText("");
        for (char c : s.toCharArray()) f.getDocument().insertString(f.getDocument().getLength(), "" + c, null);
        return f.getText();
    }

    private static void setCashier(int i, String name, String code, String level) {
        KasiriPanel.tk.getModel().setValueAt(name, i, 0);
        KasiriPanel.tk.getModel().setValueAt(code, i, 1);
        KasiriPanel.tk.getModel().setValueAt(level, i, 2);
    }

    @Test
    public void tablesKeepTheirLimits() throws Exception {
        assertEquals("Ana Petrovic Jovanovic", typed(KasiriPanel.tk, 0, "Ana Petrovic Jovanovic123"));
        assertEquals("123456789", typed(KasiriPanel.tk, 1, "12a345678901"));
        setCashier(3, "Ana", "12x", "Medium");
        assertEquals(0L, Kasiri.vec[3].getCode());
        assertEquals(1, Kasiri.vec[3].getLevel());
        assertEquals(Kasiri.vec.length, KasiriPanel.tk.getRowCount());

        assertEquals("12.5", typed(PoreskeStopePanel.tps, 1, "123.5"));
        PoreskeStopePanel.tps.getModel().setValueAt("8,5", 1, 1);
        assertEquals(850, FiscallObjects.poreskeStope[1].vrednost);
        PoreskeStopePanel.tps.getModel().setValueAt("123", 1, 1);
        assertEquals(0, FiscallObjects.poreskeStope[1].vrednost);

        assertEquals("pk", typed(JMerePanel.tjm, 0, "pkg"));
        JMerePanel.tjm.getModel().setValueAt("k", 11, 0);
        FiscallObjects.jediniceMere[12] = "ab";
        JMerePanel.tjm.getModel().setValueAt("kgs", 12, 0);
        JMerePanel.tjm.getModel().setValueAt("x", 3, 0);
        assertEquals("k ", FiscallObjects.jediniceMere[11]);
        assertEquals("ab", FiscallObjects.jediniceMere[12]);
        assertEquals("t", FiscallObjects.jediniceMere[3]);

        assertEquals("Dairy products a", typed(OdeljenjaPanel.to, 0, "Dairy products and more"));
    }

    @Test
    public void cashiersSentReadBackOnTwoRows() throws Exception {
        setCashier(0, "Ana Petrović", "1234", "High");
        setCashier(1, "Marko", "987654321", "Medium");
        press(cashiers, "suk");
        assertEquals(LanguageStrings.getSuccess(), Rig.last());
        byte[] r = raw(38, 1);            // [slot][level][name 22][u64 code][u64 finance]
        assertEquals(1, r[1]);
        assertEquals("Marko                 ", text(r, 2, 22));
        assertEquals(987654321L, Command.instance.getLong(24));

        setCashier(0, "x", "1", "Low");
        setCashier(1, "y", "2", "Low");
        press(cashiers, "cik");
        assertEquals("Ana Petrović", Kasiri.vec[0].getIme().trim());
        assertEquals(1234L, Kasiri.vec[0].getCode());
        assertEquals(2, Kasiri.vec[0].getLevel());
        assertEquals("Marko", Kasiri.vec[1].getIme().trim());
        assertEquals(987654321L, Kasiri.vec[1].getCode());
        assertEquals(1, Kasiri.vec[1].getLevel());
    }

    @Test
    public void selectedCashierLogsInAndOut() throws Exception {
        setCashier(0, "Ana", "1234", "Low");
        press(cashiers, "suk");
        KasiriPanel.tk.setRowSelectionInterval(0, 0);
        press(cashiers, "LOGIN", cashiers.runner);
        assertEquals(LanguageStrings.getSuccess(), Rig.last());
        press(cashiers, "LOGOUT", cashiers.runner);
        assertEquals(LanguageStrings.getSuccess(), Rig.last());
        assertEquals(2, Rig.deviceOutput().split("cmd  42").length - 1);

        setCashier(0, "Ana", "4321", "Low");     // not in the register
        press(cashiers, "LOGIN", cashiers.runner);
        assertEquals("The value is not defined.", Rig.last());
    }

    @Test
    public void printerResetsAndPrintsCashiers() throws Exception {
        setCashier(0, "Ana", "11", "Low");
        setCashier(1, "Bojan", "22", "High");
        press(cashiers, "suk");
        cashiers.print();
        Rig.waitForDevice("Bojan");
        cashiers.reset();
        Rig.waitForDevice("cmd  41");
        assertEquals(LanguageStrings.getSuccess(), Rig.last());
    }

    @Test
    public void cashiersXmlReopensTheSame() throws Exception {
        File f = new File(DIR, "cashiers.xml");
        f.delete();
        setCashier(0, "Ana", "11", "Medium");
        setCashier(1, "Bojan", "22", "High");
        Rig.chooseFile(f);
        press(cashiers, "sub");
        setCashier(0, "x", "1", "Low");
        setCashier(1, "y", "2", "Low");
        Rig.chooseFile(f);
        press(cashiers, "cib");
        assertEquals("Ana", Kasiri.vec[0].getIme());
        assertEquals(1, Kasiri.vec[0].getLevel());
        assertEquals("Bojan", Kasiri.vec[1].getIme());
        assertEquals(22L, Kasiri.vec[1].getCode());

        String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        Files.write(f.toPath(), xml.replace("CODE='22'", "CODE='2x2'").getBytes(StandardCharsets.UTF_8));
        Rig.chooseFile(f);
        press(cashiers, "cib");
        assertEquals("For input string: \"2x2\"", Rig.last());
    }

    @Test
    public void taxRatesSentReadBackAndKeptInXml() throws Exception {
        PoreskeStopePanel.tps.getModel().setValueAt("20", 0, 1);
        PoreskeStopePanel.tps.getModel().setValueAt("8,5", 1, 1);
        press(vats, "suk");
        assertEquals(LanguageStrings.getSuccess(), Rig.last());
        byte[] r = raw(32);                // 9 x u16 hundredths
        assertEquals(2000, (r[0] & 0xff) | (r[1] & 0xff) << 8);
        assertEquals(850, (r[2] & 0xff) | (r[3] & 0xff) << 8);

        PoreskeStopePanel.tps.getModel().setValueAt("1", 0, 1);
        PoreskeStopePanel.tps.getModel().setValueAt("1", 1, 1);
        press(vats, "cik");
        assertEquals("20.00", PoreskeStopePanel.tps.getValueAt(0, 1));
        assertEquals("8.50", PoreskeStopePanel.tps.getValueAt(1, 1));

        File f = new File(DIR, "vats.xml");
        Rig.chooseFile(f);
        press(vats, "sub");
        PoreskeStopePanel.tps.getModel().setValueAt("1", 1, 1);
        Rig.chooseFile(f);
        press(vats, "cib");
        assertEquals(850, FiscallObjects.poreskeStope[1].vrednost);
    }

    @Test
    public void taxRatesBinaryFileAndPrint() throws Exception {
        PoreskeStopePanel.tps.getModel().setValueAt("18", 2, 1);
        File f = new File(DIR, "vats.bin");
        f.delete();
        Rig.chooseFile(f);
        Rig.click(vats, "WRITE");
        until(() -> timeChooser() != null);
        Rig.click(timeChooser(), "OK");
        idle(vats.runner);
        assertEquals(22, f.length());        // 9 x u16 rates, u32 seconds since 2000
        PoreskeStopePanel.tps.getModel().setValueAt("1", 2, 1);
        Rig.chooseFile(f);
        Rig.click(vats, "READ");
        idle(vats.runner);
        assertEquals(1800, FiscallObjects.poreskeStope[2].vrednost);
        assertTrue(Rig.last(), Rig.last().startsWith("Table time: "));

        Rig.click(vats, "PRINT");             // prints the register's rates
        Rig.waitForDevice("VAT RATES");
    }

    private static Window timeChooser() {
        for (Window w : Window.getWindows())
            if (w instanceof TimeChooserDialog && w.isShowing()) return w;
        return null;
    }

    @Test
    public void clearingAUsedRateListsItsArticles() throws Exception {
        PLU a = new PLU(), b = new PLU();
        a.setDesc("Milk");
        b.setDesc("Bread");
        a.setPoreskaStopa((byte) 4);
        b.setPoreskaStopa((byte) 4);
        PLU.vec.add(a);
        PLU.vec.add(b);
        try {
            SwingUtilities.invokeAndWait(() -> PoreskeStopePanel.tps.getModel().setValueAt("", 4, 1));
            assertEquals("*.**", PoreskeStopePanel.tps.getValueAt(4, 1));
            for (Window w : Window.getWindows())
                if (w instanceof PPSDialog && w.isShowing()) {
                    String t = find((PPSDialog) w, JTextArea.class).getText();
                    assertTrue(t, t.contains("Milk\t") && t.contains("Bread\t"));
                    w.dispose();
                    return;
                }
            throw new AssertionError("no PPSDialog");
        } finally {
            PLU.vec.remove(a);
            PLU.vec.remove(b);
        }
    }

    @Test
    public void unitsSentReadBackAndKeptInXml() throws Exception {
        FiscallObjects.jediniceMere[10] = "";     // never edited, as at start
        JMerePanel.tjm.getModel().setValueAt("pk", 11, 0);
        JMerePanel.tjm.getModel().setValueAt("ђш", 12, 0);
        FiscallObjects.jediniceMere[13] = "x";    // as read from an XML file
        FiscallObjects.jediniceMere[14] = "m";
        press(units, "suk");
        assertEquals(LanguageStrings.getSuccess(), Rig.last());
        assertEquals("  pk\u009e\u00b0x m ", text(raw(61), 20, 10));   // two bytes a unit from index 10

        for (int i = 10; i < 15; i++) FiscallObjects.jediniceMere[i] = "zz";
        press(units, "cik");
        assertEquals("pk", FiscallObjects.jediniceMere[11]);
        assertEquals("ђш", FiscallObjects.jediniceMere[12]);
        assertEquals("x ", FiscallObjects.jediniceMere[13]);

        File f = new File(DIR, "units.xml");
        Rig.chooseFile(f);
        press(units, "sub");
        FiscallObjects.jediniceMere[12] = "zz";
        Rig.chooseFile(f);
        press(units, "cib");
        assertEquals("ђш", FiscallObjects.jediniceMere[12]);
    }

    @Test
    public void departmentsSentReadBackAndKeptInXml() throws Exception {
        OdeljenjaPanel.to.getModel().setValueAt("Dairy", 0, 0);
        OdeljenjaPanel.to.getModel().setValueAt("Bakery Čačak", 1, 0);
        press(departments, "suk");
        assertEquals(LanguageStrings.getSuccess(), Rig.last());
        assertEquals("Bakery \u0081a]ak    ", text(raw(37, 1), 1, 16));   // [index][name 16][u64 sold]

        OdeljenjaPanel.to.getModel().setValueAt("x", 0, 0);
        OdeljenjaPanel.to.getModel().setValueAt("y", 1, 0);
        press(departments, "cik");
        assertEquals("Dairy           ", FiscallObjects.odeljenja[0].opis);
        assertEquals("Bakery Čačak    ", FiscallObjects.odeljenja[1].opis);

        File f = new File(DIR, "departments.xml");
        Rig.chooseFile(f);
        press(departments, "sub");
        OdeljenjaPanel.to.getModel().setValueAt("y", 1, 0);
        Rig.chooseFile(f);
        press(departments, "cib");
        assertEquals("Bakery Čačak    ", FiscallObjects.odeljenja[1].opis);
    }
}
