package gui.rightPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JTextField;

import objects.lang.LanguageStrings;

import org.junit.Before;
import org.junit.Test;

import cashRegister.Command;
import rig.Rig;
import util.comPort.PortSerial;

/** The Fiscalisation panel's buttons against the register stand-in, over the serial pty. */
public class FiskalizacijaPanelTest {

    private FiskalizacijaPanel panel;

    @Before
    public void setUp() throws Exception {
        Rig.frame("INTEGRA");
        panel = Rig.panel(FiskalizacijaPanel.class);
        Rig.device("INTEGRA");
    }

    private String field(String name) throws Exception {
        Field f = FiskalizacijaPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((JTextField) f.get(panel)).getText();
    }

    private void waitForMessage(int count) throws Exception {
        for (int i = 0; i < 100 && Rig.messages.size() < count; i++) Thread.sleep(100);
    }

    /** The register's clock in ms since 1970, read with command 2. */
    private long deviceClock() throws Exception {
        Command.instance.reset();
        Command.instance.setCmd(2);
        PortSerial.getInstance().sendFrame(Command.instance);
        PortSerial.getInstance().receiveFrame(Command.instance);
        return Command.instance.getLong(0) + 946684800000L;
    }

    @Test
    public void setsTheClockToNowAndToTheChosenTime() throws Exception {
        int n = Rig.messages.size();
        Rig.click(panel, "SET_CURRENT_TIME");
        waitForMessage(n + 1);
        assertEquals(LanguageStrings.getSuccess(), Rig.last());
        assertTrue(Math.abs(deviceClock() - System.currentTimeMillis()) < 10000);

        Rig.click(panel, "SET_TIME");
        waitForMessage(n + 2);
        assertEquals(LanguageStrings.getSuccess(), Rig.last());
        // the chosen day (today in the date box) at the clock box's time of day
        assertTrue(Math.abs(deviceClock() - System.currentTimeMillis()) < 86400000L);
    }

    @Test
    public void fiscalisesWithAPibAndReadsItBack() throws Exception {
        int n = Rig.messages.size();
        Rig.answer("12x");
        Rig.click(panel, "FISCAL");
        waitForMessage(n + 2);
        assertEquals("Error PIB", Rig.last());

        Rig.answer("123456789");
        Rig.click(panel, "FISCAL");
        Rig.waitForDevice("PIB 123456789");
        Thread.sleep(500);
        Rig.click(panel, "READ_DATA");
        for (int i = 0; i < 100 && !field("tfPib").equals("123456789"); i++) Thread.sleep(100);
        assertEquals("123456789", field("tfPib"));
        assertEquals("SA000001", field("tfIbfm"));
        // the fiscalisation time counts from 2000, so it reads back as this year
        assertTrue(field("tfTime"), field("tfTime").contains("" + java.time.Year.now()));
    }

    @Test
    public void resetsAndReports() throws Exception {
        Rig.click(panel, "RESET_P");
        Rig.waitForDevice("cmd   5");
        Rig.click(panel, "RESET_C");
        Rig.waitForDevice("RESET C");
        Rig.click(panel, "DNEVNI");
        Rig.waitForDevice("Z REPORT");
        Rig.click(panel, "PRESEK");
        Rig.waitForDevice("X REPORT");
        Rig.click(panel, "PERIODICNI");
        Rig.waitForDevice("PERIODICAL REPORT");
        assertTrue(Rig.deviceOutput().contains("Z    1"));
    }
}
