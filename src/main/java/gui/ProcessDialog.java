/*
 * Progress dialog holding a single JProgressBar, created once when the class loads and shared
 * through getInstance. Callers set the maximum and then step the bar, which never goes past that
 * maximum. Showing the dialog resets the bar to zero.
 */
package gui;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.SoftBevelBorder;

public class ProcessDialog extends JDialog{

	private JPanel container;

	private int width = 200;
	private int height = 70;
	private int MAX = 100;

	private static ProcessDialog instance				=		new ProcessDialog();
	public JProgressBar bar;	
	
	public static final ProcessDialog getInstance(){
		return instance;
	}

	/**
	 * Keeps MAX in step with the bar's own maximum, so that increaseBar clamps to the same limit.
	 */
	public void setMaximum(int value){
		MAX=value;
			bar.setMaximum(MAX);
	}

public void increaseBar(){
	int t=bar.getValue();
	t++;
	if(t>MAX) t=MAX;
	bar.setValue(t);
	bar.repaint();
}
	
/**
 * Adds val in one step and clamps at MAX: for example, value 95 plus 10 with MAX 100 gives 100.
 */
public void increaseBar(int val){
	int t=bar.getValue();
	t+=val;
	if(t>MAX) t=MAX;
	bar.setValue(t);
	bar.repaint();
}
	
	private ProcessDialog(){				
		setResizable(false);
		setAlwaysOnTop(true);
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		container = (JPanel)this.getContentPane();
		container.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));	
		container.setBackground( Color.WHITE);
		bar = new JProgressBar();
		bar.setStringPainted(true);
		bar.setOpaque(true);
		bar.setForeground(HCPColors.getColorM1st());
		
		JPanel imgp = new JPanel();
		imgp.add(bar);
		container.add(imgp);

		setLocationRelativeTo((GlavniFrame)GlavniFrame.getInstance());
		setSize(width,height);
		setVisible(false);
	}

	public void setVisible(boolean value){
		if(value){
			bar.setValue(0);
		}
		repaint();
		super.setVisible(value);
	}
}
