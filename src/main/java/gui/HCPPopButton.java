/*
 * A flat button that starts with a 5-pixel matte border on its top and left in the background
 * colour. A mouse listener swaps borders and colours to give hover and press feedback. One
 * constructor also attaches a right-side panel that callers can read through the public field.
 */
package gui;

import gui.rightPanels.RightPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;

public final class HCPPopButton extends JButton{

	
	/**
	 * Holds a reference to this same button, so the anonymous listener can repaint it.
	 */
	private JButton button;
	/**
	 * Set only by the panel constructor, after the name constructor has finished styling.
	 * Otherwise it stays null.
	 */
	public RightPanel panel;
	
	private static final SoftBevelBorder softPres = new SoftBevelBorder(SoftBevelBorder.LOWERED); 
	private static final SoftBevelBorder softUp = new SoftBevelBorder(SoftBevelBorder.RAISED);
	
	
	public HCPPopButton(RightPanel panel){
		// Delegating first installs the colours, font and mouse listener, and only then stores the
		// panel.
		this("");
		this.panel = panel;
		}
	
	public HCPPopButton(String name){
		super(name);
		setBackground(HCPColors.getColorM2st());
		setForeground(HCPColors.getColorM3st());
		setBorder(new MatteBorder(5, 5, 0, 0, HCPColors.getColorM2st()));
		button = this;
		setFont(GlavniFrame.font);
		
		// Entering raises the border and switches the background to the M4 colour. Pressing lowers
		// the border. Leaving restores the matte resting look. Releasing resets only the
		// foreground, so the lowered border stays until the pointer exits.
		this.addMouseListener(new MouseAdapter(){
			
			public void mousePressed(MouseEvent me){
				HCPPopButton.this.setBorder(softPres);
				HCPPopButton.super.setBackground(HCPColors.getColorM2st());
				HCPPopButton.super.setForeground(HCPColors.getColorM3st());
				button.repaint();
			}
			
			public void mouseReleased(MouseEvent me){
				HCPPopButton.super.setForeground(HCPColors.getColorM3st());
				button.repaint();
			}
			
			public void mouseExited(MouseEvent me){
				HCPPopButton.this.setBorder(new MatteBorder(5, 5, 0, 0, HCPColors.getColorM2st()));
				HCPPopButton.super.setBackground(HCPColors.getColorM2st());
				HCPPopButton.super.setForeground(HCPColors.getColorM3st());
				button.repaint();
			}
			
			public void mouseEntered(MouseEvent me){
				HCPPopButton.this.setBorder(softUp);
				
				HCPPopButton.super.setBackground(HCPColors.getColorM4st());
				HCPPopButton.super.setForeground(HCPColors.getColorM3st());
				button.repaint();
			}
			
		});
	}
	
	/**
	 * Every icon set here places the text to the right of the icon and aligns the content to the
	 * leading edge.
	 */
	public void setIcon(Icon icon){
		this.setHorizontalTextPosition(SwingConstants.RIGHT);
		this.setHorizontalAlignment(SwingConstants.LEADING);
		super.setIcon(icon);
		}
	
	public JToolTip createToolTip(){
		// The tooltip background matches the hover colour.
		JToolTip tip = new JToolTip(){};
		tip.setBackground(HCPColors.getColorM4st());
		return tip;
	}
	}
