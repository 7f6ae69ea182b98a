/*
 * Plain stand-in for the fiscal cash register device (not the real firmware).
 * The device state: an empty new register that keeps in memory what the program writes. It also
 * builds the fiscal memory image and the journal records in the layouts the program reads, and
 * prints on stdout what each print command would print.
 */
package standin;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Device {
    static final long EPOCH2000 = 946684800000L;
    static final int SLOTS = 15, ROWS = 11;           // header (slot 0) + 14 advertisements, 11 rows each
    static final int FISCAL_SIZE = 512 * 1024, FLASH_SIZE = 512 * 1024, RAM_SIZE = 1024 * 1024;
    static final int RESET_AREA = 0x400, VAT_AREA = 0x800, DAILY_AREA = 0x1000;
    static final PrintStream OUT = new PrintStream(System.out, true, StandardCharsets.UTF_8);

    /** One article as the program wrote it. */
    static final class Art {
        int code, dept, unitVat, price, lager;
        long barcode = -1, sold, qty;
        byte[] desc = new byte[0];
    }

    final boolean printer, best, bestLc;
    final String type, ibfm;
    final int cashierMax, depMax, maxCode;

    // clock: device time = host time + offset, counted in ms from 2000-01-01 UTC
    long clockOffset;
    // fiscal identity and fiscal memory records (reset 8 B, VAT 26 B, daily 64 B)
    boolean fiscalised;
    String pib = "000000000", pendingPib;
    long fiscalTime;
    final List<byte[]> resets = new ArrayList<>(), vats = new ArrayList<>(), dailies = new ArrayList<>();
    private byte[] fiscalImage;
    final byte[] flash = new byte[FLASH_SIZE];
    // tables
    final TreeMap<Integer, Art> arts = new TreeMap<>();
    final int[] cashLevel;
    final byte[][] cashName;
    final long[] cashCode, cashFinance;
    int loggedIn = -1, cashierTimeout;
    final byte[][] depName;
    final long[] depSold;
    final int[] vat = new int[9];
    byte[] units = "          ".getBytes(StandardCharsets.ISO_8859_1);
    int cashSpeed = 115200, termSpeed = 9600, word = 0x000FF000;
    final Map<Integer, byte[]> gprs = new HashMap<>(), keys = new HashMap<>(), display = new HashMap<>();
    byte[] simPin = new byte[0], tin = new byte[0];
    final byte[][][] rowText = new byte[SLOTS][ROWS][];
    final int[][] rowFlag = new int[SLOTS][ROWS];
    final List<List<byte[]>> pictures = new ArrayList<>();
    final int[] picRows = new int[8];
    int picFree = 0xFF, rabat, marza;
    // journal of 20-byte records
    final List<byte[]> journal = new ArrayList<>();
    // open bill and the day since the last Z report
    boolean billOpen;
    final List<long[]> items = new ArrayList<>();      // {code, qty, price, vat, dept, value}
    long billTotal;
    final long[] billPaid = new long[3], dayVat = new long[9], dayPay = new long[3];
    int lastBill, dayBills;

    Device(String type, String ibfm) {
        this.type = type;
        this.ibfm = ibfm;
        printer = type.equals("PRINTER");
        best = type.equals("BEST");
        bestLc = type.equals("BEST_LC");
        cashierMax = bestLc ? 10 : 16;
        depMax = bestLc ? 12 : 16;
        maxCode = printer ? 75000 : bestLc ? 12000 : 32000;
        cashLevel = new int[cashierMax];
        cashName = new byte[cashierMax][];
        cashCode = new long[cashierMax];
        cashFinance = new long[cashierMax];
        depName = new byte[depMax][];
        depSold = new long[depMax];
        for (int i = 0; i < cashierMax; i++) cashName[i] = spaces(22);
        for (int i = 0; i < depMax; i++) depName[i] = spaces(16);
        for (int i = 0; i < 8; i++) pictures.add(new ArrayList<>());
        for (byte[][] slot : rowText) Arrays.fill(slot, new byte[0]);
        Arrays.fill(flash, (byte) 0xFF);
    }

    static byte[] spaces(int n) { byte[] b = new byte[n]; Arrays.fill(b, (byte) ' '); return b; }

    // ---------------------------------------------------------------- clock

    long nowMs2000() { return System.currentTimeMillis() - EPOCH2000 + clockOffset; }
    long nowS2000() { return nowMs2000() / 1000; }
    void setClock(long ms2000) { clockOffset = ms2000 - (System.currentTimeMillis() - EPOCH2000); }

    static String date(long ms2000) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(ms2000 + EPOCH2000));
    }

    // ---------------------------------------------------------------- fiscal memory

    void addReset(int kind) {
        resets.add(new Buf().u16(resets.size() + 1).u8(0).u8(kind).u32(nowS2000()).bytes());
        fiscalImage = null;
    }

    void addVatRecord() {
        Buf b = new Buf().u32(nowS2000());
        for (int v : vat) b.u16(v);
        vats.add(b.u32(0).bytes());
        fiscalImage = null;
    }

    /** Daily record: flags, u32 s2000 @2, 9 x 6-byte sold values stored inverted @6, u16 bills @60. */
    void addDaily(long s2000, long[] sold, int bills) {
        Buf b = new Buf().u8(0).u8(0).u32(s2000);
        for (long v : sold) b.le(~v & 0xFFFFFFFFFFFFL, 6);
        dailies.add(b.u16(bills).u16(0).bytes());
        fiscalImage = null;
    }

    static long dailyTime(byte[] r) { return Le.get(r, 2, 4) * 1000; }
    static long dailySold(byte[] r, int vat) { return ~Le.get(r, 6 + vat * 6, 6) & 0xFFFFFFFFFFFFL; }

    /** Erased fiscal memory is 0xFF; the three record areas start at 0x400, 0x800 and 0x1000. */
    byte[] fiscalImage() {
        if (fiscalImage == null) {
            byte[] m = new byte[FISCAL_SIZE];
            Arrays.fill(m, (byte) 0xFF);
            for (int i = 0; i < resets.size() && RESET_AREA + 8 * i + 8 <= VAT_AREA; i++)
                System.arraycopy(resets.get(i), 0, m, RESET_AREA + 8 * i, 8);
            for (int i = 0; i < vats.size() && VAT_AREA + 26 * i + 26 <= DAILY_AREA; i++)
                System.arraycopy(vats.get(i), 0, m, VAT_AREA + 26 * i, 26);
            for (int i = 0; i < dailies.size() && DAILY_AREA + 64 * i + 64 <= FISCAL_SIZE; i++)
                System.arraycopy(dailies.get(i), 0, m, DAILY_AREA + 64 * i, 64);
            fiscalImage = m;
        }
        return fiscalImage;
    }

    // ---------------------------------------------------------------- journal (20-byte records)

    void journalArticle(int code, int price, int qty) {
        journal.add(new Buf().u8(1).u8(0).u16(code).u32(nowS2000()).u32(lastBill + 1).u32(price).u32(qty).bytes());
    }
    void journalBarcode(long barcode, int ordinal, int deptVat, int price, int qty) {
        journal.add(new Buf().u8(7).le(lastBill + 1, 3).le(barcode, 6).u8(ordinal).u8(deptVat).u32(price).u32(qty).bytes());
    }
    void journalPayment(int kind, long amount) {
        journal.add(new Buf().u8(2).u8(0).u8(0).u8(kind).u64(amount).u32(lastBill + 1).u32(nowS2000()).bytes());
    }
    /** Byte 1 is 1 for a cashier coming in and 0 for going out (the program skips it). */
    void journalCashier(boolean in, int slot) {
        journal.add(new Buf().u8(3).u8(in ? 1 : 0).u32(0).u8(slot + 1).u8(cashLevel[slot])
            .u64(in ? 0 : cashFinance[slot]).u32(nowS2000()).bytes());
    }
    void journalRabat() {
        journal.add(new Buf().u8(4).u8(0).u32(nowS2000()).u16(rabat).u16(marza).fix(new byte[0], 10, 0).bytes());
    }
    /** Bus ticket: the type 5 is the low byte of the u32 time, then ticket, price, flags, line word. */
    void journalBus(int ticket) {
        long line = 200 | 130L << 16 | 140L << 24 | 1L << 32 | 20L << 40 | 150L << 48;
        journal.add(new Buf().u32(nowS2000() & ~0xFFL | 5).le(ticket, 3).le(12000, 3).u8(0x21).u64(line).u8(0).bytes());
    }

    // ---------------------------------------------------------------- paper

    /** One readable block per print on stdout. */
    static void print(String title, List<String> lines) {
        StringBuilder s = new StringBuilder("+---------------- ").append(title).append(" ----------------\n");
        for (String l : lines.isEmpty() ? List.of("(empty)") : lines) s.append("| ").append(l).append('\n');
        OUT.print(s.append("+------------------------------------------\n"));
    }

    static String row(int flag, byte[] text) {
        String s = Le.text(text).stripTrailing();
        return flag == 1 || flag == 0xEF ? "**" + s + "**" : s;
    }

    List<String> slotRows(int slot) {
        List<String> l = new ArrayList<>();
        for (int r = 0; r < ROWS; r++) if (rowText[slot][r].length > 0) l.add(row(rowFlag[slot][r], rowText[slot][r]));
        return l;
    }

    String cashierText(int i) {
        return String.format("%2d %-22s code %d level %d finance %s", i + 1, Le.text(cashName[i]).trim(),
            cashCode[i], cashLevel[i], Le.money(cashFinance[i]));
    }

    /** The totals of the day (Z and X reports). */
    List<String> dayReport(String kind, int number) {
        List<String> l = new ArrayList<>();
        l.addAll(slotRows(0));
        l.add(kind + (number > 0 ? " No. " + number : "") + "   " + date(nowMs2000()));
        l.add("PIB " + pib + "   IBFM " + ibfm + (fiscalised ? "" : "   (not fiscalised)"));
        long total = 0;
        for (int i = 0; i < 9; i++) {
            total += dayVat[i];
            if (dayVat[i] != 0) l.add(String.format("VAT %d (%s%%): %s", i + 1, Le.money(vat[i]), Le.money(dayVat[i])));
        }
        l.add("TOTAL " + Le.money(total) + "   bills " + dayBills);
        l.add("cash " + Le.money(dayPay[0]) + "  card " + Le.money(dayPay[1]) + "  voucher " + Le.money(dayPay[2]));
        return l;
    }

    List<String> settingsText() {
        List<String> l = new ArrayList<>();
        l.add("cash port " + cashSpeed + "   terminal port " + termSpeed + "   cashier timeout " + cashierTimeout);
        l.add("print intensity " + (word & 7) + "  speed " + (word >> 3 & 7) + "  feed " + (word >> 6 & 7));
        l.add("key sound " + ((word >> 10 & 1) == 0 ? "on" : "off") + "   cashiers " + ((word >> 11 & 1) == 0 ? "on" : "off"));
        int pic = word >> 12 & 15, adv = word >> 16 & 15;
        l.add("picture " + (pic == 15 ? "none" : pic + 1) + "   advertisement " + (adv == 15 ? "none" : adv + 1));
        l.add(printer ? "paper cut " + (word >> 24 & 1) : "language " + (word >> 20 & 7) + "   contrast " + (word >> 23 & 15));
        return l;
    }

    List<String> gprsText() {
        List<String> l = new ArrayList<>();
        byte[] f = gprs.get(1), a = gprs.get(4);
        if (f != null && f.length >= 149)
            l.add(String.format("FTP %d.%d.%d.%d user '%s' upload '%s' download '%s'", f[4] & 255, f[3] & 255, f[2] & 255,
                f[1] & 255, field(f, 5, 22), field(f, 53, 46), field(f, 101, 46)));
        else l.add("FTP not set");
        if (a != null && a.length >= 73) l.add("APN '" + field(a, 1, 22) + "' user '" + field(a, 25, 22) + "'");
        else l.add("APN not set");
        return l;
    }

    /** A GPRS text field: u16 length then its slot. */
    private static String field(byte[] b, int p, int size) {
        return new String(b, p + 2, Math.min(size, Le.u16(b, p)), StandardCharsets.ISO_8859_1);
    }
}
