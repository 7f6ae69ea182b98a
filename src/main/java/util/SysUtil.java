/*
 * Static helpers used across the program. The largest part translates text to and from a
 * single-byte code: formatForSend replaces table characters with byte codes and feeds the result
 * to a BufferByte or a Command, and both formatForReceive overloads map those codes back to
 * characters. Another group works on long values that hold fixed-point amounts: round drops pos
 * decimal places with round-half-to-even, putVisibleNumberFormat prints such a value with a
 * decimal point, and parseLong reads one back from text. The rest builds hex dumps and EAN check
 * digits, and provides small string, dialog and timing helpers. The shared ch buffer and the
 * shared generator are each touched only inside a synchronized method, and no call order is
 * required.
 */
package util;

import cashRegister.Command;

import gui.GlavniFrame;
import gui.ProcessDialog;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class SysUtil {
        
    /**
     * A single generator serves every caller; random() is synchronized, so concurrent calls on it
     * go through the class lock one at a time.
     */
    private static Random rnd = new Random();
    
    /**
     * Keeps only the low 32 bits of a long, e.g. (long) -1 & MASK_INT gives 4294967295, the
     * unsigned reading of an int.
     */
    public static final long MASK_INT = 0xFFFFFFFFL;
    public static final long MAX_INT = Integer.MAX_VALUE;
    /**
     * Equals 65535, with all 16 bits set.
     */
    public static final int MAX_SHORT_NEG = 0xFFFF;
    public static final long MAX_LONG = Long.MAX_VALUE;   
    
    public static int addressBlank = 0;

    // Scratch buffer used by putVisibleNumberFormat
    private static final char[] ch = new char[64];
    /**
     * Turns a digit value 0–9 into its character; putVisibleNumberFormat indexes it with t % 10.
     */
    private static final char[] addressDigit = {'0','1','2','3','4','5','6','7','8','9'};

    /**
     * Shows only the exception's message, in a modal error dialog placed over the frame returned
     * by GlavniFrame.getInstance().
     */
    public static void showError(Exception e) {
        JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Decodes one received code to a character. Codes 91–93, 123 and 125–176 have table entries,
     * which are the inverse of what formatForSend emits for them; every other value is passed
     * through.
     */
    public static final char formatForReceive(int value) {
        switch (value) {
            case 91: return (char) 0x107;  // ć
            case 92: return (char) 0x111;  // đ
            case 93: return (char) 0x10D;  // č
            case 123: return (char) 0x17E;  // ž
            case 125: return (char) 0x161;  // š
            case 126: return (char) 0x110;  // Đ
            case 127: return (char) 0x428;
            case 128: return (char) 0x106;  // Ć
            case 129: return (char) 0x10C;  // Č
            case 130: return (char) 0x160;  // Š
            case 131: return (char) 0x17D;  // Ž
            case 132: return (char) 0x411;
            case 133: return (char) 0x412;
            case 134: return (char) 0x413;
            case 135: return (char) 0x414;
            case 136: return (char) 0x402;
            case 137: return (char) 0x416;
            case 138: return (char) 0x417;
            case 139: return (char) 0x418;
            case 140: return (char) 0x41B;
            case 141: return (char) 0x409;
            case 142: return (char) 0x41D;
            case 143: return (char) 0x40A;
            case 144: return (char) 0x41f;
            case 145: return (char) 0x420;
            case 146: return (char) 0x421;
            case 147: return (char) 0x40B;
            case 148: return (char) 0x423;
            case 149: return (char) 0x424;
            case 150: return (char) 0x425;
            case 151: return (char) 0x426;
            case 152: return (char) 0x427;
            case 153: return (char) 0x40F;


            // Male slova
            
            case 154: return (char) 0x431;
            case 155: return (char) 0x432;
            case 156: return (char) 0x433;
            case 157: return (char) 0x434;
            case 158: return (char) 0x452;
            case 159: return (char) 0x436;
            case 160: return (char) 0x437;
            case 161: return (char) 0x438;
            case 162: return (char) 0x43B;
            case 163: return (char) 0x459;
            case 164: return (char) 0x43d;
            case 165: return (char) 0x45a;
            case 166: return (char) 0x43f;
            case 167: return (char) 0x440;
            case 168: return (char) 0x441;
            case 169: return (char) 0x45b;
            case 170: return (char) 0x443;
            case 171: return (char) 0x444;
            case 172: return (char) 0x445;
            case 173: return (char) 0x446;
            case 174: return (char) 0x447;
            case 175: return (char) 0x45f;
            case 176: return (char) 0x448;
            // The compound |= narrows value to char, so only its low 16 bits survive: 65 comes
            // back as code 65, and 0x10041 also becomes 0x41.
            default:
                char ccc = 0;
                ccc |= value;
                return ccc;
        }
    }

    /**
     * Converts a received buffer to text. Each byte is read unsigned (0–255) as one char, and then
     * the same code table as formatForReceive(int) is applied by string replacement. Bytes equal
     * to 0xFF are written back into buff as 32, so the caller's array is changed.
     */
    public static final String formatForReceive(byte[] buff) {
        String s = "";
        short poms = 0;
        for (int i = 0; i < buff.length; i++) {
            if (buff[i] == (byte) 0xff) {
                buff[i] = 32;
            }
            // The & 0xFF undoes sign extension, so byte -128 becomes char 128 and not a negative
            // value.
            poms = (short) ((short) buff[i] & 0xFF);
            s += (char) poms;
        }
        // Every source char here is below 0x100 and every target is 0x100 or above, so no step
        // rewrites an earlier step's output, and reordering these calls gives the same result.
        s = s.replace('~', (char) 0x110);
        s = s.replace('\\', (char) 0x111);
        s = s.replace(']', (char) 0x10D);
        s = s.replace('[', (char) 0x107);
        s = s.replace('{', (char) 0x17E);
        s = s.replace('}', (char) 0x161);
        s = s.replace((char) 0x80, (char) 0x106);
        s = s.replace((char) 0x81, (char) 0x10C);
        s = s.replace((char) 0x83, (char) 0x17D);
        s = s.replace((char) 0x82, (char) 0x160);
        s = s.replace((char) 0x84, (char) 0x411);
        s = s.replace((char) 0x85, (char) 0x412);
        s = s.replace((char) 0x86, (char) 0x413);
        s = s.replace((char) 0x87, (char) 0x414);
        s = s.replace((char) 0x88, (char) 0x402);
        s = s.replace((char) 0x89, (char) 0x416);
        s = s.replace((char) 0x8a, (char) 0x417);
        s = s.replace((char) 0x8b, (char) 0x418);
        s = s.replace((char) 0x8c, (char) 0x41B);
        s = s.replace((char) 0x8d, (char) 0x409);
        s = s.replace((char) 0x8e, (char) 0x41D);
        s = s.replace((char) 0x8f, (char) 0x40A);
        s = s.replace((char) 0x90, (char) 0x41f);
        s = s.replace((char) 0x91, (char) 0x420);
        s = s.replace((char) 0x92, (char) 0x421);
        s = s.replace((char) 0x93, (char) 0x40B);
        s = s.replace((char) 0x94, (char) 0x423);
        s = s.replace((char) 0x95, (char) 0x424);
        s = s.replace((char) 0x96, (char) 0x425);
        s = s.replace((char) 0x97, (char) 0x426);
        s = s.replace((char) 0x98, (char) 0x427);
        s = s.replace((char) 0x99, (char) 0x40F);
        s = s.replace((char) 0x7F, (char) 0x428);


        s = s.replace((char) 0x9a, (char) 0x431);
        s = s.replace((char) 0x9b, (char) 0x432);
        s = s.replace((char) 0x9c, (char) 0x433);
        s = s.replace((char) 0x9d, (char) 0x434);
        s = s.replace((char) 0x9e, (char) 0x452);
        s = s.replace((char) 0x9f, (char) 0x436);
        s = s.replace((char) 0xa0, (char) 0x437);
        s = s.replace((char) 0xa1, (char) 0x438);
        s = s.replace((char) 0xa2, (char) 0x43B);
        s = s.replace((char) 0xa3, (char) 0x459);
        s = s.replace((char) 0xa4, (char) 0x43d);
        s = s.replace((char) 0xa5, (char) 0x45a);
        s = s.replace((char) 0xa6, (char) 0x43f);
        s = s.replace((char) 0xa7, (char) 0x440);
        s = s.replace((char) 0xa8, (char) 0x441);
        s = s.replace((char) 0xa9, (char) 0x45b);
        s = s.replace((char) 0xaa, (char) 0x443);
        s = s.replace((char) 0xab, (char) 0x444);
        s = s.replace((char) 0xac, (char) 0x445);
        s = s.replace((char) 0xad, (char) 0x446);
        s = s.replace((char) 0xae, (char) 0x447);
        s = s.replace((char) 0xaf, (char) 0x45f);
        s = s.replace((char) 0xb0, (char) 0x448);
        return s;
    }

    /**
     * Encodes text into the send code and appends it to tmp, one add call per char. Characters
     * with their own code map to the values formatForReceive decodes. Some other code points in
     * the 0x400 block are folded onto plain codes below 0x80, and a last group below 0x100 reuses
     * codes of the first group. All other characters pass through unchanged.
     */
    public static final void formatForSend(String cmd, BufferByte tmp) {
        // Every target is at most 176, which is below the smallest source (0xC4), so no
        // replacement is hit again by a later one and the order of the steps does not change the
        // output.
        cmd = cmd.replace((char) (0x10d), (char) 93);
        cmd = cmd.replace((char) (0x107), (char) 91);
        cmd = cmd.replace((char) (0x17e), (char) 123);
        cmd = cmd.replace((char) (0x161), (char) 125);
        cmd = cmd.replace((char) (0x106), (char) 128);
        cmd = cmd.replace((char) (0x10C), (char) 129);
        cmd = cmd.replace((char) (0x17D), (char) 131);
        cmd = cmd.replace((char) (0x160), (char) 130);
        cmd = cmd.replace((char) (0x110), (char) 126);
        cmd = cmd.replace((char) (0x111), (char) 92);

        cmd = cmd.replace((char) (0x411), (char) 132);
        cmd = cmd.replace((char) (0x412), (char) 133);
        cmd = cmd.replace((char) (0x413), (char) 134);
        cmd = cmd.replace((char) (0x414), (char) 135);
        cmd = cmd.replace((char) (0x402), (char) 136);
        cmd = cmd.replace((char) (0x416), (char) 137);
        cmd = cmd.replace((char) (0x417), (char) 138);
        cmd = cmd.replace((char) (0x418), (char) 139);
        cmd = cmd.replace((char) (0x41b), (char) 140);
        cmd = cmd.replace((char) (0x409), (char) 141);
        cmd = cmd.replace((char) (0x41d), (char) 142);
        cmd = cmd.replace((char) (0x40a), (char) 143);
        cmd = cmd.replace((char) (0x41f), (char) 144);
        cmd = cmd.replace((char) (0x420), (char) 145);
        cmd = cmd.replace((char) (0x421), (char) 146);
        cmd = cmd.replace((char) (0x40b), (char) 147);
        cmd = cmd.replace((char) (0x423), (char) 148);
        cmd = cmd.replace((char) (0x424), (char) 149);
        cmd = cmd.replace((char) (0x425), (char) 150);
        cmd = cmd.replace((char) (0x426), (char) 151);
        cmd = cmd.replace((char) (0x427), (char) 152);
        cmd = cmd.replace((char) (0x40f), (char) 153);
        cmd = cmd.replace((char) (0x428), (char) 127);

        // These code points have no code of their own and are sent as codes below 0x80.
        // formatForReceive returns such codes unchanged, so these characters do not come back as
        // the originals.
        cmd = cmd.replace((char) (0x410), (char) 0x41);

        cmd = cmd.replace((char) (0x415), (char) 0x45);
        cmd = cmd.replace((char) (0x41e), (char) 0x4f);
        cmd = cmd.replace((char) (0x422), (char) 0x54);
        cmd = cmd.replace((char) (0x408), (char) 0x4a);
        cmd = cmd.replace((char) (0x41a), (char) 0x4B);
        cmd = cmd.replace((char) (0x41c), (char) 0x4D);


        
        cmd = cmd.replace((char) (0x431), (char) 154);
        cmd = cmd.replace((char) (0x432), (char) 155);
        cmd = cmd.replace((char) (0x433), (char) 156);
        cmd = cmd.replace((char) (0x434), (char) 157);
        cmd = cmd.replace((char) (0x452), (char) 158);
        cmd = cmd.replace((char) (0x436), (char) 159);
        cmd = cmd.replace((char) (0x437), (char) 160);
        cmd = cmd.replace((char) (0x438), (char) 161);
        cmd = cmd.replace((char) (0x43b), (char) 162);
        cmd = cmd.replace((char) (0x459), (char) 163);
        cmd = cmd.replace((char) (0x43d), (char) 164);
        cmd = cmd.replace((char) (0x45a), (char) 165);
        cmd = cmd.replace((char) (0x43f), (char) 166);
        cmd = cmd.replace((char) (0x440), (char) 167);
        cmd = cmd.replace((char) (0x441), (char) 168);
        cmd = cmd.replace((char) (0x45b), (char) 169);
        cmd = cmd.replace((char) (0x443), (char) 170);
        cmd = cmd.replace((char) (0x444), (char) 171);
        cmd = cmd.replace((char) (0x445), (char) 172);
        cmd = cmd.replace((char) (0x446), (char) 173);
        cmd = cmd.replace((char) (0x447), (char) 174);
        cmd = cmd.replace((char) (0x45f), (char) 175);
        cmd = cmd.replace((char) (0x448), (char) 176);



        // Same fallback for a second group, onto codes 0x61–0x6D.
        cmd = cmd.replace((char) (0x430), (char) 0x61);
        cmd = cmd.replace((char) (0x435), (char) 0x65);
        cmd = cmd.replace((char) (0x43e), (char) 0x6f);
        cmd = cmd.replace((char) (0x442), (char) 0x74);
        cmd = cmd.replace((char) (0x458), (char) 0x6a);
        cmd = cmd.replace((char) (0x43a), (char) 0x6b);
        cmd = cmd.replace((char) (0x43c), (char) 0x6d);

        
        // Characters from the upper half of the first 256 code points reuse codes already produced
        // above (91, 93, 123, 125, 128–130), so on receive they decode to the first group's
        // characters.
        cmd = cmd.replace((char) (0xfc), (char) 123);
        cmd = cmd.replace((char) (0xf6), (char) 93);
        cmd = cmd.replace((char) (0xe4), (char) 91);
        cmd = cmd.replace((char) (0xdF), (char) 125);

        cmd = cmd.replace((char) (0xD6), (char) 129);
        cmd = cmd.replace((char) (0xC4), (char) 128);
        cmd = cmd.replace((char) (0xDC), (char) 130);
        // Each resulting char is handed to add as is. Characters outside the table, including any
        // above 0xFF, are not filtered here.
        for (int j = 0; j < cmd.length(); j++) {
            tmp.add(cmd.charAt(j));
        }
    }

    /**
     * Same encoding as the BufferByte overload, but written into a Command. The two tables are
     * identical, so a change to one must be copied to the other for both send paths to agree.
     */
    public static final void formatForSend(String cmd, Command command) {
        cmd = cmd.replace((char) (0x10d), (char) 93);
        cmd = cmd.replace((char) (0x107), (char) 91);
        cmd = cmd.replace((char) (0x17e), (char) 123);
        cmd = cmd.replace((char) (0x161), (char) 125);
        cmd = cmd.replace((char) (0x106), (char) 128);
        cmd = cmd.replace((char) (0x10C), (char) 129);
        cmd = cmd.replace((char) (0x17D), (char) 131);
        cmd = cmd.replace((char) (0x160), (char) 130);
        cmd = cmd.replace((char) (0x110), (char) 126);
        cmd = cmd.replace((char) (0x111), (char) 92);

        cmd = cmd.replace((char) (0x411), (char) 132);
        cmd = cmd.replace((char) (0x412), (char) 133);
        cmd = cmd.replace((char) (0x413), (char) 134);
        cmd = cmd.replace((char) (0x414), (char) 135);
        cmd = cmd.replace((char) (0x402), (char) 136);
        cmd = cmd.replace((char) (0x416), (char) 137);
        cmd = cmd.replace((char) (0x417), (char) 138);
        cmd = cmd.replace((char) (0x418), (char) 139);
        cmd = cmd.replace((char) (0x41b), (char) 140);
        cmd = cmd.replace((char) (0x409), (char) 141);
        cmd = cmd.replace((char) (0x41d), (char) 142);
        cmd = cmd.replace((char) (0x40a), (char) 143);
        cmd = cmd.replace((char) (0x41f), (char) 144);
        cmd = cmd.replace((char) (0x420), (char) 145);
        cmd = cmd.replace((char) (0x421), (char) 146);
        cmd = cmd.replace((char) (0x40b), (char) 147);
        cmd = cmd.replace((char) (0x423), (char) 148);
        cmd = cmd.replace((char) (0x424), (char) 149);
        cmd = cmd.replace((char) (0x425), (char) 150);
        cmd = cmd.replace((char) (0x426), (char) 151);
        cmd = cmd.replace((char) (0x427), (char) 152);
        cmd = cmd.replace((char) (0x40f), (char) 153);
        cmd = cmd.replace((char) (0x428), (char) 127);

        cmd = cmd.replace((char) (0x410), (char) 0x41);

        cmd = cmd.replace((char) (0x415), (char) 0x45);
        cmd = cmd.replace((char) (0x41e), (char) 0x4f);
        cmd = cmd.replace((char) (0x422), (char) 0x54);
        cmd = cmd.replace((char) (0x408), (char) 0x4a);
        cmd = cmd.replace((char) (0x41a), (char) 0x4B);
        cmd = cmd.replace((char) (0x41c), (char) 0x4D);



        cmd = cmd.replace((char) (0x431), (char) 154);
        cmd = cmd.replace((char) (0x432), (char) 155);
        cmd = cmd.replace((char) (0x433), (char) 156);
        cmd = cmd.replace((char) (0x434), (char) 157);
        cmd = cmd.replace((char) (0x452), (char) 158);
        cmd = cmd.replace((char) (0x436), (char) 159);
        cmd = cmd.replace((char) (0x437), (char) 160);
        cmd = cmd.replace((char) (0x438), (char) 161);
        cmd = cmd.replace((char) (0x43b), (char) 162);
        cmd = cmd.replace((char) (0x459), (char) 163);
        cmd = cmd.replace((char) (0x43d), (char) 164);
        cmd = cmd.replace((char) (0x45a), (char) 165);
        cmd = cmd.replace((char) (0x43f), (char) 166);
        cmd = cmd.replace((char) (0x440), (char) 167);
        cmd = cmd.replace((char) (0x441), (char) 168);
        cmd = cmd.replace((char) (0x45b), (char) 169);
        cmd = cmd.replace((char) (0x443), (char) 170);
        cmd = cmd.replace((char) (0x444), (char) 171);
        cmd = cmd.replace((char) (0x445), (char) 172);
        cmd = cmd.replace((char) (0x446), (char) 173);
        cmd = cmd.replace((char) (0x447), (char) 174);
        cmd = cmd.replace((char) (0x45f), (char) 175);
        cmd = cmd.replace((char) (0x448), (char) 176);




        cmd = cmd.replace((char) (0x430), (char) 0x61);
        cmd = cmd.replace((char) (0x435), (char) 0x65);
        cmd = cmd.replace((char) (0x43e), (char) 0x6f);
        cmd = cmd.replace((char) (0x442), (char) 0x74);
        cmd = cmd.replace((char) (0x458), (char) 0x6a);
        cmd = cmd.replace((char) (0x43a), (char) 0x6b);
        cmd = cmd.replace((char) (0x43c), (char) 0x6d);


        cmd = cmd.replace((char) (0xfc), (char) 123);
        cmd = cmd.replace((char) (0xf6), (char) 93);
        cmd = cmd.replace((char) (0xe4), (char) 91);
        cmd = cmd.replace((char) (0xdF), (char) 125);

        cmd = cmd.replace((char) (0xD6), (char) 129);
        cmd = cmd.replace((char) (0xC4), (char) 128);
        cmd = cmd.replace((char) (0xDC), (char) 130);
        Command inst = command;
        // The first exception from addByte ends the loop. The remaining characters are not added,
        // and no error reaches the caller.
        for (int j = 0; j < cmd.length(); j++) {
            try {
                inst.addByte(cmd.charAt(j));
            } catch (Exception e) {
                break;
            }
        }
    }

    
    public static final synchronized long random() {
        return rnd.nextLong();
    }

    /**
     * Divides a fixed-point value by 10^pos with round-half-to-even. Zero goes to roundNegative,
     * where the remainder 0 is above -p and the result is 0.
     */
    public static long round(long t, int pos) {
        if (t > 0) {
            return roundPozitive(t, pos);
        } else {
            return roundNegative(t, pos);
        }
    }

    /**
     * Traced for num 1250 and poss 2: x = 100 and p = 50. The remainder 50 equals p, so num
     * becomes 12, which is even and is returned. 1350 gives 13, which is odd, so the result is 14.
     * 1234 has remainder 34 and gives 12, and 1260 gives 13.
     */
    private static long roundPozitive(long num, int poss) {
        // p ends as half of x. With poss 0 the loop is skipped and x is 10, the same as with poss
        // 1.
        int p = 5;
        int x = 1;
        poss--;
        for (int t = 0; t < poss; t++) {
            p *= 10;
            x *= 10;
        }
        x *= 10;
        if (num % x > p) {
            return (num / x) + 1;
        } else if (num % x < p) {
            return num / x;
        } else {
            // Exact tie: the quotient moves to its even neighbour.
            num /= x;
            if ((num & 1) == 0) {
                return num;
            } else {
                num++;
                return num;
            }
        }
    }

    /**
     * Mirror of roundPozitive for num <= 0. Java's % keeps the sign of num, so remainders lie in
     * (-x, 0] and are compared with -p. For -1250 with pos 2, remainder -50 is a tie and -12 is
     * even, so -12 is returned. -1350 gives -14, and -1260 has remainder -60 and gives -13.
     */
    private static long roundNegative(long num, int pos) {
        int p = 5;
        int x = 1;
        pos--;
        for (int t = 0; t < pos; t++) {
            p *= 10;
            x *= 10;
        }
        x *= 10;
        p *= -1;

        if (num % x < p) {
            return (num / x) - 1;
        } else if (num % x > p) {
            return num / x;
        } else {
            num /= x;
            // Testing (num & 1) also finds odd negative values in two's complement, e.g. -13 & 1
            // is 1.
            if ((num & 1) == 0) {
                return num;
            } else {
                num--;
                return num;
            }
        }
    }

    /**
     * Formats a fixed-point long with posZ implied decimals: 12345 with posZ 2 gives "123.45", 5
     * gives "0.05", 0 gives "0.00" and -5 gives "-0.05". With posZ 0 no point is added. Digits are
     * written backwards into the shared ch buffer, which is why the method is synchronized.
     */
    public static synchronized String putVisibleNumberFormat(long t, int posZ) {
        int pos = 0;
        boolean neg = false;

        if (t < 0) {
            neg = true;
            t *= -1;
        }
        // Index 32 receives the last digit, and the text grows toward index 0, which leaves room
        // for 19 digits plus point, zero and sign.
        int address = 32;
        while (true) {
            ch[address - pos++] = addressDigit[(int) (t % 10)];
            t /= 10;
            if (t == 0) {
                // Reached once every digit is written. If the digits fit inside the fraction,
                // zeros pad it to posZ places and "0." is put in front.
                if (posZ != 0 && pos <= posZ + 1) {
                    while (pos < posZ) {
                        ch[address - pos++] = '0';
                    }
                    ch[address - pos++] = '.';
                    ch[address - pos++] = '0';
                }
                if (neg) {
                    ch[address - pos++] = '-';
                }
                // The last write landed at index 33 - pos, so the pos characters start there.
                return new String(ch, 32 - pos+1, pos);
            }
            // The point goes after exactly posZ fraction digits. This check runs after the t == 0
            // test, so a value with exactly posZ digits gets its "0." from the padding branch
            // instead.
            if (pos == posZ) {
                ch[address - pos++] = '.';
            }
        }
    }

    /**
     * Sleeps time milliseconds. An interrupt or a negative time ends the call without any error
     * reaching the caller.
     */
    public static void delay(int time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
        }
    }    

    
    /**
     * Fills memText with a hex dump of data. Each line holds an 8-digit hex offset, 16 two-digit
     * uppercase byte values, and then the same bytes as text, with CR, LF and tab shown as spaces.
     * The shared ProcessDialog is shown with one step per byte and hidden at the end. An empty
     * buffer returns before the dialog appears and leaves memText untouched.
     */
    public static void bufferToHexView(BufferByte data, JTextArea memText) {
        int len = data.getSize();
        if (len <= 0) {
            return;
        }
        ProcessDialog pd = ProcessDialog.getInstance();
        pd.setMaximum(len);
        pd.setVisible(true);
        memText.setText("");
        // ISO-8859-1 maps every byte to exactly one char, so pom's indexes match byte indexes and
        // the text column can be cut with substring.
        String pom = new String(data.getBuffer(), 0, data.getSize(), StandardCharsets.ISO_8859_1);
        String s = "";
        if (pom == null) {
            return;
        }

        if (pom.length() > 0) {
            memText.setText("00000000:  ");

            int i = 0;
            for (i = 0; i < pom.length(); i++) {
                s = Integer.toHexString((int) (data.getValueAt(i) & 0xFF)).toUpperCase();
                if (s.length() < 2) {
                    s = '0' + s;
                }
                memText.append(s);
                memText.append(" ");
                // At the 16th byte of a line that is not the last byte, the line is closed with
                // its text and the next offset is written; after i = 15 the new line starts with
                // "00000010:  ".
                if (i % 16 == 15 && i != pom.length() - 1) {
                    s = pom.substring(i - 15, i + 1);
                    s = s.replace('\r', ' ');
                    s = s.replace('\n', ' ');
                    s = s.replace('\t', ' ');
                    memText.append("  " + s);
                    memText.append("\r\n");
                    s = Integer.toHexString((int) (i + 1)).toUpperCase();
                    while (s.length() < 8) {
                        s = '0' + s;
                    }

                    memText.append(s + ":  ");

                }

                // If the last byte completes a full line, that line's text is written here and no
                // new offset follows.
                if (i % 16 == 15 && i == pom.length() - 1) {
                    s = pom.substring(i - 15, i + 1);
                    s = s.replace('\r', ' ');
                    s = s.replace('\n', ' ');
                    s = s.replace('\t', ' ');
                    memText.append("  " + s);
                    memText.append("\r\n");
                }

                pd.increaseBar();
            }

            // Pads a short final line with three spaces per missing byte so its text column lines
            // up. With 20 bytes, i leaves the loop at 20, is padded up to 31, and the text is then
            // taken from index 16 to 20.
            while (i % 16 != 15) {
                memText.append("   ");
                i++;
            }
            memText.append("   ");
            s = pom.substring(i - 15, pom.length());
            s = s.replace('\r', ' ');
            s = s.replace('\n', ' ');
            s = s.replace('\t', ' ');
            memText.append("  " + s);
            memText.append("\r\n");
        }
        pd.setVisible(false);
    }

    /**
     * Left-pads pom with spaces to size characters, e.g. "42" with size 5 gives "   42". A string
     * already that long or longer is returned unchanged.
     */
    public static final String alineRight(String pom, int size) {
       
        while (pom.length() < size){
            pom = ' ' + pom;
        }
        return pom;
    }

    /**
     * Appends the EAN-13 check digit to the first 12 decimal digits of barcode. Even indexes weigh
     * 1, odd indexes weigh 3, and the digit is (10 - sum % 10) % 10. For 400638133393: 4+0+3+1+3+9
     * = 20 and 3*(0+6+8+3+3+3) = 69, so the sum is 89, the digit is 1 and the result is
     * 4006381333931. Fewer than 12 digits make substring throw. Leading zeros are lost when the
     * long becomes a string, and a 13th digit, if present, is dropped and recomputed.
     */
    public static final long getValid_EAN13_Barcode(long barcode) {
        String bar = barcode + "";
        bar = bar.substring(0, 12);
        int sumOdd = 0;
        int sumEven = 0;
        // each loop steps over every second digit
        for (int i = 1; i < 12; i++) {
            // Subtracting 48, the code of '0', turns a digit char into its value.
            sumOdd += bar.charAt(i++) - 48;
        }
        for (int i = 0; i < 11; i++) {
            sumEven += bar.charAt(i++) - 48;
        }
        sumOdd *= 3;

        sumOdd = sumOdd + sumEven;
        sumOdd %= 10;
        sumOdd = 10 - sumOdd;
        // When sum % 10 is 0, the subtraction gives 10, and the check digit must then be 0.
        if (sumOdd == 10) {
            sumOdd = 0;
        }
        bar += sumOdd;
        return Long.parseLong(bar);
    }

    /**
     * EAN-8 variant over the first 7 digits, with the weights the other way round: even indexes
     * (0, 2, 4, 6) weigh 3 and odd ones weigh 1. For 5512345: 3*(5+1+3+5) = 42 and 5+2+4 = 11, so
     * the sum is 53, the digit is 7 and the result is 55123457.
     */
    public static final long getValid_EAN8_Barcode(long barcode) {
        String bar = barcode + "";
        bar = bar.substring(0, 7);
        int sumOdd = 0;
        int sumEven = 0;
        for (int i = 1; i < 7; i++) {
            sumOdd += bar.charAt(i++) - 48;
        }
        for (int i = 0; i < 7; i++) {
            sumEven += bar.charAt(i++) - 48;
        }
        sumEven *= 3;

        sumOdd = sumOdd + sumEven;
        sumOdd %= 10;
        sumOdd = 10 - sumOdd;
        if (sumOdd == 10) {
            sumOdd = 0;
        }
        bar += sumOdd;
        return Long.parseLong(bar);
    }


    /**
     * Same scheme over the first 13 digits. The seven digits at even indexes weigh 3, the six at
     * odd indexes weigh 1, and the appended check digit makes 14 digits. The input needs at least
     * 13 digits, or substring throws.
     */
    public static final long getValid_EAN14_Barcode(long barcode) {
        String bar = barcode + "";
        bar = bar.substring(0, 13);
        int sumOdd = 0;
        int sumEven = 0;
        for (int i = 1; i < 13; i++) {
            sumOdd += bar.charAt(i++) - 48;
        }
        for (int i = 0; i < 13; i++) {
            sumEven += bar.charAt(i++) - 48;
        }
        sumEven *= 3;

        sumOdd = sumOdd + sumEven;
        sumOdd %= 10;
        sumOdd = 10 - sumOdd;
        if (sumOdd == 10) {
            sumOdd = 0;
        }
        bar += sumOdd;
        return Long.parseLong(bar);
    }


    /**
     * Returns "" for null, for empty text, and for the word null in any letter case. Otherwise
     * each single quote, double quote and backslash becomes a space, so the length is unchanged.
     */
    public static String compileStringForMySQL(String str) {
        if (str == null || str.equalsIgnoreCase("null") || str.length() <= 0) return "";
        String patternStr = "'";
        String replaceStr = " ";

        str = str.replaceAll(patternStr, replaceStr);

        patternStr = "\"";
        replaceStr = " ";

        str = str.replaceAll(patternStr, replaceStr);

        // As a regex this literal matches one backslash: the Java string holds two, which the
        // regex engine reads as one escaped backslash.
        patternStr = "\\\\";
        replaceStr = " ";

        str = str.replaceAll(patternStr, replaceStr);

        return str;
    }

    /**
     * Parses decimal text into a fixed-point long with exp implied decimals, accepting '.' or ','
     * as the separator. "12.5" with exp 2 gives s1 "12" and s2 "50", so the result is 1250. "7"
     * gives "700", which is 700, and "3,05" gives 305. Any parse failure leaves pom at 0, so
     * unreadable text returns 0.
     */
    public static long parseLong(String str, int exp) {
        int iop = str.indexOf('.');
        if (iop < 0) {
            iop = str.indexOf(',');
        }
        String s1 = "";
        String s2 = "";
        // Without a separator iop is -1, so s1 stays empty and the substring below takes the whole
        // string with its appended zeros.
        if (iop < 0) {
            for (int i = 0; i < exp; i++) {
                str += "0";
            }
        } else {
            s1 = str.substring(0, iop);
        }
        s2 = str.substring(iop + 1, str.length());
        if (iop >= 0) {
            while (s2.length() < exp) {
                s2 += '0';
            }
        }
        // trim runs only after joining, so spaces around the whole number are accepted, but a
        // space next to the separator makes the parse fail and the result 0.
        str = s1 + s2;

        long pom = 0;
        try {
            pom = Long.parseLong(str.trim());
        } catch (Exception e) {

        }
        return pom;
    }
}
