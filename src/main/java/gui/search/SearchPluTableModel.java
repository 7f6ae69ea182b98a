/*
 * Presents PLU.vecView as a 10-column table model with no caching: the row count is the vector's
 * size, and each cell is read live from the PLU at that row. Stored integers are formatted for
 * display, byte indexes are mapped to FiscallObjects names, and -1 codes are shown as FF strings.
 * setValueAt parses edited text back into the same PLU and skips any value that fails its checks.
 * The listener methods do nothing, so the view changes only through explicit revalidate and
 * repaint calls.
 */
package gui.search;

import java.text.DecimalFormat;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import objects.FiscallObjects;
import objects.PLU;
import objects.lang.LanguageStrings;

public class SearchPluTableModel implements TableModel {

	private static final String empStr = "";

	private static final String decFor = "######0.00";
	private static final String decForAmount = "######0.000";

	private DecimalFormat df;

	//poruka koja nam govori da su vrednoti prazne
	private static final String EMPTY_FF = "FFFF";
	private static final String EMPTY_FFff = "FFFFFFFFFFFFFFFF";

	/**
	 * A static scratch reference shared by every instance, overwritten on each get and set call;
	 * it holds no meaning between calls.
	 */
	private static PLU plu;

	public SearchPluTableModel() {
	}

	@Override
	public final void addTableModelListener(TableModelListener listener) {
	}

	@Override
	public final Class<?> getColumnClass(int col) {
		return String.class;
	}

	@Override
	public final int getColumnCount() {
		return 10;
	}

	@Override
	public final String getColumnName(int c) {
		return LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_"+c);
	}

	@Override
	public final int getRowCount() {

	 
		return PLU.vecView.size();
	}

	@Override
	public final Object getValueAt(int row, int column) {

		// A row past the end of the list shows as an empty string rather than throwing.
		if (PLU.vecView.size() <= row)
			return empStr;
		else if (PLU.vecView.size() == 0)
			return empStr;
		else {

			plu = (PLU) PLU.vecView.get(row);

			switch (column) {

			case 0:
				// Column 0 is the 1-based position in the filtered view, not a stored field.
				return String.valueOf(row + 1);

			case 1:
				return plu.getDesc();

			case 2:

				// A code of -1 means none is set and is shown as FFFF; an unset barcode is
				// likewise shown as the longer FF string.
				if (plu.getCode() != -1)
					return String.valueOf(plu.getCode());
				else
					return EMPTY_FF;

			case 3:

				if (plu.getBarCode() != -1)
					return String.valueOf(plu.getBarCode());
				else
					return EMPTY_FFff;

			case 4:

				int pom = plu.getCena();
				double dpom = (double) pom;
				df = new DecimalFormat(decFor);
				// The price is stored in hundredths, e.g. 1250 shows as 12.50, with the separator
				// taken from the default locale.
				return df.format((dpom / 100));

			case 5:
				byte pomb = plu.getPoreskaStopa();
				// An index outside the array falls back to entry 0, so a bad stored byte cannot
				// throw here.
				if (FiscallObjects.poreskeStope.length <= pomb || pomb < 0) {
					pomb = 0;
				}
				return FiscallObjects.poreskeStope[pomb].opis;

			case 6:
				pomb = plu.getJedinicaMere();
				if (FiscallObjects.jediniceMere.length <= pomb || pomb < 0) {
					pomb = 0;
				}
				return FiscallObjects.jediniceMere[pomb];
			case 7:
				pomb = plu.getOdeljenje();
				if (FiscallObjects.odeljenja.length <= pomb || pomb < 0) {
					pomb = 0;
				}
				return FiscallObjects.odeljenja[pomb].opis;
			case 8:
				double d = plu.getKolicina();
				df = new DecimalFormat(decForAmount);
				// The quantity is stored in thousandths, e.g. 1500 shows as 1.500.
				return df.format((d / 1000));
			case 9:
				double dd = plu.getProdato();
				df = new DecimalFormat(decFor);
				return df.format((dd / 100));
			}
			return null;
		}

	}

	@Override
	public final boolean isCellEditable(int r, int c) {

		// Only columns 1 to 7 can be edited; the row number, quantity and sold columns are
		// read-only.
		if (c < 8 && c > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
	}

	@Override
	public final void setValueAt(Object s, int row, int col) {
		byte pomb = 0;
		if (s == null)
			return;
		String str = s.toString();

		//ako su u pitanju ima svoje uslova jer ako je 0 nistice se to ne moze cuvati
		if (str.length() == 0 && col != 2 && col != 3 && col != 7) {
			return;
		}
		if (PLU.vecView.size() <= row) {
			return;
		}

		plu = (PLU) (PLU.vecView.get(row));

		switch (col) {

		case 1:
			plu.setDesc(str.trim());

		break;

		case 2:

			if (str.length() == 0) {
				plu.setCode(-1);
				return;
			}
			int pomi = 0;
			try {
				// The leading "0" makes negative input such as "-5" fail to parse; a failed parse
				// leaves 0, which the range check below rejects, so only codes 1 to 32000 are
				// stored.
				pomi = Integer.parseInt("0" + str);
			} catch (Exception e) {
			}
			if (pomi > 32000 || pomi <= 0)
				return;
			plu.setCode(pomi);

			break;

		case 3:

			if (str.length() == 0) {
				plu.setBarCode(-1);
				return;
			}

			long poml = 0;
			String poms = str;
			try {
				poml = Long.parseLong(poms);
			} catch (Exception e) {
			}

			// An unparsable, zero or negative barcode is rejected and the old value is kept.
			if (poml <= 0)
				return;
			plu.setBarCode(poml);
			break;

		case 4:

			// Accepts "." or "," as the separator, e.g. "12,5" becomes 1250 and "7" becomes 700.
			int iop = str.indexOf('.');

			if (iop < 0) {
				iop = str.indexOf(',');
			}
			String s1 = empStr;
			String s2 = empStr;

			if (iop >= 0) {
				s1 = str.substring(0, iop);
			} else {
				str = str + "00";
			}
			s2 = str.substring(iop + 1, str.length());
			if (iop >= 0)
				while (s2.length() < 2) s2 += '0';

			str = s1 + s2;

			int pom = 0;
			try {
				pom = Integer.parseInt(str);
			} catch (Exception e) {
			}

			// A price that fails to parse or is not positive leaves the stored price unchanged.
			if (pom <= 0)
				return;

			plu.setCena(pom);
			break;

		case 5:

			pomb = 0;
			for (int i = 0; i < 9; i++) {

				if (FiscallObjects.poreskeStope[i].opis.equalsIgnoreCase(str)) {
					// The index is masked to four bits, matching program, which packs the tax rate
					// into the low nibble of one byte.
					pomb = (byte) (i & 0x0F);
					break;
				}
			}
			// Text that matches no entry stores index 0.
			plu.setPoreskaStopa(pomb);
			break;

		case 6:

			pomb = 0;
			for (int i = 0; i < FiscallObjects.jediniceMere.length; i++) {
				if (FiscallObjects.jediniceMere[i].equalsIgnoreCase(str)) {
					pomb = (byte) (i & 0x0F);
					break;
				}
			}
			// As with the tax rate, unmatched text stores unit index 0.
			plu.setJedinicaMere(pomb);
			break;

		case 7:

			pomb = 0;
			for (int i = 0; i < FiscallObjects.odeljenja.length; i++) {

				if (FiscallObjects.odeljenja[i] == s) {
					pomb = (byte) (i );
					break;
				}
			}
			// If no department matches, index 0 is stored.
			plu.setOdeljenje(pomb);
			break;

		}

	}

}
