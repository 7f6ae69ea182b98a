/*
 * A spinner with the shared font. Only the no-argument constructor also sets a lowered soft bevel
 * border; the model constructor keeps the default border.
 */
package gui;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public class HCPSpinner extends JSpinner {
	
	public HCPSpinner(){
		super();
		setFont(GlavniFrame.font);
		setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		}
	
	public HCPSpinner(SpinnerModel sp){
		super(sp);
		setFont(GlavniFrame.font);
		}
}
