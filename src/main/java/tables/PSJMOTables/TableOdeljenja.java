/*
 * JTable bound to OdeljenjaTableModel, with a font two points larger than the main GlavniFrame
 * font and rows five pixels taller than the default.
 */
package tables.PSJMOTables;

import gui.GlavniFrame;

import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import tables.articlesTable.ArticleTableCellRenderer;

/**
 * <p>Title: TableOdeljenja</p>
 *
 */

public final class TableOdeljenja extends JTable
{

  public TableOdeljenja()
  {
    super();

    setModel(new OdeljenjaTableModel());

     setFont(new Font(GlavniFrame.font.getName(), GlavniFrame.font.getStyle(),
                      GlavniFrame.font.getSize() + 2));

     int rh = getRowHeight() + 5; // visina komponente jdd za glavni font
     setRowHeight(rh);       // + 5 NIJE poznato zasto ?!

     TableColumnModel columnm = getColumnModel();

     columnm.setColumnSelectionAllowed(false);
     TableColumn cl = columnm.getColumn(0);
     cl.setPreferredWidth(40);
     // Department descriptions are edited in a field that refuses input beyond 16 characters.
     cl.setCellEditor(new DefaultCellEditor(new JMOTxtCellModel(16)));
     cl = columnm.getColumn(1);
     // The sold-amount column is drawn by ArticleTableCellRenderer with argument 4.
     cl.setCellRenderer(new ArticleTableCellRenderer(4));
  } // konstruktor

}
