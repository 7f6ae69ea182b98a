/*
 * A text field that applies the shared application font and a lowered soft bevel border after each
 * JTextField constructor. The length-limited field extends it.
 */
package gui;

import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public class HCPTextField extends JTextField {
	
	
	
	public HCPTextField(int columns) {
		super(columns);
    	setFont(GlavniFrame.font);
      	setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
	}

    public HCPTextField(){
    	super();
    	setFont(GlavniFrame.font);
      	setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
      }
    
    public HCPTextField(String txt, int columns){
    	super(txt, columns);
    	setFont(GlavniFrame.font);
      	setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
    	}

	public HCPTextField(String txt) {
		super(txt);
    	setFont(GlavniFrame.font);
      	setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
	}
 
}
