/*
 * Plain stand-in for the fiscal cash register device (not the real firmware).
 * The little-endian reply builder of the stand-in.
 */
package standin;

import java.io.ByteArrayOutputStream;

/** Builds reply data; every number is little-endian, as the program's Command getters read it. */
final class Buf {
    private final ByteArrayOutputStream o = new ByteArrayOutputStream();

    Buf u8(int v) { o.write(v); return this; }
    Buf u16(int v) { return le(v, 2); }
    Buf u32(long v) { return le(v, 4); }
    Buf u64(long v) { return le(v, 8); }
    Buf le(long v, int n) { for (int i = 0; i < n; i++, v >>= 8) o.write((int) v); return this; }
    Buf raw(byte[] b) { o.write(b, 0, b.length); return this; }
    /** b cut or padded with fill to exactly n bytes. */
    Buf fix(byte[] b, int n, int fill) { for (int i = 0; i < n; i++) o.write(i < b.length ? b[i] : fill); return this; }
    int size() { return o.size(); }
    byte[] bytes() { return o.toByteArray(); }
}
