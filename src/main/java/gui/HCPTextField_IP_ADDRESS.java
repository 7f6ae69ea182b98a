package gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for an IPv4 address: digits and at most three dots, each group at most 255.
 */
public class HCPTextField_IP_ADDRESS extends HCPTextField{

    public HCPTextField_IP_ADDRESS() {
      super(15);
    }

    protected Document createDefaultModel() {
        return new IpField();
    }

    class IpField extends PlainDocument {

       public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if(str ==null)
         return ;
        String s = getText(0, getLength());
        s = s.substring(0, offs) + str + s.substring(offs);
        if(s.length() > 15)
         return;
        int dots = 0;
        int group = 0;
        int digits = 0;
        for(int i=0 ; i<s.length() ; i++){
         char c = s.charAt(i);
         if(c == '.'){
          if(++dots > 3)
           return;
          group = 0;
          digits = 0;
         }else if(c >= '0' && c <= '9'){
          group = group*10 + (c - '0');
          if(++digits > 3 || group > 255)
           return;
         }else
          return;
        }
        super.insertString(offs, str, a);
       }
    }
}
