package util.comPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gui.ProcessingDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import objects.lang.LanguageStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cashRegister.Command;
import cashRegister.CommandsErrors;
import rig.Rig;

/** The serial link's branches, against a scripted device on the other end of the pty. */
public class PortSerialTest {

    private InputStream in;
    private OutputStream out;
    private final List<Integer> commands = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        Rig.frame("INTEGRA");
        Rig.device(null);
        in = new FileInputStream(Rig.DEV);
        out = new FileOutputStream(Rig.DEV);
    }

    @After
    public void tearDown() throws Exception {
        PortSerial.getInstance().close();
        in.close();
        out.close();
    }

    /** Reads one short frame from the program and returns its command; ACKs the link test 101. */
    private int readFrame() throws Exception {
        while (true) {
            int b;
            while ((b = in.read()) != 2) if (b < 0) throw new IllegalStateException("pty closed");
            int len = in.read();
            byte[] body = new byte[len + 2];
            for (int i = 0; i < body.length; i++) body[i] = (byte) in.read();
            int cmd = body[0] & 0xff;
            commands.add(cmd);
            if (cmd != 101) return cmd;
            out.write(6);
        }
    }

    private void reply(int cmd, int... data) throws Exception {
        int sum = data.length + 1 + cmd;
        out.write(2);
        out.write(data.length + 1);
        out.write(cmd);
        for (int d : data) {
            out.write(d);
            sum += d;
        }
        out.write(sum >> 8);
        out.write(sum);
        out.flush();
    }

    private Thread device(final Runnable r) {
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    @Test
    public void aNackMakesTheProgramSendTheFrameAgain() throws Exception {
        Thread t = device(new Runnable() {
            public void run() {
                try {
                    readFrame();
                    out.write(0x15);
                    readFrame();
                    out.write(6);
                    reply(2, 0x10, 0x27, 0, 0, 0, 0, 0, 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        Command.instance.reset();
        Command.instance.setCmd(2);
        PortSerial.getInstance().sendFrame(Command.instance);
        PortSerial.getInstance().receiveFrame(Command.instance);
        t.join(5000);
        assertEquals("[101, 2, 2]", commands.toString());
        assertEquals(10000L, Command.instance.getLong(0));
    }

    @Test
    public void aDeviceThatNeverAcknowledgesTimesOut() throws Exception {
        device(new Runnable() {
            public void run() {
                try {
                    readFrame();
                } catch (Exception e) {
                    // the test closes the pty
                }
            }
        });
        Command.instance.reset();
        Command.instance.setCmd(2);
        try {
            PortSerial.getInstance().sendFrame(Command.instance);
            fail();
        } catch (SerialPortException e) {
            assertEquals(LanguageStrings.getInstance().getStringByName("SERIAL_PORT_ERROR_TIME_OUT"), e.getMessage());
        }
    }

    @Test
    public void anErrorCodeAfterByte7IsShownAndTheReplyStillRead() throws Exception {
        String expected = null;
        try {
            CommandsErrors.instanceMain.setError(18);
        } catch (CommandsErrors e) {
            expected = e.getMessage();
        }
        Thread t = device(new Runnable() {
            public void run() {
                try {
                    readFrame();
                    out.write(6);
                    out.write(7);
                    out.write(18);
                    reply(3, 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        Command.instance.reset();
        Command.instance.setCmd(3);
        PortSerial.getInstance().sendFrame(Command.instance);
        PortSerial.getInstance().receiveFrame(Command.instance);
        t.join(5000);
        assertEquals(3, Command.instance.getCmd());
        assertEquals(expected, ProcessingDialog.getInstance().getTitle());
    }

    @Test
    public void thePortIsOpenedAgainAfterTheIdleClose() throws Exception {
        Rig.device("INTEGRA");
        cashRegister.FiscalCommands.setCurrentTime();
        Thread.sleep(9000);
        cashRegister.FiscalCommands.setCurrentTime();
        assertEquals(2, Rig.deviceOutput().split("cmd   1 ").length - 1);
    }
}
