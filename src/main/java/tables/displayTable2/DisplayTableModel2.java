/*
 * Shows the 256 rows of the shared DisplayData2 in TableDisplay2.dd2 as four string columns: row
 * number, message number and the two message texts. getValueAt formats each row's fields, and
 * setValueAt parses edits straight back into the same row objects. Adding or removing a listener
 * does nothing, so the model fires no change events.
 */
package tables.displayTable2;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class DisplayTableModel2 extends DefaultTableModel implements TableModel {
	/** ne koriste se **/
	public DisplayTableModel2(TableDisplay2 ttt){}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void addTableModelListener(TableModelListener arg0) {}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int col) {
		return String.class;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return 4;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int c) {
		switch(c){
		case 0:
			return "R.B.";
		case 1:
			return "R.B.P.";
		case 2:
			return "PORUKA 1";
		case 3:
			return "PORUKA 2";
		}
		return empStr;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return 256;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col) {
		// When the row vector is empty, every cell returns null instead of failing on the index.
		if(TableDisplay2.dd2.vec.size()<=0)return null;
		if(row < 0 || row > 255) return null;
		if(col < 0 || col >3 ) return null;
		DisplayData2.DD2Row dd = (DisplayData2.DD2Row)TableDisplay2.dd2.vec.get(row);
		switch (col){
		case 0:
			return String.valueOf(dd.num);
		case 1:
			int nn = dd.menuNum; 
			if (nn==0xFFFF) return "0xFFFF";
			// The number is padded on the right with zeros to five digits, so 12 shows as "12000".
			String s = String.valueOf(nn);
			while (s.length()<5) s += "0"; 
		    return s;
		case 2:
			return dd.data1;
		case 3:
			return dd.data2;
		}	
		return null;
	}
	/**
	 * null string
	 */
	private final static String empStr = "";
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int r, int c) {
		// Column 0 shows num, which only DisplayData2 renumbers, so that column stays read-only.
		if (c==0) return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void removeTableModelListener(TableModelListener arg0) {}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object valOb, int row, int col) {
		if (valOb==null) return;
		String pom = (String)valOb;
		DisplayData2.DD2Row dd = (DisplayData2.DD2Row)TableDisplay2.dd2.vec.get(row);
		switch (col){
		// An empty string restores 0xFFFF; text such as "0xFFFF" fails parseInt and leaves the
		// value unchanged.
		case 1:
			if(pom.length()<=0)
				dd.menuNum=0xFFFF;
			else{
				int nn=0;
				try {
					 nn=Integer.parseInt(pom);
				} catch (NumberFormatException ex) {
					 return;
				}
				while (nn > 0 && nn < 10000) nn *= 10;
				// The loop above scales input the same way getValueAt pads it. "12" becomes 120,
				// then 1200, then 12000. "7" becomes 70000, so it is rejected here.
				if(nn > 65535) return;
				dd.menuNum=nn;
			}
			return;
		case 2:
			while (pom.length() < 24) pom+=" ";
			// Short text is padded with spaces to 24 characters, the fixed message width that
			// DisplayData2 sends and saves.
			dd.data1=pom;
			return;
		case 3:
			while (pom.length() < 24) pom+=" ";
			dd.data2=pom;
			return;
		}
	}

}
