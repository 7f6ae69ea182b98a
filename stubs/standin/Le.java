/*
 * Plain stand-in for the fiscal cash register device (not the real firmware).
 * Readers of request data and the device letter code, for the stand-in.
 */
package standin;

/** Readers of request data and the text decoding used for what the stand-in prints. */
final class Le {
    private Le() {}

    static long get(byte[] d, int p, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = v << 8 | (d[p + i] & 0xFF);
        return v;
    }
    static int u8(byte[] d, int p) { return d[p] & 0xFF; }
    static int u16(byte[] d, int p) { return (int) get(d, p, 2); }
    static int s32(byte[] d, int p) { return (int) get(d, p, 4); }
    static long s64(byte[] d, int p) { return get(d, p, 8); }

    static byte[] sub(byte[] d, int from, int to) { return java.util.Arrays.copyOfRange(d, from, Math.max(from, to)); }

    /** Letters 91..93, 123, 125..176 are the device's Serbian Latin and Cyrillic codes. */
    private static final String HIGH = "\u0428\u0106\u010C\u0160\u017D\u0411\u0412\u0413\u0414\u0402"
        + "\u0416\u0417\u0418\u041B\u0409\u041D\u040A\u041F\u0420\u0421\u040B\u0423\u0424\u0425\u0426"
        + "\u0427\u040F\u0431\u0432\u0433\u0434\u0452\u0436\u0437\u0438\u043B\u0459\u043D\u045A\u043F"
        + "\u0440\u0441\u045B\u0443\u0444\u0445\u0446\u0447\u045F\u0448";

    static String text(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            int c = x & 0xFF;
            s.append(c == 0 || c == 0xFF ? ' ' : c == 91 ? '\u0107' : c == 92 ? '\u0111' : c == 93 ? '\u010D'
                : c == 123 ? '\u017E' : c == 125 ? '\u0161' : c == 126 ? '\u0110'
                : c >= 127 && c <= 176 ? HIGH.charAt(c - 127) : (char) c);
        }
        return s.toString();
    }

    /** Hundredths as "12.34". */
    static String money(long v) { return String.format("%s%d.%02d", v < 0 ? "-" : "", Math.abs(v) / 100, Math.abs(v) % 100); }

    /** Thousandths as "1.500". */
    static String qty(long v) { return String.format("%s%d.%03d", v < 0 ? "-" : "", Math.abs(v) / 1000, Math.abs(v) % 1000); }
}
