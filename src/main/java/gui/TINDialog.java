/*
 * Lets the user write a TIN string to the cash register or read it back. Send transmits the text
 * field's bytes with command 81. Read sends command 82 and puts the returned bytes into both the
 * field and the static TIN_STRING. Each exchange runs on its own thread with the shared
 * ProcessingDialog shown, using the shared Command.instance buffer for request and reply.
 */
package gui;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import util.comPort.PortSerial;

public class TINDialog extends JDialog implements ActionListener{ 
	private static final long serialVersionUID = 1L;
	private HCPGreyButton sendButton;
	private HCPGreyButton readButton;
	private HCPTextField TIN;
	
	private static TINDialog dialog;
	public static String TIN_STRING = null;
	
	static TINDialog instance;
	
	/**
	 * The dialog is modal and is shown at the end of this constructor, so the constructor returns
	 * only after the dialog closes. The static dialog and instance fields point at the newest one.
	 */
	public TINDialog() {
		super();
		setTitle("TIN DIALOG");
		JPanel mainPanel = new JPanel (new BorderLayout(5,5));
		mainPanel.setBorder(new EmptyBorder(15, 15, 5, 15));
	    
	    setContentPane(mainPanel);
	    instance = this;
	    
		TIN = new HCPTextField();
		sendButton = new HCPGreyButton("Send");
		sendButton.addActionListener(this);
		readButton = new HCPGreyButton("Read");
		readButton.addActionListener(this);		

		JPanel buttonPanel = new JPanel (new GridLayout(1,2,5,5));
		buttonPanel.setBorder(new EmptyBorder(5,5,5,5));
		JPanel pp1 = new JPanel(new GridLayout(1,1,5,5));
		pp1.setBorder(new EmptyBorder(0,50,0,0));
		pp1.add(sendButton);
		JPanel pp2 = new JPanel(new GridLayout(1,1,5,5));
		pp2.setBorder(new EmptyBorder(0,0,0,50));
		pp2.add(readButton);
		buttonPanel.add(pp1);
		buttonPanel.add(pp2);
		
		mainPanel.add(TIN, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		setResizable(false);
		setModal(true);
		setLocationRelativeTo(GlavniFrame.getInstance());
		// Enter in the text field presses Send.
		getRootPane().setDefaultButton(sendButton);
		
		dialog = this;
		
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == sendButton)
			// transfer to CR
			sendToDevice();
		else if(e.getSource() == readButton)
			// read from cr
			readFromDevice();
	}
	
	private void sendToDevice(){
		new Thread() {
			public void run() {
				ProcessingDialog pd = ProcessingDialog.getInstance();
				pd.setInstanceVisible(true);			
				try {
					PortSerial port = PortSerial.getInstance();
					Command instance = Command.bigInstance;
					String s = TIN.getText();
					
					// An empty field sends nothing, and the finally block still hides the
					// processing dialog.
					if (s == null || s.length() <= 0) {
						return;
					}
					
					int c = 81;
					
					instance = Command.instance;
					instance.reset();
					instance.setCmd(c);
					instance.addToArray(s.getBytes(), 0, s.length());
					
					port.sendFrame(Command.instance);
					port.receiveFrame(Command.instance);
					
					// When the reply command differs from 81, a nonzero first byte goes to
					// CommandsErrors as an error code.
					int e = Command.instance.getArray()[0] & 0xff;
					if (c != Command.instance.getCmd()) {
						if (e != 0) CommandsErrors.instanceMain.setError(e);
					}
				} catch (Exception e1) {
					// The processing dialog is hidden before the error box appears, and finally
					// hides it a second time.
					pd.setInstanceVisible(false);
					JOptionPane.showMessageDialog(dialog, e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);					
				} finally {
					pd.setInstanceVisible(false);
				}
			}
		}.start();
	}
	
	private void readFromDevice(){
		new Thread() {
			public void run() {
				ProcessingDialog pd = ProcessingDialog.getInstance();
				pd.setInstanceVisible(true);				
				try {
					// Cleared first, so if the exchange throws, TIN_STRING stays null instead of
					// keeping the previous value.
					TIN_STRING = null;
					int c = 82;
					Command instance = Command.instance;
					instance.reset();
					instance.setCmd(c);
					PortSerial port = PortSerial.getInstance();
					port.sendFrame(Command.instance);
					port.receiveFrame(Command.instance);
					
					int e = Command.instance.getArray()[0] & 0xff;
					if (c != Command.instance.getCmd()) {
						if (e != 0) CommandsErrors.instanceMain.setError(e);
					}
				
					int len = instance.getLength();
					// The reply's payload-length bytes from the start of its buffer are decoded
					// with the platform default charset.
					TIN_STRING = new String(instance.getArray(), 0, len);
					TIN.setText(TIN_STRING);
					TIN.selectAll();
				} catch (Exception e1) {
					pd.setInstanceVisible(false);
					JOptionPane.showMessageDialog(dialog, e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);					
				} finally {
					pd.setInstanceVisible(false);					
				}
			}
		}.start();
	}
}
