/*
 * Text field whose document filters each insertion by the column index given at construction and
 * rejects input that would exceed the length limit. Columns 2 and 3 accept digits only. Column 4
 * accepts a price with at most one separator and two decimals. Other columns get only the length
 * cap.
 */
package tables.articlesTable;

import gui.GlavniFrame;
import gui.HCPColors;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public final class ArticleTableTxtCellModel extends JTextField
{
	private int col;
	private int lenght;

	private static final byte c0 = (byte)'0';
	private static final byte c9 = (byte)'9';
	
	/**
	 * Scratch buffer shared by all instances, in which the price text after insertion is
	 * assembled, so that text must not exceed 20 characters.
	 */
	static char[] b = new char[20];

	public ArticleTableTxtCellModel(int c, int len)
	{
		col = c;
		lenght = len;
		this.setFont(GlavniFrame.font);
		this.setForeground(HCPColors.getColorM1st());
		if(col==4) this.setHorizontalAlignment(RIGHT);
	}

	//========================================================================

	protected final Document createDefaultModel() 
	{
		return new DesField(); 
	}

	//========================================================================

	private final class DesField extends PlainDocument
	{

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			if(col == 4)
			{		
				insertStringCena(offs, str, a);
				return;
			}
			if (str == null)
				return;

			if (str.length() == 0) return;
			if(getLength()+str.length()>lenght) return;
			if(col == 2 || col == 3) // sifra i barkod (samo cifre)
			{
				for(int i=0; i<str.length(); i++) 
				{
					byte b = (byte)str.charAt(i);
					// Keeps only the characters before the first non-digit, so pasting 12a4
					// inserts 12.
					if(b<c0 || b>c9) str = str.subSequence(0, i).toString();
				}						
			}
			super.insertString(offs, str, a);
		}

		//============================================================================		

		private final void insertStringCena(int offs, String str, AttributeSet a) throws BadLocationException
		{
			if (str == null)
				return;
			int len = str.length();
			if (len == 0) return;
			int leno = getLength();
			if(leno+len>lenght) return;

			char c;
			for(int i=0; i<len; i++)
			{
				c = str.charAt(i);
				if(c=='.' || c==',') continue;
				else if(c<'0' || c>'9') return;
				// When neither the insert nor the existing text has a separator, the integer part
				// may not reach the last three places, which stay reserved for a separator and two
				// decimals; with a limit of 10, at most 7 digits fit.
				if(leno+len>lenght-3 && str.indexOf('.')<0 && str.indexOf(',')<0 && this.getText(0, leno).indexOf('.')<0 && this.getText(0, leno).indexOf(',')<0) return;
			}
			// u ovom trenutku su sve cifre

			str.getChars(0, len, b, offs);

			// The existing text is copied around the inserted characters so the checks below see
			// the text as it would be after insertion.
			String ss = this.getText(0, leno);
			ss.getChars(0, offs, b, 0);
			ss.getChars(offs, leno, b, (offs+len));

			int posNul=-1;
			len += leno;
			
			// A leading zero must be followed by a separator, so 05 is rejected while 0.5 is
			// accepted.
			if(b[0] == '0' && len>1 && b[1] !='.' && b[1] !=',') return;
			
			for(int i=0; i<len; i++)
			{
				char b0 = b[i];
				if(b0=='.' || b0==',')
				{
					// The separator may not come first, may appear only once, and may have at most
					// two characters after it. In 12.345 it sits at index 2 of 6 characters, and 6
					// - 2 = 4 is greater than 3, so the insert is rejected; 12.34 passes.
					if(i==0 || len-i>3) return;
					if(posNul!=-1) return;
					posNul = i;
				}
			}
		
			super.insertString(offs, str, a);
		}
	}

	//========================================================================
}
