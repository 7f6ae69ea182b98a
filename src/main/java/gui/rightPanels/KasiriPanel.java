/*
 * Builds the cashier tab: a cashier table on the left with four command buttons under it, a
 * scrolling help text in the centre and a save bar on top. A button click only hands a job code to
 * a single background worker thread. The worker sends the matching command frame through the
 * serial port, reads the reply back into the same shared command object and reports the result in
 * a dialog. It takes one job at a time, so a click while it is busy shows the busy message instead
 * of queuing.
 */
package gui.rightPanels;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HelpLabel;
import gui.SavePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.Kasiri;
import objects.lang.LanguageStrings;

import tables.kasiriTable.TableKasiri;

import util.comPort.PortSerial;

public final class KasiriPanel extends RightPanel implements ActionListener {
	
	private JPanel tp;
	private JPanel outerPanel;
	private JPanel inPanel;
	private JPanel loginPanel;
	private JScrollPane scr;
	private SavePanel sp;
	/**
	 * Static and reassigned by each constructor call, so the worker and other code reach the table
	 * of the most recently built panel.
	 */
	public static TableKasiri tk;
	
	private HCPGreyButton loginButton;
	private HCPGreyButton logoutButton;
	private HCPGreyButton resetButton;
	private HCPGreyButton printButton; 
	
	/**
	 * The worker starts as soon as this field initializer runs, before the constructor body, and
	 * then loops waiting for jobs.
	 */
	public LoginThread runner = new LoginThread();
	
	public KasiriPanel () {
		super(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_BUTTON"), 'K', LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_BUTTON_TOOLTIP"));
		setLayout(new BorderLayout(10, 10));
		sp = new SavePanel(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_LABEL"));
		
		tp = new JPanel(new BorderLayout(5, 5));
		tp.setOpaque(false);
		tk = new TableKasiri();
		
		outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout(10, 10));
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(HCPColors.getColorM2st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_HELP_LABEL")), BorderLayout.NORTH);

		add(outerPanel, BorderLayout.CENTER);
		
		inPanel = new JPanel();
		inPanel.setIgnoreRepaint(true);
		inPanel.setLayout(new BorderLayout(10, 10));
		inPanel.setBackground(HCPColors.getColorM2st());
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
		
		JTextArea text = new JTextArea();
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setFont(GlavniFrame.font);
		text.setText(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_HELP_TEXT_0"));
		
		// The loop has no exit condition: keys _1, _2, ... are appended until a lookup or append
		// throws, and the swallowed exception ends it. The separator is appended before each
		// lookup, so the failing one still leaves a trailing blank pair of lines.
		int i=1;
		try {
			while(true){
				text.append("\r\n\r\n");
				text.append(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_HELP_TEXT_"+ i++));
			}
		}catch(Exception e){}
		
		ImageIcon slikaCash = new ImageIcon("images/CashSmall.png");
		
		// Two-by-two grid filled row by row: login and logout on top, reset and print below.
		loginPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		loginPanel.setPreferredSize(new Dimension(507,66));
		loginPanel.setBackground(HCPColors.getColorM2st());
		loginPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		
		loginButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_LOGIN"));
		loginButton.setToolTipText(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_LOGIN_TOOLTIP"));
		loginButton.addActionListener(this);
		loginButton.setActionCommand("LOGIN");
		loginButton.setIcon(slikaCash);
		loginPanel.add(loginButton);
		
		logoutButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_LOGOUT"));
		logoutButton.setToolTipText(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_LOGOUT_TOOLTIP"));
		logoutButton.addActionListener(this);
		logoutButton.setActionCommand("LOGOUT");
		logoutButton.setIcon(slikaCash);
		loginPanel.add(logoutButton);
		
		resetButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_RESET"));
		resetButton.setToolTipText(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_RESET_TOOLTIP"));
		resetButton.addActionListener(this);
		resetButton.setActionCommand("RESET");
		resetButton.setIcon(slikaCash);
		loginPanel.add(resetButton);
		
		printButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_PRINT"));
		printButton.setToolTipText(LanguageStrings.getInstance().getStringByName("CASHIERS_PANEL_PRINT_TOOLTIP"));
		printButton.addActionListener(this);
		printButton.setActionCommand("PRINT");
		printButton.setIcon(slikaCash);
		loginPanel.add(printButton);
		
		// Without GlavniFrame.PRINTER, reset and print stay disabled while login and logout remain
		// usable.
		if(!GlavniFrame.PRINTER){
			printButton.setEnabled(false);
			resetButton.setEnabled(false);
		}
		
		tp.add(loginPanel, BorderLayout.SOUTH);
		
		JScrollPane scrText = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		inPanel.add(scrText, BorderLayout.CENTER);
		outerPanel.add(inPanel, BorderLayout.CENTER);
		
		scr = new JScrollPane(tk, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scr.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		tp.add(scr, BorderLayout.CENTER);
		
		add(tp, BorderLayout.WEST);
		add(sp, BorderLayout.NORTH);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The action command strings set on the four buttons select the job; any other command is
		// ignored.
		String s = e.getActionCommand();
		
		try{
			if(s.equalsIgnoreCase("LOGIN"))
				runner.setJob(LoginThread.LOGIN);
			else if(s.equalsIgnoreCase("LOGOUT"))
				runner.setJob(LoginThread.LOGOUT);
			else if(s.equalsIgnoreCase("RESET"))
				runner.setJob(LoginThread.RESET);
			else if(s.equalsIgnoreCase("PRINT"))
				runner.setJob(LoginThread.PRINT);
		}catch(Exception ex) {
			// setJob throws while a job is still running, and its message is shown here on the
			// event thread.
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * One-slot job queue: job is 0 when idle and holds one of the codes below while a command
	 * runs.
	 */
	private class LoginThread extends Thread {
		
		public static final byte LOGIN = 1;
		public static final byte LOGOUT = 2;
		public static final byte RESET = 3;
		public static final byte PRINT = 4;
		
		private int job = 0;
		
		public LoginThread(){
			start();
		}
		
		/**
		 * Rejects a new code until run() has cleared the previous one, then wakes the worker
		 * waiting in getJob.
		 */
		public final synchronized void setJob(int j)
				throws Exception{
			if(job !=0)
				throw new Exception(LanguageStrings.getProgramIsBusy());
			job = j;
			notify();
		}
		
		public final synchronized int getJob(){
			while(job == 0){
				try{
					// The 100 ms timeout makes the loop recheck job even if a notify is missed.
					wait(100);
				}
				catch (InterruptedException ex){}
			}
			return job;
		}
		
		@Override
		public void run() {
			// Each turn waits for a job, runs it, and only then sets job back to 0. Because the
			// dialogs block this thread until closed, the panel stays busy until the user
			// dismisses the result or error dialog. A code outside the four cases runs nothing and
			// just clears the slot.
			while(true){
				getJob();
				try{
					switch(job){
					case LOGIN:
						login();
						break;
					case LOGOUT:
						logout();
						break;
					case RESET:
						reset();
						break;
					case PRINT:
						print();
						break;
					}
				}catch(Exception e){
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
				job = 0;
			}
		}
		
		private void login() throws Exception{
			// The selected row indexes Kasiri.vec directly. With no selection (-1) or a row past
			// the array, the method returns without sending anything or showing a dialog.
			int sel = tk.getSelectedRow();
			if(sel < 0 || sel >= Kasiri.vec.length)
				return;
			
			Kasiri kas = Kasiri.vec[sel];
			// Command.instance is shared, so reset() clears the previous request before it is
			// refilled; the reply is later read into the same object.
			Command c = Command.instance;
			
			//inicijalizacija komande
			c.reset();
			c.setCmd(42);
			// Command 42 carries the cashier code as its int argument.
			c.addInt((int)kas.getCode());
			
			PortSerial ps = PortSerial.getInstance();
			
			ps.sendFrame(c);
			ps.receiveFrame(c);
			long lr = 0x00;
			int e = c.getArray()[0] & 0xff;
			int command = c.getCmd();
			
			// An error is reported only when all three conditions hold: the reply command is
			// neither 42 nor 128, and the first byte is non-zero. For example, command 42 with
			// byte 0x05 passes as success, while command 7 with byte 0x05 calls setError(5). lr
			// starts at 0, so it simply equals e.
			if(command != 42 &&
			   command != 128 &&
			   e != 0x00){
				//postoji greska
				lr |= e;
				CommandsErrors.instanceMain.setError((int)lr);
			}
			
			// Reached unless an earlier call threw; any exception goes to run(), which shows it as
			// an error instead.
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), 
					"OK", JOptionPane.INFORMATION_MESSAGE);
		}
		
		private void logout() throws Exception{
			Command c = Command.instance;
			
			//inicijalizacija komande
			c.reset();
			c.setCmd(42);
			// Code 0 in place of a cashier code is the only difference from the login request.
			c.addInt(0);
			
			PortSerial ps = PortSerial.getInstance();
			
			ps.sendFrame(c);
			ps.receiveFrame(c);
			long lr = 0x00;
			int e = c.getArray()[0] & 0xff;
			int command = c.getCmd();
			
			if(command != 42 &&
			   command != 128 &&
			   e != 0x00){
				//postoji greska
				lr |= e;
				CommandsErrors.instanceMain.setError((int)lr);
			}
			
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), 
					"OK", JOptionPane.INFORMATION_MESSAGE);
		}
		
	}
	
	/**
	 * Runs on the worker thread although declared on the panel. It sends CASHIERS_RESETS with no
	 * arguments and checks the reply with the same three-part rule as login.
	 */
	public void reset() throws Exception{
		Command c = Command.instance;
		
		//inicijalizacija komande
		c.reset();
		c.setCmd(Command.CASHIERS_RESETS);
		
		PortSerial ps = PortSerial.getInstance();
		
		ps.sendFrame(c);
		ps.receiveFrame(c);
		long lr = 0x00;
		int e = c.getArray()[0] & 0xff;
		int command = c.getCmd();
		
		if(command != Command.CASHIERS_RESETS &&
				command != 128 &&
				e != 0x00){
			//postoji greska
			lr |= e;
			CommandsErrors.instanceMain.setError((int)lr);
		}
		
		JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), 
				"OK", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Same request and reply handling as reset, with CASHIERS_PRINT as the command.
	 */
	public void print() throws Exception{
		Command c = Command.instance;
		
		//inicijalizacija komande
		c.reset();
		c.setCmd(Command.CASHIERS_PRINT);
		
		PortSerial ps = PortSerial.getInstance();
		
		ps.sendFrame(c);
		ps.receiveFrame(c);
		long lr = 0x00;
		int e = c.getArray()[0] & 0xff;
		int command = c.getCmd();
		
		if(command != Command.CASHIERS_PRINT &&
				command != 128 &&
				e != 0x00){
			//postoji greska
			lr |= e;
			CommandsErrors.instanceMain.setError((int)lr);
		}
		
		JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), 
				"OK", JOptionPane.INFORMATION_MESSAGE);
	}

}
