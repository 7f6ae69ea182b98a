/*
 * Plain stand-in for the fiscal cash register device (not the real firmware).
 * It starts as an empty new register, speaks the program's frame protocol over a byte stream,
 * keeps what the program writes, returns it on the matching reads, and prints on stdout what
 * each print command would print. Each received command is logged on stderr in one line.
 *
 * Command line (compiled e.g. with: javac -d /tmp/standin stubs/standin/*.java):
 *   java -cp /tmp/standin standin.CashRegister TYPE CONNECTION [IDENT] [ibfm=XXXXXXXX] [barcode=PATH]
 *     TYPE        INTEGRA, BEST, BEST_LC or PRINTER: the register type chosen in the program.
 *     CONNECTION  a serial device file, one end of a raw socat pty pair, e.g.
 *                   socat pty,raw,echo=0,link=build/tty/app pty,raw,echo=0,link=build/tty/dev &
 *                   java -cp /tmp/standin standin.CashRegister INTEGRA build/tty/dev
 *                 (the program opens build/tty/app), or
 *                 tcp:HOST:PORT to connect to the program's remote-terminal server, e.g.
 *                 tcp:127.0.0.1:1234; the stand-in first sends its identification line.
 *     IDENT       the identification text sent over TCP, ended by CR (default STANDIN-1).
 *     ibfm=       the 8-character factory number (IBFM) the register reports (default SA000001).
 *     barcode=    a second serial device file read as the barcode scanner input: each line of
 *                 digits ended by CR sells that barcode, quantity 1.
 *
 * Link layer (util/comPort/PortSerial, serverRemote/TerminalSocket):
 *   frame  02 LEN CMD DATA CKhi CKlo  (short), or  SOX LENlo LENhi CMD DATA CKhi CKlo  (long),
 *   LEN = 1 + data bytes, CK = 16-bit sum of the length byte(s), CMD and data, high byte first,
 *   SOX = 1, or 3 for a PRINTER register. Serial: ACK (06) after a good checksum, NACK (15) after
 *   a bad one; 101 gets the ACK only; every other command gets one reply frame, short up to 254
 *   data bytes, long above. The PC's 06 after each reply is skipped. TCP: no ACK or NACK, the
 *   same reply frames (a bad frame is dropped with whatever follows it).
 */
package standin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class CashRegister {
    static final int STX = 2, ACK = 6, NACK = 0x15, ERROR = 0x7F;

    private final InputStream in;
    private final OutputStream out;
    private final boolean serial;
    private final int sox;
    private final Commands commands;

    CashRegister(InputStream in, OutputStream out, boolean serial, int sox, Commands commands) {
        this.in = in;
        this.out = out;
        this.serial = serial;
        this.sox = sox;
        this.commands = commands;
    }

    public static void main(String[] a) throws Exception {
        List<String> types = List.of("INTEGRA", "BEST", "BEST_LC", "PRINTER");
        if (a.length < 2 || !types.contains(a[0].toUpperCase())) {
            System.err.println("usage: standin.CashRegister INTEGRA|BEST|BEST_LC|PRINTER <device file | tcp:HOST:PORT>"
                + " [IDENT] [ibfm=XXXXXXXX] [barcode=PATH]");
            System.exit(2);
        }
        String type = a[0].toUpperCase(), ident = "STANDIN-1", ibfm = "SA000001", barcode = null;
        for (int i = 2; i < a.length; i++) {
            if (a[i].startsWith("ibfm=")) ibfm = a[i].substring(5);
            else if (a[i].startsWith("barcode=")) barcode = a[i].substring(8);
            else ident = a[i];
        }
        Device dev = new Device(type, ibfm);
        boolean tcp = a[1].startsWith("tcp:");
        Commands commands = new Commands(dev, tcp);
        int sox = dev.printer ? 3 : 1;
        if (barcode != null) scanner(barcode, commands);
        log("stand-in " + type + " IBFM " + ibfm + " on " + a[1]);
        if (tcp) {
            int c = a[1].lastIndexOf(':');
            Socket s = new Socket(a[1].substring(4, c), Integer.parseInt(a[1].substring(c + 1)));
            s.setTcpNoDelay(true);
            // The server needs at least 6 bytes ending with CR, all in one read.
            String line = (ident + "     ").substring(0, Math.max(5, ident.length())) + "\r";
            byte[] id = line.getBytes(StandardCharsets.ISO_8859_1);
            s.getOutputStream().write(id);
            s.getOutputStream().flush();
            new CashRegister(s.getInputStream(), s.getOutputStream(), false, sox, commands).run();
        } else {
            new CashRegister(new FileInputStream(a[1]), new FileOutputStream(a[1]), true, sox, commands).run();
        }
        log("link closed");
        System.exit(0);
    }

    static void log(String s) { System.err.println("[standin] " + s); }

    /** Thrown when a frame stops arriving half-way; the loop then hunts for the next start byte. */
    private static final class Broken extends IOException {
        private static final long serialVersionUID = 1L;
        Broken() { super(null, null); }
    }

    /** One byte of a frame that has started: it must come within a second. */
    private int next() throws IOException {
        long end = System.currentTimeMillis() + 1000;
        while (in.available() <= 0) {
            if (System.currentTimeMillis() > end) throw new Broken();
            try { Thread.sleep(1); } catch (InterruptedException e) { throw new Broken(); }
        }
        int b = in.read();
        if (b < 0) throw new Broken();
        return b;
    }

    void run() {
        while (true) {
            int start;
            try {
                start = in.read();
            } catch (IOException e) {
                start = -1;
            }
            if (start < 0) return;
            if (start != STX && start != sox) continue;          // the PC's ACK after a reply, or noise
            try {
                frame(start);
            } catch (Broken e) {
                log("incomplete frame dropped");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void frame(int start) throws IOException {
        int len = next();
        if (start == sox) len |= next() << 8;
        if (len < 1 || len > 1024) return;
        int sum = (len & 0xFF) + (len >> 8);
        byte[] body = new byte[len];
        for (int i = 0; i < len; i++) { body[i] = (byte) next(); sum += body[i] & 0xFF; }
        int ck = next() << 8 | next();
        if (ck != (sum & 0xFFFF)) {
            log(String.format("bad checksum on command %d (%04X, expected %04X)", body[0] & 0xFF, ck, sum & 0xFFFF));
            if (serial) send(new byte[] {NACK});
            else drain();
            return;
        }
        if (serial) send(new byte[] {ACK});
        int cmd = body[0] & 0xFF, rcmd = cmd;
        byte[] data = Arrays.copyOfRange(body, 1, len), reply;
        try {
            reply = commands.handle(cmd, data, start == sox);
            if (reply != null && reply.length == 0) reply = new byte[] {0};
        } catch (Fail f) {
            rcmd = ERROR;
            reply = new byte[] {(byte) f.code};
        } catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
            rcmd = ERROR;
            reply = new byte[] {101};                            // COMMAND_LEN_NOT_APPROPRIATE
        }
        log(String.format("cmd %3d (0x%02X) %s %3d B -> %s", cmd, cmd, start == sox ? "long " : "short", data.length,
            reply == null ? "ACK only" : rcmd == ERROR ? "error " + (reply[0] & 0xFF) : "ok " + reply.length + " B"));
        if (reply != null) send(encode(rcmd, reply, sox));
    }

    /** Short form up to 254 data bytes, long form above. */
    static byte[] encode(int cmd, byte[] data, int sox) {
        int len = data.length + 1, p = 0;
        boolean big = data.length > 254;
        byte[] f = new byte[len + (big ? 5 : 4)];
        f[p++] = (byte) (big ? sox : STX);
        f[p++] = (byte) len;
        if (big) f[p++] = (byte) (len >> 8);
        int sum = (len & 0xFF) + (big ? len >> 8 & 0xFF : 0) + cmd;
        f[p++] = (byte) cmd;
        for (byte b : data) { f[p++] = b; sum += b & 0xFF; }
        f[p++] = (byte) (sum >> 8);
        f[p] = (byte) sum;
        return f;
    }

    private void send(byte[] b) throws IOException {
        out.write(b);
        out.flush();
    }

    /** TCP: after a bad frame, drop whatever else arrives with it. */
    private void drain() throws IOException {
        try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        while (in.available() > 0) in.skip(in.available());
    }

    /** The barcode scanner input: lines of digits ended by CR; each sells one piece. */
    private static void scanner(String path, Commands commands) {
        Thread t = new Thread(() -> {
            try (InputStream s = new FileInputStream(path)) {
                StringBuilder line = new StringBuilder();
                for (int b; (b = s.read()) >= 0; ) {
                    if (b >= '0' && b <= '9') { line.append((char) b); continue; }
                    if (b != '\r' && b != '\n' || line.length() == 0) continue;
                    byte[] d = new Buf().u64(Long.parseLong(line.toString())).u32(1000).bytes();
                    try {
                        commands.handle(49, d, false);
                        log("barcode " + line + " sold");
                    } catch (Fail f) {
                        log("barcode " + line + " refused, error " + f.code);
                    }
                    line.setLength(0);
                }
            } catch (IOException | NumberFormatException e) {
                log("barcode input closed: " + e.getMessage());
            }
        }, "barcode");
        t.setDaemon(true);
        t.start();
    }
}
