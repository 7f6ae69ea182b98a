package gui;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import galbeRo.Glavna;

import util.SysUtil;

/**
 * Lazily created modal "busy" overlay. getInstance has no synchronization, so the first call
 * should come from a single thread.
 */
public final class ProcessingDialog extends JDialog{

	private static JPanel container;
	private static ProcessingDialog instance = null;
	public WorkingThread runner;

	public static final ProcessingDialog getInstance(){
		if(instance==null)instance = new ProcessingDialog();
		return instance;
	}

	private ProcessingDialog(){
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setModal(true);
		setAlwaysOnTop(true);
		setUndecorated(true);
		
		container = (JPanel)this.getContentPane();
		JPanel imgp = new JPanel(new BorderLayout());
		JLabel label = new JLabel(new ImageIcon("images/processing.gif"));
		imgp.add(label,"Center");
		imgp.setBorder(new MatteBorder(2,2,2,2,HCPColors.getColorM1st()));
		container.add(imgp,"Center");
		
		// set Windows look and feel
		try {
			UIManager.setLookAndFeel(
			    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) { }
		
		SwingUtilities.updateComponentTreeUI(this);
		
		pack();
		this.setVisible(false);
		setLocationRelativeTo((GlavniFrame)GlavniFrame.getInstance());
		runner = new WorkingThread();
		// set Lipstik look and feel
		try {
			UIManager.setLookAndFeel( Glavna.lipstikLnF);
		}catch (Exception ex) { }
	}

	/**
	 * Showing is handed to WorkingThread because setVisible(true) on a modal dialog blocks. This
	 * call waits until the dialog is actually on screen; a hide can still come before the modal
	 * show has begun to wait, which the hide branch below covers.
	 */
	public void setInstanceVisible(boolean value){
		if(value){
			runner.setVisible(true);
			while(!(instance.isShowing())){
				SysUtil.delay(1);
			}
			setLocationRelativeTo((GlavniFrame)GlavniFrame.getInstance());
		}
		else{
			// The flag is cleared first so the worker stops re-showing the dialog once it is
			// hidden.
			runner.setVisible(false);
			instance.setVisible(false);
			// A hide that comes before the modal show has begun to wait is lost and the show never
			// returns, so the hide is repeated, off this thread, until the show has returned. The
			// check comes right before each hide, so that a show begun after it is not hidden.
			final int show = runner.shows;
			new Thread() { public void run() { for (SysUtil.delay(10); runner.inShow && runner.shows == show; SysUtil.delay(10)) instance.setVisible(false); } }.start();
		}
	}

	private class WorkingThread extends Thread{
		boolean visible = false;
		volatile boolean inShow = false;
		volatile int shows = 0;
	
		public WorkingThread(){
			start();this.setPriority(MAX_PRIORITY);
		}
	
		public synchronized void setVisible(boolean b){
			visible = b;
			notifyAll();
		}
	
		/**
		 * Waits in 100 ms steps until visible is set, then shows the modal dialog. That call
		 * blocks until the dialog is hidden.
		 */
		public void run(){
			while (true){
				synchronized (this){
					while (!visible){
						try {
							wait(100);
						}
						catch (Exception e) { }
					}
				}
				shows++;
				inShow = true;
				instance.setVisible(true);
				inShow = false;
		      try {
		        // This wait(1) runs outside synchronized, so it throws
		        // IllegalMonitorStateException, which is swallowed; the loop then checks the flag
		        // again.
		        wait(1);
		      }
		      catch (Exception e) { }
			}
		}
	}
}
