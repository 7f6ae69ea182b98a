/*
 * Modal, always-on-top language picker that builds its contents each time it is shown. When OK is
 * pressed it writes the chosen language name into Settings. setVisible(true) centres a 150x90
 * window on the screen and calls initialize. initialize creates the radio buttons, groups them so
 * only one is selected, preselects the first, and wires OK to store the choice and hide the
 * dialog. The window close button does nothing, so OK is the way out.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import objects.Settings;

public class LanguageChooserDialog extends JDialog{
	private HCPRadioButton jrbSerbian;
	private HCPRadioButton jrbSerbianCirilic;
	private HCPRadioButton jrbEnglish;
	private HCPRadioButton jrbHungarian;
	private HCPRadioButton jrbRomanian;
	private HCPRadioButton jrbAlbanian;
	private HCPGreyButton jbOK;
    private JPanel mainPane;
    private JPanel leftPane;
    private JPanel rightPane;
    
    /**
     * Group that keeps a single radio button selected at a time.
     */
    public ButtonGroup bg;
    
    /**
     * Fixed window size in pixels, used both for centring and as the preferred size of the panels.
     */
    private static final int width = 150;
    private static final int height = 90;
	
	public LanguageChooserDialog(){
		this.setAlwaysOnTop(true);
		this.setTitle("HCP");
		this.setModal(true);
		// Ignoring the close button means the dialog is only hidden through OK or an explicit
		// setVisible(false).
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}
	
	@Override
	public void setVisible(boolean b){
		// Positioning and building happen only when showing; hiding goes straight to the
		// superclass.
		if (b){
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        	Point centar = new Point(screenSize.width / 2, screenSize.height / 2);
        	// On a 1920x1080 screen this places the window at (885, 495), because 960 - 75 = 885
        	// and 540 - 45 = 495.
        	this.setLocation(centar.x - width / 2, centar.y - height / 2);
        	// Each show creates new components, so the selection starts again at the first button.
        	initialize();
		}
		super.setVisible(b);
	}

	private void initialize(){
        mainPane = new JPanel();
        mainPane.setBorder(new EmptyBorder(5,5,5,5));
        mainPane.setLayout(new GridLayout(1, 2,5,5));
        mainPane.getComponents();
        mainPane.setPreferredSize(new Dimension(width,height));
        
        leftPane = new JPanel(new GridLayout(4, 1,5,5));
        rightPane = new JPanel(new GridLayout(4, 1,5,5));
        
        jrbSerbian = new HCPRadioButton("Srpski");
        leftPane.add(jrbSerbian);
        jrbSerbianCirilic = new HCPRadioButton("Cp\u043fck\u0438");
        leftPane.add(jrbSerbianCirilic);
        jrbEnglish = new HCPRadioButton("English");
        leftPane.add(jrbEnglish);
        
        // Empty label fills the fourth row of the 4x1 grid.
        leftPane.add(new JLabel());
        
        bg = new ButtonGroup();
        bg.add(jrbSerbian);
        bg.add(jrbSerbianCirilic);
        bg.add(jrbEnglish);
        bg.add(jrbHungarian);
        bg.add(jrbRomanian);
        bg.add(jrbAlbanian);
        
        jrbSerbian.setSelected(true);

        jbOK = new HCPGreyButton("OK");
        jbOK.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent cmd) {
				// The buttons are checked in order and the first selected one decides. The stored
				// value is an uppercase language name.
				if(jrbSerbian.isSelected()){
					Settings.getInstance().setLanguage("SERBIAN");
				}else if(jrbSerbianCirilic.isSelected()){
					Settings.getInstance().setLanguage("SERBIAN_CIRILIC");
				}else if(jrbEnglish.isSelected()){
					Settings.getInstance().setLanguage("ENGLISH");
				} else if(jrbHungarian.isSelected()){
					Settings.getInstance().setLanguage("HUNGARIAN");
				} else if(jrbRomanian.isSelected()){
					Settings.getInstance().setLanguage("ROMANIAN");
				} else if(jrbAlbanian.isSelected()){
					Settings.getInstance().setLanguage("ALBANIAN");
				}
				
				LanguageChooserDialog.this.setVisible(false);
			}
        	
        });
        jbOK.setActionCommand("OK");
        
        // Three blank labels push OK into the bottom row of the right column.
        rightPane.add(new JLabel());
        rightPane.add(new JLabel());
        rightPane.add(new JLabel());
        rightPane.add(jbOK);
        this.getRootPane().setDefaultButton(jbOK);
        
        
        mainPane.add(leftPane);
        mainPane.add(rightPane);
        
        Container contentPane = this.getContentPane();
        contentPane.add(mainPane,BorderLayout.CENTER);
        
        // The content pane also gets the fixed size, so pack() keeps the window at width by
        // height.
        contentPane.setPreferredSize(new Dimension(width,height));
        this.setResizable(false);
        this.pack();
    }
	   
}
