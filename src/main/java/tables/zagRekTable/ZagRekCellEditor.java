/*
 * Gives JTable one shared text field, ds, as both the editing component and the editor value, so
 * ZagRekTableModel.setValueAt receives the field itself and reads its text. Listener methods do
 * nothing, and stopCellEditing and shouldSelectCell both return false. JTable therefore never ends
 * or commits an edit by itself; TableZagRek saves the text explicitly before each row change.
 */
package tables.zagRekTable;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class ZagRekCellEditor implements TableCellEditor{
   public ZagRekTableTxtCellModel ds;
  
   public ZagRekCellEditor(){
       ds=new ZagRekTableTxtCellModel();
   }
   
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int col) {
        return ds;
    }
    
    public int getRow(){
        return ds.getRow();
    }

    @Override
    public void addCellEditorListener(CellEditorListener listener) {}

    @Override
    public void cancelCellEditing() {}

    @Override
    public Object getCellEditorValue() {
        return ds;
    }

    public void setValue(String s){
        ds.setText(s);
    }
    
    @Override
    public boolean isCellEditable(EventObject event) {
        return true;
    }

    @Override
    public void removeCellEditorListener(CellEditorListener listener) {}

    @Override
    public boolean shouldSelectCell(EventObject event) {
        return false;
    }

    @Override
    public boolean stopCellEditing() {
        return false;
    }
    
}
