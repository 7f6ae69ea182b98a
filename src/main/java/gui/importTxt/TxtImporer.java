/*
 * Reads a user-chosen tab-separated text file on a background thread and turns each line into a
 * PLU record. If any line parses, the records replace the contents of the shared PLU.vec list. A
 * processing dialog shows while the file is read, and a read failure is reported in an error box.
 * The main frame's article table is revalidated and repainted at the end, whatever the outcome.
 */
package gui.importTxt;

import gui.GlavniFrame;
import gui.HCPfileChooser;
import gui.ProcessingDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import objects.PLU;

import util.BufferByte;

public class TxtImporer {


    /**
     * Returns at once, because the file chooser, the parsing and the list swap all run on the new
     * thread; nothing happens if the chooser gives back no file.
     */
    public static void importXls() {
        new Thread() {
            @Override
            public void run() {
                HCPfileChooser fc = new HCPfileChooser("txt");
                File xlsFile = fc.openFile();
                if (xlsFile == null) {
                    return;
                }

                FileInputStream in = null;
                ProcessingDialog pd = ProcessingDialog.getInstance();
                pd.setInstanceVisible(true);
                try {
                    in = new FileInputStream(xlsFile);
                    // The "UTF16" charset detects byte order from a leading byte-order mark, so
                    // the file is expected to be UTF-16 text.
                    InputStreamReader isr = new InputStreamReader(in, "UTF16");
                    BufferedReader buff = new BufferedReader(isr);

                    // Lines are parsed into a separate list; the shared list is replaced only after
                    // the whole file was read and at least one line was accepted.
                    ArrayList<PLU> loaded = new ArrayList<PLU>();

                    String str;
                    // One buffer is reused for every numeric field and is reset before each use.
                    BufferByte bb = new BufferByte(20, 10);
                    while ((str = buff.readLine()) != null) {
                        PLU plu = new PLU();
                        StringTokenizer tcn = new StringTokenizer(str, "\t", false);
                        // Any failure inside a line, such as too few tab fields or a non-numeric
                        // value, skips just that line, and reading goes on with the next.
                        try {
                            String pom = tcn.nextToken().trim();
                            long pl = Long.parseLong(pom);
                            // Values above 32000 are stored as a bar code, others as an int code;
                            // the other one is left unset (-1).
                            if (pl > 32000) {
                                plu.setBarCode(pl);
                                plu.setCode(-1);
                            } else {
                                plu.setCode((int) pl);
                                plu.setBarCode(-1);
                            }

                            pom = tcn.nextToken().trim();
                            plu.setDesc(pom);

                            pom = tcn.nextToken().trim();
                            bb.reset();
                            bb.add(pom.getBytes());
                            // Commas become dots so that decimal-comma prices parse, and the value
                            // is kept in hundredths: "12,5" gives 12.5, then 1250.
                            bb.replaceWith((byte) ',', (byte) '.', 0);
                            double dd = Double.parseDouble(new String(bb.getBuffer(), 0, bb.getSize()));
                            dd *= 100;
                            plu.setCena((int) Math.round(dd));

                            pom = tcn.nextToken().trim();
                            bb.reset();
                            bb.add(pom.getBytes());
                            // The fourth field is optional. It is read as the stock amount only
                            // when it holds a dot or a comma, again in hundredths ("3.25" gives
                            // 325), and the tax field then comes from the next token. Otherwise
                            // this same token is the tax field.
                            if (bb.indexOf((byte) '.', 0) >= 0 || bb.indexOf((byte) ',', 0) >= 0) {
                                bb.replaceWith((byte) ',', (byte) '.', 0);
                                dd = Double.parseDouble(new String(bb.getBuffer(), 0, bb.getSize()));
                                dd *= 100;
                                plu.setLager((int) Math.round(dd));

                                pom = tcn.nextToken().trim();
                            }

                            // The tax field is stored one lower, so "1" becomes 0; a value outside
                            // the byte range throws and drops the line.
                            byte b = Byte.parseByte(pom);
                            plu.setPoreskaStopa((byte) (b - 1));

                            loaded.add(plu);
                        } catch (Exception e) {
                        }
                    }
                    if (!loaded.isEmpty()) {
                        PLU.vec.removeAllElements();
                        PLU.vec.addAll(loaded);
                    }
                } catch (Exception e) {
                    pd.setInstanceVisible(false);
                    JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
                } finally {
                    pd.setInstanceVisible(false);
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                    // Runs after success or failure, so the table shows whatever PLU.vec now
                    // holds.
                    GlavniFrame.getInstance().articlePanel.ta.revalidate();
                    GlavniFrame.getInstance().articlePanel.ta.repaint();
                }
            }
        }.start();

    }
}
