package prideLor;

import javax.swing.table.AbstractTableModel;

import objects.Terminals;

/**
 * Live view of Terminals.vec: id and identification (IMEI) of each connected terminal. The vector is
 * changed by the server thread, so rows past its end read as empty.
 */
public class PrideLorModel extends AbstractTableModel {

	public PrideLorModel() {
	}

	public int getRowCount() {
		return Terminals.vec.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int c) {
		return c == 0 ? "ID" : "IMEI";
	}

	public Object getValueAt(int row, int column) {
		if (row >= Terminals.vec.size())
			return "";
		Terminals t = (Terminals) Terminals.vec.elementAt(row);
		return column == 0 ? "" + t.getId() : t.getImei();
	}
}
