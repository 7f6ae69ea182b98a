/*
 * Check box preset with the shared small GlavniFrame font, M2st background and M1st foreground.
 * Each constructor mirrors a JCheckBox constructor and applies the same styling afterwards.
 */
package gui;

import javax.swing.JCheckBox;

public class HCPCheckBox extends JCheckBox
{

	public HCPCheckBox()
	{
		super();
		setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
	}
	
	public HCPCheckBox(final String text)
	{
		super(text);
		setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
	}
	
	public HCPCheckBox(final String text, final boolean selected)
	{
		super(text,selected);
		setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
	}
}
