/*
 * Keeps a two-column name/value status list and shows it in a read-only table. Rows live in the
 * static vec, which the constructor empties, so each new dialog starts blank and all instances
 * share one list. addEntry appends a row and repaints, and the table model reads vec directly
 * whenever the table asks.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class StatusDialog extends JDialog{
	private JScrollPane scr;
	private StatusTable table;
	private JPanel mainPane;
	public static Vector vec = new Vector();
	
	/**
	 * The dialog is built but not shown; callers must call setVisible themselves.
	 */
	public StatusDialog() {
		super(GlavniFrame.getInstance(), "STATUS", false);
		vec.removeAllElements();
		mainPane = new JPanel(new BorderLayout(5, 5));
		mainPane.setBorder(new EmptyBorder(5,5,5,5));
		
		table = new StatusTable();
		scr = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		mainPane.add(scr, BorderLayout.CENTER);
		
		Container contentPane = getContentPane();
		contentPane.add(mainPane, BorderLayout.CENTER);
		contentPane.setPreferredSize(new Dimension(300, 500));
		setResizable(false);
		pack();
		setLocationRelativeTo(GlavniFrame.getInstance());
	}
	
	/**
	 * The model keeps no listeners, so the table learns of new rows only through this revalidate
	 * and repaint, never through model events.
	 */
	public void addEntry(String name, String value) {
		StatusEntry se = new StatusEntry(name, value);
		vec.add(se);
		table.revalidate();
		table.repaint();
	}
	
	class StatusEntry {
		String name;
		String value;
		
		public StatusEntry(String n, String v) {
			name = n;
			value = v;
		}
	}
	
	class StatusTable extends JTable {
		public StatusTable() {
			super();
			setModel(new StatusTableModel());
			setFont(GlavniFrame.font);
		}
	}
	
	class StatusTableModel implements TableModel{
		public Object getValueAt(int r, int c) {
			// Column 0 gives the entry's name and every other column its value; r must be below
			// vec.size().
			StatusEntry se = (StatusEntry) vec.elementAt(r);
			if (c == 0) return se.name;
			else return se.value;
		}
		
		public String getColumnName(int c) {
			if (c == 0) return "name";
			else return "value";
		}
		
		public int getRowCount() {
			return vec.size();
		}
		
		public int getColumnCount() {
			return 2;
		}
		
		public Class getColumnClass(int columnIndex) {
			return String.class;
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		/**
		 * Edits are ignored, and isCellEditable already returns false for every cell.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}
		
		public void addTableModelListener(TableModelListener l) {
		}
		
		public void removeTableModelListener(TableModelListener l) {
		}
	}
	
}
