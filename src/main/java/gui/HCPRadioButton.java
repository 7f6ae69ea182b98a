/*
 * A radio button that applies the shared font, the M2 background and the M1 foreground after each
 * JRadioButton constructor returns. Every variant therefore looks the same whatever the look and
 * feel installed during construction.
 */
package gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class HCPRadioButton extends JRadioButton{

	public HCPRadioButton(){
		super();
		setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
	}

	public HCPRadioButton(Icon icon){
		super(icon);
		setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
		}

	/**
	 * Any text or icon the action configures during construction is kept. Only the font and
	 * colours are overridden afterwards.
	 */
	public HCPRadioButton(Action action){
		super(action);
		setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
		}

	public HCPRadioButton(Icon icon, boolean selected){
		super(icon, selected);setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
		}

	public HCPRadioButton(String text){
		super(text);
		setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
		}

	public HCPRadioButton(String text, boolean selected){
		super(text, selected);
		setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
		}

	public HCPRadioButton(String text, Icon icon) {
		super(text, icon);
		setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
	}

	public HCPRadioButton(String text, Icon icon, boolean selected) {
		super(text, icon, selected);setFont(GlavniFrame.font);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM1st());
	}
	
}
