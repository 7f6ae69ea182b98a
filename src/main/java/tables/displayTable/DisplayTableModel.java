/*
 * Table model over TableDisplay.dd.data with 256 rows and three string columns. It reads and
 * writes that array directly rather than storing cells itself.
 */
package tables.displayTable;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class DisplayTableModel extends DefaultTableModel implements TableModel {
  private static final String empStr="";
  public DisplayTableModel(TableDisplay ttt) {
  }
  
  /**
   * Registration does nothing, so this model never notifies listeners of changes.
   */
  public void addTableModelListener(TableModelListener l) {
  }
  
  public Class getColumnClass(int columnIndex) {
    return String.class;
  }
  
  public int getColumnCount() {
    return 3;
  }
  
  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return "R.B.";
      case 1:
        return "PORUKA 1";
      case 2:
        return "PORUKA 2";
    }
    return empStr;
  }
  
  public int getRowCount() {
    return 256;
  }
  
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Row and column are swapped here because the array is indexed [column][row].
    return TableDisplay.dd.data[columnIndex][rowIndex];
  }
  
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  }
  
  public void removeTableModelListener(TableModelListener l) {
  }
  
  /**
   * Column 0 accepts only whole numbers from 0 to 255. For example, "12" is stored, while "300" or
   * "a" is ignored without an error.
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    String pom=aValue.toString();
    if (columnIndex==0) {
      int ii=0;
      try {
        ii=Integer.parseInt(pom);
      } catch (NumberFormatException e) {
        return;
      }
      if (ii<0 || ii>255) return;
      TableDisplay.dd.data[columnIndex][rowIndex]=pom.trim();
      return;
    }
    // message texts are padded to 24 characters
    while (pom.length()<24) pom+=" ";      
    TableDisplay.dd.data[columnIndex][rowIndex]=pom;
  }
}
