package serverRemote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cashRegister.Command;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** TerminalSocket on a TCP pair on 127.0.0.1: the terminal's side is {@code peer}. */
public class TerminalSocketTest {

    private Socket peer, s;
    private TerminalSocket ts;

    @Before
    public void connect() throws Exception {
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        peer = new Socket("127.0.0.1", ss.getLocalPort());
        s = ss.accept();
        ss.close();
        ts = new TerminalSocket(s, s.getInputStream(), s.getOutputStream());
    }

    @After
    public void close() throws Exception {
        peer.close();
        s.close();
    }

    /** Under 6 bytes: not yet; then the text before CR; no CR at the end, or 30 s without it: dropped. */
    @Test
    public void connectionString() throws Exception {
        assertNull(ts.getConnectionString());
        assertEquals("KASA-1", connectionString("KASA-1\r"));
        try {
            connectionString("KASA-12");
            fail("accepted without CR");
        } catch (Exception e) {
            assertEquals("Socket time out", e.getMessage());
        }
        ts.time -= TerminalSocket.TIME_OUT + 1;
        try {
            ts.getConnectionString();
            fail("no time out");
        } catch (Exception e) {
            assertEquals("Socket time out", e.getMessage());
        }
    }

    private String connectionString(String sent) throws Exception {
        peer.getOutputStream().write(sent.getBytes("ISO-8859-1"));
        String id = null;
        for (int i = 0; i < 100 && id == null; i++, Thread.sleep(10)) id = ts.getConnectionString();
        return id;
    }

    /** A long command (300 data bytes) goes out as SOX with a 16-bit length, as on the serial line. */
    @Test
    public void longCommandGoesOutInTheLongForm() throws Exception {
        Command c = Command.bigInstance;
        c.reset();
        c.setCmd(12);
        int sum = 0x2D + 0x01 + 12;
        for (int i = 0; i < 300; i++) {
            c.addByte(i);
            sum += i & 0xFF;
        }
        ts.sendFrame(c);
        byte[] head = new byte[4], rest = new byte[302];
        peer.setSoTimeout(3000);
        DataInputStream in = new DataInputStream(peer.getInputStream());
        in.readFully(head);
        assertArrayEquals(new byte[] {1, 0x2D, 0x01, 12}, head);
        in.readFully(rest);
        assertEquals(sum & 0xFFFF, (rest[300] & 0xFF) << 8 | rest[301] & 0xFF);
    }

    /** A reply read into the caller's command gives its command, data and length. */
    @Test
    public void replyIntoCallersCommand() throws Exception {
        peer.getOutputStream().write(new byte[] {2, 5, 3, 9, 8, 7, 6, 0, 0x26});
        Command c = Command.testInstance;
        c.setLength(200);
        ts.receiveFrame(c);
        assertEquals(3, c.getCmd());
        assertEquals(5, c.getLength());
        assertEquals(4, c.getPos());
        assertEquals(6, c.getArray()[3]);
    }

    /** Two replies sent back to back are both read, each with its own data. */
    @Test
    public void repliesBackToBack() throws Exception {
        peer.getOutputStream().write(new byte[] {2, 2, 7, 1, 0, 10, 2, 2, 8, 2, 0, 12});
        assertEquals(1, ts.receiveFrame().getArray()[0]);
        Command c = ts.receiveFrame();
        assertEquals(8, c.getCmd());
        assertEquals(2, c.getArray()[0]);
    }

    /** A long reply (SOX, 16-bit length) is read whole. */
    @Test
    public void longReply() throws Exception {
        byte[] f = new byte[306];
        f[0] = 1; f[1] = 0x2D; f[2] = 0x01; f[3] = 19; f[303] = 55;
        peer.getOutputStream().write(f);
        Command c = ts.receiveFrame();
        assertEquals(19, c.getCmd());
        assertEquals(301, c.getLength());
        assertEquals(300, c.getPos());
        assertEquals(55, c.getArray()[299]);
    }
}
