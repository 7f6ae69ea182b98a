package objects;

import gui.GlavniFrame;

import javax.swing.JOptionPane;

import objects.lang.LanguageStrings;

import tables.zagRekPomTable.RekPomTableModel;
import util.SysUtil;
import util.comPort.PortSerial;
import cashRegister.Command;
import cashRegister.CommandsErrors;

/**
 * The receipt header (slot 0) and the advertisements (slots 1..NUM_ADW-1), each of ROW_NUM rows
 * with a bold flag. Rows go to the register one a frame: HEADER_PROGRAM_RAW [row][flag][text] for
 * the header, ADVERTISEMENT_PROGRAM_RAW [advertisement][row][flag][text] for an advertisement, the
 * text padded with spaces to SIZE_ROW; the flag is 0xFF for a regular row and 0xEF for a bold one,
 * as in the printer test. The same codes with only the indexes read a row back in that layout.
 */
public class Header_Advertisement
{
    public static final int NUM_ADW = 15;
    public static final int SIZE_ROW = 32;
    private static final int ROW_NUM = 11;

    private static final int REGULAR = 0xFF, BOLD = 0xEF;

    private final String[][] text = new String[NUM_ADW][ROW_NUM];
    private final boolean[][] bold = new boolean[NUM_ADW][ROW_NUM];

    private static Header_Advertisement instance;

    public static Header_Advertisement getInstance()
    {
        if (instance == null)
            instance = new Header_Advertisement();
        return instance;
    }

    private Header_Advertisement()
    {
        for (int i = 0; i < NUM_ADW; i++)
            for (int j = 0; j < ROW_NUM; j++)
                text[i][j] = "";
    }

    private static boolean inRange(int slot, int row)
    {
        return slot >= 0 && slot < NUM_ADW && row >= 0 && row < ROW_NUM;
    }

    public String getStringValue(int slot, int row)
    {
        return inRange(slot, row) ? text[slot][row] : "";
    }

    public void setStringValue(int slot, int row, String s)
    {
        if (!inRange(slot, row) || s == null)
            return;
        text[slot][row] = s.length() > SIZE_ROW ? s.substring(0, SIZE_ROW) : s;
    }

    public boolean getBooleanValue(int slot, int row)
    {
        return inRange(slot, row) && bold[slot][row];
    }

    public void setBooleanValue(int slot, int row, boolean b)
    {
        if (inRange(slot, row))
            bold[slot][row] = b;
    }

    private static void setRow(Command c, int slot, int row)
    {
        c.reset();
        c.setCmd(slot == 0 ? Command.HEADER_PROGRAM_RAW : Command.ADVERTISEMENT_PROGRAM_RAW);
        if (slot > 0)
            c.addByte(slot - 1);
        c.addByte(row);
    }

    private static void exchange(Command c) throws Exception
    {
        int sent = c.getCmd();
        PortSerial.getInstance().sendFrame(c);
        PortSerial.getInstance().receiveFrame(c);
        int e = c.getArray()[0] & 0xff;
        int k = c.getCmd();
        if (k != sent && k != 0x80 && e != 0)
            CommandsErrors.instanceMain.setError(e);
    }

    /**
     * Sends every row of each slot whose check box is set in the slot table.
     */
    public void programToCR() throws Exception
    {
        Command c = Command.instance;
        for (int slot = 0; slot < NUM_ADW; slot++) {
            if (!RekPomTableModel.arrBool[slot])
                continue;
            for (int row = 0; row < ROW_NUM; row++) {
                setRow(c, slot, row);
                c.addByte(bold[slot][row] ? BOLD : REGULAR);
                StringBuilder sb = new StringBuilder(text[slot][row]);
                while (sb.length() < SIZE_ROW)
                    sb.append(' ');
                SysUtil.formatForSend(sb.toString(), c);
                exchange(c);
            }
        }
        JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Reads the header and the printer's one advertisement back: reply [status][flag][SIZE_ROW text].
     */
    public void readHeaderFromCR() throws Exception
    {
        Command c = Command.instance;
        for (int slot = 0; slot < 2; slot++) {
            for (int row = 0; row < ROW_NUM; row++) {
                setRow(c, slot, row);
                exchange(c);
                bold[slot][row] = (c.getArray()[1] & 0xff) == BOLD;
                byte b[] = new byte[SIZE_ROW];
                System.arraycopy(c.getArray(), 2, b, 0, SIZE_ROW);
                text[slot][row] = SysUtil.formatForReceive(b).stripTrailing();
            }
        }
    }
}
