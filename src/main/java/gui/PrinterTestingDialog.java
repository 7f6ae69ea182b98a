/*
 * Modal dialog that lets a user exercise four cash-register devices: the display, the printer, the
 * beeper and the cash drawer. Each test button starts its own background thread. That thread shows
 * the shared ProcessingDialog, sends one or more commands, hides the dialog again and writes OK or
 * ERROR into the label beside the button. The display and printer tests build frames in the shared
 * Command.bigInstance, send them over the serial port and check each reply. The beeper and drawer
 * tests go through FiscalCommands.execCommand. OK sets success before hiding the dialog; Cancel
 * only hides it.
 */
package gui;

import cashRegister.Command;
import cashRegister.CommandsErrors;
import cashRegister.FiscalCommands;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import objects.RemoteBases;
import objects.lang.LanguageStrings;

import util.SysUtil;
import util.comPort.PortSerial;

public class PrinterTestingDialog extends JDialog implements ActionListener {

	private JPanel mainPanel;
	private HCPGreyButton okButton;
	private HCPGreyButton cancelButton;
	
	HCPGreyButton bTestDisplay;
	HCPGreyButton bTestPrinter ;
	HCPGreyButton bTestBeeper ;
	HCPGreyButton bTestDrower ;
	
	HCPLabel lTestDisplay;
	HCPLabel lTestPrinter ;
	HCPLabel lTestBeeper ;
	HCPLabel lTestDrower ;
	
	public RemoteBases base=null;
	public boolean success = false;
	
	/**
	 * REGULAR has every bit set, and BOLD is the same byte with bit 4 cleared, which gives 0xEF.
	 * print writes one of them before each printed line as its style byte.
	 */
	private static byte REGULAR = (byte)0xFF;
    private static byte BOLD = (byte)(REGULAR & ~( 1 << 4));
	
	public PrinterTestingDialog(){
		super();
		setTitle( LanguageStrings.getInstance().getStringByName( "PRINTER_TESTER_DIALOG_TITLE" ) );
		// The grid asks for seven rows and one column, but GridLayout works out the column count
		// from the fourteen components added below: (14 + 7 - 1) / 7 = 2. So each test button sits
		// beside its status label, the four fillers make two blank rows, and OK and Cancel share
		// the last row.
		mainPanel = new JPanel( new GridLayout(7,1,15,15 ) );
		mainPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
		setContentPane( mainPanel );

		bTestDisplay = new HCPGreyButton( LanguageStrings.getInstance().getStringByName( "PRINTER_TESTER_DIALOG_TEST_DISPLAY" ) );
		bTestDisplay.addActionListener( this );
		mainPanel.add( bTestDisplay );
		lTestDisplay = new HCPLabel( LanguageStrings.getInstance().getStringByName( "PRINTER_TESTER_DIALOG_LABEL_WAITHING" ), 4 );
		mainPanel.add( lTestDisplay );
		
		bTestPrinter = new HCPGreyButton( LanguageStrings.getInstance().getStringByName("PRINTER_TESTER_DIALOG_TEST_PRINTER" ) );
		bTestPrinter.addActionListener( this );
		mainPanel.add( bTestPrinter );
		lTestPrinter = new HCPLabel( LanguageStrings.getInstance().getStringByName( "PRINTER_TESTER_DIALOG_LABEL_WAITHING" ), 4 );
		mainPanel.add( lTestPrinter );
		
		bTestBeeper = new HCPGreyButton( LanguageStrings.getInstance().getStringByName( "PRINTER_TESTER_DIALOG_TEST_BEEPER" ) );
		bTestBeeper.addActionListener( this );
		mainPanel.add( bTestBeeper );
		lTestBeeper = new HCPLabel( LanguageStrings.getInstance().getStringByName( "PRINTER_TESTER_DIALOG_LABEL_WAITHING" ), 4 );
		mainPanel.add( lTestBeeper );
		
		bTestDrower = new HCPGreyButton( LanguageStrings.getInstance().getStringByName( "PRINTER_TESTER_DIALOG_TEST_DROWER" ) );
		bTestDrower.addActionListener( this );
		mainPanel.add( bTestDrower );
		lTestDrower = new HCPLabel( LanguageStrings.getInstance().getStringByName( "PRINTER_TESTER_DIALOG_LABEL_WAITHING" ), 4 );
		mainPanel.add( lTestDrower );
		
		mainPanel.add( new JComponent(){} );  //add place filler
		mainPanel.add( new JComponent(){} );
		mainPanel.add( new JComponent(){} );
		mainPanel.add( new JComponent(){} );
		okButton = new HCPGreyButton( "Ok" );
		okButton.addActionListener(this );
		cancelButton = new HCPGreyButton( "Cancel" );
		cancelButton.addActionListener( this );
		//--- make two sub panles to fix the look of the buttons
		JPanel pp1 = new JPanel( new GridLayout(1,1,5,5 ) );
		// A 50-pixel inset on the left of OK and on the right of Cancel narrows both buttons
		// toward the middle of the row.
		pp1.setBorder( new EmptyBorder( 0, 50, 0, 0 ) );
		pp1.add( okButton );
		JPanel pp2 = new JPanel( new GridLayout(1,1,5,5 ) );
		pp2.setBorder( new EmptyBorder( 0, 0, 0, 50 ) );
		pp2.add( cancelButton );
		mainPanel.add( pp1 );
		mainPanel.add( pp2 );
		pack();
		setResizable( false );
		// Because the dialog is modal, the caller's setVisible(true) blocks until OK or Cancel
		// hides it; success then tells which of the two was used.
		setModal( true );
		setLocationRelativeTo( (GlavniFrame)GlavniFrame.getInstance());
		getRootPane().setDefaultButton( okButton );
	}
	
	/**
	 * OK and Cancel close the dialog. Each test button starts its own thread and returns at once,
	 * so the dialog keeps handling clicks while a test runs.
	 */
	public void actionPerformed( ActionEvent e ) {

		if( e.getSource()==okButton ) {
			success=true;
			setVisible(false);
		}else if( e.getSource()==cancelButton ) {
			setVisible(false);
		}else if( e.getSource()==bTestDisplay ) {
			testDisplay();
		}else if( e.getSource()==bTestPrinter ) {
			testPrinter();
		}else if( e.getSource()==bTestBeeper ) {
			testBeeper();
		}else if( e.getSource()==bTestDrower ) {
			testDrower();
		}
	}

	/**
	 * On failure, the catch hides the modal, always-on-top processing dialog before showing the
	 * error message, and the finally hides it once more. The early return keeps the label at
	 * ERROR, because OK is set only after the try completes.
	 */
	private void testDrower() {
		new Thread(){
			public void run(){
				ProcessingDialog pd = ProcessingDialog.getInstance();
				pd.setInstanceVisible(true);
				try {
					FiscalCommands.execCommand( Command.COMMAND_DRAWER_OPEN );
				}catch (Exception e1) {
					pd.setInstanceVisible(false);
					JOptionPane.showMessageDialog( mainPanel , e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE );
					lTestDrower.setText("ERROR");
					return;
				}finally{
					pd.setInstanceVisible(false);
				}
				lTestDrower.setText("OK");
			}
		}.start();
	}

	/**
	 * Sounds the beeper three times, half a second apart; the first failing command ends the loop
	 * and the test.
	 */
	private void testBeeper() {
		new Thread(){
			public void run(){
				ProcessingDialog pd = ProcessingDialog.getInstance();
				pd.setInstanceVisible(true);
				try {
					for(int i=0; i<3; i++){
						SysUtil.delay(500);
						FiscalCommands.execCommand( 34 ); //beeper
					}
				}catch (Exception e1) {
					pd.setInstanceVisible(false);
					JOptionPane.showMessageDialog( mainPanel , e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE );
					lTestBeeper.setText("ERROR");
					return;
				}finally{
					pd.setInstanceVisible(false);
				}
				lTestBeeper.setText("OK");
			}
		}.start();
	}

	/**
	 * Prints the test text twice: first in the regular style without a cut, then in bold with
	 * cutPaper set, so only the second run can ask for a cut.
	 */
	private void testPrinter() {
		new Thread(){
			public void run(){
				ProcessingDialog pd = ProcessingDialog.getInstance();
				pd.setInstanceVisible(true);
				try {
					// printer test		
					print(REGULAR, false);
					print(BOLD, true);
				}catch (Exception e1) {
					pd.setInstanceVisible(false);
					JOptionPane.showMessageDialog( mainPanel , e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE );
					lTestPrinter.setText("ERROR");
					return;
				}finally{
					pd.setInstanceVisible(false);
				}
				lTestPrinter.setText("OK");
			}
		}.start();
	}

	/**
	 * Flashes the test text on the display three times. Each cycle waits 500 ms, shows the text,
	 * waits 500 ms and then blanks the display, about three seconds in all.
	 */
	private void testDisplay() {
		new Thread(){
			public void run(){
				ProcessingDialog pd = ProcessingDialog.getInstance();
				pd.setInstanceVisible(true);
				try {
					for(int i=0; i<3; i++){
						SysUtil.delay(500);
						displayTest();
						SysUtil.delay(500);
						displayBlank();
					}
				}catch (Exception e1) {
					pd.setInstanceVisible(false);
					JOptionPane.showMessageDialog( mainPanel , e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE );
					lTestDisplay.setText("ERROR");
					return;
				}finally{
					pd.setInstanceVisible(false);
				}
				lTestDisplay.setText("OK");
			}
		}.start();
	}
	

	/**
	 * Sends one DISPLAY_PRINT frame that holds the test text twice. The frame reuses the shared
	 * Command.bigInstance, so reset has to come first to drop whatever an earlier command left in
	 * it.
	 */
	public void displayTest()throws Exception{
		Command instance		=	Command.bigInstance;
		PortSerial port		=	PortSerial.getInstance();
		instance.reset();
		instance.setCmd( Command.DISPLAY_PRINT );
		SysUtil.formatForSend( "TESTIRANJE DISPLEJA.", instance );
		SysUtil.formatForSend( "TESTIRANJE DISPLEJA.", instance );
			
		port.sendFrame( instance );
		// The reply replaces the local reference. Its first byte, masked to 0..255, is taken as
		// the error code, and it is recorded only when the reply's command differs from
		// DISPLAY_PRINT and the code is nonzero.
		instance=port.receiveFrame();
		int e=(instance.getArray()[0])&0x00FF;
		if(Command.DISPLAY_PRINT!=instance.getCmd() && e!=0){
			CommandsErrors.instanceMain.setError(e);
		}
	}
	
	/**
	 * Does the same exchange as displayTest, but the payload is 40 spaces, which writes over the
	 * displayed text.
	 */
	public void displayBlank()throws Exception{
		Command instance		=	Command.bigInstance;
		PortSerial port		=	PortSerial.getInstance();
		instance.reset();
		instance.setCmd( Command.DISPLAY_PRINT );
		for(int i=0; i<40; i++){
			instance.addByte(' ');
		}
		port.sendFrame( instance );
		instance=port.receiveFrame();
		int e=(instance.getArray()[0])&0x00FF;
		if(Command.DISPLAY_PRINT!=instance.getCmd() && e!=0){
			CommandsErrors.instanceMain.setError(e);
		}
	}
	
	/**
	 * Pads the test text into lines of PRINTER_SIZE characters and sends it as one or more frames
	 * of command 26, with FLAG written before each line. A frame's first byte is the cut request:
	 * it is 1 only when cutPaper is set and fewer than 511 characters remain at the start of that
	 * frame.
	 */
	public void print(int FLAG, boolean cutPaper)throws Exception{
		int PRINTER_SIZE = 22;
		if(GlavniFrame.PRINTER){
			PRINTER_SIZE = 32;
		}
		String text = "TESTING PRINTER...                 TESTING PRINTER...                 TESTING PRINTER...                 TESTING PRINTER...                 TESTING PRINTER...                  TESTING PRINTER...                  TESTING PRINTER...                  TESTING PRINTER...                  TESTING PRINTER..."; 
		

		String out="";
		
		// Newlines come back as tokens of their own, and each newline that follows another adds a
		// full line of spaces. This test text has no newline, so it comes back as a single token.
		// That token gets PRINTER_SIZE minus (its length modulo 22) spaces appended.
		StringTokenizer tock = new StringTokenizer( text, "\n", true );
		String pom;
		int ll;
		while(tock.hasMoreTokens()){
			pom = tock.nextToken();
			while(pom.equals("\n") && tock.hasMoreTokens()){
				pom = tock.nextToken();
				if(pom.equals("\n")){
					for(int i=0; i<PRINTER_SIZE; i++ ) out+=' ';
				}
			}
			ll = pom.length()%22;
			out+= (pom);
			for(;ll<PRINTER_SIZE;ll++) out+=' ';
		}

		int len = out.length();
		Command instance		=	Command.bigInstance;
		int tt;
		for(int pos=0; pos<len;){
			instance.reset();
			instance.setCmd(26);
			instance.addByte( ((len-pos)<511 && cutPaper)? 1 : 0);
			
			// Lines are added while the frame position plus one line and its flag byte stays below
			// 512. The last line takes only what is left: with 32 characters per line and 10
			// remaining, tt is 10.
			while( (instance.getPos()+PRINTER_SIZE+1)<512 && pos<len ){
				tt = ((pos+PRINTER_SIZE<len)?PRINTER_SIZE:len-pos);
				instance.addByte(FLAG);
				SysUtil.formatForSend( out.substring(pos,pos+tt), instance );
				pos+=tt;
			}
			PortSerial port = PortSerial.getInstance();
			port.sendFrame( instance );
			// The reply is read into the same Command. Its first byte is the error code, which is
			// recorded only when the reply command is not 26 and the code is nonzero.
			port.receiveFrame( instance );
			int e=(instance.getArray()[0])&0x00FF;
			if(26!=instance.getCmd() && e!=0){
				CommandsErrors.instanceMain.setError(e);
			}
		}
	}
}
