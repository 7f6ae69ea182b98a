package tables.displayTable2;

import gui.GlavniFrame;
import gui.HCPColors;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Sadrzaj celije tabele
 * definise operativni opseg celija
 * ini za koje su karakateristicne 
 */
public class DisplayTableRBCellModel2 extends JTextField{
	
	/** donja granica */
	private final static byte c0='0';
	/** gornja granica */
	private final static byte c9='9';
	/** konstruktor */
	public DisplayTableRBCellModel2(int len){
		super(len);
		lenght = len;
		setFont(GlavniFrame.font);
		setForeground(HCPColors.getColorM1st());
	}
	/** duzina */
	protected int lenght = 0;
	/** vraca dokument  */
	protected Document createDefaultModel(){
		return new DesField();
	}
	/**
	 * dokument
	 */
	class DesField extends PlainDocument {
		/**
		 * overrajd, metoda koja prihvata i provjerava unete podatke
		 */
		public void insertString(int offs, String str, AttributeSet a) 
		throws BadLocationException {
			//edge condition
			if (str == null) {
				return;
			}
			//nema unosa sa nula dolzinom stringa
			if (str.length() == 0) {
				return;
			}
			// provjeri granice teksta
			if (getLength() + str.length() > lenght) {
				// An insert that would exceed the length is dropped completely rather than cut.
				return;
			}
			//prodji kroz ceo string i proveri da li je nesto uslo sa greskom
			for (int i = 0; i < str.length(); i++) {
				byte b = (byte)str.charAt(i);
				if(b < c0 || b > c9){
					// Input is cut at the first character outside '0' to '9'; for example "12a3"
					// inserts "12".
					str = str.subSequence(0,i).toString();
				}
			}
			//ovdje je sad prihvaceno string
			super.insertString(offs, str, a);
		}
	}
	public int getLen(){ return lenght; }
	public void setLen(int l){ lenght = l;}
}
