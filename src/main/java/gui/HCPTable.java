/*
 * A table that binds Ctrl+P to an export. The export writes the visible rows and column headers to
 * a spreadsheet on a background thread, then asks the Windows command shell to open the file. All
 * instances share one working file.
 */
package gui;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class HCPTable extends JTable{

	/**
	 * The path is relative to the working directory. Every table writes to this same file, and it
	 * is deleted when the JVM exits.
	 */
	private static File file = new File("temporary.xls");
	
	static{
		file.deleteOnExit();
		}
	
	public HCPTable(){
		// Because the binding uses WHEN_IN_FOCUSED_WINDOW, Ctrl+P fires whenever the table's
		// window is focused, even if the table itself is not.
		InputMap mapIn = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), "print");

		ActionMap actMap = getActionMap();
		actMap.put("print", new AbstractAction(){
			public void actionPerformed(ActionEvent e){
				export();
			}
		});
	}

	/**
	 * The export runs off the event thread so the UI does not block. Any failure is only printed.
	 */
	public void export(){
		new Thread(){
			public void run(){
				try {
					printAll();
					// "start" opens the file with whatever program the system associates with .xls
					// files.
					Runtime.getRuntime().exec("cmd.exe /c start  temporary.xls");

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}
	
	private void printAll() throws Exception{

		int x = getRowCount();
		int y = getColumnCount();

		// Any earlier export is removed so the workbook is created fresh.
		if(file.exists()){
			file.delete();
			}
		WritableWorkbook workbook = Workbook.createWorkbook(file); 

		WritableSheet sheet = workbook.createSheet("tabela", 0);

		WritableFont times16font = new WritableFont(WritableFont.TAHOMA, 13, WritableFont.BOLD, true);
		WritableCellFormat times16format = new WritableCellFormat(times16font);
		times16format.setBackground(Colour.GRAY_25);

		// Row 0 holds the column names in bold on a grey background.
		for(int i=0; i<y; i++){
			String value = String.valueOf(getColumnName(i));
			Label label = new Label(i, 0, value, times16format);
			sheet.addCell(label);
		}

		WritableFont arial10font = new WritableFont(WritableFont.ARIAL, 10);
		WritableCellFormat arial10format = new WritableCellFormat(arial10font);
		arial10format.setBackground(Colour.WHITE);

		// Data is shifted down one row, so table cell (0, 2) lands in sheet column 2, row 1. A
		// null value is written as the text "null".
		for(int i=0; i<x; i++){
			for(int j=0; j<y; j++){
				String value = String.valueOf(getValueAt(i, j));
				Label label = new Label(j, i+1, value, arial10format);
				sheet.addCell(label);
			}
		}

		// The workbook must be written before it is closed, or the file is left without the sheet
		// contents.
		workbook.write(); 
		workbook.close();
	}

}
