package tables.kasiriTable;

import gui.GlavniFrame;
import gui.HCPColors;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * <p>Title: KasiriTableTxtCellModel</p>
 * Cell editor text: the name column takes any text, the code column only digits; both up to len.
 */

public final class KasiriTableTxtCellModel extends JTextField {

    protected int col, lenght;

    /** The row, r, that TableKasiri passes is not used: one editor serves every row of its column. */
    public KasiriTableTxtCellModel(int r, int c, int len)
    {
        super(len);
        col = c;
        lenght = len;
        setFont(GlavniFrame.font);
        setForeground(HCPColors.getColorM1st());
    }

    protected final Document createDefaultModel()
    { return new DesField();
    }

    private final class DesField extends PlainDocument
    {
        public final void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException
        {
            if (str == null)
                return;
            if (str.length() == 0)
                return;
            if (getLength() + str.length() > lenght)
                return;
            if (col == 1)
                for (int i = 0; i < str.length(); i++)
                    if (str.charAt(i) < '0' || str.charAt(i) > '9') return;
            super.insertString(offs, str, attributes);
        }
    }

} // KasiriTableTxtCellModel
