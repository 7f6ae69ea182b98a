/*
 * Backs an editable table with a fixed 11 rows and one String column, all stored in the static
 * tariffNames array, so every model instance reads and writes the same names.
 */
package tables.tarifMainTable;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public final class TariffMainTableModel extends DefaultTableModel implements TableModel
{
public static String[] tariffNames = new String[11];

public final int getColumnCount(){
  return 1;
  }

public final Class getColumnClass(int col){
  return String.class;
  }

public final int getRowCount(){
  return 11;
  }

public final String getColumnName(int column){
  return "tariff names";
  }

public final Object getValueAt(int row, int col){
  // Row must lie in 0..10 to index the array; a slot never set returns null.
  return tariffNames[row];
  }

public void addTableModelListener(TableModelListener l){
  }

public final boolean isCellEditable(int row, int col){
  return true;
  }

public final void removeTableModelListener(TableModelListener l){
  }

public final void setValueAt(Object aValue, int row, int col)
 {
 // A null edit is ignored and the row keeps its name; any other value is cast to String.
 if(aValue==null)
   return;
 tariffNames[row]=(String) aValue;
 }


} // class
