/*
 * Text field for message cells, limited to 24 characters.
 */
package tables.displayTable;

import gui.GlavniFrame;
import gui.HCPColors;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class DisplayTxtCellModel extends JTextField {
  /**
   * Set to 24 to match the message length used by the table; subclasses can change it.
   */
  protected int lenght=24;
  public DisplayTxtCellModel() {
    super(24);
    setFont(GlavniFrame.font);
    setForeground(HCPColors.getColorM3st());
  }
  
  protected Document createDefaultModel() {
    return new DesField();
  }
  class DesField extends PlainDocument {

    public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException {      
      if (text==null) return;
      if (text.length()==0) return;
      // Oversized input is rejected whole: with 20 characters present, pasting 5 adds nothing
      // rather than the first 4.
      if ((getLength()+text.length())>lenght) return;
      super.insertString(offs, text, attrs);
    }
  }
}
