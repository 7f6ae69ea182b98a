/*
 * Text field that accepts only digits and ';', with an optional length limit. The one-argument
 * constructor sets the limit to the column count. The no-argument one leaves it unlimited. A
 * single bad character rejects the whole insertion.
 */
package gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class PhoneNumTextField extends HCPTextField{
   /**
    * -1 (or any value up to 0) means no length limit is checked in insertString.
    */
   private int maxLen =-1 ;
    public PhoneNumTextField(int len) {
      super(len);
      maxLen =len ;
    }
    public PhoneNumTextField() {
    }

    protected Document createDefaultModel() {
        return new DesField();
    }

    class DesField extends PlainDocument {

       public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        int l =str.length();
        if(str ==null)
         return ;
        if(maxLen >0)
         if(l +getLength() >maxLen)
          return;

       // ';' is the only non-digit allowed, so several digit groups can be entered separated by
       // semicolons.
       for(int i=0 ; i<l ; i++){
         if((str.charAt(i) >'9') || (str.charAt(i) <'0')){
          if(str.charAt(i) != ';')
           return;
         }
       }

        super.insertString(offs, str, a);
       }

    }
}
