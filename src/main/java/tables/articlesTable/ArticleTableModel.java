/*
 * Exposes the static PLU.vec list of articles as table rows, turning stored integer fields into
 * display text and parsing edited text back into them. The model always reports one row more than
 * the vector holds, and editing that trailing row appends a new PLU before the value is stored.
 * GlavniFrame.PRINTER changes the column count and the content and editability of column 3.
 * Listener registration is ignored, so no change events are fired; the view is revalidated
 * explicitly only when a row is appended.
 */
package tables.articlesTable;

import gui.GlavniFrame;

import java.text.DecimalFormat;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import objects.FiscallObjects;
import objects.PLU;
import objects.lang.LanguageStrings;

public final class ArticleTableModel extends DefaultTableModel implements TableModel 
{

	private static final String empStr = "";
	private static final String nulaStr = "0";
	private static final String decFor = "######0.00";
	private static final String decForAmount = "######0.000";
	private DecimalFormat df;

	/**
	 * Shown in place of a code or barcode of -1, which marks an unset value.
	 */
	private static final String EMPTY_FF = "FFFF";
	private static final String EMPTY_FFff = "FFFFFFFFFFFFFFFF";
	
	/**
	 * Static scratch reference reused by getValueAt and setValueAt, so it holds whichever entry
	 * was last read or written by any instance.
	 */
	private static PLU plu;

	//==============================================================================

	public final void addTableModelListener(TableModelListener listener)
	{
	}

	//==============================================================================

	public final Class getColumnClass(int col)
	{
		return String.class;
	}

	//==============================================================================

	public final int getColumnCount()
	{
		// Printer mode shows only columns 0 to 6; column 10 lies outside both counts.
		if(GlavniFrame.PRINTER) return 7;
		return 10;
	}

	//==============================================================================

	public final String getColumnName(int column)
	{
		if(column == 10) return "lager";
		if(GlavniFrame.PRINTER)
		{
			if(column == 3) return empStr;
		}
		// Names come from the language strings keyed by index, for example ARTICLE_TABLE_COLUMN_4
		// for column 4.
		return LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_"+column);
	}

	//==============================================================================

	public final int getRowCount()
	{
		if(PLU.vec.size() == 0) return 1;
		// The extra row is the blank entry row; a value written into it makes setValueAt append a
		// new article.
		return PLU.vec.size()+1;
	}

	//==============================================================================

	public final Object getValueAt (int row, int column)
	{
		// The trailing blank row shows empty text in every column.
		if(PLU.vec.size()<=row) return empStr;
		if(PLU.vec.size()==0) return empStr;
		
		plu = (PLU)PLU.vec.get(row);

		switch(column)
		{
			case 0: 
				// Row numbers are shown one-based.
				return String.valueOf((row+1));

			case 1: 
				return plu.getDesc();

			case 2: 
				if(plu.getCode()!=-1) return String.valueOf(plu.getCode());
				return EMPTY_FF;

			case 3: 
				if(GlavniFrame.PRINTER) return empStr;
				if(plu.getBarCode()!=-1) return String.valueOf(plu.getBarCode());
				return EMPTY_FFff;

			case 4:
				// The price is stored in hundredths: 1250 displays as 12.50, using the default
				// locale's decimal separator.
				int pom = plu.getCena();
				double dp = (double)pom;
				double dpom = dp;
				df = new DecimalFormat(decFor);			
				return df.format(dpom/100);
			
			case 5:
				byte pomb = plu.getPoreskaStopa();
				// An index outside the array falls back to entry 0 instead of throwing; columns 6
				// and 7 do the same.
				if(FiscallObjects.poreskeStope.length<=pomb || pomb<0) pomb = 0;
				return FiscallObjects.poreskeStope[pomb].opis;
			
			case 6:
				pomb = plu.getJedinicaMere();
				if(FiscallObjects.jediniceMere.length<=pomb || pomb<0) pomb = 0;
				return FiscallObjects.jediniceMere[pomb];
			
			case 7:
				pomb = plu.getOdeljenje();
				if(FiscallObjects.odeljenja.length<=pomb || pomb<0) pomb = 0;
				return FiscallObjects.odeljenja[pomb].opis;
			
			case 8:
				// Quantity is stored in thousandths: 1500 displays as 1.500.
				double d = plu.getKolicina();
				df = new DecimalFormat(decForAmount);
				return df.format(d / 1000);

			case 9:
				// The sold value uses hundredths, like the price.
				double dd = plu.getProdato();
				df = new DecimalFormat(decFor);
				return df.format(dd / 100);

			case 10:
				// Stock is kept in thousandths, like the quantity.
				double ddd = plu.getLager();
				df = new DecimalFormat(decForAmount);
				return df.format(ddd / 1000);
		}

		// Columns outside 0 to 10 yield null.
		return null;
	}

	//==============================================================================
	//==============================================================================

	public final boolean isCellEditable(int row, int column)
	{
		if(GlavniFrame.PRINTER)
		{
			if(column == 3) return false;
		}
		// Only columns 1 to 7 are editable; the row number and columns 8 to 10 are read-only.
		if(column<8  && column>0) return true;
		return false;
	}

	//==============================================================================

	public final void removeTableModelListener (TableModelListener l)
	{
	}

	//==============================================================================

	public final void setValueAt(Object value, int row, int col)
	{
		byte pomb=0;
		if(value == null)
		{
			return;
		}
		String str = value.toString();
		// An empty string is accepted only for code and barcode, where it clears the value to -1,
		// and for a department, whose name may be empty.
		if(str.length() == 0 && col != 2 && col != 3 && col != 7)
		{
			return;
		}

		// A row more than one past the end is ignored; a row exactly one past the end appends a
		// new article with code and barcode -1 and a price of 1, that is 0.01.
		if(PLU.vec.size() < row)
		{
			return;
		}
		else if(PLU.vec.size() == row)
		{
			plu = new PLU();
			plu.setCode(-1);
			plu.setBarCode(-1);
			plu.setCena(1);
			PLU.vec.addElement(plu);
			GlavniFrame.getInstance().articlePanel.ta.revalidate();
			GlavniFrame.getInstance().articlePanel.ta.repaint();
		}

		plu = (PLU)PLU.vec.get(row);

		switch(col)
		{
			case 1:
				plu.setDesc(str.trim());
				break;
			case 2:
				if(str.length() == 0)
				{
					plu.setCode(-1);
					return;
				}
				// A parse failure leaves pomi at 0, which the range check rejects; accepted codes
				// run from 1 to 32000, or to 75000 in printer mode, so 32001 is dropped unless
				// PRINTER is set.
				int pomi=0;
				try
				{
					String pom = "0"+str;
					pomi = Integer.parseInt(pom);
				}
				catch(Exception e){}
				int maxCode = 32000;
				if(GlavniFrame.PRINTER) maxCode = 75000;
				if(pomi>maxCode || pomi<=0) return;
				plu.setCode(pomi);
				break;
			case 3:
				if(GlavniFrame.PRINTER)
					return;
				if(str.length() == 0)
				{
					plu.setBarCode(-1);
					return;
				}
				// As with the code, unparsable or non-positive input leaves the barcode unchanged.
				long poml=0;
				String poms = str;
				try
				{
					poml = Long.parseLong(poms);
				}
				catch(Exception e){}
				if(poml<=0) return;
				plu.setBarCode(poml);
				break;
			case 4:
				// Converts decimal text to hundredths by removing the separator. For 12.5, s1 is
				// 12 and s2 is 5, padded to 50, giving 1250. For 12 there is no separator, so the
				// text becomes 1200, and with iop at -1 the substring takes the whole string as
				// s2.
				int iop = str.indexOf('.');
				if(iop<0) iop = str.indexOf(',');
				String s1="", s2 = "";
				if(iop>=0) s1 = str.substring(0, iop);
				else str += "00";
				s2 = str.substring(iop+1, str.length()); 
				if(iop>=0) 
					while(s2.length()<2) s2 += '0';
				str = s1+s2;
				int pom=0;
				try
				{
					pom = Integer.parseInt(str);
				}
				catch(Exception e){}				
				// Zero, negative or unparsable prices are ignored.
				if(pom<=0) return;		
				plu.setCena(pom);
			break;
				
			case 5:			
				pomb= 0;
				// Only the first nine tax rates are scanned, so poreskeStope needs at least nine
				// entries; a description that matches none of them, ignoring case, stores index 0.
				for(int i=0; i<9; i++)
				{
					if(FiscallObjects.poreskeStope[i].opis.equalsIgnoreCase(str))
					{
						pomb = (byte)(i & 0x0f);
						break;
					}
				}
				plu.setPoreskaStopa(pomb);
			break;
				
			case 6:			
				pomb= 0;
				// A unit name that matches nothing also stores index 0.
				for(int i=0; i<FiscallObjects.jediniceMere.length; i++)
				{
					if(FiscallObjects.jediniceMere[i].equalsIgnoreCase(str))
					{
						pomb = (byte)(i & 0x0f);
						break;
					}
				}
				plu.setJedinicaMere(pomb);
			break;
				
			case 7:			
				pomb= 0;
				for(int i=0; i<FiscallObjects.odeljenja.length; i++)
				{
					// Matches by reference, so only an element object of odeljenja itself selects
					// it; any other value, even equal text, stores index 0.
					if(FiscallObjects.odeljenja[i] == value)
					{
						pomb = (byte)(i);
						break;
					}
				}
				plu.setOdeljenje(pomb);
			break;
				
			default:
			break;		
		}
		// Only edits that reach this point clear the error flags; rejected input and the early
		// returns for an emptied code or barcode leave errorCode as it was.
		plu.errorCode = 0;
	}

	//==============================================================================
}
