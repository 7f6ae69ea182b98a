/*
 * Asks which cash register type to use and stores the choice in Settings. The constructor lays out
 * four mutually exclusive radio buttons and an OK button. setVisible centers the window on screen.
 * Pressing OK, or Enter, which triggers the default button, writes the selected type and hides the
 * dialog. Because the dialog is modal, setVisible(true) blocks the caller until OK is pressed.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.WindowConstants;

import objects.Settings;

/**
 * Dijalog za izbor tipa kase
 */

public class RegisterChooserDialog extends JDialog implements ActionListener {
	
	/**
	 * Each radio button maps to one string passed to Settings.setCash in actionPerformed.
	 */
	private HCPRadioButton jrbIntegra;
	private HCPRadioButton jrbBest;
	private HCPRadioButton jrbPrinter;
	private HCPRadioButton jrbBestLC;
	private HCPGreyButton jbOK;
	private SpringLayout springLayout;
	private JPanel mainPane;
	/**button group*/
	private ButtonGroup bg;
	
	/**
	 * Konstruktor ne uzima parametre
	 */
	public RegisterChooserDialog(){
		super();
		setAlwaysOnTop(true);
		setTitle("HCP"); //$NON-NLS-1$
		setModal(true);
		// The window's close control is ignored, so OK is the only way out and a type is always
		// stored.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
				                                                   
		springLayout = new SpringLayout();
		mainPane = new JPanel(springLayout);
		mainPane.getComponents();
		
		jrbIntegra = new HCPRadioButton("Integra"); //$NON-NLS-1$
		// The buttons stack down the left edge 5 pixels in, each 1 pixel below the previous one,
		// with the first 5 pixels from the top.
		springLayout.putConstraint(SpringLayout.NORTH, jrbIntegra, 5, SpringLayout.NORTH, mainPane);
		springLayout.putConstraint(SpringLayout.WEST, jrbIntegra, 5, SpringLayout.WEST, mainPane);
		// Integra is preselected and the group keeps exactly one button selected, so one branch in
		// actionPerformed always matches.
		jrbIntegra.setSelected(true);
		mainPane.add(jrbIntegra);
		
		jrbBest = new HCPRadioButton("Best"); //$NON-NLS-1$
		springLayout.putConstraint(SpringLayout.NORTH, jrbBest, 1, SpringLayout.SOUTH, jrbIntegra);
		springLayout.putConstraint(SpringLayout.WEST, jrbBest, 5, SpringLayout.WEST, mainPane);
		mainPane.add(jrbBest);
		
		jrbPrinter = new HCPRadioButton("Printer"); //$NON-NLS-1$
		springLayout.putConstraint(SpringLayout.NORTH, jrbPrinter, 1, SpringLayout.SOUTH, jrbBest);
		springLayout.putConstraint(SpringLayout.WEST, jrbPrinter, 5, SpringLayout.WEST, mainPane);
		mainPane.add(jrbPrinter);
		
		jrbBestLC = new HCPRadioButton("Best LC"); //$NON-NLS-1$
		springLayout.putConstraint(SpringLayout.NORTH, jrbBestLC, 1, SpringLayout.SOUTH, jrbPrinter);
		springLayout.putConstraint(SpringLayout.WEST, jrbBestLC, 5, SpringLayout.WEST, mainPane);
		mainPane.add(jrbBestLC);
		
		bg = new ButtonGroup();
		bg.add(jrbIntegra);
		bg.add(jrbBest);
		bg.add(jrbPrinter);
		bg.add(jrbBestLC);
		
		jbOK = new HCPGreyButton("OK"); //$NON-NLS-1$
		jbOK.addActionListener(this);
		jbOK.setActionCommand("OK"); //$NON-NLS-1$
		// Negative offsets place OK 5 pixels inside the bottom-right corner.
		springLayout.putConstraint(SpringLayout.SOUTH, jbOK, - 5, SpringLayout.SOUTH, mainPane);
		springLayout.putConstraint(SpringLayout.EAST, jbOK, - 5, SpringLayout.EAST, mainPane);
		mainPane.add(jbOK);
		
		
		getRootPane().setDefaultButton(jbOK);
		
		Container contentPane = getContentPane();
		contentPane.add(mainPane,BorderLayout.CENTER);
		contentPane.setPreferredSize(new Dimension(width,height));
		setResizable(false);
		pack();
	}
	private static final int width = 150;
	private static final int height = 100;
	@Override
	public void setVisible(boolean b) {
		if(b){	
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Point centar = new Point((int) screenSize.width / 2, (int) screenSize.height / 2);
			// The dialog's corner is offset by half of width and height from the screen center: on
			// a 1920 × 1080 screen it lands at (885, 490).
			setLocation(centar.x - (width/2), centar.y - (height/2));
		}
        super.setVisible(b);
	}
	public void actionPerformed(ActionEvent e) {
		if(jrbBest.isSelected()){
			Settings.getInstance().setCash("BEST"); //$NON-NLS-1$
		}else if(jrbIntegra.isSelected()){
			Settings.getInstance().setCash("INTEGRA"); //$NON-NLS-1$
		}else if(jrbPrinter.isSelected()){
			Settings.getInstance().setCash("PRINTER"); //$NON-NLS-1$
		}
		else if(jrbBestLC.isSelected()){
			Settings.getInstance().setCash("BEST_LC"); //$NON-NLS-1$
		}
		setVisible(false);

	}

}
