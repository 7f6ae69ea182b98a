package serverRemote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gui.HCPGreyButton;
import gui.HCPNumTextField;
import gui.HCPTextField_IP_ADDRESS;
import gui.rightPanels.HCPServerPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import objects.lang.LanguageStrings;
import objects.wrappers.KasiriWrapper;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import prideLor.PrideLor;
import rig.Rig;
import util.XML.XmlExecuter;
import util.comPort.PortSerial;

/** The server panel's jobs: start on a typed port, terminals connecting, choosing one, XML. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerTest {

    private static final File A_LOG = new File("build/standin-a.log"), B_LOG = new File("build/standin-b.log");
    private static Process a, b;

    @AfterClass
    public static void stop() {
        PortSerial.useServer = false;
        TerminalSocket.current = null;
        if (a != null) a.destroy();
        if (b != null) b.destroy();
    }

    /** Runs first: a port already in use shows the error Server raises, and nothing listens. */
    @Test
    public void a_portInUseShowsTheServerError() throws Exception {
        HCPServerPanel p = Rig.frame("INTEGRA").hcpServerPanel;
        ServerSocket busy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        try {
            startOn(p, busy.getLocalPort());
            assertEquals("Address already in use", Rig.last());
            assertFalse(PortSerial.useServer);
        } finally {
            busy.close();
        }
    }

    @Test
    public void b_terminalsConnectAndShowTheirIdentification() throws Exception {
        PrideLor tt = started();
        assertEquals("KASA-A", tt.getValueAt(row(tt, "KASA-A"), 1));
        assertEquals("KASA-B", tt.getValueAt(row(tt, "KASA-B"), 1));
    }

    @Test
    public void c_deviceJobReachesOnlyTheChosenTerminal() throws Exception {
        PrideLor tt = started();
        choose(tt, "KASA-B");
        new KasiriWrapper().readFromPort();
        assertTrue(log(B_LOG).contains("cmd  38 (0x26)"));
        assertFalse(log(A_LOG).contains("cmd  38 (0x26)"));

        choose(tt, "KASA-A");
        new KasiriWrapper().readFromPort();
        assertTrue(log(A_LOG).contains("cmd  38 (0x26)"));
    }

    @Test
    public void d_xmlKeepsAddressAndPort() throws Exception {
        HCPServerPanel p = Rig.frame("INTEGRA").hcpServerPanel;
        HCPNumTextField port = find(p, HCPNumTextField.class, null);
        String path = new File("build/server.xml").getAbsolutePath();
        port.setText("4321");
        XmlExecuter.getInstance().write(p, path);
        port.setText("1");
        XmlExecuter.getInstance().read(p, path);
        assertEquals("4321", port.getText());
        assertEquals("127.0.0.1", find(p, HCPTextField_IP_ADDRESS.class, null).getText());
    }

    /** Starts the server on a free typed port once, with two stand-ins connected as terminals. */
    private static PrideLor started() throws Exception {
        HCPServerPanel p = Rig.frame("INTEGRA").hcpServerPanel;
        if (a == null) {
            ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            int port = free.getLocalPort();
            free.close();
            startOn(p, port);
            assertTrue(PortSerial.useServer);
            a = Rig.tcpDevice("INTEGRA", port, A_LOG, "KASA-A", "ibfm=AA111111");
            b = Rig.tcpDevice("INTEGRA", port, B_LOG, "KASA-B", "ibfm=BB222222");
        }
        for (int i = 0; i < 150 && p.tt.getRowCount() < 2; i++) Thread.sleep(100);
        assertEquals(2, p.tt.getRowCount());
        return p.tt;
    }

    /** Types the address and port and presses the start button. */
    private static void startOn(HCPServerPanel p, int port) {
        find(p, HCPTextField_IP_ADDRESS.class, null).setText("127.0.0.1");
        find(p, HCPNumTextField.class, null).setText("" + port);
        find(p, HCPGreyButton.class, LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_START")).doClick();
    }

    private static int row(PrideLor tt, String ident) {
        for (int r = 0; r < tt.getRowCount(); r++)
            if (ident.equals(tt.getValueAt(r, 1))) return r;
        fail(ident + " not in the table");
        return -1;
    }

    /** Selects the terminal's row and releases the mouse on it, as a click does. */
    private static void choose(PrideLor tt, String ident) {
        int r = row(tt, ident);
        tt.setRowSelectionInterval(r, r);
        tt.dispatchEvent(new MouseEvent(tt, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5,
                r * tt.getRowHeight() + 2, 1, false, MouseEvent.BUTTON1));
    }

    private static String log(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container c, Class<T> k, String text) {
        for (Component x : c.getComponents()) {
            if (k.isInstance(x) && (text == null || text.equals(((HCPGreyButton) x).getText()))) return (T) x;
            if (x instanceof Container) {
                T t = find((Container) x, k, text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
