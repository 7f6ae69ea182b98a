package gui.rightPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.BaseDialog;
import gui.GlavniFrame;
import gui.HCPComboBox;
import gui.TestDisplayDialog;
import gui.TestPrinterDialog;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import objects.DBManager;
import objects.RemoteBases;
import objects.lang.LanguageStrings;

import org.junit.Test;

import rig.Rig;
import util.comPort.PortSerial;

public class ToolsPanelTest {

    private final ToolsPanel tools = Rig.frame("INTEGRA").toolsPanel;

    @Test
    public void portTestSendsCommand101() throws Exception {
        Rig.device("INTEGRA");
        HCPComboBox ports = (HCPComboBox) Ui.field(tools, "comboPCPort");
        ports.removeAllItems();   // the port is listed when it exists at start; the rig's pty may come later
        ports.addItem(PortSerial.sPort);
        int n = Rig.messages.size();
        Ui.press(tools, "TESTPC");
        assertEquals(LanguageStrings.getSuccess(), Ui.message(n));
        Ui.idle(tools);
    }

    @Test
    public void databaseEntryIsAddedConnectedAndRemovedButNotTheDefault() throws Exception {
        HCPComboBox bases = (HCPComboBox) Ui.field(tools, "baseCombo");
        int n = Rig.messages.size();
        Ui.press(tools, "DODAJ_BAZU");
        BaseDialog d = Ui.window(BaseDialog.class);
        Ui.press(d, "Ok");
        assertEquals("Wrong name", Ui.message(n));
        String[] fields = { "tfName", "mysql", "tfAddres", "127.0.0.1", "tfUser", "root" };
        for (int i = 0; i < fields.length; i += 2) ((JTextField) Ui.field(d, fields[i])).setText(fields[i + 1]);
        Ui.press(d, "Ok");
        Ui.until(() -> bases.getSelectedItem() != null && "mysql".equals(bases.getSelectedItem().toString()));
        File xml = new File("BASE/base.xml");
        assertTrue(new String(Files.readAllBytes(xml.toPath())).contains("<DATA NAME='mysql' ADDRES='127.0.0.1' USER='root' PASS=''/>"));
        Ui.press(tools, "CONNECT");
        Ui.until(() -> "mysql".equals(database()));
        Ui.idle(tools);
        Ui.press(tools, "OBRISI_BAZU");
        Ui.until(() -> !new String(Files.readAllBytes(xml.toPath())).contains("'mysql'"));
        assertTrue(RemoteBases.vec.contains(bases.getSelectedItem()));
        bases.setSelectedItem(RemoteBases.hcpBase);
        n = Rig.messages.size();
        Ui.press(tools, "OBRISI_BAZU");
        assertEquals(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_CANT_DELETE_DEFAULT_BASE"), Ui.message(n + 1));
    }

    @Test
    public void defaultEntryCreatesTheRegistersDatabase() throws Exception {
        Rig.device("INTEGRA", "ibfm=ST000042");
        ((HCPComboBox) Ui.field(tools, "baseCombo")).setSelectedItem(RemoteBases.hcpBase);
        Ui.press(tools, "CONNECT");
        // IBFM tail and the PIB of a register not yet fiscalised
        Ui.until(() -> "000042000000000".equals(database()));
        Ui.idle(tools);
    }

    @Test
    public void printerTestPrintsRowsOfTheRowSize() throws Exception {
        Rig.device("INTEGRA");
        TestPrinterDialog d = new TestPrinterDialog();
        ((JTextArea) Ui.field(d, "text")).setText("0123456789012345678901234567890123456789\nsecond");
        Ui.press(d, "PRINT");
        Ui.until(() -> Rig.deviceOutput().contains("| 01234567890123456789012345678901\n| 23456789\n| second\n| --- paper cut ---"));
        d.dispose();
    }

    @Test
    public void displayTestShowsBothRows() throws Exception {
        GlavniFrame.PRINTER = true;
        PortSerial.SOX = 3;
        try {
            Rig.device("PRINTER");
            TestDisplayDialog d = TestDisplayDialog.getInstance();
            d.row1.setText("HELLO");
            d.row2.setText("ROW TWO 42");
            d.print();
            assertTrue(Rig.deviceOutput().contains("DISPLAY |HELLO               |ROW TWO 42          |"));
        } finally {
            GlavniFrame.PRINTER = false;
            PortSerial.SOX = 1;
        }
    }

    private static String database() throws Exception {
        ResultSet rs = DBManager.getInstance().getQueryResultSet("SELECT DATABASE()");
        return rs.next() ? rs.getString(1) : null;
    }
}
