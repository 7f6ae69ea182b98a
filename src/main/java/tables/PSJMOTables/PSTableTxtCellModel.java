/*
 * Text field used as a table cell editor whose document limits the input length. When col is 1, it
 * also accepts only a decimal amount with at most one separator and at most two characters after
 * it. The row, col and length fields can be changed through the setters after construction, and
 * col decides which check insertString applies.
 */
package tables.PSJMOTables;

import gui.GlavniFrame;
import gui.HCPColors;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * <p>Title: PSTableTxtCellModel</p>
 *
 */

public final class PSTableTxtCellModel extends JTextField {

    protected int row, col, lenght;
    /**
     * Static scratch buffer shared by all instances, used to build the text that an insertion
     * would produce.
     */
    static char[] b = new char[20];

    public PSTableTxtCellModel(int r, int c, int len)
    {
        super(len);
        row = r;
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
            if (col == 1){
              insertStringCena(offs, str, attributes);
              return;
            }

            if (str == null)
                return;
            if (str.length() == 0)
                return;
            if (getLength() + str.length() > lenght)
                return; // defanzivno
            super.insertString(offs, str, attributes);
        } // insertString
        
        private final void insertStringCena(int offs, String str, AttributeSet attributes) throws BadLocationException
        { int i, len, leno, posNul; char c, b0;
            if (str == null) return;
            len = str.length();
            if (len == 0) return;
            leno = getLength();
            if (leno + len > lenght) return; // defanzivno

            for (i = 0; i < len; i++){
              c = str.charAt(i);
              if (c == '.' || c == ','){
                continue;
              }
              else if (c < '0' || c > '9') return;
              else if (leno + len > 2){
                // Once the result would exceed two characters, a dot or comma must already be in
                // the field or in the inserted text, so typing 3 after 12 is refused.
                if (str.indexOf('.') < 0 && getText(0, leno).indexOf('.') < 0 && str.indexOf(',') < 0 && getText(0, leno).indexOf(',') < 0)
                  return;
              }
            }
            // Assembles the resulting text in b: the inserted text at offs, then the existing
            // prefix before it and the existing suffix after it.
            str.getChars(0, len, b, offs);
            String ss = getText(0, leno);
            ss.getChars(0, offs, b, 0);
            ss.getChars(offs, leno, b, offs+len);
            len += leno;
            if (b[0] == '0'){
              // A leading zero must be followed by a separator, so 05 is refused while 0.5 is
              // accepted.
              if (len > 1 && b[1] != '.' && b[1] != ',') return;
            }
            posNul = -1;
            for (i = 0; i < len; i++){
              b0 = b[i];
              if (b0 == '.' || b0 == ','){
                // Rejects a leading separator, a second separator, or more than two characters
                // after it; for example, in 1.234 the separator is at 1 with length 5, and 5 minus
                // 1 exceeds 3.
                if (i == 0 || len - i > 3) return;
                if (posNul != -1) return;
                posNul = i;
              }
            }

            super.insertString(offs, str, attributes);
        } //insertStringCena
    }

    public final void setRow(int t){row = t;}
    public final int getRow(){return row;}
    public final int getCol(){return col;}
    public final void setCol(int col){this.col = col;}
    public final int getLen(){return lenght;}
    public final void setLen(int len){lenght = len;}

} // PSTableTxtCellModel
