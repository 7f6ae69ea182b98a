/*
 * Table model that reads each row directly from the static PLUtest.vec and shows every cell as a
 * read-only string, with one extra blank row after the last line.
 */
package tables.testTable;

import java.text.DecimalFormat;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import objects.FiscallObjects;

public class TestTableModel extends DefaultTableModel implements TableModel {

	private static final String kolone[] = { "NO", "Code", "Name", "Vat", "Price", "Amount", "Value" };

	private static final String empStr = "";

	public static final DecimalFormat dformat = new DecimalFormat("######0.00");
	public static final DecimalFormat dformat3 = new DecimalFormat("######0.000");
	private static final String EMPTY_FF = "FFFF";

	@Override
	public Class getColumnClass(int col) {
		return String.class;
	}

	@Override
	public int getColumnCount() {
		return kolone.length;
	}

	@Override
	public String getColumnName(int c) {
		return kolone[c];
	}

	@Override
	public int getRowCount() {
		// The extra row is the blank line that TableTest treats as no usable selection.
		return PLUtest.vec.size() + 1;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Rows past the list, including the trailing blank row, return an empty string. A failing
		// get is logged and also shown as empty.
		if (PLUtest.vec.size() <= row)
			return empStr;
		if (PLUtest.vec.size() == 0) {
			return empStr;
		}
		PLUtest plu;
		try {
			plu = (PLUtest) PLUtest.vec.get(row);
		} catch (Exception e) {
			e.printStackTrace();
			return empStr;
		}
		switch (column) {
		case 0:
			return "" + (row + 1);
		case 1:
			// A code of -1 is shown as FFFF.
			if (plu.getCode() != -1)
				return String.valueOf(plu.getCode());
			return EMPTY_FF;
		case 2:
			return plu.getDesc();
		case 3:
			byte pomb = plu.getPoreskaStopa();
			// A tax index outside poreskeStope falls back to entry 0.
			if (FiscallObjects.poreskeStope.length <= pomb || pomb < 0)
				pomb = 0;
			return FiscallObjects.poreskeStope[pomb].opis;
		case 4:
			// Price and value are stored in hundredths, so 1250 shows as 12.50. Quantity is stored
			// in thousandths, so 1500 shows as 1.500.
			double dpom = plu.getCena();
			return dformat.format((dpom) / 100);
		case 5:
			dpom = plu.getKolicina();
			return dformat3.format((dpom) / 1000);
		case 6:
			dpom = plu.getVrednost();
			return dformat.format((dpom) / 100);
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int r, int c) {
		return false;
	}

	/**
	 * Listener registration does nothing, so model events reach no listener. The view changes only
	 * when it is repainted, as TableTest does after each action.
	 */
	@Override
	public void removeTableModelListener(TableModelListener listener) {
	}

	@Override
	public void setValueAt(Object s, int row, int col) {
	}

	@Override
	public void addTableModelListener(TableModelListener listener) {
	}

}
