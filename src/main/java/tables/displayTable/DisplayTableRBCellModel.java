/*
 * Text field for the entry number column. It accepts only digits and never grows past a length
 * that can be set.
 */
package tables.displayTable;

import gui.GlavniFrame;
import gui.HCPColors;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class DisplayTableRBCellModel extends JTextField {
  private final static byte c0=48;//(byte)'0';
  private final static byte c9=57;//(byte)'9';
  protected int lenght;
  public DisplayTableRBCellModel(int len) {
    super(len);
    lenght=len;
    setFont(GlavniFrame.font);
    setForeground(HCPColors.getColorM1st());
  }
  
  protected Document createDefaultModel() {
    return new DesField();
  }
  class DesField extends PlainDocument {
    public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException {      
      if (text==null) return;
      if (text.length()==0) return;
      // An insertion that would push the text past lenght is dropped whole rather than cut to fit.
      if ((getLength()+text.length())>lenght) return;
      byte b;
      // cut the inserted text at the first non-digit
      for (int i=0;i<text.length();i++) {
        b=(byte)text.charAt(i);
        // Cutting the text also ends the loop, so "12a4" inserts "12" and "a12" inserts nothing.
        if (b<c0||b>c9) text=(text.subSequence(0,i)).toString();
      }
      super.insertString(offs, text, attrs);
    }
  }
  public int getLen() {
    return lenght;
  }

  /**
   * A new limit applies only to later insertions; any existing text is kept.
   */
  public void setLen(int len) {
    lenght=len;
  }
}
