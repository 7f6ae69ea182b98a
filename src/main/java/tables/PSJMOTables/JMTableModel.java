package tables.PSJMOTables;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import objects.FiscallObjects;
import objects.lang.LanguageStrings;

/**
 * <p>Title: JMTableModel</p> Table model za tabelu u kojoj se administrira jedinice
 * mere za robu.
 *
 */

public class JMTableModel extends DefaultTableModel implements TableModel {


  /**
   * Listeners are never registered, so the table is not notified of changes through this model.
   */
  public void addTableModelListener(TableModelListener l) {}

  public Class getColumnClass(int col) { return String.class;}

  public int getColumnCount() { return 1;}

  public String getColumnName(int c) {
    return LanguageStrings.getInstance().getStringByName("MEASURE_TABLE_COLUMN");
  }

  /**
   * Row count follows the shared array, so the table always shows every stored unit.
   */
  public int getRowCount() { return FiscallObjects.jediniceMere.length;}

  public Object getValueAt(int row, int col) {
    switch(col)
    { case 0:
      return FiscallObjects.jediniceMere[row];

      default: return null;
    } // switch po kolonama

  } // getValueAt

  public boolean isCellEditable(int r, int c) {
    // The first ten units (rows 0-9) are read-only; setValueAt repeats the same guard so they
    // cannot be changed even if called directly.
    if (r < 10)
      return false;
    return true;
  }

  public void removeTableModelListener(TableModelListener l){}

  /**
   * setValueAt
   *
   * @param value Object
   * @param row int
   * @param col int
   */
  public void setValueAt(Object value, int row, int col) {
    if (value == null)
      return;
    String str = (String) value;
    // Labels longer than two characters are ignored; length is never negative, so only the upper
    // bound matters.
    if (str.length() > 2 || str.length() < 0)
      return;
    // Pads to exactly two characters, e.g. "k" becomes "k " and "" becomes two spaces.
    while (str.length() < 2) // dva karaktera dozvoljeno za oznaku
      str += ' ';
    if (row > 9)
      FiscallObjects.jediniceMere[row] = str;
    return; // setValueAt
  }
}
