package gui.rightPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cashRegister.Command;
import gui.HCPComboBox;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.Test;

import rig.Rig;
import util.XML.XmlExecuter;

public class GPRSPanelTest {

    private final GPRSPanel gprs = Rig.frame("INTEGRA").GPRSPane;

    private static String xml(String up, String down, String apn, String apnUser, String apnPass, String ftp, String user, String pass) {
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>\n<SETTINGS>\n  <DATA GPRS_UPLOAD = '" + up + "' GPRS_DOWNLOAD = '" + down
            + "' APN = '" + apn + "' APN_USER = '" + apnUser + "' APN_PASS = '" + apnPass + "' FTP = '" + ftp + "' FTP_USER = '" + user
            + "' FTP_PASS = '" + pass + "'/>\n</SETTINGS>\n";
    }

    private File load(String xml) throws Exception {
        File f = File.createTempFile("gprs", ".xml");
        Files.write(f.toPath(), xml.getBytes());
        XmlExecuter.getInstance().read(gprs, f.getPath());
        return f;
    }

    @Test
    public void whatIsWrittenReadsBack() throws Exception {
        Rig.device("INTEGRA");
        String[] values = { xml("/up/dir", "/down", "internet.apn", "apnuser", "apnpass", "10.0.30.4", "ftpuser", "ftppw"),
            xml("/" + "u".repeat(45), "/" + "d".repeat(45), "a".repeat(22), "b".repeat(22), "c".repeat(22), "255.1.0.127", "e".repeat(22), "f".repeat(22)) };
        for (String x : values) {
            File f = load(x);
            gprs.sendToPort();
            load(xml("", "", "", "", "", "", "", ""));
            gprs.readFromPort();
            XmlExecuter.getInstance().write(gprs, f.getPath());
            assertEquals(x, new String(Files.readAllBytes(f.toPath())));
        }
    }

    @Test
    public void blockLayouts() throws Exception {
        Rig.device("INTEGRA");
        load(xml("/up", "/dn", "apn.x", "au", "ap", "10.20.30.40", "fu", "fp"));
        gprs.sendToPort();
        Command c = Command.bigInstance;   // the APN block was the last one sent: [4] then 3 x [len16][22 bytes]
        assertEquals(103, c.getCmd());
        assertEquals("\4\5\0apn.x" + z(17) + "\2\0au" + z(20) + "\2\0ap" + z(20), new String(c.getArray(), 0, c.getPos(), "ISO-8859-1"));
        gprs.sendFTP();   // [1][address, last part first] then 2 x [len16][22 bytes], 2 x [len16][46 bytes]
        assertEquals("\1\50\36\24\12\2\0fu" + z(20) + "\2\0fp" + z(20) + "\3\0/up" + z(43) + "\3\0/dn" + z(43),
            new String(c.getArray(), 0, c.getPos(), "ISO-8859-1"));
    }

    private static String z(int n) {
        return "\0".repeat(n);
    }

    @Test
    public void tooLongFieldOrNoIPv4AddressIsRefused() throws Exception {
        load(xml("/up", "/dn", "apn", "u", "p".repeat(23), "10.0.30.4", "fu", "fp"));
        assertEquals("APN error: input string is too long!", Ui.error(() -> { gprs.sendAPN(); return null; }));
        JTextField ip = (JTextField) Ui.field(gprs, "serverAdresa");
        ip.setText("10.0.300.1");
        assertEquals("", ip.getText());
        ip.setText("10.0.30");
        assertTrue(Ui.error(() -> { gprs.sendFTP(); return null; }).startsWith("FTP error: "));
    }

    @Test
    public void modemJobs() throws Exception {
        Rig.device("INTEGRA");
        int n = Rig.messages.size();
        Ui.press(gprs, "RESET_COMMAND");
        Ui.message(n);
        Ui.idle(gprs);
        Rig.answer("1234");
        Ui.press(gprs, "UNLOCK");
        Ui.message(n + 2);
        Ui.idle(gprs);
        Ui.press(gprs, "DATA");
        Ui.until(() -> "89381030000012345678".equals(((JTextField) Ui.field(gprs, "simNumber")).getText()));
        assertSame(Ui.field(gprs, "slikaSignal3"), ((javax.swing.JLabel) Ui.field(gprs, "signalLabel")).getIcon());
        Ui.idle(gprs);
        Ui.press(gprs, "PRINT_GPRS");
        Ui.until(() -> Rig.deviceOutput().contains("GPRS SETTINGS"));
        String out = Rig.deviceOutput();
        assertTrue(out.contains("GPRS modem reset") && out.contains("cmd  95 (0x5F) short   4 B"));
    }

    @Test
    public void templateIsAddedChosenAndRemoved() throws Exception {
        File file = new File("memorija/gprs.xml");
        load(xml("/t", "/t", "tmpl.apn", "", "", "1.2.3.4", "", ""));
        Rig.answer("tmplA");
        Ui.press(gprs, "ADD");
        Ui.until(() -> new String(Files.readAllBytes(file.toPath())).contains("NAME = 'tmplA' GPRS_UPLOAD = '/t' GPRS_DOWNLOAD = '/t' APN = 'tmpl.apn'"));
        load(xml("", "", "other", "", "", "", "", ""));
        HCPComboBox template = (HCPComboBox) Ui.field(gprs, "template");
        Object a = template.getSelectedItem();
        template.firePopupMenuWillBecomeInvisible();
        assertEquals("tmpl.apn 1.2.3.4", ((JTextField) Ui.field(gprs, "apnAdresa")).getText() + " " + ((JTextField) Ui.field(gprs, "serverAdresa")).getText());
        Ui.press(gprs, "RMV");
        Ui.until(() -> !new String(Files.readAllBytes(file.toPath())).contains("'tmplA'"));
        assertFalse(a.equals(template.getSelectedItem()));
    }
}
