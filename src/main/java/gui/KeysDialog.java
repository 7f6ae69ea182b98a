/*
 * Lets the user write an RSA key set (public exponent, private exponent and modulus) to a device
 * over the serial port, or read it back, and shows each part in hex. The constructor fills the
 * three fields from the key object obtained from GeneratorKeys. Send and Read each start a worker
 * thread that shows the processing dialog, runs three request/reply exchanges under command
 * JOURNAL_KEYS, and hides the dialog again. Sending ends with readCheck, which reads all three
 * parts back and throws on any difference, so a mismatch reaches the same error box as a port
 * failure. Each request is built in Command.bigInstance after a reset.
 */
package gui;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import security.GeneratorKeys;
import security.KeyRSA;

import util.comPort.PortSerial;

public class KeysDialog extends JDialog implements ActionListener {

	/**
	 * Command code used for every key frame, both writes and reads. A reply carrying this code or
	 * 0x80 is never passed to CommandsErrors.
	 */
	public static final int JOURNAL_KEYS = 0x50;
	
	/**
	 * Selector values placed in the frame to say which key part is being written or read.
	 */
	private final static int TYPE_READ = 0;
	private final static int TYPE_EXP_PRIVATE = 1;
	private final static int TYPE_EXP_PUBLIC = 2;
	private final static int TYPE_MODULE = 3;
	
	private HCPGreyButton sendButton, readButton;
	private HCPTextField expPublic, expPrivate, modulus;
	
	/**
	 * Set to the most recently built dialog and used as the parent of error boxes raised from the
	 * worker threads.
	 */
	private static KeysDialog dialog;
	
	/**
	 * Key set that Send transmits and Read overwrites through setExp and setModus.
	 */
	KeyRSA keys = GeneratorKeys.getInstance().getKeys();
	
	public KeysDialog(){
		
		setTitle("KEYS DIALOG");
		
		JPanel mainPanel = new JPanel(new BorderLayout(15, 15));
		mainPanel.setBorder(new EmptyBorder(5,5,5,5));
		setContentPane(mainPanel);
		
		JPanel fieldPanel = new JPanel(new GridLayout(3, 2, 5,5));
		fieldPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		fieldPanel.add(new HCPLabel("PUBLIC:", SwingConstants.RIGHT));
		expPublic = new HCPTextField();
		fieldPanel.add(expPublic);
		
		fieldPanel.add(new HCPLabel("PRIVATE:", SwingConstants.RIGHT));
		expPrivate = new HCPTextField();
		fieldPanel.add(expPrivate);
		
		fieldPanel.add(new HCPLabel("MODULUS:", SwingConstants.RIGHT));
		modulus = new HCPTextField();
		fieldPanel.add(modulus);
		
		sendButton = new HCPGreyButton("Send");
	    sendButton.addActionListener(this);
		
		readButton = new HCPGreyButton("Read");
	    readButton.addActionListener(this);
	    
	    JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
	    buttonPanel.setBorder(new EmptyBorder(5,5,5,5));
	    
	    JPanel pp1 = new JPanel(new GridLayout(1, 1, 5, 5));
	    pp1.setBorder(new EmptyBorder(0,150,0,0));
	    pp1.add(sendButton);
	    
	    JPanel pp2 = new JPanel(new GridLayout(1, 1, 5, 5));
	    pp2.setBorder(new EmptyBorder(0,0,0,150));
	    pp2.add(readButton);
	    
	    buttonPanel.add(pp1);
	    buttonPanel.add(pp2);
	    
	    mainPanel.add(fieldPanel, BorderLayout.CENTER);
	    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		pack();

		setResizable(false);
		setModal(true);
		setLocationRelativeTo(GlavniFrame.getInstance());  
		// Enter triggers Send.
		getRootPane().setDefaultButton(sendButton);
		
		dialog = this;
		
		// Parts are shown as unsigned lowercase hex with no prefix. Send transmits the values held
		// in keys, not the text in these fields.
		expPublic.setText(keys.getPublicExp().toString(16));
		expPrivate.setText(keys.getPrivateExp().toString(16));
		modulus.setText(keys.getModulus().toString(16));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The buttons are told apart by event source, because one listener serves both.
		if (e.getSource() == sendButton){
			this.sendToDevice();
		}else if(e.getSource() == readButton){
			this.readFromDevice();
		}
	}

	private void sendToDevice(){
		
	    // The exchange runs off the Swing event thread, so the port can block on replies while the
	    // processing dialog stays visible.
	    Thread iClosingThread = new Thread()
	    {
	        @Override
	        public void run(){
			    ProcessingDialog pd = ProcessingDialog.getInstance();
			    pd.setInstanceVisible(true);
			    try {
			    	PortSerial port = PortSerial.getInstance();
			    	Command instance = Command.bigInstance;
			    	instance.reset();
	            	// A write frame is the command, then the selector byte, then the key bytes.
	            	// Here getExpECR(false) gives the public exponent, and further down
	            	// getExpECR(true) gives the private one.
	            	instance.setCmd(JOURNAL_KEYS);
	            	instance.addByte(TYPE_EXP_PUBLIC);
	            	byte[] array = keys.getExpECR(false);
	            	instance.addToArray(array, 0, array.length);
	            	port.sendFrame(instance);
	            
	            	instance = port.receiveFrame();
	            	// The first payload byte is read as an unsigned status. For writes, statuses
	            	// 0x00 and 0x1c are accepted. setError does not stop the sequence, so the next
	            	// part is still sent.
	            	int e = instance.getArray()[0] & 0xff;
	            	int command = instance.getCmd();
	                if(command != JOURNAL_KEYS && command != 0x80 && e != 0x1c && e != 0x00){
	                    CommandsErrors.instanceMain.setError(e);
	                }
	                
	                instance = Command.bigInstance;
	                instance.reset();
	                instance.setCmd(JOURNAL_KEYS);
	                instance.addByte(TYPE_EXP_PRIVATE);
	                instance.addToArray(keys.getExpECR(true), 0, keys.getExpECR(true).length);
	            	port.sendFrame(instance);
	            
	            	instance = port.receiveFrame();
	            	e = instance.getArray()[0] & 0xff;
	            	command = instance.getCmd();
	                if(command != JOURNAL_KEYS && command != 0x80 && e != 0x1c && e != 0x00){
	                    CommandsErrors.instanceMain.setError(e);
	                }
	                
	                instance = Command.bigInstance;
	                instance.reset();
	                instance.setCmd(JOURNAL_KEYS);
	                instance.addByte(TYPE_MODULE);
	                // The modulus bytes come from getModulusToSendECR rather than from getModulus.
	                instance.addToArray(keys.getModulusToSendECR(), 0, keys.getModulusToSendECR().length);
	            	port.sendFrame(instance);
	            
	            	instance = port.receiveFrame();
	            	e = instance.getArray()[0] & 0xff;
	            	command = instance.getCmd();
	                if(command != JOURNAL_KEYS && command != 0x80 && e != 0x1c && e != 0x00){
	                    CommandsErrors.instanceMain.setError(e);
	                }
	                
	                // Reading the keys back verifies the write. Its exception is handled by the
	                // catch below like any port error.
	                readCheck();
			    }catch (Exception e1) {
	                pd.setInstanceVisible(false);
	                JOptionPane.showMessageDialog(KeysDialog.dialog, e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
	            }finally{
	                pd.setInstanceVisible(false);
	            }
	        }
	    };
	    iClosingThread.start();
	}
	
	/**
	 * Reads the three parts from the device, stores them in keys and refreshes the fields.
	 */
	private void readFromDevice(){
		
	    Thread iClosingThread = new Thread()
	    {
	        @Override
	        public void run(){
			    ProcessingDialog pd = ProcessingDialog.getInstance();
			    pd.setInstanceVisible(true);
			    try {
			    	PortSerial port = PortSerial.getInstance();
			    	Command instance = Command.bigInstance;
			    	instance.reset();
	            	instance.setCmd(JOURNAL_KEYS);
	            	// A read frame is the command, a 0 byte, then the selector. That extra 0 byte
	            	// separates it from a write, where the selector directly follows the command.
	            	instance.addByte(0);
	            	instance.addByte(TYPE_EXP_PUBLIC);
	            	port.sendFrame(instance);
	            
	            	instance = port.receiveFrame();
	            	int e = instance.getArray()[0] & 0xff;
	            	int command = instance.getCmd();
	                // Unlike the write path, status 0x1c is not accepted here.
	                if(command != JOURNAL_KEYS && command != 0x80 && e != 0x00){
	                    CommandsErrors.instanceMain.setError(e);
	                }
	                // The key bytes start at index 3 and run for getLength() - 4 bytes. For
	                // example, a reply with getLength() 132 yields the 128 bytes at indexes 3 to
	                // 130.
	                byte[] arr = new byte[instance.getLength() - 4];
	                System.arraycopy(instance.getArray(), 3, arr, 0, arr.length);
	                // Read as an unsigned magnitude, so a leading byte of 0x80 or higher still gives a
	                // positive number.
	                BigInteger bi = new BigInteger(1, arr);
	                
	                instance = Command.bigInstance;
	                instance.reset();
	                instance.setCmd(JOURNAL_KEYS);
	                instance.addByte(0);
	                instance.addByte(TYPE_EXP_PRIVATE);
	            	port.sendFrame(instance);
	            
	            	instance = port.receiveFrame();
	            	e = instance.getArray()[0] & 0xff;
	            	command = instance.getCmd();
	                if(command != JOURNAL_KEYS && command != 0x80 && e != 0x00){
	                    CommandsErrors.instanceMain.setError(e);
	                }
	                arr = new byte[instance.getLength() - 4];
	                System.arraycopy(instance.getArray(), 3, arr, 0, arr.length);
	                BigInteger bi2 = new BigInteger(1, arr);
	                
	                // setExp takes the private exponent first and the public one second. The
	                // modulus is stored separately after the third exchange.
	                keys.setExp(bi2, bi);
	                
	                instance = Command.bigInstance;
	                instance.reset();
	                instance.setCmd(JOURNAL_KEYS);
	                instance.addByte(0);
	                instance.addByte(TYPE_MODULE);
	            	port.sendFrame(instance);
	            
	            	instance = port.receiveFrame();
	            	e = instance.getArray()[0] & 0xff;
	            	command = instance.getCmd();
	                if(command != JOURNAL_KEYS && command != 0x80 && e != 0x00){
	                    CommandsErrors.instanceMain.setError(e);
	                }
	                arr = new byte[instance.getLength() - 4];
	                System.arraycopy(instance.getArray(), 3, arr, 0, arr.length);
	                BigInteger bi3 = new BigInteger(1, arr);
	                
	                keys.setModus(bi3);
	                
	                // The fields are updated from the worker thread, once all three parts are
	                // stored.
	                expPublic.setText(keys.getPublicExp().toString(16));
	        		expPrivate.setText(keys.getPrivateExp().toString(16));
	        		modulus.setText(keys.getModulus().toString(16));
	        		
			    }catch (Exception e1) {
	                pd.setInstanceVisible(false);
	                JOptionPane.showMessageDialog(KeysDialog.dialog, e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
	            }finally{
	                pd.setInstanceVisible(false);
	            }
	        }
	    };
	    iClosingThread.start();
	}

	// Reads the keys back from the device and compares them with the local ones
	private void readCheck() throws Exception{
		// Runs on the sendToDevice worker thread. It sends the same read frames as readFromDevice
		// but keeps the results in locals, leaving keys unchanged.
		PortSerial port = PortSerial.getInstance();
    	Command instance = Command.bigInstance;
    	instance.reset();
    	instance.setCmd(JOURNAL_KEYS);
    	instance.addByte(0);
    	instance.addByte(TYPE_EXP_PUBLIC);
    	port.sendFrame(instance);
    
    	instance = port.receiveFrame();
    	int e = instance.getArray()[0] & 0xff;
    	int command = instance.getCmd();
        if(command != JOURNAL_KEYS && command != 0x80 && e != 0x00){
            CommandsErrors.instanceMain.setError(e);
        }
        byte[] arr = new byte[instance.getLength() - 4];
        System.arraycopy(instance.getArray(), 3, arr, 0, arr.length);
        BigInteger bi1 = new BigInteger(1, arr);
        
        instance = Command.bigInstance;
        instance.reset();
        instance.setCmd(JOURNAL_KEYS);
        instance.addByte(0);
        instance.addByte(TYPE_EXP_PRIVATE);
    	port.sendFrame(instance);
    
    	instance = port.receiveFrame();
    	e = instance.getArray()[0] & 0xff;
    	command = instance.getCmd();
        if(command != JOURNAL_KEYS && command != 0x80 && e != 0x00){
            CommandsErrors.instanceMain.setError(e);
        }
        arr = new byte[instance.getLength() - 4];
        System.arraycopy(instance.getArray(), 3, arr, 0, arr.length);
        BigInteger bi2 = new BigInteger(1, arr);
        
        instance = Command.bigInstance;
        instance.reset();
        instance.setCmd(JOURNAL_KEYS);
        instance.addByte(0);
        instance.addByte(TYPE_MODULE);
    	port.sendFrame(instance);
    
    	instance = port.receiveFrame();
    	e = instance.getArray()[0] & 0xff;
    	command = instance.getCmd();
        if(command != JOURNAL_KEYS && command != 0x80 && e != 0x00){
            CommandsErrors.instanceMain.setError(e);
        }
        arr = new byte[instance.getLength() - 4];
        System.arraycopy(instance.getArray(), 3, arr, 0, arr.length);
        BigInteger bi3 = new BigInteger(1, arr);
        
        // compareTo compares numeric values, so leading zero bytes in a reply cannot cause a
        // mismatch. Each difference throws, and sendToDevice shows the exception message.
        if(keys.getPublicExp().compareTo(bi1) != 0){
        	throw new Exception("Public key error!");
        }
        if(keys.getPrivateExp().compareTo(bi2) != 0){
        	throw new Exception("Public key error!");
        }
        if(keys.getModulus().compareTo(bi3) != 0){
        	throw new Exception("Public key error!");
        }
	}
}
