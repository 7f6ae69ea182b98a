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
public class DisplayTxtCellModel2 extends JTextField{
	/** konstruktor */
	public DisplayTxtCellModel2(){
		super(24);
		setFont(GlavniFrame.font);
		setForeground(HCPColors.getColorM3st());
	}
	/** duzina */
	protected int lenght = 24;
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
				// An insert that would go past 24 characters is dropped completely, so a long
				// paste does nothing.
				return;
			}
			//dozvoli sve karaktere
			super.insertString(offs, str, a);
		}
	}
}
