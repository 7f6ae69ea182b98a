/*
 * Lets the user pick an .xls file, copies every cell of its first sheet as text into a grid on a
 * background thread, and hands that grid to ImportXlsDialog. The workbook stays open until the
 * dialog returns and is closed in the finally block.
 */
package gui.importXls;

import gui.GlavniFrame;
import gui.HCPfileChooser;
import gui.ProcessingDialog;

import java.io.File;

import javax.swing.JOptionPane;

import jxl.Sheet;
import jxl.Workbook;

public class ExcelImporer {


    public static void importXls() {
        new Thread() {
            public void run() {
                Workbook workbook = null;
                HCPfileChooser fc = new HCPfileChooser("xls");
                File xlsFile = fc.openFile();
                if (xlsFile == null) {
                    return;
                }
                ProcessingDialog pd = ProcessingDialog.getInstance();
                pd.setInstanceVisible(true);
                try {
                    workbook = Workbook.getWorkbook(xlsFile);
                    Sheet sheet = workbook.getSheet(0);
                    int col = sheet.getColumns();
                    int row = sheet.getRows();
                    // The grid always has at least seven columns; cells past the sheet's real
                    // width throw from getCell and are stored as empty strings.
                    if (col < 7) {
                        col = 7;
                    }
                    // Indexed [column][row], so data[2][0] is the third cell of the first row.
                    String[][] data = new String[col][row];
                    for (int i = 0; i < row; i++) {
                        for (int j = 0; j < col; j++) {
                            try {
                                data[j][i] = sheet.getCell(j, i).getContents();
                                if (data[j][i] == null) {
                                    data[j][i] = "";
                                }
                            } catch (Exception e) {
                                data[j][i] = "";
                            }
                        }
                    }
                    pd.setInstanceVisible(false);
                    // The dialog is modal, so this call blocks the worker thread until the dialog
                    // is hidden, and only then does the finally block close the workbook.
                    new ImportXlsDialog(data).setVisible(true);
                } catch (Exception e) {
                    pd.setInstanceVisible(false);
                    JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
                } finally {
                    if (workbook != null) {
                        workbook.close();
                    }
                    pd.setInstanceVisible(false);
                }
            }
        }.start();

    }
}
