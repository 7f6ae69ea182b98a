/*
 * Printer test dialog that lays out the text area's contents as fixed-width rows and sends them to
 * the printer over the serial port, in regular or bold style. Button clicks only hand a job code
 * to a background thread started when the dialog is created. That thread runs print and then
 * clears the job, and a click while a job is still pending is rejected with a busy message. print
 * pads each line to whole rows of Header_Advertisement.SIZE_ROW characters and packs as many rows
 * as fit into each command-26 frame. It shows progress in ProcessDialog and checks each reply for
 * an error code.
 */
package gui;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.Header_Advertisement;
import objects.lang.LanguageStrings;

import util.SysUtil;
import util.comPort.PortSerial;

public class TestPrinterDialog extends JDialog implements ActionListener {
	// GUI
	private HCPGreyButton stampaj;
	private HCPGreyButton stampajBold;
	private HCPCheckBox cutPaper;
	private JScrollPane scr;
	private JTextArea text;
	// Panel
	private JPanel mainPane;
	private JPanel westPane;
	//icons
	private ImageIcon slikaPrint=new ImageIcon("images/print.png");
	// Threads
	private MainThread runner= new MainThread();
	// CONSTANT
	private static byte REGULAR=(byte)0xFF;
	/**
	 * BOLD is REGULAR with bit 0x10 cleared. One of these two flags goes in front of every row
	 * sent.
	 */
	private static byte BOLD =(byte)(REGULAR & ~0x10);

	public TestPrinterDialog() {
		super(GlavniFrame.getInstance(), "PRINTER TEST", false);
		//Content
		// 1.Main panel
		mainPane=new JPanel(new BorderLayout(5, 5));
		mainPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			// 2.West panel
			westPane=new JPanel(new GridLayout(12, 1, 5, 5));
				// Stampaj
				stampaj= new HCPGreyButton("PRINT");
				stampaj.setIcon(slikaPrint);
				stampaj.addActionListener(this);
				stampaj.setActionCommand("PRINT");
				westPane.add(stampaj);
				// Bold
				stampajBold= new HCPGreyButton("PRINT BOLD");
				stampajBold.setIcon(slikaPrint);
				stampajBold.addActionListener(this);
				stampajBold.setActionCommand("PRINT_BOLD");
				westPane.add(stampajBold);
				// Cut
				cutPaper= new HCPCheckBox("CUT PAPER",true);
				cutPaper.addActionListener(this);
				westPane.add(cutPaper);
				//SCROL
				text= new JTextArea();
				text.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
				text.setLineWrap(true);
				text.setRows(10);
				text.setFont(new Font("Courier New", Font.PLAIN, 12));
				scr=new JScrollPane(text,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			mainPane.add(scr,BorderLayout.CENTER);
			mainPane.add(westPane,BorderLayout.WEST);
		// ADD
		Container contentPane=getContentPane();
		contentPane.add(mainPane, BorderLayout.CENTER);
		//DISIGN
		int width=300;
		// The content area is wider when GlavniFrame.PRINTER is set.
		if(GlavniFrame.PRINTER)
			width=370;
		contentPane.setPreferredSize(new Dimension(width, 400));
		setResizable(false);
		pack();
		//KEYS
		InputMap mapIn=mainPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"e");
		ActionMap actMap=mainPane.getActionMap();
		actMap.put("e", new AbstractAction() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setVisible(false);
			}
		});
		setLocationRelativeTo(GlavniFrame.getInstance());
	}

	//EVENT
	@Override
	public void actionPerformed(ActionEvent e){
		String s=e.getActionCommand();
		try {
			// Only the two print commands are acted on here. Other action commands, such as the
			// cut checkbox's, do nothing, because the checkbox state is read inside print.
			if(s.equalsIgnoreCase("PRINT"))
				runner.setJob(runner.PRINT);
			else if(s.equalsIgnoreCase("PRINT_BOLD"))
				runner.setJob(runner.PRINT_BOLD);
		} catch (Exception e1) {
			// Shows the busy message from setJob when a job is still pending.
			JOptionPane.showMessageDialog(this, e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// THREADS
	private class MainThread extends Thread {
		public final static byte PRINT=1;
		public final static byte PRINT_BOLD=2;
		// Variables
		private int job=0;
		// instance
		public MainThread() {
			start();
		}
		
		// POSALJI POSAO
		public synchronized void setJob(int j) throws Exception {
			// The main frame's monitor is also held while the job is checked and stored. A job
			// value of 0 means idle.
			synchronized (GlavniFrame.getInstance()) {
				if(job!=0)
					throw new Exception(LanguageStrings.getProgramIsBusy());
				job = j;
				notify();
			}
		}
		//ZUZMI POSAO
		public synchronized int getJob() {
			// Polls in 100 ms slices until setJob stores a non-zero job, and ignores any
			// interruption.
			while(job==0) {
				try {
					// POSAO NIJE DODEN
					wait(100);
				} catch (InterruptedException e) {
				}
			}
			return job;
		}

		// RUN thread
		@Override
		public void run() {
			while(true) {
				// UZMI POSAO, AKO IMA
				getJob();
				// The switch reads the field job, which getJob has just seen as non-zero. An
				// unknown code does nothing and is then cleared.
				try {
					// POKRENI POSAO
					switch(job) {
						case PRINT: {
							print(REGULAR);
							break;
						}
						case PRINT_BOLD: {
							print(BOLD);
							break;
						}
					}
				} catch (Exception e) {
					// Any exception from print is shown here, and the loop goes on with the job
					// reset below.
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage()," ERROR", JOptionPane.ERROR_MESSAGE);
				}
				//Postavi na nulu
				job=0;
			}
		}
	}
	
	// PRINT
	public void print(int FLAG) throws Exception {
		final int PRINTER_SIZE=Header_Advertisement.SIZE_ROW;
		String str=text.getText();
		StringBuilder sb= new StringBuilder();
		int pos=0;
		// formatiraj string
		StringTokenizer tock=new StringTokenizer(str,"\n",true);
		while(tock.hasMoreTokens()) {
			// Uzmi novi red
			String pom=tock.nextToken();
			// Ubaci prazan red za svaki dodatni prijelom
			while(pom.equals("\n") && tock.hasMoreTokens()) {
				// Each newline after the first in a run becomes one blank row. For example,
				// "ab\n\ncd" yields row "ab", a blank row, then row "cd".
				pom=tock.nextToken();
				if(pom.equals("\n")) {
					//Prazan red
					for(int i=0;i<PRINTER_SIZE;i++)
						sb.append(' ');
				}
			}
			// Pads the line up to the next row boundary. With 32-character rows, a 40-character
			// line gets 24 spaces and fills two rows.
			int ll=pom.length() % PRINTER_SIZE;
			// ucitaj red
			sb.append(pom);
			for(; ll < PRINTER_SIZE; ll++)
				sb.append(' ');
		}
		// OBRADJENI STRING
		String out=sb.toString();
		int len=out.length();
		Command instance=Command.bigInstance;
		// Azurriraj debar
		ProcessDialog pd=ProcessDialog.getInstance();
		// The bar gets one step per row. Empty text gives no rows, so the loop below sends
		// nothing.
		pd.setMaximum(len / PRINTER_SIZE);
		pd.setVisible(true);
		pos=0;
		try {
			// ostatak
			while(pos<len) {
				// Each pass builds one command-26 frame. Its first data byte asks for a paper cut
				// only when fewer than 511 characters remain and the checkbox is ticked. Rows,
				// each led by FLAG, are then added while the position plus one row and its flag
				// byte stays under 512.
				instance.reset();
				// send cmd
				instance.setCmd(26);
				// formatiraj
				instance.addByte(len - pos < 511 && cutPaper.isSelected() ? 1 : 0);
				// Ispuni
				for( ; (instance.getPos() + PRINTER_SIZE + 1) < 512 && pos<len ; ) {
					// posalji odgoavarajuci dio
					int tt=pos+PRINTER_SIZE < len ? PRINTER_SIZE : len-pos;
					//Flag
					instance.addByte(FLAG);
					//formatiraj
					SysUtil.formatForSend(out.substring(pos, pos+tt), instance);
					pos+=tt;
					// The bar advances once per row added to the frame.
					pd.increaseBar();
				}
				//Posalji
				PortSerial port=PortSerial.getInstance();
				port.sendFrame(instance);
				//Prihvati respons
				Command cc=port.receiveFrame();
				// The reply's first byte is read as an unsigned value from 0 to 255.
				int e=cc.getArray()[0]&0x000000FF;
				if( 26!=cc.getCmd() ) {
					// A non-zero code is passed to CommandsErrors only when the reply's command
					// differs from 26.
					if(e!=0){
						CommandsErrors.instanceMain.setError(e);
					}
				}
			}
		} finally {
			// The progress dialog is hidden even when sending or receiving throws.
			pd.setVisible(false);
		}
	}
}
