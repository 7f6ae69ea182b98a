/*
 * Serves the slot list shown by RekPomTable: column 0 returns names from arr and column 1 returns
 * flags from arrBool. Both arrays are static, sized by Header_Advertisement.NUM_ADW, and shared by
 * every instance and by RekPomTable, which flips arrBool directly. Listener registration does
 * nothing, so changes are never announced and the view repaints itself.
 */
package tables.zagRekPomTable;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import objects.Header_Advertisement;
import objects.lang.LanguageStrings;

public class RekPomTableModel implements TableModel{
    private static final int SIZE = Header_Advertisement.NUM_ADW;
    public static final String[] arr = new String[SIZE];
    public static boolean[] arrBool=new boolean[SIZE];
    public RekPomTableModel(){
        // Row 0 takes the header label, so NUM_ADW must be at least 1. Each later row is the row
        // label followed by its index, so a label "X" makes row 3 "X3".
        arr[0]=LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_TABLE_HEADER");
        String pom = LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_TABLE_ROW");
        for (int i=1; i<arr.length; i++)
                arr[i]=new StringBuilder(String.valueOf(pom)).append(i).toString();
    }
    
    @Override
    public int getRowCount() {
        return SIZE;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return null;
    }

    @Override
    public Class getColumnClass(int column){
        if (column==0){
            return String.class;
        }
        return Boolean.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if(column==1) {
            return true;
        }
        return false;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if(column==1) {
            return arrBool[row];
        }
        return arr[row];
    }

    @Override
    public void setValueAt(Object s, int row, int column) {
        if(s==null) return;
        // Any non-null value toggles the flag, whatever the value and whatever the column.
        arrBool[row]=!arrBool[row];
    }

    @Override
    public void addTableModelListener(TableModelListener l) {}

    @Override
    public void removeTableModelListener(TableModelListener l) {}

}
