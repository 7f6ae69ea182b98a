/*
 * Sends two 20-character text rows to the cash register display and can animate them in a test
 * loop. PRINT pads both rows into one 40-character string and sends it once with
 * Command.DISPLAY_PRINT. START TEST asks for a period and lets a TestingThread rotate each row and
 * resend it every period until its status flag is cleared. Device exchanges lock
 * FiscalCommands.instance and use the shared Command.bigInstance buffer, and each button runs its
 * work on a new thread that reports exceptions in a message box.
 */
package gui;

import cashRegister.Command;
import cashRegister.CommandsErrors;
import cashRegister.FiscalCommands;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import util.SysUtil;
import util.comPort.PortSerial;

public class TestDisplayDialog extends JDialog {	
	// dugmad	
	private HCPGreyButton stampaj;
	private HCPGreyButton startTest;
	private HCPGreyButton stopTest;
	
	// redovi
	public HCPTextFieldRange row1;
	public HCPTextFieldRange row2;
	
	// font
	private final static Font bigFont = new Font("Courier New", Font.PLAIN, 40);
	
	// paneli unutar dijaloga
	private JPanel mainPane;
	private JPanel textPane;
	private JPanel buttonPane;
	private JPanel rightPanel;
	
	// slika
	private ImageIcon slikaPrint = new ImageIcon("images/print.png");	
	
	// thread za stop i start testa
	public TestingThread tester;
	
	// instanca dijaloga
	private static TestDisplayDialog instance = null;
	
	// komanda koju obavljamo
	private static int cmd = Command.DISPLAY_PRINT;
	
	/**
	 * Lazily creates the single dialog on first call and returns the same one afterwards.
	 */
	public static TestDisplayDialog getInstance() {
		if (instance == null) {
			instance = new TestDisplayDialog();
		}
		return instance;
	}

	private TestDisplayDialog(){
		super(GlavniFrame.getInstance(), "DISPLAY TEST", false);	
		
		// main panel		
		mainPane = new JPanel(new BorderLayout(5, 5));
		mainPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		// desni panel
		rightPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		rightPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		rightPanel.setBorder(new EmptyBorder(5, 120, 0, 120));
		
		
		// test start dugme
		startTest = new HCPGreyButton("START TEST");
		startTest.setIcon(slikaPrint);
		startTest.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						try {
							startTestingDisplay();
						} catch (Exception e1) {	
							JOptionPane.showMessageDialog(mainPane, e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
						}
					}
				}.start();
			}
		});
		rightPanel.add(startTest);
		
		// dugme za prekid testa
		stopTest = new HCPGreyButton("STOP TEST");
		stopTest.setIcon(slikaPrint);
		stopTest.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						try {
							stopTestingDisplay();
						} catch (Exception e1) {			
							JOptionPane.showMessageDialog(mainPane, e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
						}
					}
				}.start();
			}
		});
		rightPanel.add(stopTest);
		
		
		// dugme za stampanje
		buttonPane = new JPanel(new BorderLayout());
		buttonPane.setBorder(new EmptyBorder(0, 175, 5, 175));

		stampaj = new HCPGreyButton("PRINT");
		stampaj.setIcon(slikaPrint);		
		stampaj.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				new Thread(){
					public void run(){
						try {
							print();
						}
						catch (Exception e1) {
							JOptionPane.showMessageDialog(mainPane, e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
						}
					}
				}.start();
			}
		});
		
		buttonPane.add(stampaj);	
		
				
		// text panel
		textPane = new JPanel(new GridLayout(2, 1, 5, 5));
		textPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		row1 = new HCPTextFieldRange(20);
		row1.setFont(bigFont);
		row1.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		row1.setPreferredSize(new Dimension(527, 82));
		
		InputMap mapIn1 = row1.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		mapIn1.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		ActionMap actMap1 = row1.getActionMap();
		// Enter in the first row moves focus to the second row.
		actMap1.put("enter", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				row2.grabFocus();
			}
		});
		
		
		row2 = new HCPTextFieldRange(20);
		row2.setFont(bigFont);
		row2.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		row2.setPreferredSize(new Dimension(527, 82));
		
		InputMap mapIn2 = row2.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		mapIn2.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		ActionMap actMap2 = row2.getActionMap();
		// Enter in the second row returns focus to the first row and clicks PRINT, so typing both
		// rows and pressing Enter twice sends them.
		actMap2.put("enter", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				row1.grabFocus();	
				stampaj.doClick();
			}
		});
		
		
		textPane.add(row1);
		textPane.add(row2);

		
		// dodajemo panele
		mainPane.add(textPane, BorderLayout.CENTER);
		mainPane.add(buttonPane, BorderLayout.SOUTH);
		
		// dodajemo panel u glavni frejm
		Container contentPane = getContentPane();
		contentPane.add(mainPane, BorderLayout.CENTER);
		
		contentPane.setPreferredSize(new Dimension(532, 170));
		setResizable(false);
		pack();		
		
		// esc
		InputMap mapIn = mainPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "e");
		ActionMap actMap = mainPane.getActionMap();
		// Esc hides the dialog, which through the setVisible override also stops a running test.
		actMap.put("e", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		
		setLocationRelativeTo(GlavniFrame.getInstance());		

	}
	
	// stampanje teksta na display
	public void print() throws Exception{
		Command instance = Command.bigInstance;
		ProcessingDialog pd = ProcessingDialog.getInstance();
		PortSerial port = PortSerial.getInstance();
		pd.setInstanceVisible(true);
		try{
			// Holding this lock keeps print and the test thread from interleaving frames on the
			// shared buffer and port.
			synchronized (FiscalCommands.instance) {
			instance.reset();
			instance.setCmd(cmd);
			
			// Each row is padded with spaces to 20 characters before the next is appended. Rows
			// "AB" and "CD" give "AB", 18 spaces, "CD", 18 spaces: 40 characters in all. Longer
			// text is not cut.
			String str = row1.getText();
			
			while(str.length() < 20) str += ' ';
		
			str += row2.getText();
			while(str.length() < 40) str += ' ';
			
			SysUtil.formatForSend(str, instance);
			port.sendFrame(instance);
			
			// The reply is the Command returned by receiveFrame. When its command code differs
			// from cmd, a nonzero first byte is reported to CommandsErrors.
			instance = port.receiveFrame();
			
			int e = instance.getArray()[0] & 0xff;
			if (cmd != instance.getCmd()) {
				if (e != 0) CommandsErrors.instanceMain.setError(e);
			}
			}
		}
		finally{
			pd.setInstanceVisible(false);
		}
	}
	
	private void stopTestingDisplay() throws Exception{
		
		// Throws when no test is running, and setVisible ignores that exception. Clearing status
		// sends the thread back to idle polling, and dropping the reference makes the next start
		// create a new thread.
		if (tester == null || !tester.status) throw new Exception("Testiranje nije u toku");
		
		tester.status = false;
		tester = null;
	}
	
	private void startTestingDisplay() throws Exception{
		// The thread is created, and started by its constructor, before the running check; it
		// idles until status is set.
		if(tester == null) tester = new TestingThread();
		if(tester.status) throw new Exception("Testiranje je u toku");
		
		// unos
		String sss = JOptionPane.showInputDialog(GlavniFrame.getInstance(), "Enter timeout in miliseconds.");
		if(sss == null || sss.length() <= 0) return;
		
		// A non-numeric entry throws NumberFormatException, which is reported like the other
		// errors. Accepted values run from 1 to 1000000000 milliseconds, and Cancel or an empty
		// entry does nothing.
		int newTime = Integer.parseInt(sss);
		if(newTime <= 0 || newTime > 1000000000) throw new Exception("Wrong input");
		
		// time is set before status, so the thread's first wait already uses the new period.
		tester.time = newTime;
		tester.status = true;
	}
	
	private class TestingThread extends Thread{
		// status testa
		public boolean status = false;
		// timeout za testiranje	
		public int time = 500;
		
		public TestingThread() throws Exception{
			// pokretanje niti
			start();
		}
		
		// dovodimo nit de miruje
		private synchronized void waitForNotification(int time){
			// wait needs this object's monitor, hence the synchronized method. It returns after
			// time milliseconds unless notified, and an interrupt is swallowed.
			try{			
				// cekanje time milisekundi
				this.wait(time);
			}
			catch(InterruptedException ex){}			
		}
		
		public void run(){
			Command instance = Command.bigInstance;
			PortSerial port = PortSerial.getInstance();
		
			while(true){
				try {
					// While idle, the thread wakes every 100 ms to recheck status; once status is
					// set, it waits one full period before each frame.
					while(!status){
						// nit miruje na rastojanju od 100 milisekundi
						waitForNotification(100);
					}
					
					// nit miruje u rastojanju koje je korisnik izabro
					waitForNotification(time);
					
					synchronized (FiscalCommands.instance) {
					
					
					instance.reset();
					instance.setCmd(cmd);
					
					// rotiranje dva reda
					String str = row1.getText();
					
					while(str.length() < 20) str += ' ';
				
					// Rotation moves character 19 to the front and drops anything past 20
					// characters, so "ABCDEFGHIJKLMNOPQRST" becomes "TABCDEFGHIJKLMNOPQRS". The
					// result is written back to the field, so the next tick continues from it.
					str = str.charAt(19) + str.substring(0, 19);
					row1.setText(str);
					SysUtil.formatForSend(str, instance);
					
					str = row2.getText();
					
					while(str.length() < 20) str += ' ';
				
					str = str.charAt(19) + str.substring(0, 19);
					row2.setText(str);
					SysUtil.formatForSend(str, instance);
					
					// saljemo komandu
					
					port.sendFrame(instance);
					
					// instance now refers to the returned reply, which the next tick resets and
					// reuses as its request.
					instance = port.receiveFrame();
					
					int e = instance.getArray()[0] & 0xff;
					if (cmd != instance.getCmd()) {
						if (e != 0) CommandsErrors.instanceMain.setError(e);
					}
					}
				} catch (Exception e) {
					// Failures are printed and the loop goes on, so a port error does not end the
					// test.
					e.printStackTrace();
					continue;
				}
			}
		}
	}

	/**
	 * Any hide, including Esc, first stops a running test; the exception for a test that is not
	 * running is ignored.
	 */
	@Override
	public void setVisible(boolean b) {
		// ako se dijalog sakriva test se zaustavlja
		if (b == false) {
			try{
				stopTestingDisplay();
			}
			catch(Exception e){}
		}
		super.setVisible(b);
	}
}
