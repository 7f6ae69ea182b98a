/*
 * A text field that uses the shared application font and a lowered soft bevel border, and whose
 * document accepts only insertions made entirely of ASCII digits. JTextField's constructors obtain
 * their document from createDefaultModel, so every instance gets the digit-filtering document.
 */
package gui;

import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class HCPNumTextField extends JTextField{

    public HCPNumTextField(){
    	super();
    	setFont(GlavniFrame.font);
      	setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
      }
    
    public HCPNumTextField(int columns){
      	super(columns);
    	setFont(GlavniFrame.font);
      	setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
      }
    
    public HCPNumTextField(String txt, int columns){
    	super(txt, columns);
    	setFont(GlavniFrame.font);
    	setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    	}
   
	public HCPNumTextField(String txt) {
		super(txt);
    	setFont(GlavniFrame.font);
      	setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
	}
	
	protected Document createDefaultModel(){
		return new DesField();
		}
	
	// Accepts only strings made entirely of digits
	class DesField extends  PlainDocument{
		
		public void insertString(int offs, String str, AttributeSet attrs)
				throws BadLocationException   {
			// A null or empty insertion is dropped without touching the document.
			if(str==null){
				return;
			}
			int najdoda = str.length();
			if(najdoda==0){
				return;
			}
			for(int i=0; i<najdoda; i++){
				// Character codes 48 to 57 are '0' to '9'. One non-digit anywhere rejects the
				// whole insertion silently, so pasting "12a" inserts nothing rather than "12".
				if(str.charAt(i)>47 && str.charAt(i)<58){
					continue;
				}
				else{
					return;
				}
			}
			super.insertString(offs, str, attrs);
		} 
	 }
	
}
