/*
 * Plain stand-in for the fiscal cash register device (not the real firmware).
 * The error a command handler of the stand-in throws.
 */
package standin;

/** A device error: the reply is a frame with command 0x7F and the code in d[0]. */
final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code;
    Fail(int code) { super(null, null, false, false); this.code = code; }
}
