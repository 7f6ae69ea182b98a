/*
 * Builds the cashier table on KasiriTableModel with single-row selection, the application font two
 * points larger and rows five pixels taller. Name and code get text editors and level gets a combo
 * box editor with the three labels. Finance gets only a renderer, which matches the model keeping
 * that column read-only.
 */
package tables.kasiriTable;

import gui.GlavniFrame;

import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import tables.articlesTable.ArticleTableCellRenderer;

public class TableKasiri extends JTable {

	/** 
	 * creates the table of cashiers
	 */	
	public TableKasiri(){
		super();
		setModel(new KasiriTableModel());
		setFont(new Font(GlavniFrame.font.getName(),GlavniFrame.font.getStyle(),GlavniFrame.font.getSize()+2));
		int rh=this.getRowHeight()+5;
		setRowHeight(rh);
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(true);
		
		TableColumnModel columnm=this.getColumnModel();
		columnm.setColumnSelectionAllowed(false);
		for (int i=0;i<2;i++){
			TableColumn cl=columnm.getColumn(i);
			int len;
			switch (i){
				case 0:len=22;
				break;
				case 1:len=9;
				break;
				default:len=9;
			}

			// The preferred width is len times six: 22 gives 132 for column 0 and 9 gives 54 for
			// column 1; the default case is never reached because i stays below 2.
			cl.setPreferredWidth(len*6);
			cl.setCellEditor(new DefaultCellEditor(new KasiriTableTxtCellModel(0,i,len)));
			
		}
		TableColumn cl=columnm.getColumn(2);
		cl.setPreferredWidth(10);
		cl.setCellEditor(new DefaultCellEditor(new KasiriTableComboCellModel()));
		cl=columnm.getColumn(3);
		cl.setPreferredWidth(50);
		cl.setCellRenderer(new ArticleTableCellRenderer(4));

		
	}

}
