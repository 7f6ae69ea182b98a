/*
 * Provides a right-aligned numeric text field that accepts only digits, no more than a set number
 * of characters, and no value above max. DesField checks each insertion by rebuilding the number
 * the insert would produce. The focus listener enforces the lower bound: on focus loss, empty text
 * becomes min and any value below min is raised to min. Deletions go through PlainDocument
 * unchanged, so a low value is only corrected when focus leaves.
 */
package gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NumTextFieldRange extends JTextField{

    /**
     * Maximum number of characters DesField accepts; min is the value restored on focus loss, and
     * max is the largest number an insertion may produce.
     */
    protected int lenght ;
    protected int min ;
    protected long max ;
    public NumTextFieldRange(int len,int minn,long max){
        super(len);
        this.lenght =len ;
        this.min =minn ;
        this.max =max ;
        setFont(GlavniFrame.font);
        setForeground(HCPColors.getColorM3st());
        setHorizontalAlignment(JTextField.RIGHT);

        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                NumTextFieldRange.this.selectAll();
            }
            public void focusLost(FocusEvent e) {
                String s =NumTextFieldRange.this.getText() ;
                // Empty text is replaced by min before parsing, so parseLong is not handed an
                // empty string here.
                if(s.length() == 0){
                    s =String.valueOf(NumTextFieldRange.this.min);
                    NumTextFieldRange.this.setText(s);
                }
                long l =Long.parseLong(s);
                if(l < NumTextFieldRange.this.min){
                    NumTextFieldRange.this.setText(String.valueOf(NumTextFieldRange.this.min));
                }
            }
        });
        // This initial text goes through DesField.insertString like typed text, so it is subject
        // to the same length and max checks.
        this.setText(String.valueOf(min));
    }

    protected Document createDefaultModel() {
     return new DesField();
    }

    class DesField extends PlainDocument{

        public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
          int l =str.length();
          if(str ==null)
           return ;
          if(l ==0)
           return ;
          // An insert that would push the text past lenght characters is dropped whole rather than
          // truncated.
          if((getLength()+l)>lenght)
           return;
        // Example: with text "12", offs 1 and str "5", the three loops give 1, then 15, then 152,
        // so with max 100 the insert is dropped.
        long val =0;
        int oldL =getLength();
        String olds =getText(0, oldL);
        char c ;
        // The value is built as the old text with the new text placed at offs, so it is the
        // number that results from the insert.
        for(int i=0 ; i<offs ; i++){
         c=olds.charAt(i);
         val *=10;
         val +=(c - '0');
        }
        for(int i=0 ; i<l ; i++){
           c=str.charAt(i);
           // A single non-digit anywhere in str rejects the whole insertion.
           if((c >'9') || (c <'0'))
            return;
           val *=10;
           val +=(c - '0');
        }
        for(int i=offs ; i<oldL ; i++){
         c=olds.charAt(i);
         val *=10;
         val +=(c - '0');
        }
        if(val >max)
         return ;
        super.insertString(offs, str, attr);
       }

    }
}
