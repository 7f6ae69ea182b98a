/*
 * Exposes the static Kasiri.vec array as a table of cashier name, code, level and finance, reading
 * and writing the array entries directly. The level labels and the column names come from
 * LanguageStrings, and the labels are read once when the class loads. Listener registration keeps
 * nothing, so the model itself never notifies the table of changes.
 */
package tables.kasiriTable;

import java.text.DecimalFormat;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import objects.Kasiri;
import objects.lang.LanguageStrings;

public class KasiriTableModel implements TableModel {

	private static final String decFor = "######0.00";
	private DecimalFormat df = new DecimalFormat(decFor);
	private static final String empStr = "";
	public static final String lowStr =LanguageStrings.getInstance().getStringByName("CASHIERS_LOW");
	public static final String mediumStr =LanguageStrings.getInstance().getStringByName("CASHIERS_MEDIUM");
	public static final String hiStr =LanguageStrings.getInstance().getStringByName("CASHIERS_HI");

	public KasiriTableModel() {
	};

	public void addTableModelListener(TableModelListener listener) {

	}

	public Class getColumnClass(int columnIndex) {

		return String.class;
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnName(int c) {
	return LanguageStrings.getInstance().getStringByName("CASHIERS_TABLE_COLUMN_"+c);
	}

	public int getRowCount() {
		return (int) Kasiri.vec.length;
	}

	public Object getValueAt(int row, int column) {

		// Rows past the end of the array show an empty string instead of failing.
		if (Kasiri.vec.length <= row)
			return empStr;
		Kasiri kas = Kasiri.vec[row];
		switch (column) {
		case 0:
			return kas.getIme();
		case 1:
			return ""+kas.getCode();
		case 2:
			// Levels 0, 1 and 2 map to the low, medium and high labels; any other level shows the
			// same finance text as column 3.
			switch (kas.getLevel()){
			case 0x00:
				return lowStr;
			case 0x01:
				return mediumStr;
			case 0x02:
				return hiStr;
			default:
				return df.format(kas.getFinance() / 100.0);
			}
		case 3:
			// Finance is stored in hundredths: 12345 shows as 123.45 and 5 as 0.05.
			return df.format(kas.getFinance() / 100.0);
		}
		return null;
	}

	public boolean isCellEditable(int rowIndex, int col) {

		// Name, code and level are editable; finance is read-only.
		if (col < 3)
			return true;
		else
			return false;
	}

	public void removeTableModelListener(TableModelListener listener) {

	}
	
	public void setValueAt(Object value, int row, int col) {
		// Null or empty input leaves the cashier unchanged, so a field can never be cleared this
		// way.
		if (value == null)
			return;
		String poms = (String) value;
		if ("".equals(poms))
			return;
		Kasiri kas = Kasiri.vec[row];
		switch (col) {
		case 0:
			kas.setIme(poms);
			break;
		case 1:
			try{
				// Text that does not parse, such as 12a, stores code 0.
				kas.setCode(Long.parseLong(poms));
			}catch(Exception e){
				kas.setCode(0L);
			}
			break;
		case 2:
			// The three checks run in turn, so when the text contains several labels the last
			// match wins: high over medium over low.
			if (poms.indexOf(lowStr)>=0)kas.setLevel((byte)0x00);
			if (poms.trim().indexOf(mediumStr)>=0)kas.setLevel((byte)0x01);
			if (poms.trim().indexOf(hiStr)>=0)kas.setLevel((byte)0x02);
			break;
		default:
			break;

		}

	}



}
