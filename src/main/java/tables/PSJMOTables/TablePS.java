/*
 * JTable bound to PSTableModel, using an enlarged GlavniFrame font and taller rows, with a custom
 * editor only on the rate column.
 */
package tables.PSJMOTables;

import gui.GlavniFrame;

import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: TablePS</p> Administrativna tabela za poreske stope.
 *
 */

public final class TablePS extends JTable
{
    public TablePS()
    { super();

        setModel(new PSTableModel());
        setFont(new Font(GlavniFrame.font.getName(), GlavniFrame.font.getStyle(),
                GlavniFrame.font.getSize() + 2));
        int rh = getRowHeight() + 5; // visina komponente jdd za glavni font
        setRowHeight(rh);       // + 5 NIJE poznato zasto ?!

        TableColumnModel columnm = getColumnModel();

        columnm.setColumnSelectionAllowed(false);
        TableColumn cl = columnm.getColumn(1);
        cl.setPreferredWidth(80);
        // Column index 1 switches the field to amount checking, and length 5 allows entries up to,
        // for example, 18.50.
        cl.setCellEditor(new DefaultCellEditor(new PSTableTxtCellModel(0, 1, 5)));
    } // konstruktor
}
