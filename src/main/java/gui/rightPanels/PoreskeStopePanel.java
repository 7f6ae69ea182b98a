/*
 * Builds the VAT rate tab: the rate table with file and print buttons under it, help text in the
 * centre and a save bar on top. As in the cashier tab, clicks only pass a job code to one
 * background worker, which runs one job at a time and rejects clicks while busy. The file jobs
 * move the shared rate array FiscallObjects.poreskeStope to and from a binary file. The file holds
 * an 18-byte rate block, two bytes per rate with the low byte first. It is followed by a four-byte
 * little-endian time in seconds since the device epoch.
 */
package gui.rightPanels;

import cashRegister.FiscalCommands;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HCPfileChooser;
import gui.HelpLabel;
import gui.SavePanel;
import gui.TimeChooserDialog;

import hcp.constants.Constants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.FiscallObjects;
import objects.lang.LanguageStrings;
import objects.wrappers.FiscallObjectsWrapper;

import tables.PSJMOTables.TablePS;

public final class PoreskeStopePanel extends RightPanel implements ActionListener {
	
	private JPanel tp;
	private JPanel outerPanel;
	private JPanel inPanel;
	private JPanel buttonPanel;
	private JScrollPane scr;
	private SavePanel sp;
	/**
	 * Static and replaced by each constructor call; the worker redraws this table after loading
	 * rates.
	 */
	public static TablePS tps;
	
	private HCPGreyButton readBinFile;
	private HCPGreyButton writeBinFile;
	
	/**
	 * Started by its own constructor when this field is initialized, before the panel constructor
	 * body runs.
	 */
	public LoginThread runner = new LoginThread();
	
	public PoreskeStopePanel () {
		super(LanguageStrings.getInstance().getStringByName("VATS_PANEL_BUTTON"), 'P', LanguageStrings.getInstance().getStringByName("VATS_PANEL_BUTTON_TOOLTIP"));
		setLayout(new BorderLayout(10, 10));
		sp = new SavePanel(LanguageStrings.getInstance().getStringByName("VATS_PANEL_LABEL"));
		tp = new JPanel(new BorderLayout(10,10));
		tps = new TablePS();
		
		outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout(10, 10));
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(HCPColors.getColorM2st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("VATS_PANEL_HELP_LABEL")), BorderLayout.NORTH);
		add(outerPanel, BorderLayout.CENTER);
		
		inPanel = new JPanel();
		inPanel.setLayout(new BorderLayout(10, 10));
		inPanel.setIgnoreRepaint(true);
		inPanel.setBackground(HCPColors.getColorM2st());
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
		
		JTextArea text = new JTextArea();
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setFont(GlavniFrame.font);
		text.setText(LanguageStrings.getInstance().getStringByName("VATS_PANEL_HELP_TEXT_0"));
		
		// Appends VATS_PANEL_HELP_TEXT_1, _2, ... until a lookup or append throws; the swallowed
		// exception is the only way out of the loop.
		int i=1;
		try {
			while(true){
				text.append("\r\n\r\n");
				text.append(LanguageStrings.getInstance().getStringByName("VATS_PANEL_HELP_TEXT_" + i++));
			}
		}catch(Exception e){}
		
		ImageIcon slikaCash = new ImageIcon("images/CashSmall.png");
		buttonPanel = new JPanel(new GridLayout(1,2,30,30));
		buttonPanel.setPreferredSize(new Dimension(507,60));
		buttonPanel.setBackground(HCPColors.getColorM2st());
		buttonPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(15, 30, 15, 30)));
		
		readBinFile = new HCPGreyButton("Read binary file");
		readBinFile.addActionListener(this);
		readBinFile.setActionCommand("READ");
		readBinFile.setIcon(slikaCash);
		buttonPanel.add(readBinFile);
		
		writeBinFile = new HCPGreyButton("Write to binary file");
		writeBinFile.addActionListener(this);
		writeBinFile.setActionCommand("WRITE");
		writeBinFile.setIcon(slikaCash);
		buttonPanel.add(writeBinFile);
		
		JPanel printPanel = new JPanel(new GridLayout(1,2,30,30));
		printPanel.setPreferredSize(new Dimension(507,60));
		printPanel.setBackground(HCPColors.getColorM2st());
		printPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(15, 30, 15, 30)));
		
		HCPGreyButton printButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINT_SETTINGS"));
		printButton.setToolTipText(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINT_SETTINGS_TOOLTIP"));
		printButton.addActionListener(this);
		printButton.setActionCommand("PRINT");
		printButton.setIcon(slikaCash);
		printPanel.add(printButton);
		printPanel.add(new JLabel());
		
		JScrollPane scrText = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		inPanel.add(scrText, BorderLayout.CENTER);
		
		outerPanel.add(inPanel, BorderLayout.CENTER);
		
		scr = new JScrollPane(tps, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scr.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		
		tp.add(scr, BorderLayout.CENTER);
		// Stacks the file buttons above the print row, where the empty label keeps the print
		// button at half width.
		JPanel southPanel = new JPanel(new GridLayout(2, 1, 5, 5));
		southPanel.add(buttonPanel);
		southPanel.add(printPanel);
		tp.add(southPanel, BorderLayout.SOUTH);
		
		add(tp, BorderLayout.WEST);
		
		add(sp, BorderLayout.NORTH);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		
		try{
			if(s.equalsIgnoreCase("READ"))
				runner.setJob(LoginThread.READ);
			else if(s.equalsIgnoreCase("WRITE"))
				runner.setJob(LoginThread.WRITE);
			else if(s.equalsIgnoreCase("PRINT"))
				runner.setJob(LoginThread.PRINT);
		}catch(Exception ex) {
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private class LoginThread extends Thread {
		public static final byte READ = 1;
		public static final byte WRITE = 2;
		public static final byte PRINT = 3;
		
		private int job = 0;
		
		public LoginThread(){
			start();
		}
		
		/**
		 * Rejects a new code while job is non-zero, then wakes the worker waiting in getJob.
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
					wait(100);
				}
				catch (InterruptedException ex){}
			}
			return job;
		}
		
		@Override
		public void run() {
			// job is cleared only after the job and any dialog it opens have finished, since the
			// dialogs block this thread until closed.
			while(true){
				getJob();
				try{
					switch(job){
					case READ:
						readFile();
						break;
					case WRITE:
						writeFile();
						break;
					case PRINT:
						// Printing goes through the fiscal command helper rather than a frame
						// built here.
						FiscalCommands.execCommand(33);
						break;
					}
				}catch(Exception e){
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
				job = 0;
			}
		}
		
		private void readFile() throws Exception{
			HCPfileChooser fc = new HCPfileChooser("bin");
			fc.setAcceptAllFileFilterUsed(true);
			// A null file means no file was chosen, and nothing is changed.
			File file = fc.openFile();
			if(file == null)
				return;
			
			InputStream is = new FileInputStream(file);
			
			byte[] b = new byte[18]; //velicina memorije poreskih stopa
			int pos = 0;
			int len = 0;
			
			Calendar cal = (Calendar) Calendar.getInstance().clone();
			long time = 0;
			int pom = 0;
			try{
				// read may return fewer bytes than asked, so the loop keeps filling from pos until
				// 18 bytes are in or the stream ends. On a short file the remaining bytes stay 0
				// and decode as rate 0.
				while((len = is.read(b, pos, b.length - pos)) > 0){
					pos += len;
					if(pos == b.length)
						break;
				}
				
				// Requires VATS_MAX_NUMBER * 2 <= 18. Each rate is little-endian: bytes 0xD0, 0x07
				// give 0x07D0 = 2000 in vrednost and 20.0 in pravaVrednost.
				for(int i=0; i<Constants.VATS_MAX_NUMBER; i++){
					int pomi = 0;
					//ls bajt pa ms bajt
					pomi = (b[i *2] & 0xFF);
					pomi |= (b[i*2 + 1] & 0xFF) << 8;
					
					FiscallObjects.poreskeStope[i].vrednost = pomi;
					FiscallObjects.poreskeStope[i].pravaVrednost = pomi / 100.0;
				}
				
				// The four bytes after the rate block are the time, low byte first: bytes 0x10,
				// 0x0E, 0, 0 give 0x0E10 = 3600 seconds.
				for(int i=0; i<4; i++){
					pom = is.read();
					pom <<= i*8;
					time |= pom;
				}
			}finally{
				is.close();
			}
			
			// Converts seconds to milliseconds, then shifts from the device epoch to the Java
			// epoch. It then subtracts the hour offset that getADDER returns for that instant;
			// writeFile applies these steps in reverse.
			time *= 1000L;
			//HCP epoch time
			time += 946684800000L;
			//pomeraj u satima
			time -= FiscallObjectsWrapper.getADDER(time) * 3600 * 1000;
			cal.setTimeInMillis(time);
			
			// The rates were replaced in place, so the table is revalidated and repainted to show
			// the loaded values.
			tps.revalidate();
			tps.repaint();
			
			JOptionPane.showMessageDialog(tps, "Table time: " + cal.getTime().toString());
			
		}
		
		private void writeFile() throws Exception{
			HCPfileChooser fc = new HCPfileChooser("bin");
			fc.setAcceptAllFileFilterUsed(true);
			File file = fc.saveFile();
			
			if(file == null)
				return;

			byte[] b = new byte[18]; //velicina memorije poreskih stopa
			int t = 0;
			
			// Inverse of the decoding in readFile: 2000 is written as (byte)2000 = 0xD0, then 2000
			// >> 8 = 7. Only the low 16 bits of each vrednost are kept, and bytes past
			// VATS_MAX_NUMBER * 2 stay 0.
			for(int i=0; i<Constants.VATS_MAX_NUMBER; i++){
				int pomi = FiscallObjects.poreskeStope[i].vrednost;
				//ls bajt pa ms bajt
				b[i*2] = (byte)pomi;
				pomi >>= 8;
				b[i*2 + 1] = (byte)pomi;
			}
			
			TimeChooserDialog tc = new TimeChooserDialog();
			long time = tc.getTime();
			// A time of 0 or less returns before the chosen file is touched.
			if(time <= 0)
				return;
			
			//pomeraj u satima
			time += FiscallObjectsWrapper.getADDER(time) * 3600 * 1000;
			//HCP epoch time
			time -= 946684800000L; 
			
			// Converts milliseconds to whole seconds, truncated and narrowed to int for the
			// four-byte field.
			t = (int)(time/1000);
			
			FileOutputStream os = null;
			// The old file is deleted only now, after both the file and the time have been chosen.
			if(file.exists())
				file.delete();
			try{
				os = new FileOutputStream(file);
				os.write(b);
				
				// write(int) keeps only the low 8 bits, so the unsigned shift writes t as four
				// bytes, low byte first, in the order readFile expects.
				for(int i=0; i<4; i++)
					os.write(t>>>(i*8));
				
				os.flush();
				
			}finally{
				if(os != null)
					os.close();
			}
			
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), 
					"OK", JOptionPane.INFORMATION_MESSAGE);
			
		}
		
	}
	
	
}
