/*
 * Maps the 11 rows of TableZagRek onto the lines of one Header_Advertisement entry, chosen by the
 * static currentRow that RekPomTable changes. Column 0 is a line's text and column 1 is its flag.
 * No data is kept here, since every read and write goes to the Header_Advertisement singleton.
 * Listener registration does nothing, so setValueAt repaints the owning table itself.
 */
package tables.zagRekTable;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import objects.Header_Advertisement;

public class ZagRekTableModel implements TableModel  {
    /**
     * Shared by all instances; changing it switches what every row shows at the next repaint.
     */
    public static int currentRow=0;
    private JTable tabela;
    
    protected ZagRekTableModel(JTable t){
        tabela=t;
    }
    
    @Override
    public void addTableModelListener(TableModelListener tml) {}

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int arg0) {
        return null;
    }

    @Override
    public int getRowCount() {
        return 11;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (col > 1)
            return null;
        
        if (col == 0){
            String s = Header_Advertisement.getInstance().getStringValue(currentRow, row);
            return s;
        }
        
        if (col == 1){
            boolean bold = Header_Advertisement.getInstance().getBooleanValue(currentRow, row);
            return bold;
        }
        
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return true;
    }

    @Override
    public void removeTableModelListener(TableModelListener listener) {}
    
    @Override
    public void setValueAt(Object obj, int row, int col) {
        if (obj == null)
            return; 

        // A negative row, as from getEditingRow when nothing is being edited, is ignored.
        if (row < 0 || row > 11)
            return;
        
        if (col == 0){
            // Expects the editor value, the text field itself, not a String; any other non-null
            // object here throws ClassCastException.
            String s = ((ZagRekTableTxtCellModel)obj).getText();
            Header_Advertisement.getInstance().setStringValue(currentRow, row, s);
        }
        else {
            // Any other column toggles the flag and ignores what obj holds.
            Header_Advertisement.getInstance().setBooleanValue(currentRow, row, !Header_Advertisement.getInstance().getBooleanValue(currentRow, row));
        }
           
        tabela.revalidate();
        tabela.repaint();
    }
    
    @Override
    public Class getColumnClass(int col){
        if (col == 0)
            return String.class;
        return Boolean.class;
    }
}
