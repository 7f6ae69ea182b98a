/*
 * Builds a single-column table over a new TariffMainTableModel. It uses the main frame's font two
 * points larger and rows five pixels taller, and turns column selection off.
 */
package tables.tarifMainTable;

import gui.GlavniFrame;

import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public final class TableTarrifMain extends JTable
{
public TableTarrifMain()
 {
 super();
 setModel(new TariffMainTableModel());

 setFont(new Font(
                      GlavniFrame.font.getName(),
                      GlavniFrame.font.getStyle(),
                      GlavniFrame.font.getSize()+2
                     ));
 int rh = getRowHeight()+5;
 setRowHeight(rh);

 TableColumnModel columnm = getColumnModel();
 columnm.setColumnSelectionAllowed(false);

 }

} // TableTarrifMain
