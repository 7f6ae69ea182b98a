package tables.PSJMOTables;

import gui.GlavniFrame;

import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: TableJM</p> Data tabela u kojoj se administrira jedinice mere za
 * robu.
 *
 */

 public class TableJM extends JTable
 { public TableJM()
   { super();

     setModel(new JMTableModel());

     setFont(new Font(GlavniFrame.font.getName(), GlavniFrame.font.getStyle(),
                      GlavniFrame.font.getSize() + 2));

     // The larger font needs taller rows than the default height.
     int rh = getRowHeight() + 5; // visina komponente jdd za glavni font
     this.setRowHeight(rh);       // + 5 NIJE poznato zasto ?!
     // Column order is fixed; models address columns by index.
     this.getTableHeader().setReorderingAllowed(false); // da se ne pomera kolone
     this.getTableHeader().setResizingAllowed(true);       // ali da se vidi sakrivena kolona (i izmeni width) kada je to potrebno

     TableColumnModel columnm = this.getColumnModel();

     columnm.setColumnSelectionAllowed(false);
     TableColumn cl = columnm.getColumn(0);
     cl.setPreferredWidth(40);
     // The editor limits input to two characters, the same limit setValueAt enforces.
     cl.setCellEditor(new DefaultCellEditor(new JMOTxtCellModel(2)));
   } // TableJM
 }
