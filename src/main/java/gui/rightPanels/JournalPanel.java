/*
 * Reads a cash register's journal memory over the serial port into a binary file, parses files of
 * fixed 20-byte records into journal objects listed in a text area, and sends the device reset
 * (74) and line-generation (73) commands. It also hands the parsed journal to Journal.writeToBase
 * and opens RacuniMySQLDialog. The side buttons and the popup menu never do this work themselves:
 * they pass a job id to one MainThread worker, which runs the matching method off the event thread
 * and shows any exception in a dialog. The worker accepts one job at a time, and a request made
 * while a job is queued or running is refused with a busy message.
 */
package gui.rightPanels;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HCPfileChooser;
import gui.HelpLabel;
import gui.PopupListener;
import gui.ProcessingDialog;
import gui.RacuniMySQLDialog;
import gui.SavePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;

import journal.Journal;
import journal.JournalObjArticle;
import journal.JournalObjArticleBarcode;
import journal.JournalObjBus;
import journal.JournalObjCashear;
import journal.JournalObjPaid;
import journal.JournalObjRabatMarza;

import objects.lang.LanguageStrings;

import util.BufferByte;
import util.comPort.PortSerial;
import util.comPort.SerialPortException;

public final class JournalPanel extends RightPanel
{
	// Vreme u zapisima kase se broji u sekundama od 01.01.2000. 00:00:00 GMT
	public static final long START_TIME = 946684800000L;

	/**
	 * This formatter is static and used by the static regulateJournalRecord, so a JournalPanel
	 * must have been constructed before any record is parsed. Each new panel replaces it, and it
	 * is set to GMT to match the device clock base.
	 */
	private	static	SimpleDateFormat	dataf;

	/**
	 * The text area is static, so each new panel replaces the single shared journal view.
	 */
	public	static	JTextArea			text;
	private final   JScrollPane			scr;
	private final  	SavePanel  			sp;
	private			JSplitPane			splitVerPanel;
	/**
	 * Building the MainThread starts its loop at once, so every panel owns a running worker from
	 * construction on.
	 */
	private 		MainThread 			runner  = new MainThread();
	private final  	JButton				hideAll;
	private			JPanel				leftPanel;
		
	private 		HCPGreyButton		read, reset, write;

	public JournalPanel()
	{
		super(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_BUTTON"), 'Z',LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_BUTTON_TOOLTIP")
		);
		dataf	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dataf. setTimeZone(TimeZone.getTimeZone("GMT"));
		
		setLayout(new BorderLayout(10,10));
		sp = new SavePanel(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_LABEL"));
		text = new JTextArea()
		{
			public JToolTip createToolTip ()
			{
				JToolTip tip = new JToolTip()
				{
				};
				
				tip.setBackground(HCPColors.getColorM4st());
				return tip;
			}						
		}; 

		text.setFont(new Font("SansSerif",Font.PLAIN,10));
		text.setEditable(false);				
		text.setTabSize(20);
		scr = new JScrollPane(text, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scr.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		this.add(sp, BorderLayout.NORTH);
		JPanel outerPanel = new JPanel();
		outerPanel.setMinimumSize(new Dimension(0,0));
		outerPanel.setLayout(new BorderLayout(10, 10));				
		
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(HCPColors.getColorM2st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5,5,5,5)));
		outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_HELP_LABEL")), BorderLayout.NORTH);

		JPanel inPanel  = new JPanel();

		inPanel.setLayout(new BorderLayout(10, 10));				
		inPanel.setIgnoreRepaint(true);
		inPanel.setBackground(HCPColors.getColorM2st());
		
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5,5,5,5)));

		JTextArea textHelp  = new JTextArea();
		textHelp.setWrapStyleWord(true);
		textHelp.setLineWrap(true);
		textHelp.setEditable(false);
		textHelp.setFont(GlavniFrame.font);
		textHelp.setText(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_HELP_TEXT_0"));

		// Delovi pomoci se citaju redom dok sledeci kljuc ne izazove izuzetak
		int i = 1;
		while(true)
		{
			try
			{
				textHelp.append("\r\n\r\n");			
				textHelp.append(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_HELP_TEXT_" + i++));
			}
			catch(Exception e)
			{
				break;
			}
		}

		JScrollPane  scrText  = new JScrollPane(textHelp, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		inPanel.add(scrText, BorderLayout.CENTER);
		outerPanel.add(inPanel, BorderLayout.CENTER);

			
		// A resize weight of 1.0 gives all extra width to the journal text, and the large first
		// divider location pushes the help panel almost out of view at start.
		splitVerPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, scr, outerPanel);				
		splitVerPanel.setOneTouchExpandable(true);
		splitVerPanel.setResizeWeight(1.0d);
		splitVerPanel.setDividerLocation(2000);
		splitVerPanel.setLastDividerLocation(500);
		
		this.add(splitVerPanel, BorderLayout.CENTER);

		text.setToolTipText(
		                    "<html><u>" + LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_TOOLTIP_0") + 
		                    "</u><br><u>" + LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_TOOLTIP_1") + 
		                    "</u><br><u>" + LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_TOOLTIP_2") + "</u><br>"
		  																				+ "</html>");
		// Each menu item's mnemonic doubles as its command key in PopListener, so a changed
		// mnemonic must be changed in that switch as well.
		JPopupMenu popMenu = new JPopupMenu();
		PopupListener popUp = new PopupListener(popMenu);
		PopListener ppl = new PopListener();
		text.addMouseListener(popUp);
		JMenuItem item = new JMenuItem(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_SUBMENU_0"));
		item.addActionListener(ppl);
		item.setMnemonic('R');
		popMenu.add(item);
		
																				
		popMenu.addSeparator();

		item = new JMenuItem(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_SUBMENU_1"));
		item.addActionListener(ppl);
		item.setMnemonic('3');
		popMenu.add(item);

		popMenu.addSeparator();
		
		item = new JMenuItem(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_SUBMENU_2"));
		item.addActionListener(ppl);
		item.setMnemonic('B');
		popMenu.add(item);

		popMenu.addSeparator();

		item = new JMenuItem(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_SUBMENU_3"));
		item.addActionListener(ppl);
		item.setMnemonic('7');
		popMenu.add(item);

		popMenu.addSeparator();

		item = new JMenuItem(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_SUBMENU_4"));
		item.addActionListener(ppl);
		item.setMnemonic('G');
		popMenu.add(item);

		popMenu.addSeparator();

		item = new JMenuItem(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_SUBMENU_5"));
		item.addActionListener(ppl);
		item.setMnemonic('L');
		popMenu.add(item);

		leftPanel = new JPanel();
		// The grid keeps a fixed 19 slots, so the three buttons and their blank label spacers stay
		// the same height whatever the panel's height.
		leftPanel.setLayout(new GridLayout (19, 1, 0, 2));
		leftPanel.setBackground(HCPColors.getColorM2st());
		leftPanel.setPreferredSize(new Dimension(15, 500));
		leftPanel.setIgnoreRepaint(true);
		leftPanel.setOpaque(false);
		
		hideAll = new JButton(">>");
		hideAll.setOpaque(false);
		hideAll.setHorizontalAlignment(SwingConstants.LEFT);
		hideAll.setBackground(HCPColors.getColorM2st());
		hideAll.setForeground(HCPColors.getColorM3st());
		hideAll.setBorder(new MatteBorder(1,1,1,1,HCPColors.getColorM2st()));
		hideAll.setFont(GlavniFrame.font);
		this.setFont(GlavniFrame.font);
		// The button's own text stores the state: "<<" means the column is open at 200 px, and
		// ">>" means it is folded to 15 px with the action buttons hidden.
		hideAll.addActionListener(new ActionListener   ()
				{
					public void actionPerformed(ActionEvent e)
					{
						boolean visible = hideAll.getText().equalsIgnoreCase("<<");
						
						if(visible == false)
						{
							leftPanel.setPreferredSize(new Dimension(200, 500));
							hideAll.setText("<<");
							setAllVisible(true);
						}
						else
						{						
							leftPanel.setPreferredSize(new Dimension(15, 500));
							hideAll.setText(">>");
							setAllVisible(false);
						}
					}				
				});
		leftPanel.add(hideAll);
		this.add(leftPanel, BorderLayout.WEST);
		leftPanel.add(new JLabel());
		reset = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_SUBMENU_0"));
		// The button only queues a job, and a busy worker makes setJob throw, whose message is
		// shown here.
		reset.addActionListener(new ActionListener()
   		{
   			public void actionPerformed(ActionEvent e)
   			{
   				try
   				{			
   					runner.setJob(MainThread.RESET);
   				}
   				catch(Exception e1)
   				{
   					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
   				}		
   			}
   		});
		reset.setVisible(false);
		leftPanel.add(reset);
		leftPanel.add(new JLabel());
		read = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_SUBMENU_1"));
		read.addActionListener(new ActionListener()
   		{
   			public void actionPerformed(ActionEvent e)
   			{
   				try
   				{			
   					runner.setJob(MainThread.READ_JOURNAL_FROM_BASE);
   				}
   				catch(Exception e1)
   				{
   					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
   				}   					
   			}
   		});
		read.setVisible(false);
		leftPanel.add(read);

		leftPanel.add(new JLabel());
		write = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("JOURNAL_PANEL_SUBMENU_2"));
		write.addActionListener(new ActionListener()
   		{
   			public void actionPerformed(ActionEvent e)
   			{
   				try
   				{			
   					runner.setJob(MainThread.WRITE_TO_BASE);
   				}
   				catch(Exception e1)
   				{
   					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
   				}   					
   			}
   		});
		write.setVisible(false);
		leftPanel.add(write);
	}

	private void setAllVisible(final boolean vis)
	{
		read.setVisible(vis);				
		reset.setVisible(vis);						
		write.setVisible(vis);	
	}
	protected class PopListener implements ActionListener
	{
		/**
		 * A mnemonic that matches no case does nothing. 'R' resets, '3' reads a file, 'B' writes
		 * to the base, '7' dumps device memory to a file, 'G' generates lines and 'L' opens the
		 * base dialog.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Menu items are told apart by their mnemonic.
			int c = ((JMenuItem)e.getSource()).getMnemonic();
			try
			{
				switch(c)
				{
					case 'R':
						runner.setJob(MainThread.RESET);
						break;
					case 'B':
						runner.setJob(MainThread.WRITE_TO_BASE);
						break;						
					case 'L':
						runner.setJob(MainThread.LOAD_FROM_BASE);
						break;						
					case 'G':
						runner.setJob(MainThread.GENERATE_RANDOM);
						break;	
					case '3':					
						runner.setJob(MainThread.READ_JOURNAL_FROM_BASE);
						break;					
					case '7':
						runner.setJob(MainThread.READ_TO_FILE);
						break;
				}
			}
			catch (final Exception e1)
			{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
			}
		}				
	}

	/**
	 * Runs on the worker thread after the user confirms. Command 74 goes out with no payload in
	 * the shared Command.instance, the reply is read back into that same object, and its first
	 * byte, taken unsigned, is the error code passed to CommandsErrors.
	 */
	public void resetujZurnal() throws SerialPortException, CommandsErrors
	{
		int e;
		if (JOptionPane.showConfirmDialog(this, LanguageStrings.getAreYouSure(), "RESET", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;

		Command.instance.reset();
		Command.instance.setCmd(74);
		PortSerial port =  PortSerial.getInstance();
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);
		e = Command.instance.getArray()[0] & 0xff;
		int c = Command.instance.getCmd();
		if(c != 74 || c != 128) if (e != 0) 	CommandsErrors.instanceMain.setError(e);
	}

	/**
	 * A single-slot job queue. A job value of 0 means idle, so none of the job ids may be 0.
	 */
	private class MainThread extends Thread
	{
			public static final byte RESET                   	= 1;
			public static final byte READ_JOURNAL_FROM_BASE  	= 3;
			public static final byte GENERATE_RANDOM         	= 5;
			public static final byte WRITE_TO_BASE           	= 6;
			public static final byte LOAD_FROM_BASE          	= 7;
			public static final byte READ_TO_FILE          		= 8;

			private int job = 0;

			public MainThread()
			{
				this.start();
			}

			/**
			 * Holding both this thread's lock and the frame's lock while checking job refuses a
			 * new request until the current one is finished and run() has put job back to 0.
			 */
			public synchronized void setJob(final int j) throws  Exception
			{
				synchronized (GlavniFrame.getInstance())
				{
					if(job != 0) throw new Exception(LanguageStrings.getProgramIsBusy());
					job = j;
					this.notify();
				}
			}

			/**
			 * The timed wait lets the loop check job again every 100 ms even when a notify from
			 * setJob is missed.
			 */
			public synchronized int getJob()
			{
				while(job == 0) 
					try
					{
						this.wait(100);
					}
					catch (InterruptedException e) {	}
					return job;	
			}

			public void run()
			{
				while(true)
				{
					getJob();
					try
					{

						switch (job)
						{
							case MainThread.RESET:
								resetujZurnal();
								break;
							case MainThread.READ_JOURNAL_FROM_BASE:
								readJournal();
								break;
							case MainThread.WRITE_TO_BASE:
								writeAllToBase();
								break;
							case MainThread.LOAD_FROM_BASE:
								loadBase();
								break;
							case MainThread.READ_TO_FILE:
								readToFile();
								break;
							case MainThread.GENERATE_RANDOM:
								generateRandom();
								break;
						}
					}
					catch(Exception e1)
					{
						JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
					}
					// Reset to idle after the job returns or fails, which is what lets setJob
					// accept the next request.
					job = 0;										
				}
			}

	}

	/**
	 * Creates JOURNAL under the working directory and returns quietly if the save dialog is
	 * cancelled. It then asks for one block per command 75, starting from address -1, and writes
	 * the records of each reply to the chosen file. The stream is closed and the progress dialog
	 * hidden even when a reply fails.
	 */
	public void readToFile() throws Exception
	{
		File file = new File ("JOURNAL");
		file.mkdirs();
		HCPfileChooser fc = new HCPfileChooser("bin", this);
		fc.setCurrentDirectory(file);
		fc.setAcceptAllFileFilterUsed(true);

		file = fc.saveFile();
		if(file == null) return;

		OutputStream out = new FileOutputStream (file); 

		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		int address = -1;
		int startAddress = -1;
		Command cmd;
		PortSerial port = PortSerial.getInstance();
		try
		{
			do 
			{	    
				// The first positive address the device returns is remembered. Tracing it: the
				// request for -1 returns A, the next request sends A and records startAddress = A,
				// and reading stops when a reply points back to A, when a block holds the end
				// marker (address -1), or when the address is 0 or less.
				if(startAddress == -1 && address > 0) startAddress = address;
				Command.bigInstance.reset();
				Command.bigInstance.setCmd(75);
				Command.bigInstance.addInt(address);
				port.sendFrame(Command.bigInstance);
				cmd = port.receiveFrame();
				if(cmd.getCmd() == 75)
				{
					address = writeCommandDataToFile(cmd, out);
				}
				else
				{	
					// Any reply that does not echo command 75 stops the dump, reporting the
					// reply's first byte.
					throw new SerialPortException("ERROR " + cmd.getArray()[0]);
				}
			}
			while(address > 0 && address != startAddress);
		}
		finally
		{
			out.close();
			pd.setInstanceVisible(false);
		}
	}

	// Prva 4 bajta odgovora su sledeca adresa, zatim slede zapisi od po 20 bajtova
	private int writeCommandDataToFile(final Command cmd, final OutputStream o) throws Exception
	{
		// The first four bytes of the reply are the next block address.
		int newAddres = 0;
		int pos = 0;
		newAddres = cmd.getInt(pos);
		pos+=4;
		while(true)
		{
			try
			{	
				// A record that reads as -1 across eight bytes marks the end of the journal, and
				// -1 is returned so the dump stops. If the read fails instead, the block is
				// treated as used up and the next address is returned so the caller keeps going.
				if(cmd.getLong(pos) == -1) break;
			}
			catch(Exception e)
			{
				return newAddres;
			}

			// Records are copied raw, 20 bytes each, so the file has the same layout that
			// readJournal parses.
			o.write(cmd.getArray(), pos, 20);
			pos+=20;

		}
		return -1;
	}

	/**
	 * Clears the text area and Journal.vec, reads the whole chosen file into memory in 1024-byte
	 * chunks, then parses it as back-to-back 20-byte records.
	 */
	public void readJournal() throws Exception
	{
		File file = new File ("JOURNAL", "journal.hcp");
		HCPfileChooser fc = new HCPfileChooser("hcp", this);
		fc.setCurrentDirectory(file.getParentFile());
		fc.setSelectedFile(file);		
		fc.addExtension("bin");
		fc.setAcceptAllFileFilterUsed(true);

		file = fc.openFile();
		if(file == null) return;

		InputStream in = new FileInputStream (file); 
		
		BufferByte arr = new BufferByte();
		
		text.setText("");
		Journal.vec.removeAllElements();
		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		byte[] bb = new byte[1024];
		arr.reset();
		int len = 0;
		try
		{
			while((len = in.read(bb, 0, bb.length))>=0)
			{
				arr.add(bb, 0, len);
			}
			
			// Leftover bytes shorter than a record are skipped: for a 45-byte file, records start
			// at 0 and 20, and the loop stops at 40 because 60 > 45. An unknown record type aborts
			// with the records before it already added.
			for(int i = 0; (i + 20) <= arr.getSize(); i+=20)
			{
				 regulateJournalRecord(arr, i);
			}
		}
		finally
		{
			in.close();
			pd.setInstanceVisible(false);
		}
	}

	public void writeAllToBase() throws Exception
	{
		Journal.writeToBase();
	}
	public void loadBase() throws Exception
	{
		RacuniMySQLDialog rd = new RacuniMySQLDialog();
		rd.initialize();
	}

	/**
	 * Sends command 73 with a line count from 1 to 20000. A cancelled dialog gives null, which
	 * parseInt rejects, so a cancel, a non-number and an out-of-range count all end as "Wrong
	 * number". The reply's first byte is handled as an error code, as in resetujZurnal.
	 */
	public void generateRandom() throws Exception
	{
		Command.instance.reset();
		Command.instance.setCmd(73);
		int pom = 0;
		try
		{
			pom = Integer.parseInt(JOptionPane.showInputDialog(this, "Enter number of lines."));
			if(pom <= 0 || pom > 20000) throw new Exception();
		}
		catch(Exception e)
		{
			throw new Exception("Wrong  number");
		}
		Command.instance.addInt(pom);
		PortSerial port =  PortSerial.getInstance();
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);			
		int e = Command.instance.getArray()[0] & 0xff;
		int c = Command.instance.getCmd();
		if(c != 73 || c != 128)	if (e != 0) CommandsErrors.instanceMain.setError(e);
	}

	/**
	 * Decodes the 20-byte record at pos, whose first byte is the type, into a journal object that
	 * is added to Journal.vec and printed. Types other than 1 to 5 and 7 throw. Every branch reads
	 * the timestamp as an unsigned int, so values above Integer.MAX_VALUE do not go negative.
	 */
	public static void regulateJournalRecord(final BufferByte bb, int pos) throws Exception
	{
		int type = bb.getBuffer()[pos++] & 0xff;
		long bar = 0;
		int t = 0;

		switch(type)
		{
			// Byte 1 is skipped. Then come the code (short at 2), the time (4), the record number
			// (8), the price (12) and the amount (16).
			case 1:
				JournalObjArticle obj1 = new JournalObjArticle();
				pos ++;
				t = bb.getShort(pos);
				pos += 2;
				obj1.setCode(t);

				bar = bb.getInt(pos) & 0xffffffffL;
				pos += 4;
				bar *= 1000;
				bar += START_TIME;						
				obj1.setTime(dataf.format(new Date(bar)));

				t = bb.getInt(pos);
				pos += 4;
				obj1.setNumOfRec(t);

				t = bb.getInt(pos);
				pos += 4;
				obj1.setPrice(t);

				t = bb.getInt(pos);
				pos += 4;
				obj1.setAmount(t);
				Journal.vec.add(obj1);
				obj1.appendToTextArea();
				break;
			// Bytes 1 and 2 are skipped. Then come the payment type (byte 3), the amount (long at
			// 4), the record number (12) and the time (16).
			case 2:
				JournalObjPaid obj2 = new JournalObjPaid();
				pos += 2;

				t = bb.getBuffer()[pos++]& 0xff;
				obj2.setType(t);

				bar = bb.getLong(pos);
				pos += 8;
				obj2.setAmount(bar);

				t = bb.getInt(pos);
				pos += 4;
				obj2.setNumOfRec(t);

				bar = bb.getInt(pos) & 0xffffffffL;
				bar *= 1000;
				bar += START_TIME;						
				obj2.setTime(dataf.format(new Date(bar)));
				Journal.vec.add(obj2);	
				obj2.appendToTextArea();
				break;
			// Bytes 1 to 5 are skipped. Then come the cashier id (6), the level (7), the amount
			// (long at 8) and the time (16).
			case 3:
				JournalObjCashear obj3 = new JournalObjCashear();
				pos += 5;

				t = bb.getBuffer()[pos++]& 0xff;
				obj3.setCashearId(t);

				t = bb.getBuffer()[pos++]& 0xff;
				obj3.setLevel(t);

				bar = bb.getLong(pos);
				pos += 8;
				obj3.setAmount(bar);

				bar = bb.getInt(pos) & 0xffffffffL;
				bar *= 1000;
				bar += START_TIME;
				obj3.setTime(dataf.format(new Date(bar)));
				
				Journal.vec.add(obj3);
				obj3.appendToTextArea();
				break;
			// Byte 1 is skipped. Then come the time (2), the rabat (short at 6) and the marza
			// (short at 8), with the last ten bytes unused.
			case 4:
				JournalObjRabatMarza obj4 = new JournalObjRabatMarza();
				pos ++;
				bar = bb.getInt(pos) & 0xffffffffL;
				pos += 4;
				bar *= 1000;
				bar += START_TIME;						
				obj4.setTime(dataf.format(new Date(bar)));

				t = bb.getShort(pos) ;
				pos += 2;
				obj4.setRabat(t); 

				t = bb.getShort(pos);
				pos += 2;
				obj4.setMarza(t);
				pos += 10;
				Journal.vec.add(obj4);
				obj4.appendToTextArea();
				break;
			case 5:
				JournalObjBus obj3b = new JournalObjBus();	
				// Stepping back one byte means the time is read from the four bytes starting at
				// the type byte itself.
				pos --;
				bar = bb.getInt(pos) & 0xffffffffL;
				pos += 4;		
				bar *= 1000;
				bar += START_TIME;						
				obj3b.setTime(dataf.format(new Date(bar)));

				int value = 0;
				int i = 0;				
			
				// Three-byte values are built low byte first, so bytes 0x10, 0x27, 0x00 give
				// 10000. The ticket number is at bytes 4 to 6.
				for(i = 0; i < 3; i++)
				{
					value |= bb.getValueAt(pos++) << (i * 8);
				}
				obj3b.setTicketNumber(value);

				// A nonzero ticket selects the ticket layout, and zero selects the card layout.
				// Both end at byte 19, and the final pos++ brings the record to 20.
				if(value != 0)
				{
					value = 0;
					for(i = 0; i < 3; i++)
					{
						value |= bb.getValueAt(pos++) << (i * 8);
					}
					obj3b.setPrice(value);	
					
					// Byte 10 packs the tariff in its low nibble and the VAT in its high nibble.
					byte b = (byte) bb.getValueAt(pos++);
					obj3b.setTarif(b & 0x0f);
					obj3b.setVat((b >>> 4) & 0x0f);
					bar = 0;
					
					
					// The long at byte 11 is unpacked from its low bits upward: 16 bits of line
					// number, 8 of start, 8 of end, a byte whose top bit is the return flag and
					// whose low 7 bits are the line version, 8 bits of station VAT, then 16 bits
					// of station charge.
					bar = bb.getLong(pos);
					pos += 8;				

					
					obj3b.setLineNumber((int) ((bar) & 0xffff ));
					
					bar = bar >>> 16;
					obj3b.setStart((int)((bar) & 0xff ));
					
					bar = bar >>> 8;
					obj3b.setEnd((int)((bar) & 0xff ));

					
					bar = bar >>> 8;
					obj3b.setReturn(((bar) & 0x80) > 0);
					obj3b.setLineVer((int)((bar) & 0x7f ));
					
					bar = bar >>> 8;
					obj3b.setStationVat((int)((bar) & 0xff ));
					
					bar = bar >>> 8;
					obj3b.setStationCharge((int)((bar) & 0xffff ));
				      
				}
				else
				{

					// value is still 0 here because the ticket number was zero. The card layout
					// holds the price (7 to 9), the line version (10), the line number (11 and
					// 12), the card id (13 to 15), the end (16), the start (17) and the card type
					// (18).
					for(i = 0; i < 3; i++)
					{
						value |= bb.getValueAt(pos++) << (i * 8);
					}
					obj3b.setPrice(value);					
					value = 0;
					
					obj3b.setLineVer((int)bb.getValueAt(pos++));
					for(i = 0; i < 2; i++)
					{
						value |= bb.getValueAt(pos++) << (i * 8);
					}
					obj3b.setLineNumber(value);
					value = 0;
					for(i = 0; i < 3; i++)
					{
						value |= bb.getValueAt(pos++) << (i * 8);
					}
					obj3b.setIdCard(value);

					obj3b.setEnd((int)bb.getValueAt(pos++));
					obj3b.setStart((int)bb.getValueAt(pos++));

					obj3b.setCardType((int)bb.getValueAt(pos++));					

				}				
				pos++;
				Journal.vec.add(obj3b);
				obj3b.appendToTextArea();
				break;
			case 7:
				JournalObjArticleBarcode obj7 = new JournalObjArticleBarcode();

				// The record number is the low 24 bits of the int at offset 1, and only three
				// bytes are consumed.
				t = bb.getInt(pos);
				t &= 0xffffff;
				pos += 3;
				obj7.setNumOfRec(t);

				// The barcode is the low 48 bits of the long at offset 4, and six bytes are
				// consumed. After it come the ordinal (10), the department and VAT byte (11), the
				// price (12) and the amount (16).
				bar = bb.getLong(pos)& 0xffffffffffffL;
				pos += 6;
				obj7.setBarcode(bar);


				t = bb.getBuffer()[pos++]& 0xff;
				obj7.setOrdinalNum(t);

				t = bb.getBuffer()[pos++]& 0xff;
				int poreskaStopa = 0;
				int odeljenje = 0;
				
				// The high nibble is the department and the low nibble the VAT rate, so 0x23 gives
				// department 2 and rate 3.
				odeljenje |= ((t & 0xf0) >> 4);
				poreskaStopa |= (t & 0x0f);
				obj7.setDepartment(odeljenje);
				obj7.setVat(poreskaStopa);

				t = bb.getInt(pos);
				pos += 4;
				obj7.setPrice(t);

				t = bb.getInt(pos);
				pos += 4;
				obj7.setAmount(t);
				Journal.vec.add(obj7);
				obj7.appendToTextArea();
				break;				
			default:
				throw new Exception("File error.");		
		}
	}
}
