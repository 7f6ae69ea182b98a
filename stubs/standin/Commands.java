/*
 * Plain stand-in for the fiscal cash register device (not the real firmware).
 * The command handlers: one method per command group. handle() gets the command code, the data
 * bytes after it and whether the frame came in the long form, and returns the reply data (the
 * reply echoes the command), null for no reply (101), or throws Fail(code) for an error reply.
 * A success without data is answered with one 0x00 byte.
 *
 * Header and advertisement texts (0x14..0x17), the layout objects.Header_Advertisement must use:
 *   slot 0 is the header, slots 1..14 the advertisements; each slot has rows 0..10.
 *   0x14 HEADER_PROGRAM_RAW        data = [row][flag][text bytes...]               (slot 0)
 *   0x16 ADVERTISEMENT_PROGRAM_RAW data = [advertisement 0..13][row][flag][text...] (slot 1..14)
 *        flag: 0xEF = bold, 0xFF = regular. The text (SysUtil.formatForSend bytes, the program
 *        pads it to 32) is kept as sent. Reply: 0x00.
 *        The same codes with only the indexes read the row back: reply [0][flag][text, 32 bytes].
 *   0x15 HEADER_DELETE_RAW, 0x17 ADVERTISEMENT_DELETE_RAW (not sent by the program)
 *        data = [slot][row]  reads one row: reply [slot][row][bold][text bytes as sent] (short)
 *        data = [slot]       clears every row of that slot; reply 0x00
 *        (0x15 with a u32 is the PRINTER register's "print article", see ARTICLE_PRINT_CODE)
 *   A slot or row out of range gives error 21. The slot byte decides; 0x14/0x15 are meant for
 *   slot 0 and 0x16/0x17 for slots 1..14, but either pair accepts any slot.
 *
 * Pictures (8 slots): 47 [75 PRINTER] info -> 9 bytes: rows of slots 0..7 (max 255), then the
 * mask of free slots; 43 [73] row = [slot][row][row bytes]; 44 [74] end = [slot][rowCount] marks
 * the slot used; 46 frees all slots; 45 prints what each slot holds (its size, then its rows, '#' a dot).
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Commands {
    private static final byte[] OK = {0};
    private final Device v;
    private final boolean tcp;

    Commands(Device v, boolean tcp) { this.v = v; this.tcp = tcp; }

    synchronized byte[] handle(int c, byte[] d, boolean longForm) {
        int n = d.length;
        switch (c) {
            case 101: return null;                                   // link test: ACK only
            case 0: return display(d);
            case 1: v.setClock(Le.s64(d, 0)); return OK;
            case 2: return new Buf().u64(v.nowMs2000()).bytes();
            case 3: return fiscalData();
            case 4: return fiscalise();
            case 5: return reset(Le.u8(d, 0));
            case 7: return pib(d);
            case 8: return memory(d, v.fiscalImage());
            case 9: return memory(d, null);
            case 76: return memory(d, v.flash);
            case 11: return changePrices(d);
            case 12: return program(d, longForm);
            case 13: for (int p = 0; p + 4 <= n; p += 4) v.arts.remove(Le.s32(d, p)); return OK;
            case 14: v.arts.clear(); return OK;
            case 17: for (Device.Art a : v.arts.values()) a.sold = a.qty = 0; return OK;
            case 19: return n >= 4 && Le.s32(d, 0) == 0 ? firstFree() : readArticles(Le.s32(d, 0));
            case 0x0A: return record64(byBarcode(Le.s64(d, 0)));
            case 0xF3: return record64(article(Le.s32(d, 0)));
            case 0x12: v.arts.values().remove(byBarcode(Le.s64(d, 0))); return OK;
            case 58: case 59: { Device.Art a = article(Le.u16(d, 0)); a.lager = (c == 58 ? 0 : a.lager) + Le.s32(d, 2); return OK; }
            case 20: case 22: return programRow(c == 22 ? 1 : 0, d);
            case 21: return n == 4 ? printArticle(Le.s32(d, 0)) : headerRow(d);
            case 23: return headerRow(d);
            case 24: print("HEADER", v.slotRows(0)); return OK;
            case 25: return printAdvertisements();
            case 26: return printRows(d);
            case 27: if (n >= 4) return readSold(Le.s32(d, 0)); print("CUT", List.of("--- paper cut ---")); return OK;
            case 28: case 69: print("ROLL PAPER", List.of("--- paper rolled " + (n > 0 ? d[0] : "") + " ---")); return OK;
            case 29: if (n >= 4) return readAllSold(Le.s32(d, 0));
                     Device.OUT.println("DISPLAY | SUBTOTAL " + Le.money(v.billTotal)); return OK;
            case 31: for (int i = 0; i < 9; i++) v.vat[i] = Le.u16(d, 2 * i); v.addVatRecord(); return OK;
            case 32: { Buf b = new Buf(); for (int x : v.vat) b.u16(x); return b.bytes(); }
            case 33: return n == 0 ? printVat() : display40(d);
            case 34: Device.OUT.println("BEEP"); return OK;
            case 35: Arrays.fill(v.depSold, 0); return OK;
            case 36: return n == 0 ? drawer() : programDepartment(d);
            case 37: return readDepartment(Le.u8(d, 0));
            case 38: return readCashier(d);
            case 40: return programCashier(d);
            case 41: Arrays.fill(v.cashFinance, 0); return OK;
            case 42: return login(Le.s32(d, 0));
            case 53: return printCashiers();
            case 43: return picRow(d);
            case 44: return picEnd(d);
            case 45: return printPictures();
            case 46: for (List<byte[]> p : v.pictures) p.clear(); Arrays.fill(v.picRows, 0); v.picFree = 0xFF; return OK;
            case 47: return picInfo();
            case 73: return v.printer ? picRow(d) : generateJournal(Le.s32(d, 0));
            case 74: if (v.printer) return picEnd(d); v.journal.clear(); return OK;
            case 75: return v.printer ? picInfo() : readJournal(Le.s32(d, 0));
            case 48: return n == 7 ? discount(d) : sell(article(Le.s32(d, 0)), Le.s32(d, 4), false);
            case 49: return sell(byBarcode(Le.s64(d, 0)), Le.s32(d, 8), true);
            case 50: return storno(Le.s32(d, 0), Le.s32(d, 4));
            case 51: return pay(Le.s64(d, 0), Le.u8(d, 8));
            case 55: return status();
            case 56: return billState();
            case 57: { int i = Le.s32(d, 0); if (i < 0 || i >= v.items.size()) throw new Fail(21);
                       return new Buf().u32(v.items.get(i)[0]).u32(v.items.get(i)[1]).bytes(); }
            case 61: return new Buf().raw("kokgg t l dlm m2m3h ".getBytes()).raw(v.units).bytes();
            case 62: v.units = Arrays.copyOf(d, 10); for (int i = n; i < 10; i++) v.units[i] = ' '; return OK;
            case 64: Device.OUT.println("GPRS modem reset"); return OK;
            case 65: return rabatMarza(d);
            case 66: return technical(d);
            case 67: print("TECHNICAL EXECUTE", List.of("service tests executed")); return OK;
            case 80: return journalKeys(d);
            case 81: v.tin = d.clone(); return OK;
            case 82: return v.tin.length > 0 ? v.tin : OK;
            case 86: { Buf b = new Buf().u32(v.dayBills);                 // bills, 9 VAT totals, cash, card, voucher
                       for (long x : v.dayVat) b.u64(x);
                       for (long x : v.dayPay) b.u64(x);
                       return b.bytes(); }
            case 88: return zReport();
            case 89: print("X REPORT", v.dayReport("CURRENT STATE", 0)); return OK;
            case 90: return periodical(Le.s64(d, 0), Le.s64(d, 8));
            case 91: return ascii(v.dailies, Le.u16(d, 0), "DAILY");
            case 92: return ascii(v.resets, Le.u16(d, 0), "RESET");
            case 93: return ascii(v.vats, Le.u16(d, 0), "VAT");
            case 95: v.simPin = d.clone(); return OK;
            case 96: return modemData();
            case 103: v.gprs.put(Le.u8(d, 0), d.clone()); return OK;
            case 104: return readGprs(Le.u8(d, 0));
            case 110: v.cashSpeed = Le.s32(d, 0); v.termSpeed = Le.s32(d, 4); v.word = Le.s32(d, 8); return OK;
            case 111: return new Buf().u32(v.cashSpeed).u32(v.termSpeed).u32(v.word).bytes();
            case 112: print(d[0] == 0 ? "SETTINGS" : "GPRS SETTINGS", d[0] == 0 ? v.settingsText() : v.gprsText()); return OK;
            case 113: return checkIbfm(d);
            case 224: return testDaily(d);
            default: throw new Fail(102);                           // COMMAND_NOT_EXISTS
        }
    }

    private static void print(String title, List<String> lines) { Device.print(title, lines); }

    // ---------------------------------------------------------------- fiscal

    /** u64 time (ms2000: the fiscalisation time, or the clock before it), IBFM 8, PIB 9, counts. */
    private byte[] fiscalData() {
        return new Buf().u64(v.fiscalised ? v.fiscalTime : v.nowMs2000()).fix(v.ibfm.getBytes(), 8, ' ')
            .fix(v.pib.getBytes(), 9, ' ').u32(v.dailies.size()).u32(v.resets.size()).u32(v.vats.size()).bytes();
    }

    private byte[] pib(byte[] d) {
        String s = new String(d, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (v.fiscalised) throw new Fail(223);                    // FISCAL_MEMORY_FISCALIZED
        if (!s.matches("[0-9]{1,9}")) throw new Fail(224);       // FISCAL_MEMORY_PIB_NOT_CORRECT
        v.pendingPib = s;
        return OK;
    }

    private byte[] fiscalise() {
        if (v.fiscalised) throw new Fail(223);
        if (v.pendingPib == null) throw new Fail(224);
        v.fiscalised = true;
        v.pib = v.pendingPib;
        v.fiscalTime = v.nowMs2000();
        v.addVatRecord();
        print("FISCALISATION", List.of("PIB " + v.pib + "   IBFM " + v.ibfm, Device.date(v.fiscalTime)));
        return OK;
    }

    /** 5 k: a reset record of kind k (1 = P, 3 = C); the program then polls with 101. */
    private byte[] reset(int kind) {
        v.addReset(kind);
        print("RESET " + (kind == 1 ? "P" : kind == 3 ? "C" : "" + kind), List.of(Device.date(v.nowMs2000())));
        return OK;
    }

    private byte[] zReport() {
        if (v.billOpen) throw new Fail(31);                       // FISCAL_BILL_STARTED
        v.addDaily(v.nowS2000(), v.dayVat, v.dayBills);
        print("Z REPORT", v.dayReport("DAILY REPORT", v.dailies.size()));
        Arrays.fill(v.dayVat, 0);
        Arrays.fill(v.dayPay, 0);
        v.dayBills = 0;
        return OK;
    }

    /** The daily records from the day of 'from' to the day of 'to' (any time of those days, local zone). */
    private byte[] periodical(long from, long to) {
        List<String> l = new ArrayList<>(List.of("from " + Device.date(from) + " to " + Device.date(to)));
        long[] sum = new long[9];
        int bills = 0;
        for (int i = 0; i < v.dailies.size(); i++) {
            byte[] r = v.dailies.get(i);
            long t = Device.dailyTime(r);
            if (t < dayStart(from, 0) || t >= dayStart(to, 1)) continue;
            long day = 0;
            for (int k = 0; k < 9; k++) { sum[k] += Device.dailySold(r, k); day += Device.dailySold(r, k); }
            bills += Le.u16(r, 60);
            l.add(String.format("Z %4d  %s  %s", i + 1, Device.date(t), Le.money(day)));
        }
        long total = 0;
        for (int k = 0; k < 9; k++) if (sum[k] != 0) { total += sum[k]; l.add("VAT " + (k + 1) + ": " + Le.money(sum[k])); }
        l.add("TOTAL " + Le.money(total) + "   bills " + bills);
        print("PERIODICAL REPORT", l);
        return OK;
    }

    /** The start of the local day of a device time, plus some days, as a device time. */
    private static long dayStart(long ms2000, int days) {
        java.time.ZoneId z = java.time.ZoneId.systemDefault();
        return java.time.Instant.ofEpochMilli(ms2000 + Device.EPOCH2000).atZone(z).toLocalDate().plusDays(days)
            .atStartOfDay(z).toInstant().toEpochMilli() - Device.EPOCH2000;
    }

    /** 91/92/93: record i (1-based) as one ASCII line. */
    private byte[] ascii(List<byte[]> list, int i, String kind) {
        if (i < 1 || i > list.size()) throw new Fail(22);
        byte[] r = list.get(i - 1);
        String s = kind.equals("DAILY") ? String.format("%04d %s bills %d total %s", i, Device.date(Device.dailyTime(r)),
                Le.u16(r, 60), Le.money(java.util.stream.IntStream.range(0, 9).mapToLong(k -> Device.dailySold(r, k)).sum()))
            : kind.equals("RESET") ? String.format("%04d %s type %d", i, Device.date(Le.get(r, 4, 4) * 1000), r[3])
            : String.format("%04d %s rates %s", i, Device.date(Le.get(r, 0, 4) * 1000),
                Arrays.toString(java.util.stream.IntStream.range(0, 9).map(k -> Le.u16(r, 4 + 2 * k)).toArray()));
        return (kind + " " + s + "\r\n").getBytes();
    }

    /** 224: n daily records of the given value (first VAT rate) and bill count. */
    private byte[] testDaily(byte[] d) {
        int n = Le.u8(d, 0);
        long[] sold = new long[9];
        if (n > 0) sold[0] = Le.s64(d, 1);
        int bills = n > 0 ? Le.s32(d, 9) : 0;
        for (int i = 0; i < n; i++) v.addDaily(v.nowS2000(), sold, bills);
        return OK;
    }

    private byte[] checkIbfm(byte[] d) {
        byte[] id = v.ibfm.getBytes();
        if (d.length < id.length || !Arrays.equals(Arrays.copyOf(d, id.length), id)) throw new Fail(21);
        return OK;
    }

    /** 55: free memory, power, fiscalised, day has sales, bill open, 0, free daily slots, dailies. */
    private byte[] status() {
        int free = (Device.FISCAL_SIZE - Device.DAILY_AREA) / 64 - v.dailies.size();
        return new Buf().u32(free * 64).u32(0).u8(v.fiscalised ? 1 : 0).u8(v.dayBills > 0 ? 1 : 0)
            .u8(v.billOpen ? 1 : 0).u8(0).u32(free).u32(v.dailies.size()).bytes();
    }

    /** 76 flash, 9 RAM (zeros), 8 fiscal memory: [u32 address] -> [u32 address][up to 512 bytes]. */
    private byte[] memory(byte[] d, byte[] image) {
        int a = Le.s32(d, 0), size = image == null ? Device.RAM_SIZE : image.length;
        if (a < 0 || a >= size) throw new Fail(21);
        int len = Math.min(512, size - a);
        return new Buf().u32(a).raw(image == null ? new byte[len] : Arrays.copyOfRange(image, a, a + len)).bytes();
    }

    /** 66: none = technical print; one byte = printer mode; u32 offset + bytes = firmware (-1 ends). */
    private byte[] technical(byte[] d) {
        if (d.length == 0) {
            print("TECHNICAL PRINT", List.of("register " + v.type + "   IBFM " + v.ibfm + "   PIB " + v.pib,
                "fiscalised " + v.fiscalised + "   clock " + Device.date(v.nowMs2000()),
                "articles " + v.arts.size() + "   journal records " + v.journal.size(),
                "daily " + v.dailies.size() + "   resets " + v.resets.size() + "   VAT records " + v.vats.size()));
        } else if (d.length == 1) {
            Device.OUT.println("PRINTER MODE " + d[0]);
        } else if (Le.s32(d, 0) == -1) {
            print("SOFTWARE UPDATE", List.of("firmware image received"));
        } else {
            int off = Le.s32(d, 0);
            if (off < 0 || off + d.length - 4 > v.flash.length) throw new Fail(21);
            System.arraycopy(d, 4, v.flash, off, d.length - 4);
        }
        return OK;
    }

    // ---------------------------------------------------------------- articles

    private Device.Art article(int code) {
        Device.Art a = v.arts.get(code);
        if (a == null) throw new Fail(18);                        // ARTICLE_NOT_EXISTS
        return a;
    }

    private Device.Art byBarcode(long bc) {
        for (Device.Art a : v.arts.values()) if (a.barcode == bc && bc != -1) return a;
        throw new Fail(18);
    }

    /** Long form: length-prefixed records; short form: one record without the prefix. */
    private byte[] program(byte[] d, boolean multi) {
        boolean bad = false;
        if (!multi) return store(d, 0, d.length);
        for (int p = 0; p < d.length; p += 1 + Le.u8(d, p)) {
            try { store(d, p + 1, Math.min(d.length, p + 1 + Le.u8(d, p))); } catch (Fail f) { bad = true; }
        }
        if (bad) throw new Fail(11);
        return OK;
    }

    /** Record: u32 code, [u64 barcode], desc, [u8 dept], u8 unit<<4|vat, u32 price ([] not on PRINTER). */
    private byte[] store(byte[] d, int p, int end) {
        int fixed = v.printer ? 9 : 18;
        if (end - p < fixed) throw new Fail(101);
        int code = Le.s32(d, p);
        if (code < 1 || code > v.maxCode) throw new Fail(11);     // ARTICLE_CODE_NOT_VALID
        Device.Art a = new Device.Art();
        a.code = code;
        int q = p + 4;
        if (!v.printer) { a.barcode = Le.s64(d, q); q += 8; }
        int dl = end - p - fixed;
        a.desc = Le.sub(d, q, q + Math.min(dl, v.printer ? 32 : 34));
        q += dl;
        if (!v.printer) a.dept = Le.u8(d, q++);
        a.unitVat = Le.u8(d, q++);
        a.price = Le.s32(d, q);
        Device.Art old = v.arts.put(code, a);
        if (old != null) { a.sold = old.sold; a.qty = old.qty; a.lager = old.lager; }
        return OK;
    }

    private byte[] changePrices(byte[] d) {
        boolean missing = false;
        for (int p = 0; p + 8 <= d.length; p += 8) {
            Device.Art a = v.arts.get(Le.s32(d, p));
            if (a == null) missing = true; else a.price = Le.s32(d, p + 4);
        }
        if (missing) throw new Fail(18);
        return OK;
    }

    private byte[] firstFree() {
        int c = 1;
        while (v.arts.containsKey(c)) c++;
        return new Buf().u32(c).bytes();
    }

    /** 19: [u8 size][record] for codes >= from, up to 512 bytes; none left gives error 18. */
    private byte[] readArticles(int from) {
        Buf b = new Buf();
        for (Device.Art a : v.arts.tailMap(from).values()) {
            Buf r = new Buf().u32(a.code);
            if (!v.printer) r.u64(a.barcode);
            r.raw(a.desc);
            if (!v.printer) r.u8(a.dept);
            byte[] rec = r.u8(a.unitVat).u32(a.price).bytes();
            if (b.size() + 1 + rec.length > 512) break;
            b.u8(rec.length).raw(rec);
        }
        if (b.size() == 0) throw new Fail(18);
        return b.bytes();
    }

    /** 27: u32 code, s48 sold, s48 quantity for codes >= from, up to 512 bytes. */
    private byte[] readSold(int from) {
        Buf b = new Buf();
        for (Device.Art a : v.arts.tailMap(from).values()) {
            if (b.size() + 16 > 512) break;
            b.u32(a.code).le(a.sold, 6).le(a.qty, 6);
        }
        if (b.size() == 0) throw new Fail(18);
        return b.bytes();
    }

    /** 64-byte record: code @0, barcode @4, desc 34 @12, sold @46, qty @52, dept @58, unit/vat @59, price @60. */
    private static byte[] record64(Device.Art a) {
        return new Buf().u32(a.code).u64(a.barcode).fix(a.desc, 34, ' ').le(a.sold, 6).le(a.qty, 6)
            .u8(a.dept).u8(a.unitVat).u32(a.price).bytes();
    }

    /** 29: 64-byte records for codes >= from, 8 per reply. */
    private byte[] readAllSold(int from) {
        Buf b = new Buf();
        for (Device.Art a : v.arts.tailMap(from).values()) {
            if (b.size() >= 8 * 64) break;
            b.raw(record64(a));
        }
        if (b.size() == 0) throw new Fail(18);
        return b.bytes();
    }

    /** 21 (PRINTER): prints the first article with code >= code; reply u32 = the next code or 0. */
    private byte[] printArticle(int code) {
        Map.Entry<Integer, Device.Art> e = v.arts.ceilingEntry(code);
        if (e == null) throw new Fail(18);
        Device.Art a = e.getValue();
        print("ARTICLE", List.of(String.format("%6d %-34s %10s  VAT %d unit %d", a.code, Le.text(a.desc).trim(),
            Le.money(a.price), a.unitVat & 15, a.unitVat >> 4)));
        Integer next = v.arts.higherKey(a.code);
        return new Buf().u32(next == null ? 0 : next).bytes();
    }

    // ---------------------------------------------------------------- sales

    private byte[] sell(Device.Art a, int qty, boolean byBarcode) {
        long value = Math.round(a.price * (double) qty / 1000);
        if (!v.billOpen) { v.billOpen = true; v.items.clear(); v.billTotal = 0; Arrays.fill(v.billPaid, 0); }
        v.items.add(new long[] {a.code, qty, a.price, a.unitVat & 15, a.dept, value});
        v.billTotal += value;
        a.sold += value;
        a.qty += qty;
        if (a.dept < v.depMax) v.depSold[a.dept] += value;
        if (byBarcode) v.journalBarcode(a.barcode, v.items.size(), (a.dept & 15) << 4 | a.unitVat & 15, a.price, qty);
        else v.journalArticle(a.code, a.price, qty);
        Device.OUT.println("DISPLAY | " + Le.text(a.desc).trim() + " " + Le.money(value));
        return OK;
    }

    /** 48 with 7 bytes: flags byte (1 percent, 2 minus, 4 advance), then a 48-bit value. */
    private byte[] discount(byte[] d) {
        if (!v.billOpen) throw new Fail(38);                      // FISCAL_BILL_NOT_STARTED
        int flags = Le.u8(d, 0);
        long val = Le.get(d, 1, 6), amount = (flags & 1) != 0 ? v.billTotal * val / 10000 : val;
        amount = (flags & 2) != 0 ? -amount : amount;
        v.items.add(new long[] {0, 0, 0, 0, 0, amount});
        v.billTotal += amount;
        return OK;
    }

    /** 50: 0xFFFF voids the bill, 0 voids the last item, else voids qty (0 = all) of that code. */
    private byte[] storno(int code, int qty) {
        if (!v.billOpen || v.items.isEmpty()) throw new Fail(v.billOpen ? 18 : 38);
        List<long[]> gone = new ArrayList<>();
        if (code == 0xFFFF) gone.addAll(v.items);
        else if (code == 0) gone.add(v.items.get(v.items.size() - 1));
        else for (long[] it : v.items) if (it[0] == code) gone.add(it);
        if (gone.isEmpty()) throw new Fail(18);
        for (long[] it : gone) {
            long q = code > 0 && code != 0xFFFF && qty > 0 && qty < it[1] ? qty : it[1];
            long val = it[1] == 0 ? it[5] : Math.round(it[5] * (double) q / it[1]);
            Device.Art a = v.arts.get((int) it[0]);
            if (a != null) { a.sold -= val; a.qty -= q; if (a.dept < v.depMax) v.depSold[a.dept] -= val; }
            if (it[0] != 0) v.journalArticle((int) it[0], (int) it[2], (int) -q);
            it[1] -= q;
            it[5] -= val;
            v.billTotal -= val;
            if (it[1] == 0) v.items.remove(it);
        }
        if (code == 0xFFFF) { v.billOpen = false; v.items.clear(); print("VOID", List.of("bill " + (v.lastBill + 1) + " voided")); }
        return OK;
    }

    /** 51: payment (0 cash, 1 card, 2 voucher); the bill closes and prints once it is paid. */
    private byte[] pay(long amount, int kind) {
        if (!v.billOpen) throw new Fail(38);
        if (kind > 2) throw new Fail(21);
        v.billPaid[kind] += amount;
        v.journalPayment(kind, amount);
        long paid = v.billPaid[0] + v.billPaid[1] + v.billPaid[2];
        if (paid < v.billTotal) return OK;
        List<String> l = new ArrayList<>(v.slotRows(0));
        l.add("BILL " + (v.lastBill + 1) + "   " + Device.date(v.nowMs2000()));
        for (long[] it : v.items) {
            Device.Art a = v.arts.get((int) it[0]);
            l.add(String.format("%-22s %9s x %8s = %10s", it[0] == 0 ? "discount" : a == null ? "code " + it[0]
                : Le.text(a.desc).trim(), Le.qty(it[1]), Le.money(it[2]), Le.money(it[5])));
            if (it[3] < 9) v.dayVat[(int) it[3]] += it[5];
        }
        l.add("TOTAL " + Le.money(v.billTotal) + "   cash " + Le.money(v.billPaid[0]) + "  card "
            + Le.money(v.billPaid[1]) + "  voucher " + Le.money(v.billPaid[2]) + "   change " + Le.money(paid - v.billTotal));
        int adv = v.word >> 16 & 15;
        if (adv != 15 && adv + 1 < Device.SLOTS) l.addAll(v.slotRows(adv + 1));
        print("RECEIPT", l);
        for (int k = 0; k < 3; k++) v.dayPay[k] += v.billPaid[k] - (k == 0 ? paid - v.billTotal : 0);
        v.billOpen = false;
        v.lastBill++;
        v.dayBills++;
        return OK;
    }

    /** 56: to pay, remaining (-1 when no bill is open), items, cash, card, voucher, bill no., cashier. */
    private byte[] billState() {
        long paid = v.billPaid[0] + v.billPaid[1] + v.billPaid[2];
        return new Buf().u64(v.billOpen ? v.billTotal : 0).u64(v.billOpen ? v.billTotal - paid : -1)
            .u32(v.billOpen ? v.items.size() : 0).u64(v.billPaid[0]).u64(v.billPaid[1]).u64(v.billPaid[2])
            .u32(v.lastBill + 1).u8(v.loggedIn < 0 ? 255 : v.loggedIn + 1).bytes();
    }

    /** 65: no data reads [u16 rabat][u16 marza]; four bytes set them. */
    private byte[] rabatMarza(byte[] d) {
        if (d.length < 4) return new Buf().u16(v.rabat).u16(v.marza).bytes();
        v.rabat = Le.u16(d, 0);
        v.marza = Le.u16(d, 2);
        v.journalRabat();
        return OK;
    }

    // ---------------------------------------------------------------- cashiers, departments

    /** 40: [slot][level][name 22][u64 code], or [234][timeout seconds]. */
    private byte[] programCashier(byte[] d) {
        int s = Le.u8(d, 0), n = d.length;
        if (s == 234) { v.cashierTimeout = Le.u8(d, 1); return OK; }
        if (s >= v.cashierMax) throw new Fail(21);
        if (n < 10) throw new Fail(101);                          // COMMAND_LEN_NOT_APPROPRIATE
        v.cashLevel[s] = Le.u8(d, 1);
        v.cashName[s] = new Buf().fix(Le.sub(d, 2, n - 8), 22, ' ').bytes();
        v.cashCode[s] = Le.s64(d, n - 8);
        return OK;
    }

    /** 38: [slot] -> [slot][level][name 22][u64 code][u64 finance]; [234] -> [234][timeout]. */
    private byte[] readCashier(byte[] d) {
        int s = Le.u8(d, 0);
        if (s == 234) return new Buf().u8(234).u8(v.cashierTimeout).bytes();
        if (s >= v.cashierMax) throw new Fail(21);                // VALUE_NOT_CORRECT ends the read
        return new Buf().u8(s).u8(v.cashLevel[s]).raw(v.cashName[s]).u64(v.cashCode[s]).u64(v.cashFinance[s]).bytes();
    }

    /** 42: u32 code logs that cashier in (0 logs out); each change goes to the journal. */
    private byte[] login(int code) {
        int s = -1;
        for (int i = 0; i < v.cashierMax && code != 0; i++) if ((int) v.cashCode[i] == code) s = i;
        if (code != 0 && s < 0) throw new Fail(22);               // VALUE_NOT_DEFINED
        if (v.loggedIn >= 0) v.journalCashier(false, v.loggedIn);
        v.loggedIn = s;
        if (s >= 0) v.journalCashier(true, s);
        return OK;
    }

    private byte[] printCashiers() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < v.cashierMax; i++) if (v.cashCode[i] != 0) l.add(v.cashierText(i));
        print("CASHIERS", l);
        return OK;
    }

    /** 36: [index][name 16]. */
    private byte[] programDepartment(byte[] d) {
        int j = Le.u8(d, 0);
        if (j >= v.depMax) throw new Fail(21);
        v.depName[j] = new Buf().fix(Le.sub(d, 1, d.length), 16, ' ').bytes();
        return OK;
    }

    /** 37: [index] -> [index][name 16][u64 sold]. */
    private byte[] readDepartment(int j) {
        if (j >= v.depMax) throw new Fail(21);
        return new Buf().u8(j).raw(v.depName[j]).u64(v.depSold[j]).bytes();
    }

    private byte[] printVat() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < 9; i++) l.add("VAT " + (i + 1) + ": " + Le.money(v.vat[i]) + " %");
        print("VAT RATES", l);
        return OK;
    }

    // ---------------------------------------------------------------- printer, display, header

    private byte[] drawer() { Device.OUT.println("DRAWER OPEN"); return OK; }

    private byte[] display40(byte[] d) {
        String s = Le.text(d) + " ".repeat(40);
        Device.OUT.println("DISPLAY |" + s.substring(0, 20) + "|" + s.substring(20, 40) + "|");
        return OK;
    }

    /** 26: [cut] then rows, each a flag byte (0xFF regular, 0xEF bold) and its text. */
    private byte[] printRows(byte[] d) {
        List<String> l = new ArrayList<>();
        int p = 1;
        while (p < d.length) {
            int flag = Le.u8(d, p++), q = p;
            while (q < d.length && Le.u8(d, q) != 0xFF && Le.u8(d, q) != 0xEF) q++;
            l.add(Device.row(flag, Le.sub(d, p, q)));
            p = q;
        }
        if (d.length > 0 && d[0] == 1) l.add("--- paper cut ---");
        print("PRINTER TEST", l);
        return OK;
    }

    /** 0x14: [row][flag][text]; 0x16 (p = 1): [advertisement][row][flag][text]; without a flag: read. */
    private byte[] programRow(int p, byte[] d) {
        int s = p == 0 ? 0 : Le.u8(d, 0) + 1, r = Le.u8(d, p);
        if (s >= Device.SLOTS || r >= Device.ROWS) throw new Fail(21);
        if (d.length == p + 1) return new Buf().u8(0).u8(v.rowFlag[s][r]).fix(v.rowText[s][r], 32, ' ').bytes();
        v.rowFlag[s][r] = Le.u8(d, p + 1);
        v.rowText[s][r] = Le.sub(d, p + 2, d.length);
        return OK;
    }

    /** 0x15 / 0x17: [slot][row] reads a row, [slot] clears the slot. */
    private byte[] headerRow(byte[] d) {
        int s = Le.u8(d, 0);
        if (s >= Device.SLOTS || d.length > 1 && Le.u8(d, 1) >= Device.ROWS) throw new Fail(21);
        if (d.length == 1) {
            Arrays.fill(v.rowText[s], new byte[0]);
            Arrays.fill(v.rowFlag[s], 0);
            return OK;
        }
        int r = Le.u8(d, 1);
        return new Buf().u8(s).u8(r).u8(v.rowFlag[s][r]).raw(v.rowText[s][r]).bytes();
    }

    private byte[] printAdvertisements() {
        List<String> l = new ArrayList<>();
        for (int s = 1; s < (v.printer ? 2 : Device.SLOTS); s++) {
            List<String> rows = v.slotRows(s);
            if (rows.isEmpty()) continue;
            l.add("[advertisement " + s + "]");
            l.addAll(rows);
        }
        print("ADVERTISEMENTS", l);
        return OK;
    }

    private int picSlot(byte[] d) {
        int s = Le.u8(d, 0);
        if (s >= 8) throw new Fail(21);
        return s;
    }

    private byte[] picInfo() {
        Buf b = new Buf();
        for (int r : v.picRows) b.u8(Math.min(r, 255));
        return b.u8(v.picFree).bytes();
    }

    private byte[] picRow(byte[] d) {
        List<byte[]> rows = v.pictures.get(picSlot(d));
        int r = Le.u8(d, 1);
        if (r == 0) rows.clear();                                // a new picture starts with row 0
        while (rows.size() <= r) rows.add(new byte[0]);
        rows.set(r, Le.sub(d, 2, d.length));
        return OK;
    }

    private byte[] picEnd(byte[] d) {
        int s = picSlot(d);
        v.picRows[s] = Le.u8(d, 1);
        v.picFree &= ~(1 << s);
        return OK;
    }

    private byte[] printPictures() {
        List<String> l = new ArrayList<>();
        for (int s = 0; s < 8; s++) {
            List<byte[]> rows = v.pictures.get(s);
            if ((v.picFree >> s & 1) != 0) continue;
            int w = rows.isEmpty() ? 0 : rows.get(0).length;
            long ink = rows.stream().mapToLong(r -> { long k = 0; for (byte b : r) k += Integer.bitCount(b & 255); return k; }).sum();
            l.add(String.format("picture %d: %d rows x %d bytes (%d dots wide), %d dots printed", s + 1, v.picRows[s], w, w * 8, ink));
            for (byte[] r : rows.subList(0, Math.min(rows.size(), v.picRows[s]))) {   // the dots, '#' each
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < r.length * 8; i++) b.append((r[i / 8] << (i % 8) & 0x80) != 0 ? '#' : '.');
                l.add(b.toString());
            }
        }
        if (l.isEmpty()) l.add("no pictures");
        print("PICTURES", l);
        return OK;
    }

    /** 0: display tables. [sub][from][table][FF] reads rows from 'from'; more data writes them. */
    private byte[] display(byte[] d) {
        int sub = Le.u8(d, 0);
        if (sub == 0xDE) { v.display.clear(); return OK; }        // DE 0A 4B 26: reset the tables
        if (sub == 5) return OK;                                 // validate
        if (sub != 1 && sub != 3 && sub != 4 || d.length < 4) throw new Fail(82);
        int size = sub == 4 ? 4 : 48, from = Le.u8(d, 1);
        byte[] t = v.display.computeIfAbsent(sub << 8 | Le.u8(d, 2), k -> {
            byte[] b = new byte[256 * size];
            if (size == 48) Arrays.fill(b, (byte) ' ');
            else for (int i = 0; i < 256; i++) { b[4 * i] = b[4 * i + 1] = (byte) 0xFF; b[4 * i + 2] = (byte) i; }   // no menu, row i
            return b;
        });
        if (d.length > 4) {
            System.arraycopy(d, 4, t, from * size, Math.min(d.length - 4, t.length - from * size));
            return OK;
        }
        return Arrays.copyOfRange(t, from * size, Math.min(t.length, from * size + (size == 4 ? 504 : 480)));
    }

    // ---------------------------------------------------------------- journal

    /**
     * 73 n: n test records, one second apart up to now, in receipts of seven: cashier in, payment,
     * sale, barcode sale, rebate, bus ticket, cashier out with the day's takings. A receipt's
     * payment comes before its articles, as the program's database writer pairs them.
     */
    private byte[] generateJournal(int n) {
        int s = v.loggedIn >= 0 ? v.loggedIn : 0;
        long t = v.nowS2000() - n;
        for (int i = 0; i < n; i++, t++) {
            int bill = v.lastBill + 1 + i / 7;
            switch (i % 7) {
                case 0: v.journal.add(new Buf().u8(3).u8(1).u32(0).u8(s + 1).u8(v.cashLevel[s]).u64(0).u32(t).bytes()); break;
                case 1: v.journal.add(new Buf().u8(2).u8(0).u8(0).u8(i / 7 % 3).u64(38498).u32(bill).u32(t).bytes()); break;
                case 2: v.journal.add(new Buf().u8(1).u8(0).u16(1 + i % 50).u32(t).u32(bill).u32(12345).u32(1500).bytes()); break;
                case 3: v.journal.add(new Buf().u8(7).le(bill, 3).le(8600000000000L + i, 6).u8(i % 10).u8(0x12).u32(9990).u32(2000).bytes()); break;
                case 4: v.journalRabat(); break;
                case 5: v.journalBus(1000 + i); break;
                default: v.journal.add(new Buf().u8(3).u8(0).u32(0).u8(s + 1).u8(v.cashLevel[s]).u64(38498L * (i / 7 + 1)).u32(t).bytes());
            }
        }
        return OK;
    }

    /**
     * 75 [u32 address], -1 = from the start: [u32 next][up to 24 records of 20 B], ending with
     * 00 00 when more follow (next > 0), or with 21 x FF at the end of the journal (next = 0).
     */
    private byte[] readJournal(int address) {
        int start = address < 0 ? 0 : address, k = Math.max(0, Math.min(24, v.journal.size() - start));
        boolean more = start + k < v.journal.size();
        Buf b = new Buf().u32(more ? start + k : 0);
        for (int i = 0; i < k; i++) b.raw(v.journal.get(start + i));
        return more ? b.u16(0).bytes() : b.fix(new byte[0], 21, 0xFF).bytes();
    }

    /** 80: [type][len][bytes] stores a key; [0][type] reads it as [0][type][len][bytes]. */
    private byte[] journalKeys(byte[] d) {
        if (Le.u8(d, 0) != 0) { v.keys.put(Le.u8(d, 0), Le.sub(d, 2, d.length)); return OK; }
        byte[] k = v.keys.get(Le.u8(d, 1));
        if (k == null) throw new Fail(47);                        // JOURNAL_KEY_IS_NOT_SET
        return new Buf().u8(0).u8(Le.u8(d, 1)).u8(k.length).raw(k).bytes();
    }

    // ---------------------------------------------------------------- GPRS

    /** 104 [1] = the 149-byte FTP block, [4] = the 73-byte APN block, as written by 103. */
    private byte[] readGprs(int sel) {
        byte[] b = v.gprs.get(sel);
        if (b != null) return b;
        if (sel != 1 && sel != 4) throw new Fail(22);
        byte[] e = new byte[sel == 1 ? 149 : 73];
        e[0] = (byte) sel;
        return e;
    }

    /** 96: signal, u32 s2000 last and next send, SIM block (valid when its first byte is 6). */
    private byte[] modemData() {
        long now = v.nowS2000();
        return new Buf().u8(18).u32(now - 3600).u32(now + 3600).u8(6).fix("89381030000012345678".getBytes(), 23, 0).bytes();
    }
}
