/*
 * A password field that applies the shared application font and a lowered soft bevel border after
 * each JPasswordField constructor.
 */
package gui;

import javax.swing.JPasswordField;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.Document;

public class HCPPassField extends JPasswordField {
	
	public HCPPassField(){
		super();
		setFont(GlavniFrame.font);
		setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		}
	
	public HCPPassField(String txt){
		super(txt);
		setFont(GlavniFrame.font);
		setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		}
	
	public HCPPassField(int columns){
		super(columns);
		setFont(GlavniFrame.font);
		setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		}
	
	public HCPPassField(String txt, int columns){
		super(txt, columns);
		setFont(GlavniFrame.font);
		setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		}
	
	/**
	 * The caller's document is used as given. Only the font and border are set after construction.
	 */
	public HCPPassField(Document doc, String txt, int columns){
		super(doc, txt, columns);
		setFont(GlavniFrame.font);
		setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		}
	}
