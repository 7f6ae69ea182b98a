/*
 * Journal test dialog that, while running, repeatedly queries the fiscal device with command 77
 * and turns the reply into a used count. The count is shown in a text field and a vertical bar,
 * and a current-state report is printed on each round. One instance is created eagerly, and its
 * constructor starts a background thread that wakes about every 100 ms. The volatile flag work is
 * shared by the Start/Stop handler, the window listener and that thread. The thread idles while
 * the flag is false, and clears it itself on a device error or once the count passes the chosen
 * percentage.
 */
package gui;

import cashRegister.Command;
import cashRegister.FiscalCommands;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public class TestJournalDialog extends JDialog implements ActionListener {
	//GUI
	private HCPGreyButton jbStart;
	private HCPGreyButton jbStop;
	private HCPTextField jtfCurrent;
	private HCPSpinner jsMax;
	private JProgressBar bar;
	private JProgressBar state;
	// Panel
	private JPanel mainPane;
	private JPanel westPane;
	//variables
	private volatile boolean work=false;
	/**
	 * Last count computed by readNo, then shown in jtfCurrent and on bar.
	 */
	private volatile int no=0;
	//constant
	private static final int max = 59550;
	// Instance
	public static TestJournalDialog instance= new TestJournalDialog();
	
	private TestJournalDialog() {
		super(GlavniFrame.getInstance(), "JOURNAL TEST", false);
		// The thread starts in its own constructor, so it exists as soon as the dialog is built,
		// and it idles until Start sets work.
		new MainThread();
		// 1.Main panel
		mainPane=new JPanel(new BorderLayout(5, 5));
		mainPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			// 2.West panel
			westPane=new JPanel(new GridLayout(8, 1, 5, 5));
				// START
				jbStart= new HCPGreyButton("Start");
				jbStart.addActionListener(this);
				westPane.add(jbStart);
				// STOP
				jbStop= new HCPGreyButton("Stop");
				jbStop.addActionListener(this);
				westPane.add(jbStop);
				//MAX
				westPane.add(new HCPLabel("MAX (%): "));
				// Percentage limit from 1 to 100, default 90, read again on every readNo call. At
				// 595 per percent, 100 gives 59500, just under max.
				jsMax= new HCPSpinner(new SpinnerNumberModel(90, 1, 100, 1));
				westPane.add(jsMax);
					//CURENT
				westPane.add(new HCPLabel("CURRENT: "));
				jtfCurrent= new HCPTextField();
				jtfCurrent.setEnabled(false);
				westPane.add(jtfCurrent);
			mainPane.add(westPane,BorderLayout.WEST);
			// 2.Center panel
			JPanel barPane=new JPanel(new GridLayout(1,2,5,5));
				// Bar
				bar= new JProgressBar();
				bar.setMaximum(max);
				bar.setStringPainted(true);
				bar.setOrientation(SwingConstants.VERTICAL);
				barPane.add(bar);
				// state
				state= new JProgressBar();
				state.setIndeterminate(false);
				state.setOrientation(SwingConstants.VERTICAL);
				barPane.add(state);
			mainPane.add(barPane,BorderLayout.CENTER);
		// ADD
		Container contentPane=getContentPane();
		contentPane.add(mainPane, BorderLayout.CENTER);
		// DISIGN
		westPane.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		westPane.setPreferredSize(new Dimension(100, 280));
		contentPane.setPreferredSize(new Dimension(154, 280));
		setResizable(false);
		pack();
		// KEYS
		InputMap mapIn = mainPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Enter anywhere in the window only hides the dialog and does not dispose it, so the same
		// instance can be shown again.
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "e");
		ActionMap actMap = mainPane.getActionMap();
		actMap.put("e", new AbstractAction() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setVisible(false);
			}
		});
		setLocationRelativeTo(GlavniFrame.getInstance());
		addWindowListener(new WindowListener() {
			
			@Override
			public void windowOpened(WindowEvent e) {
			}
			
			@Override
			public void windowIconified(WindowEvent e) {
			}
			
			@Override
			public void windowDeiconified(WindowEvent e) {
			}
			
			@Override
			public void windowDeactivated(WindowEvent e) {
			}
			
			@Override
			public void windowClosing(WindowEvent e) {
			}
			
			@Override
			public void windowClosed(WindowEvent e) {
				// Clearing work sends the polling thread back to idle waits.
				work=false;
			}
			
			@Override
			public void windowActivated(WindowEvent e) {
			}
		});
	}

	//EVENT
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// A second Start while running, or Stop while stopped, throws here. The user then sees
			// an error dialog and work is left as it was.
			if(e.getSource() == jbStart) {
				if(work)
					throw new Exception("Working...");
				else
					work=true;
			} else if(e.getSource() == jbStop) {
				if(!work)
					throw new Exception("Stopped...");
				else
					work=false;
			}
			// The state bar animates exactly while work is true.
			state.setIndeterminate(work);
		} catch (Exception e1) {
				JOptionPane.showMessageDialog(this, e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	//THREADS
	private class MainThread extends Thread {
		public MainThread() {
			start();
		}
		
		//Pomocne fje
		private synchronized void waitMe() {
			try {
				// The timed wait ends each idle or post-round pause after about 100 ms. Nothing
				// calls notify on this thread, so only the timeout ends it, and an interruption is
				// ignored.
				wait(100);
			} catch (InterruptedException e) {
			}
		}
		
		// RUN
		@Override
		public void run() {
			while(true) {
				if(!work)
				{	waitMe();
					continue;
				}
				try {
					// readNo may clear work once the limit is passed, but the rest of this round
					// still runs. The display is updated and one more report is printed before the
					// loop idles.
					readNo();
					jtfCurrent.setText(no+"");
					bar.setValue(no);
					
					FiscalCommands.printCurrentStateReport(); // READ
					
				} catch (Exception e) {
					// Any failure stops the run and resets the state bar before the message is
					// shown.
					work=false;
					state.setIndeterminate(false);
					JOptionPane.showMessageDialog(TestJournalDialog.instance, e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
				waitMe();
			}
		}
		
	}
	// READ CURRENT
	public void readNo() throws Exception {
		FiscalCommands.execCommand(77);
		// Field 8 of the command-77 reply is subtracted from max, so a reply of 6000 gives a count
		// of 53550.
		no = max - Command.instance.getInt(8);
		// stop once the used part exceeds the chosen percentage
		if (595*Integer.valueOf(jsMax.getValue().toString())-no < 0) {
			// With the spinner at 90 the limit is 595*90 = 53550. A count of 53600 makes the
			// difference negative and stops the run, while exactly 53550 does not.
			work=false;
		}
	}
}
