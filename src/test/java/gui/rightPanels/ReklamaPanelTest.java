package gui.rightPanels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.GlavniFrame;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import objects.Header_Advertisement;
import objects.Settings;

import org.junit.Test;

import rig.Rig;
import tables.zagRekPomTable.RekPomTableModel;
import tables.zagRekTable.TableZagRek;

public class ReklamaPanelTest {

    private static final Header_Advertisement HA = Header_Advertisement.getInstance();

    /** Clicks the slot in the list and the row in the table, types the line and presses Tab. */
    private static void type(final int slot, final int row, final String s, final boolean centre) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ReklamaPanel.rpt.mousePressed(null);
                ReklamaPanel.rpt.setRowSelectionInterval(slot, slot);
                ReklamaPanel.rpt.mouseReleased(new MouseEvent(ReklamaPanel.rpt, 0, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
                ReklamaPanel.t.mouseClicked(new MouseEvent(ReklamaPanel.t, 0, 0, 0, 5,
                    ReklamaPanel.t.getHeight() / 11 * row + 2, 1, false, MouseEvent.BUTTON1));
                TableZagRek.zce.ds.setText(s);
                if (centre)
                    TableZagRek.zce.ds.getActionMap().get(TableZagRek.zce.ds.getInputMap().get(KeyStroke.getKeyStroke("alt C")))
                        .actionPerformed(new ActionEvent(TableZagRek.zce.ds, 0, ""));
                ReklamaPanel.t.setNextRow();
            }
        });
    }

    /** Presses the panel's button with that action command (SavePanel: cib, sub, cik, suk). */
    private static void press(String cmd) throws Exception {
        Rig.messages.clear();
        Rig.click(Rig.panel(ReklamaPanel.class), cmd);
    }

    private static String waitFor(String text) throws Exception {
        for (int i = 0; i < 100 && !Rig.deviceOutput().contains(text) && !String.valueOf(Rig.last()).contains(text); i++)
            Thread.sleep(100);
        assertTrue(text + " in\n" + Rig.deviceOutput() + Rig.messages, Rig.deviceOutput().contains(text) || String.valueOf(Rig.last()).contains(text));
        Thread.sleep(500);                                               // the job ends after its reply or message
        return Rig.deviceOutput();
    }

    /** A 1-bit BMP written by ImageIO (rows padded to four bytes), black where x < 8 on row 0 (the top). */
    public static File bmp(int w, int h) throws Exception {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 8; x < w * h; x++) b.setRGB(x % w, x / w, 0xFFFFFFFF);
        File f = new File("build/pic" + w + "x" + h + ".bmp").getAbsoluteFile();
        f.getParentFile().mkdirs();
        ImageIO.write(b, "bmp", f);
        return f;
    }

    private static void sendPicture(File f, int answer) throws Exception {
        Rig.chooseFile(f);
        press("SETPIC");
        waitFor("ready to be sent");
        Rig.answer(answer);
        press("SENDPIC");
        waitFor("successfully");
    }

    @Test
    public void editedLinesAreSentAndPrinted() throws Exception {
        Rig.frame("INTEGRA");
        Rig.device("INTEGRA");
        type(0, 0, "SHOP ONE", true);
        type(0, 1, "Main street 1", false);
        type(2, 10, "Buy two", false);
        ReklamaPanel.t.getModel().setValueAt(Boolean.TRUE, 10, 1);        // bold, the check column
        assertTrue(HA.getBooleanValue(2, 10));
        RekPomTableModel.arrBool[0] = RekPomTableModel.arrBool[2] = true;
        press("suk");
        waitFor("successfully");
        press("SZAG");
        waitFor("cmd  24");
        press("SREK");
        String out = waitFor("[advertisement 2]");
        assertTrue(out, out.contains("HEADER ----------------\n|             SHOP ONE\n| Main street 1\n"));
        assertTrue(out, out.contains("| **Buy two**\n"));
        assertTrue(out, out.contains("cmd  22 (0x16) short  35 B"));   // advertisement 2 is index 1
        RekPomTableModel.arrBool[0] = RekPomTableModel.arrBool[2] = false;
    }

    @Test
    public void xmlSavedFileReopensTheSame() throws Exception {
        Rig.frame("INTEGRA");
        type(0, 3, "Tel. 011/123", false);
        type(14, 0, "Last ad", true);
        HA.setBooleanValue(14, 0, true);
        File f = new File("build/reklama-test.xml").getAbsoluteFile();
        f.delete();
        Rig.chooseFile(f);
        press("sub");
        for (int i = 0; i < 50 && !f.exists(); i++) Thread.sleep(100);
        Thread.sleep(300);
        String[] saved = new String[Header_Advertisement.NUM_ADW * 11];
        for (int i = 0; i < saved.length; i++) {
            saved[i] = HA.getStringValue(i / 11, i % 11) + HA.getBooleanValue(i / 11, i % 11);
            HA.setStringValue(i / 11, i % 11, "x");
            HA.setBooleanValue(i / 11, i % 11, false);
        }
        Rig.chooseFile(f);
        press("cib");
        for (int i = 0; i < 50 && "x".equals(HA.getStringValue(14, 10)); i++) Thread.sleep(100);
        for (int i = 0; i < saved.length; i++)
            assertEquals(saved[i], HA.getStringValue(i / 11, i % 11) + HA.getBooleanValue(i / 11, i % 11));
    }

    @Test
    public void printerReadsBackWhatWasSentAndTakesWidePictures() throws Exception {
        Rig.frame("INTEGRA");
        GlavniFrame.PRINTER = true;
        try {
            Rig.device("PRINTER");
            type(0, 0, "PRINTER SHOP", true);
            type(1, 2, "Thank you", false);
            HA.setBooleanValue(1, 2, true);
            RekPomTableModel.arrBool[0] = RekPomTableModel.arrBool[1] = true;
            press("suk");
            waitFor("successfully");
            String head = HA.getStringValue(0, 0), ad = HA.getStringValue(1, 2);
            HA.setStringValue(0, 0, "");
            HA.setStringValue(1, 2, "");
            HA.setBooleanValue(1, 2, false);
            press("cik");
            for (int i = 0; i < 100 && HA.getStringValue(1, 2).isEmpty(); i++) Thread.sleep(100);
            assertEquals(head.stripTrailing(), HA.getStringValue(0, 0));
            assertEquals(ad, HA.getStringValue(1, 2));
            assertTrue(HA.getBooleanValue(1, 2));
            sendPicture(bmp(256, 2), JOptionPane.NO_OPTION);                  // 75, 73, 74: 48-byte rows
            press("PRINTPIC");
            String out = waitFor("picture 1: 2 rows x 48 bytes");
            assertTrue(out, out.contains("| ########........"));
        } finally {
            GlavniFrame.PRINTER = false;
            RekPomTableModel.arrBool[0] = RekPomTableModel.arrBool[1] = false;
        }
    }

    @Test
    public void picturesGoToFreeSlotsPrintAndReset() throws Exception {
        Rig.frame("INTEGRA");
        Rig.device("INTEGRA");
        sendPicture(bmp(200, 3), JOptionPane.YES_OPTION);                     // centred: 3 bytes each side
        sendPicture(bmp(16, 2), JOptionPane.NO_OPTION);
        press("PRINTPIC");
        String out = waitFor("picture 2: 2 rows x 32 bytes");
        assertTrue(out, out.contains("picture 1: 3 rows x 32 bytes (256 dots wide), 8 dots printed\n| "
                + "........................########"));
        assertTrue(out, out.contains("picture 2: 2 rows x 32 bytes (256 dots wide), 8 dots printed\n| ########.."));
        press("RESETPIC");
        waitFor("cmd  46");
        press("PRINTPIC");
        waitFor("no pictures");
    }

    @Test
    public void bestRowIs25BytesAndWiderPicturesAreRefused() throws Exception {
        Rig.frame("INTEGRA");
        String cash = Settings.getInstance().getCash();
        Settings.getInstance().setCash("BEST");
        try {
            Rig.device("BEST");
            sendPicture(bmp(200, 1), JOptionPane.NO_OPTION);
            Rig.chooseFile(bmp(208, 1));
            press("SETPIC");
            waitFor("ready to be sent");
            press("SENDPIC");
            waitFor("ERROR: Image size is incorect!");
            Rig.chooseFile(bmp(264, 1));
            press("SETPIC");
            waitFor("ERROR: Image size is incorect!");
            press("PRINTPIC");
            waitFor("picture 1: 1 rows x 25 bytes");
        } finally {
            Settings.getInstance().setCash(cash);
        }
    }
}
