/*
 * Table model with one row per entry of the shared FiscallObjects.odeljenja array, up to
 * Constants.DEPARTMENTS_MAX_NUMBER rows, showing the description in column 0 and the stored sold
 * amount in column 1. Reads and writes go straight to that static array, so every view using this
 * model sees the same data. Only the description column is editable.
 */
package tables.PSJMOTables;

import hcp.constants.Constants;

import java.text.DecimalFormat;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import objects.FiscallObjects;
import objects.lang.LanguageStrings;

/**
 * <p>Title: OdeljenjaTableModel</p>
 *
 */

public final class OdeljenjaTableModel extends DefaultTableModel implements TableModel {

  private static final String decFor = "######0.00";

  /**
   * The pattern gives at least one integer digit and exactly two decimals, e.g. 5 becomes 0.05.
   */
  private DecimalFormat df = new DecimalFormat(decFor);


  public OdeljenjaTableModel() {
  }

  public void addTableModelListener(TableModelListener l) {}

  public final Class getColumnClass(int col) { return String.class;}

  public final int getColumnCount() { return 2; }

  public final String getColumnName(int c) {
    if(c == 0)
      return LanguageStrings.getInstance().getStringByName("DEPARTMENT_TABLE_COLUMN_0");
    else
      return LanguageStrings.getInstance().getStringByName("DEPARTMENT_TABLE_COLUMN_1");
  } // getColumnName

  public final int getRowCount() {
    return Constants.DEPARTMENTS_MAX_NUMBER;
  }

  public final Object getValueAt(int row, int col) {
    switch(col)
    { case 0:
      return FiscallObjects.odeljenja[row].opis;

      case 1:
        // prodato is kept in hundredths, so 12345 is shown as 123.45.
        return df.format(
            ((double)FiscallObjects.odeljenja[row].prodato)/100d);

      default: return "";
    } // switch po kolonama
  } // getValueAt

  public final boolean isCellEditable(int r, int c) {
    if (c == 0)
      return true;
    else
      return false;
  }

  public final void removeTableModelListener(TableModelListener l){}

  public final void setValueAt(Object value, int row, int col) {
    if(value == null)
      return;

    switch(col)
    {
      case 0:
        FiscallObjects.odeljenja[row].opis = (String)value;
        break;
      case 1:
        try
        {
          // Reached only by direct calls, since the cell is not editable; the text is stored as
          // typed without scaling, and unparsable text sets the amount to 0.
          FiscallObjects.odeljenja[row].prodato = Integer.parseInt((String)value);
        }
        catch (NumberFormatException ex)
        {
          FiscallObjects.odeljenja[row].prodato = 0L;
        } // catch
        break;
    } // switch
  } // setValueAt
}
