/*
 * Shows a read-only report of the current bill, fetched from the cash register over the serial
 * port. The constructor lays out a non-modal dialog with a scrolling text area. It then starts a
 * background thread that sends command 56 and prints totals decoded at fixed byte offsets of the
 * reply, then sends command 57 once per PLU entry. Both requests reuse the shared Command.instance
 * buffer for request and reply, so it is reset before each one is filled.
 */
package gui;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import util.comPort.PortSerial;

public final class StateDialog extends JDialog {
	private JTextArea text;
	private JPanel mainPane = new JPanel(new BorderLayout());
	
	public StateDialog() {
		super(GlavniFrame.getInstance(), "BILL STATE", false);
		
		mainPane.getComponents();
		mainPane.setBorder(BorderFactory.createTitledBorder("Fiscal data"));
		
		text = new JTextArea();
		text.setEditable(false);
		
		JScrollPane scr = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scr.setPreferredSize(new Dimension(350, 150));
		
		mainPane.add(scr, BorderLayout.CENTER);
		
		Container contentPane = getContentPane();
		contentPane.add(mainPane, BorderLayout.CENTER);
		contentPane.setPreferredSize(new Dimension(390, 220));
		pack();
		setResizable(false);
		setLocationRelativeTo(GlavniFrame.getInstance());
		
		// The device exchange runs off the event thread, so the dialog can appear while the port
		// waits for replies.
		new Thread() {
			public void run(){
									
				text.setText("");
				
				try {				
					Command instance = Command.instance;
					PortSerial port = PortSerial.getInstance();
					
					instance.reset();
					instance.setCmd(56);
					port.sendFrame(instance);
					port.receiveFrame(instance);
					
					// When the reply command differs from 56, a nonzero first byte is handed to
					// CommandsErrors as an error code.
					int e = instance.getArray()[0] & 0xff;
					if (Command.instance.getCmd() != 56) {
						if (e != 0) CommandsErrors.instanceMain.setError(e);
					}
					
					text.append("bill state: \r\n");
					long pom = 0;	
					long i = 0;
					
					// Two extra lines are printed only when GlavniFrame.PRINTER is set, and a byte
					// value of 255 at offset 48 is left out.
					if(GlavniFrame.PRINTER){
						pom = instance.getInt(44);
						text.append("	broj racuna: " + pom + "\r\n");
						
						pom = instance.getByte(48);
						if(pom != 255) text.append("	kasir: " + pom + "\r\n");
						
						text.append("\r\n");
					}
					
					pom = instance.getLong(0);
					text.append("	to pay:\t " + pom + "\r\n");					
					pom = instance.getLong(8);
					text.append("	amount:\t " + pom + "\r\n");
					
					text.append("\r\n");
					
					pom = instance.getLong(20);
					text.append("	cash:\t " + pom + "\r\n");
					pom = instance.getLong(28);
					text.append("	card:\t " + pom + "\r\n");
					pom = instance.getLong(36);
					text.append("	bon:\t " + pom + "\r\n");
					
					text.append("\r\n");
					
					pom = instance.getInt(16);
					text.append("	PLU number:\t " + pom + "\r\n");
					
					text.append("\r\n");
					
					
					text.append("\r\n");
					// The loop bound is pom as last set from offset 16, so no other read may come
					// between. With a count of 3 the loop asks for indices 0, 1 and 2 and labels
					// them PLU 1 to 3.
					for(i = 0; i < pom; ++i){
						instance.reset();
						instance.setCmd(57);
						instance.addInt((int) i);
						port.sendFrame(instance);
						port.receiveFrame(instance);
						
						e = instance.getArray()[0] & 0xff;
						if (Command.instance.getCmd() != 57) {
							if (e != 0) CommandsErrors.instanceMain.setError(e);
						}
						
						int code = 0;
						int amount = 0;
							
						code = instance.getInt(0);
						text.append("		PLU " + (i + 1) + ":   code: " + code);
						
						amount = instance.getInt(4);
						text.append("	amount: " + amount +  "\r\n");
					}
				} catch (Exception ee) {
					// A failure in either exchange shows the message and hides the dialog, keeping
					// the text appended so far.
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), ee.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
					setVisible(false);
				}
			}
		}.start();
		
		
		setVisible(true);
	}
}
