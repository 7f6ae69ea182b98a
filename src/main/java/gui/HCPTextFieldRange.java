/*
 * A text field whose document and setText both refuse any change that would make the text longer
 * than max characters.
 */
package gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class HCPTextFieldRange extends HCPTextField{
	
	/**
	 * Filled in after super(), but the document reads it only when text is inserted, so the value
	 * applies to every later insertion.
	 */
	int max;

	public HCPTextFieldRange(int max) {
        super();
        this.max = max;
	}
	
	
	protected final Document createDefaultModel(){
		return new DesField();
		}
	
	// Rejects any insertion that would make the text longer than max
	private final class DesField extends  PlainDocument{
		
		public void insertString(int offs, String str, AttributeSet attrs)
				throws BadLocationException   {
			if(str==null){
				return;
			}
			else if(str.length()==0){
				return;
			}
			// The insertion is rejected whole, never truncated. For example, with max 5 and 3
			// characters present, inserting "abc" gives 6, so nothing is inserted.
			if(getLength()+str.length()>max){
				return;
			}
			super.insertString(offs, str, attrs);
		} 
	 }

	public void setText(String t) {
		// An over-long value leaves the current text unchanged.
		if(t.length()>max){
			return;
		}
			super.setText(t);
		}
	
	
}
