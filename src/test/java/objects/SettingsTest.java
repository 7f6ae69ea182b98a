package objects;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import util.XML.XmlExecuter;
import util.comPort.PortSerial;

public class SettingsTest {

    @Test
    public void settingsWrittenAreReadBack() throws Exception {
        Settings s = Settings.getInstance();
        s.setLanguage("ENGLISH");
        s.setCash("BEST");
        s.setPosx(12);
        s.setSizey(640);
        PortSerial.sPort = "/dev/ttyUSB3";
        PortSerial.speed = 57600;
        File f = File.createTempFile("settings", ".xml");
        XmlExecuter.getInstance().write(s, f.getPath());

        s.setLanguage("SERBIAN");
        s.setCash("PRINTER");
        s.setPosx(0);
        s.setSizey(0);
        PortSerial.sPort = null;
        PortSerial.speed = 0;
        XmlExecuter.getInstance().read(s, f.getPath());

        assertEquals("ENGLISH", s.getLanguage());
        assertEquals("BEST", s.getCash());
        assertEquals(12, s.getPosx());
        assertEquals(640, s.getSizey());
        assertEquals("/dev/ttyUSB3", PortSerial.sPort);
        assertEquals(57600, PortSerial.speed);
    }
}
