/*
 * Shows the shared spreadsheet data in a table. Building it creates a fresh ImportXlsTableModel,
 * which resets the row range. Columns cannot be dragged or resized. Each column gets a renderer
 * that colours the text by whether its field is in use.
 */
package gui.importXls;

import gui.GlavniFrame;
import gui.HCPColors;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class ImportXlsTable extends JTable
{
    ImportXlsTable pointer=this;
    public ImportXlsTable(String[][] strings)
    {
        super();
        setModel(new ImportXlsTableModel(strings));
        setFont(new Font(GlavniFrame.font.getName(), GlavniFrame.font.getStyle(),
                GlavniFrame.font.getSize() + 2));
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        for (int i = 0; i < this.getColumnCount(); i++)
        {
            this.getColumnModel().getColumn(i).setCellRenderer(new ExcelTableRender());
        }
    }

    class ExcelTableRender extends JLabel implements TableCellRenderer
    {

        /**
         * Column 0, the row number, and any optional column whose flag is off get the same colour
         * as the panel backgrounds; all other columns use the M3st colour. The text uses the main
         * frame font, not the larger table font.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            switch(column)
            {
                case 0: setForeground(HCPColors.getColorM2st());break;
                case 2: if(ImportXlsTableModel.useCode) setForeground(HCPColors.getColorM3st());
                        else setForeground(HCPColors.getColorM2st());break;
                case 3: if(ImportXlsTableModel.useBarcode) setForeground(HCPColors.getColorM3st());
                        else setForeground(HCPColors.getColorM2st());break;
                case 6: if(ImportXlsTableModel.useMeasure) setForeground(HCPColors.getColorM3st());
                        else setForeground(HCPColors.getColorM2st());break;
                case 7: if(ImportXlsTableModel.useDepartment) setForeground(HCPColors.getColorM3st());
                        else setForeground(HCPColors.getColorM2st());break;
                default: setForeground(HCPColors.getColorM3st());break;

            }setFont(GlavniFrame.font);
            setText((String) value);
            return this;
        }
        
    }
}
