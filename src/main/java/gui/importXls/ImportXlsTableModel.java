/*
 * Table model over a static sheet, data[column][row], shared with the import panel and renderer.
 * Column 0 shows a 1-based row number, and columns 1 to 7 show the source column chosen by
 * columns[c - 1] for rows startRow to endRow - 1. Optional columns that are switched off show
 * fixed text and cannot be edited. Listeners are not stored, so whoever changes the statics must
 * repaint the table.
 */
package gui.importXls;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import objects.lang.LanguageStrings;

public class ImportXlsTableModel implements TableModel
{

    private static final String EMPTY_FF = "FFFF";
    private static final String EMPTY_FFff = "FFFFFFFFFFFFFFFF";
    public static final int COLUMN_SIZE = 8;
    public static boolean useCode = true;
    public static boolean useBarcode = true;
    public static boolean useMeasure=true;
    public static boolean useDepartment=true;
    public static String[][] data = null;
    public static int startRow;
    public static int endRow;
    public static int[] columns=new int[COLUMN_SIZE];

    /**
     * Starts with an identity mapping, so field i reads source column i until the column buttons
     * change it.
     */
    static
    {
        for(int i=0;i<COLUMN_SIZE;i++)
            columns[i]=i;
    };
    

    public ImportXlsTableModel(String[][] strings)
    {
        super();
        data = strings;
        startRow = 0;
        endRow = strings[0].length;
    }

    public final int getColumnCount()
    {
        return COLUMN_SIZE;
    }

    public final int getRowCount()
    {
        // endRow is exclusive, so startRow 2 and endRow 10 show 8 rows.
        return endRow - startRow;
    }

    public final Object getValueAt(int row, int column)
    {
        row += startRow;
        switch (column)
        {
            case 0:
                // Row has already been shifted by startRow, so subtracting it again gives the
                // display row plus 1; with startRow 3, display row 0 shows "1".
                return String.valueOf((row + 1) - startRow);
            case 1:
                return data[columns[0]][row];
            case 2:
                if (useCode)
                {
                    return data[columns[1]][row];
                }
                else
                {
                    return EMPTY_FF;
                }
            case 3:
                if (useBarcode)
                {
                    return data[columns[2]][row];
                }
                else
                {
                    return EMPTY_FFff;
                }
            case 4:
                return data[columns[3]][row];
            case 5:
                return data[columns[4]][row];
            case 6:
                if(useMeasure)
                    return data[columns[5]][row];
                else return "0";
            case 7:
                if(useDepartment)
                    return data[columns[6]][row];
                else return "0";
            default:
                return null;
        }
    }

    public final void setValueAt(Object value, int row, int column)
    {
        if(value==null)return;
        String s = (String) value;
        row+=startRow;
        // Writes the edit back into the sheet cell the column currently reads from, so the value
        // is kept if the mapping points there again.
        data[columns[column-1]][row]=s;
    }

    public final String getColumnName(int column)
    {
        return LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_" + column);
    }

    @SuppressWarnings("unchecked")
    public final Class getColumnClass(int col)
    {
        return java.lang.String.class;
    }

    /**
     * The row-number column and any switched-off optional column are read-only; every other cell
     * can be edited.
     */
    public final boolean isCellEditable(int row, int column)
    {
        if (column == 0)
        {
            return false;
        }
        else
        {
            if (column == 2 && !useCode)
            {
                return false;
            }
            else
            {
                if (column == 3 && !useBarcode)
                {
                    return false;
                }else if (column == 6 && !useMeasure)
                {
                    return false;
                }else if (column == 7 && !useDepartment)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }
    }

    public void removeTableModelListener(TableModelListener listener)
    {
    }

    public final void addTableModelListener(TableModelListener listener)
    {
    } 
}
