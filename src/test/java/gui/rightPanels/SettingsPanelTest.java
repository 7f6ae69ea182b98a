package gui.rightPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cashRegister.CommandsErrors;
import gui.PrinterTestingDialog;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Test;

import rig.Rig;
import util.XML.XmlExecuter;

public class SettingsPanelTest {

    private final SettingsPanel settings = Rig.frame("INTEGRA").setPane;

    private static final String[] FILES = {
        "PC_SPEED='4' BARCODE_SPEED='2' PICTURE='3' ADWERTISEMENT='5' LANGUAGE='1' USE_SOUND='false' USE_CASH='false' CASH_TIMEOUT='3' PRINTER_FL='3' PRINTER_SPEED='2' PRINTER_INT='5'",
        "PC_SPEED='6' BARCODE_SPEED='0' PICTURE='0' ADWERTISEMENT='14' LANGUAGE='4' USE_SOUND='true' USE_CASH='true' CASH_TIMEOUT='0' PRINTER_FL='7' PRINTER_SPEED='0' PRINTER_INT='7'" };
    // what the register prints of each, decoded from the packed word
    private static final String[] PRINTED = {
        "| cash port 115200   terminal port 38400   cashier timeout 30\n| print intensity 5  speed 2  feed 3\n"
            + "| key sound off   cashiers off\n| picture 3   advertisement 5\n| language 1   contrast 0\n",
        "| cash port 460800   terminal port 9600   cashier timeout 0\n| print intensity 7  speed 0  feed 7\n"
            + "| key sound on   cashiers on\n| picture none   advertisement 14\n| language 4   contrast 0\n" };

    @Test
    public void sendIsRefusedUntilReadThenWhatIsSentReadsBack() throws Exception {
        Rig.device("INTEGRA");
        assertEquals(Ui.error(() -> { CommandsErrors.instanceMain.setError(232); return null; }), Ui.error(() -> { settings.sendToPort(); return null; }));
        settings.readFromPort();
        File f = File.createTempFile("settings", ".xml");
        for (int i = 0; i < 2; i++) {
            String xml = "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>\n<SETTINGS>\n  <DATA " + FILES[i] + "/>\n</SETTINGS>\n";
            Files.write(f.toPath(), xml.getBytes());
            XmlExecuter.getInstance().read(settings, f.getPath());
            settings.sendToPort();
            Ui.press(settings, "PRINT");
            String printed = PRINTED[i];
            Ui.until(() -> Rig.deviceOutput().contains(printed));
            Ui.idle(settings);
            Files.write(f.toPath(), xml.replace(FILES[i], FILES[1 - i]).getBytes());
            XmlExecuter.getInstance().read(settings, f.getPath());
            settings.readFromPort();
            XmlExecuter.getInstance().write(settings, f.getPath());
            assertEquals(xml, new String(Files.readAllBytes(f.toPath())));
        }
    }

    @Test
    public void technicalPrintThenTestsThenTechnicalExecute() throws Exception {
        Rig.device("INTEGRA");
        Ui.press(settings, "TECHNICAL_PRINT");
        Ui.until(() -> Rig.deviceOutput().contains("TECHNICAL PRINT"));
        Ui.idle(settings);
        Ui.press(settings, "PRINT_GPRS");
        Ui.until(() -> Rig.deviceOutput().contains("GPRS SETTINGS"));
        Ui.idle(settings);
        Ui.press(settings, "TECHNICAL_EXECUTE");
        PrinterTestingDialog d = Ui.window(PrinterTestingDialog.class);
        for (String t : new String[] { "Display", "Printer", "Beeper", "Drower" }) {
            Ui.press((AbstractButton) Ui.field(d, "bTest" + t));
            Ui.until(() -> "OK".equals(((JLabel) Ui.field(d, "lTest" + t)).getText()));
        }
        String out = Rig.deviceOutput();
        for (String s : new String[] { "DISPLAY |TESTIRANJE DISPLEJA.|TESTIRANJE DISPLEJA.|", "| **TESTING PRINTER...**", "BEEP", "DRAWER OPEN" })
            assertTrue(s, out.contains(s));
        Ui.press(d, "Ok");
        Ui.until(() -> Rig.deviceOutput().contains("TECHNICAL EXECUTE"));
    }
}
