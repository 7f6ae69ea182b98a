/*
 * A text field for table cell editors that uses the shared GlavniFrame font and an HCPColors
 * foreground, and swaps in a document that caps the text at the length given to the constructor.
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
 * <p>Title: JMOTxtCellModel</p>
 *
 */

public class JMOTxtCellModel extends JTextField {

  protected int lenght;

  public JMOTxtCellModel(int len) {
    super(len);
    lenght = len;
    setFont(GlavniFrame.font);
    setForeground(HCPColors.getColorM3st());
  }

  protected Document createDefaultModel() {
    return new DesField();
  }

  class DesField extends PlainDocument {
    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
      if (str == null)
        return;
      if (str.length() == 0)
        return;
      // An insertion that would overflow is dropped whole rather than cut, so pasting three
      // characters into a two-character field adds nothing.
      if (getLength() + str.length() > lenght)
        return;
      super.insertString(offs, str, attributes);
    } // insertString
  } // class DesField
}
