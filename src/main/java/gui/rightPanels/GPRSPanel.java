/*
 * Builds the GPRS settings screen of a cash-register tool and moves its values between the form,
 * the register's serial port, XML files and saved templates. The eight connection fields (FTP
 * address, user, password, upload and download paths, APN, APN user and password) are filled from
 * four sources: the template combo, readFTP/readApn over the port, readFromXML, or typing.
 * sendToPort packs them into fixed-width frames through the shared Command.bigInstance. Reset,
 * unlock, status read and print run on the ToolsThread worker through Command.instance, one job at
 * a time, with results shown in dialogs or in the read-only status fields.
 */
package gui.rightPanels;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.HCPComboBox;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.HCPTextField;
import gui.HCPTextFieldRange;
import gui.HCPTextField_IP_ADDRESS;
import gui.HelpLabel;
import gui.ProcessingDialog;
import gui.SavePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.GPRSPatterns;
import objects.lang.LanguageStrings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.ComObject;
import util.comPort.PortSerial;

/*
 * POSTAVKE APLIKACIJE
 * GPRS
 */
public final class GPRSPanel extends RightPanel implements ComObject, XmlObject, ActionListener
{
	private JPanel mainPanel, gprsPanel, resetPanel;
	
	/**
	 * Selector byte sent right after command 104 (read) or 103 (write) to pick which settings
	 * block the frame carries: 1 for the FTP block, 4 for the APN block.
	 */
	public static final int FTP_SETTINGS = 1;
	public static final int APN_SETTINGS = 4;
	
	private HCPGreyButton resetButton, unlockButton, printSettings, addPatern, rmvPatern;
	/**
	 * The numbers passed to the range fields, 46 and 22, are the same byte limits that sendFTP and
	 * sendAPN enforce before packing each field into its fixed slot.
	 */
	private HCPTextFieldRange gprsUpload, gprsDownload, apnAdresa, apnUser, serverUser;
	private HCPTextField apnPass;
	private HCPTextField_IP_ADDRESS serverAdresa;
	private HCPComboBox template;
	
	private HCPGreyButton readData;
	private HCPTextField simNumber, timeOfSend, timeSent;
	private HCPTextField serverPass;
	private HCPLabel signalLabel;
	
	private SavePanel sp;
	
	/**
	 * ImageIcon with a plain path loads the file relative to the process working directory, so the
	 * images folder must sit beside the place the program is started from.
	 */
	ImageIcon slikaPlus = new ImageIcon("images/plus.png");
	ImageIcon slikaMinus = new ImageIcon("images/minus.png");
	ImageIcon slikaCash = new ImageIcon("images/CashSmall.png");
	
	/**
	 * Five signal-strength icons picked by readDATA from the first reply byte; slikaSignal0 is
	 * also the starting icon before any read.
	 */
	ImageIcon slikaSignal0 = new ImageIcon("images/signal ico0.png");
	ImageIcon slikaSignal1 = new ImageIcon("images/signal ico1.png");
	ImageIcon slikaSignal2 = new ImageIcon("images/signal ico2.png");
	ImageIcon slikaSignal3 = new ImageIcon("images/signal ico3.png");
	ImageIcon slikaSignal4 = new ImageIcon("images/signal ico4.png");
	
	/**
	 * The worker is created and started as soon as the panel is constructed and loops for the
	 * panel's lifetime waiting for a job.
	 */
	public ToolsThread runner = new ToolsThread();
	
	public GPRSPanel() 
	{
		super(	LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON"),
				'G', LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_TOOLTIP"));		
		
		setLayout(new BorderLayout(7,10));
				
		sp = new SavePanel(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_LABEL"));
		add(sp, BorderLayout.NORTH);
		
		mainPanel = new JPanel();
		mainPanel.setOpaque(false);
		SpringLayout osl = new SpringLayout();
		mainPanel.setLayout(osl);
		mainPanel.setIgnoreRepaint(true);
		// 487 is the sum of gprsPanel's 330, the 7-pixel gap set below and resetPanel's 150, so
		// the two side-by-side columns fit exactly.
		mainPanel.setPreferredSize(new Dimension(487,300)); // mojih 487 pix
		mainPanel.setBackground(HCPColors.getColorM2st());
		add(mainPanel, BorderLayout.WEST);
		
		gprsPanel = new JPanel();
		// Six rows: a heading and a sub-grid for each of the paths, APN and FTP groups.
		gprsPanel.setLayout(new GridLayout(6,1,0,0));
		gprsPanel.setPreferredSize(new Dimension(330,429));
		gprsPanel.setIgnoreRepaint(true);
		gprsPanel.setBackground(HCPColors.getColorM2st());
		gprsPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),new EmptyBorder(0,15,5,15)));		
		
		gprsPanel.add(new HCPLabel(	LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_LABEL"),
									new ImageIcon("images/globe.png"), SwingConstants.CENTER));
		
		JPanel gprsPomPanel = new JPanel();
		gprsPomPanel.setLayout(new GridLayout(3,2,5,5));
		gprsPomPanel.setBackground(HCPColors.getColorM2st());
		// Two empty labels fill the first row of the 3-by-2 grid, so the upload and download rows
		// line up with the three-row APN and FTP grids.
		gprsPomPanel.add(new HCPLabel());
		gprsPomPanel.add(new HCPLabel());
		gprsPomPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_UPLOAD"),SwingConstants.RIGHT));
		gprsUpload = new HCPTextFieldRange(46);
		gprsPomPanel.add(gprsUpload);		
		gprsPomPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_DOWNLOAD"),SwingConstants.RIGHT));
		gprsDownload = new HCPTextFieldRange(46);
		gprsPomPanel.add(gprsDownload);
		gprsPanel.add(gprsPomPanel);
		
		gprsPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_APN_SETTINGS"),SwingConstants.CENTER));
		
		JPanel apnPomPanel = new JPanel();
		apnPomPanel.setLayout(new GridLayout(3,2,5,5));
		apnPomPanel.setBackground(HCPColors.getColorM2st());
		apnPomPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_APN"),SwingConstants.RIGHT));
		apnAdresa = new HCPTextFieldRange(22);
		apnPomPanel.add(apnAdresa);		
		apnPomPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_APN_USERNAME"),SwingConstants.RIGHT));
		apnUser = new HCPTextFieldRange(22);
		apnPomPanel.add(apnUser);
		apnPomPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_APN_PASSWORD"),SwingConstants.RIGHT));
		apnPass = new HCPTextField();
		apnPomPanel.add(apnPass);
		gprsPanel.add(apnPomPanel);
		
		gprsPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_FTP_SETTINGS"),SwingConstants.CENTER));
		
		JPanel serverPomPanel = new JPanel();
		serverPomPanel.setLayout(new GridLayout(3,2,5,5));
		serverPomPanel.setBackground(HCPColors.getColorM2st());
		serverPomPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_FTP_ADDRESS"),SwingConstants.RIGHT));
		serverAdresa = new HCPTextField_IP_ADDRESS();
		serverPomPanel.add(serverAdresa);		
		serverPomPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_FTP_USERNAME"),SwingConstants.RIGHT));
		serverUser = new HCPTextFieldRange(22);
		serverPomPanel.add(serverUser);
		serverPomPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_FTP_PASSWORD"),SwingConstants.RIGHT));
		serverPass = new HCPTextField();
		serverPomPanel.add(serverPass);
		gprsPanel.add(serverPomPanel);
		
		// Fifteen rows match the fifteen components added below, from the reset button to the
		// print button, so each gets one equal-height cell.
		resetPanel = new JPanel(new GridLayout(15,1,5,5));
		resetPanel.setPreferredSize(new Dimension(150,429));	
		resetPanel.setBackground(HCPColors.getColorM2st());
		resetPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),new EmptyBorder(5,5,5,5)));
		
		// ******** RESET BUTTON ********
		resetButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_RESET"));
		resetButton.setToolTipText("<html>" + 
				LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_RESET_TOOLTIP_0") +
				"<br>" + LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_RESET_TOOLTIP_1") +
				"<br>" + "</html>");
		resetButton.addActionListener(this);
		resetButton.setActionCommand("RESET_COMMAND");
		resetButton.setIcon(slikaCash);
		resetPanel.add(resetButton);
		
		// ******** UNLOCK BUTTON ********
		unlockButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_UNLOCK"));
		unlockButton.setToolTipText("<html>" + 
				LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_UNLOCK_TOOLTIP_0") +
				"<br>" + LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_UNLOCK_TOOLTIP_1") +
				"<br><u>" + LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_UNLOCK_TOOLTIP_2") +
				"</u><br>" + "</html>");
		unlockButton.addActionListener(this);
		unlockButton.setActionCommand("UNLOCK");
		unlockButton.setIcon(slikaCash);
		resetPanel.add(unlockButton);
		
		// ******** TEMPLATES ********
		resetPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_LABEL_PATERNS")));
		// The pattern list must be loaded before the combo is built on GPRSPatterns.vec, because
		// the combo shows that same list, and the add and remove actions change it in place.
		GPRSPatterns.getInstance().readAll();
		template = new HCPComboBox(GPRSPatterns.vec);		
		template.setBorder(new EmptyBorder(0,0,0,0));
		resetPanel.add(template);
		// The fields are filled when the popup closes with an item selected, so picking the
		// already selected template again still overwrites anything typed since.
		template.addPopupMenuListener(new PopupMenuListener () {
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// getSelectedItem is null when the list is empty, and then the fields are left
				// untouched.
				GPRSPatterns.PatternGPRS tmp = (GPRSPatterns.PatternGPRS)template.getSelectedItem();
				if (tmp == null) return;
				
				gprsUpload.setText(tmp.uploadPath);					
				gprsDownload.setText(tmp.downPath);
				apnAdresa.setText(tmp.APN);
				apnUser.setText(tmp.APNUser);
				apnPass.setText(tmp.APNPass);
				serverAdresa.setText(tmp.ftpAdd);
				serverUser.setText(tmp.ftpUser);
				serverPass.setText(tmp.ftpPass);
			}	
			public void popupMenuCanceled(PopupMenuEvent e) { }
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }
		});
		
		// ******** ADD PATERN ********
		addPatern = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_ADD"));
		addPatern.setToolTipText("<html>" + 
				LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_ADD_TOOLTIP_0") + "<br>" + 
				LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_ADD_TOOLTIP_1") + "<br>" +
				"</html>");
		addPatern.setIcon(slikaPlus);
		addPatern.addActionListener(this);
		addPatern.setActionCommand("ADD");
		resetPanel.add(addPatern);
		
		// ******** RMV PATERN ********
		rmvPatern = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_REMOVE"));
		rmvPatern.setToolTipText("<html>" + 
				LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_REMOVE_TOOLTIP_0") + 
				"<br>" + LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_REMOVE_TOOLTIP_1") + 
				"<br>" + "</html>");
		rmvPatern.setIcon(slikaMinus);
		rmvPatern.addActionListener(this);
		rmvPatern.setActionCommand("RMV");
		resetPanel.add(rmvPatern);
		
		// ******** SIM DATA ********
		resetPanel.add(new HCPLabel());
		
		signalLabel = new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_LABEL_SIM_NUMBER"));
		// The text is drawn to the left of the icon, so the signal icon follows the SIM label.
		signalLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		signalLabel.setIcon(slikaSignal0);
		resetPanel.add(signalLabel);
		
		simNumber = new HCPTextField();
		// Read-only because only readDATA writes these three status fields from the register's
		// reply.
		simNumber.setEditable(false);
		resetPanel.add(simNumber);
		
		resetPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_LABEL_SEND_TIME")));
		timeSent = new HCPTextField();
		timeSent.setEditable(false);
		resetPanel.add(timeSent);
		
		resetPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_LABEL_NEXT_SEND")));
		timeOfSend = new HCPTextField();
		timeOfSend.setEditable(false);
		resetPanel.add(timeOfSend);
		
		// ******** READ DATA BUTTON ********
		readData = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_READ_DATA"));
		readData.setToolTipText("<html>" + 
				LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_READ_DATA_TOOLTIP_0") + 
				"<br>" + LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_READ_DATA_TOOLTIP_1") +
				"<br><u>" + LanguageStrings.getInstance().getStringByName("GPRS_PANEL_BUTTON_READ_DATA_TOOLTIP_2") + 
				"</u><br>" + "</html>");
		readData.setIcon(slikaCash);
		readData.addActionListener(this);
		readData.setActionCommand("DATA");
		resetPanel.add(readData);
		
		// ******** PRINT SETTINGS BUTTON SETTINGS ********
		printSettings = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINT_SETTINGS"));
		printSettings.setToolTipText(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINT_GPRS_TOOLTIP"));
		printSettings.addActionListener(this);
		printSettings.setActionCommand("PRINT_GPRS");
		printSettings.setIcon(slikaCash);
		resetPanel.add(printSettings);			
		
		
		// gprsPanel is pinned to the top-left corner of mainPanel, and resetPanel is placed 7
		// pixels to the right of its east edge on the same top line.
		osl.putConstraint(SpringLayout.NORTH, gprsPanel,0,SpringLayout.NORTH,mainPanel);
		osl.putConstraint(SpringLayout.WEST, gprsPanel,0,SpringLayout.WEST,mainPanel);
		mainPanel.add(gprsPanel);
		
		osl.putConstraint(SpringLayout.NORTH, resetPanel,0,SpringLayout.NORTH,mainPanel);
		osl.putConstraint(SpringLayout.WEST, resetPanel,7,SpringLayout.EAST,gprsPanel);
		mainPanel.add(resetPanel);		
		
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout(10,10));		
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(HCPColors.getColorM2st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),new EmptyBorder(5,5,5,5)));
		
		// ****** Text na vrhu
		outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_HELP_LABEL")),BorderLayout.NORTH);  
		
		add(outerPanel,BorderLayout.CENTER);		
		
		JPanel inPanel = new JPanel();
		inPanel.setLayout(new BorderLayout(10,10));		
		inPanel.setIgnoreRepaint(true);
		inPanel.setBackground(HCPColors.getColorM2st());
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED),new EmptyBorder(5,5,5,5)));
		
		// Tekst help ekrana
		JTextArea text = new JTextArea();
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setFont(GlavniFrame.font);
		text.setText(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_HELP_TEXT_0"));
		// Starts at 1 because key 0 was already placed with setText; every later key is appended
		// after a blank line.
		int i = 1;
		try {
			while (true)
			{
				text.append("\r\n\r\n");
				text.append(LanguageStrings.getInstance().getStringByName("GPRS_PANEL_HELP_TEXT_" + i++));
			}			
		}
		catch (Exception e) {
			// the loop ends when the next help text key is missing
		}
		
		JScrollPane scrText = new JScrollPane(text, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		inPanel.add(scrText,BorderLayout.CENTER);
		
		outerPanel.add(inPanel,BorderLayout.CENTER);
	}
	/**
	 * Routes each button's action command. Reset, read, unlock and print only queue a job for the
	 * worker thread. Add and remove edit the template list on the event thread. Any exception,
	 * including the busy message from setJob, ends up in one error dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		String s = e.getActionCommand();
		try
		{
			// Only the reset command is compared exactly. The rest use substring checks in a fixed
			// order, so a command containing "DATA" is taken as the read job before any later test
			// is tried.
			if (s.equalsIgnoreCase("RESET_COMMAND"))
				runner.setJob(ToolsThread.RESET_COMMAND);
			else if (s.indexOf("DATA") >= 0)
				runner.setJob(ToolsThread.DATA);
			else if (s.indexOf("UNLOCK") >= 0)
				runner.setJob(ToolsThread.UNLOCK);
			else if (s.indexOf("PRINT_GPRS") >= 0)
				runner.setJob(ToolsThread.PRINT);
			else if (s.indexOf("ADD") >= 0)
			{
				// A null result means the dialog was cancelled. An empty string is rejected with
				// an error. A name made only of spaces passes, since only the length is checked.
				String newName = JOptionPane.showInputDialog(this, LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_ENTER_NAME"));
				if (newName == null) return;			
				if (newName.length()  <= 0){ 
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(),
							LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_YOU_MUST_ENTER_NAME"), 
							"ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// PatternGPRS is an inner class of the singleton, so it is created through that
				// instance. It snapshots the current text of all eight fields under the new name,
				// and names already in the list are not checked.
				GPRSPatterns.PatternGPRS tmp = GPRSPatterns.getInstance().new PatternGPRS();	
				tmp.name = newName;
				tmp.uploadPath = gprsUpload.getText();					
				tmp.downPath = gprsDownload.getText();
				tmp.APN = apnAdresa.getText();
				tmp.APNUser = apnUser.getText();
				tmp.APNPass = apnPass.getText();
				tmp.ftpAdd = serverAdresa.getText();
				tmp.ftpUser = serverUser.getText();
				tmp.ftpPass = serverPass.getText();
														
				// Adding directly to the shared vector bypasses the combo model, so revalidate and
				// setSelectedItem are used to show and select the new entry before the whole list
				// is written back with saveAll.
				GPRSPatterns.vec.add(tmp);					
				template.revalidate();
				template.setSelectedItem(tmp);
				GPRSPatterns.getInstance().saveAll();		
			}
			else if (s.indexOf("RMV") >=0 )
			{
				// Nothing is removed unless OK is chosen. Closing the dialog returns a value other
				// than OK_OPTION, so it is treated as cancel.
				if (JOptionPane.showConfirmDialog(this, LanguageStrings.getAreYouSure(),
						"DELETE", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION )
				{
					try
					{
						// With nothing selected the index is -1. The remove then throws, the
						// exception is swallowed, and saveAll still runs. The combo's model wraps
						// GPRSPatterns.vec, so removing through it also updates the shown choice.
						template.removeItemAt(template.getSelectedIndex());
						template.revalidate();
					}
					catch (Exception ex) { }
					// saveAll runs after the removal attempt whether it succeeded or not, so the
					// stored list always ends up matching the in-memory vector.
					GPRSPatterns.getInstance().saveAll();
				}
			}
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), ex.getMessage(),
					"ERROR", JOptionPane.ERROR_MESSAGE);
		}		
	}		
	/**
	 * Writes the FTP block and then the APN block. If sendFTP throws, for example on an over-long
	 * field or a bad address, the APN block is not sent and the success dialog is not shown; the
	 * exception goes to the caller.
	 */
	@Override
	public void sendToPort() throws Exception {
		sendFTP();
		sendAPN();
		JOptionPane.showMessageDialog(GlavniFrame.getInstance(), 
				LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * Reads the FTP block and then the APN block while the processing dialog is shown. The finally
	 * clause hides the dialog even when a read throws, and a failure in readFTP skips readApn.
	 */
	@Override
	public void readFromPort() throws Exception {
		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		
		try
		{
			readFTP();
			readApn();
		}
		finally
		{
			pd.setInstanceVisible(false);
		}		
	}
	/**
	 * Writes one SETTINGS root with a single DATA element whose eight attributes carry the form
	 * fields. Each value goes through XmlFileWriter.compileString, and the attribute names must
	 * match the ones readFromXML looks up.
	 */
	@Override
	public void writeToXML(XmlFileWriter writer) throws Exception {
		writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		writer.writeLn("<SETTINGS>");
		
		if (writer == null) return;	
		writer.indent();
			// indent and unintent bracket the DATA element, so it is written one level deeper than
			// the root tags around it.
			writer.write("<DATA "  + 
				"GPRS_UPLOAD = '" + XmlFileWriter.compileString(gprsUpload.getText()) + "'");
			writer.write(" GPRS_DOWNLOAD = '" + XmlFileWriter.compileString(gprsDownload.getText()) + "'");
			writer.write(" APN = '" + XmlFileWriter.compileString(apnAdresa.getText()) + "'");
			writer.write(" APN_USER = '" + XmlFileWriter.compileString(apnUser.getText()) + "'");
			writer.write(" APN_PASS = '" + XmlFileWriter.compileString(new String(apnPass.getText())) + "'");			
			writer.write(" FTP = '" + XmlFileWriter.compileString(serverAdresa.getText()) + "'");
			writer.write(" FTP_USER = '" + XmlFileWriter.compileString(serverUser.getText()) + "'");
			writer.write(" FTP_PASS = '" + XmlFileWriter.compileString(new String(serverPass.getText())) + "'");
			writer.writeLn("/>");                             
		writer.unintent();
		
		writer.writeLn("</SETTINGS>");	
	}
	/**
	 * Loads the first DATA element found anywhere under the root and copies its attributes into
	 * the fields. The processing dialog is hidden in finally on every path, including the early
	 * return and parse errors.
	 */
	@Override
	public void readFromXML(File file) throws Exception {
		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		try
		{
			Document doc = null;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// With this feature set, a file that contains any DOCTYPE declaration fails to parse
			// and the exception reaches the caller. Entity references are also left unexpanded.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(file);
			Element artEl = doc.getDocumentElement();			
			
			NodeList dataNode = artEl.getElementsByTagName("DATA");
			Element elem = (Element)dataNode.item(0);
			// A file without a DATA element leaves every field as it was. A DATA element missing
			// an attribute sets that field to an empty string, since DOM getAttribute returns ""
			// for absent attributes.
			if (elem == null) return;	
			
			gprsUpload.setText(elem.getAttribute("GPRS_UPLOAD"));
			gprsDownload.setText(elem.getAttribute("GPRS_DOWNLOAD"));
			apnAdresa.setText(elem.getAttribute("APN"));
			apnUser.setText(elem.getAttribute("APN_USER"));
			apnPass.setText(elem.getAttribute("APN_PASS"));
			serverAdresa.setText(elem.getAttribute("FTP"));
			serverUser.setText(elem.getAttribute("FTP_USER"));
			serverPass.setText(elem.getAttribute("FTP_PASS"));
		}
		finally
		{
			pd.setInstanceVisible(false);
		}		
	}

	/**
	 * Sends command 104 with the FTP selector and decodes the reply into five fields. The reply
	 * layout traced from pos is: byte 0 status, bytes 1-4 address, then for each of user (22
	 * bytes), password (22), upload (46) and download (46) a length field followed by its
	 * fixed-size slot. That puts the user text at 7-28, password at 31-52, upload at 55-100 and
	 * download at 103-148.
	 */
	public void readFTP() throws Exception
	{
		// bigInstance is a static object shared by the FTP and APN methods, so it is reset before
		// it is filled again. The reply returned by receiveFrame then replaces the local
		// reference.
		Command instance = cashRegister.Command.bigInstance;		
		instance.reset();
		instance.setCmd(104);
		instance.addByte(FTP_SETTINGS);
		PortSerial port = PortSerial.getInstance();
				
		port.sendFrame(instance);
		instance = port.receiveFrame();	
		
		// The first reply byte is taken as a status code. It is reported through CommandsErrors
		// only when the reply command is neither the request's 104 nor 128 and the byte is
		// nonzero.
		int e = instance.getArray()[0] & 0xFF;		
		int cmdRet = instance.getCmd();
		if (cmdRet != 104 && cmdRet != 128 && e != 0) 
			CommandsErrors.instanceMain.setError(e);		
		
		int pos = 1;
		
		try {
			int add4 = instance.getByte(pos++) & 0xFF;
			int add3 = instance.getByte(pos++) & 0xFF;
			int add2 = instance.getByte(pos++) & 0xFF;
			int add1 = instance.getByte(pos++) & 0xFF;
			String ftpAdd = new StringBuilder().append(add1).append('.').
					 append(add2).append('.').append(add3).append('.').append(add4).toString();
			serverAdresa.setText(ftpAdd);
		
			// Reads the length at pos and then increments pos twice, so pos lands on the first
			// byte of the slot. Adding the slot width afterward skips the unused padding.
			int len = instance.getShort(pos++);pos++;
			byte ftpUser[] = new byte[22];
			// A length above the slot size (22 here) or below zero makes arraycopy throw. The
			// catch below turns that into an "FTP error:" message and leaves the fields that were
			// already set changed.
			System.arraycopy(instance.getArray(),pos,ftpUser,0,len);			
			serverUser.setText(new String(ftpUser,0,len));	
			pos += 22;
		
			len = instance.getShort(pos++);pos++;
			byte ftpPass[] = new byte[22];
			System.arraycopy(instance.getArray(),pos,ftpPass,0,len);			
			serverPass.setText(new String(ftpPass,0,len));	
			pos += 22;
		
			len = instance.getShort(pos++);pos++;
			byte ftpUpload[] = new byte[46];
			System.arraycopy(instance.getArray(),pos,ftpUpload,0,len);			
			gprsUpload.setText(new String(ftpUpload,0,len));	
			pos += 46;		

			len = instance.getShort(pos++);pos++;
			byte ftpDownload[] = new byte[46];
			System.arraycopy(instance.getArray(),pos,ftpDownload,0,len);			
			gprsDownload.setText(new String(ftpDownload,0,len));	
			pos += 46;
		}	
		catch (Exception ex)
		{
			throw new Exception(new StringBuilder("FTP error: ").append(ex.getMessage()).toString());
		}
	}

	/**
	 * Validates and packs the five FTP fields into command 103 with selector 1, in the same layout
	 * readFTP decodes. Every validation failure is wrapped as "FTP error:" before anything is
	 * sent.
	 */
	public void sendFTP() throws Exception
	{		
		byte ftpUser[],ftpPass[],ftpDownload[],ftpUpload[];
		int add1,add2,add3,add4;
		PortSerial port = PortSerial.getInstance();
		
		try {
			String ftpAdd = serverAdresa.getText();
			// getBytes uses the platform default charset, and the limits are checked on byte
			// counts. A character that encodes to several bytes therefore uses up more than one of
			// the 22 or 46 slots.
			ftpUser = serverUser.getText().getBytes();
			ftpPass = new String(serverPass.getText()).getBytes();
			ftpDownload = gprsDownload.getText().getBytes();
			ftpUpload = gprsUpload.getText().getBytes();
			
			if (ftpUser.length > 22 || 
				ftpPass.length > 22 || 
				ftpDownload.length > 46 ||
				ftpUpload.length > 46 ) throw new Exception("input string is too long!");
						
	        // The address needs four dot-separated integers. Fewer tokens throw
	        // NoSuchElementException and non-numbers throw NumberFormatException, and both are
	        // reported as an FTP error. Values are not range-checked here, so only the low byte of
	        // each survives addByte, whose behavior is defined outside this class.
	        StringTokenizer st = new StringTokenizer(ftpAdd,".");
	        add1=Integer.parseInt(st.nextToken());
	        add2=Integer.parseInt(st.nextToken());
	        add3=Integer.parseInt(st.nextToken());
	        add4=Integer.parseInt(st.nextToken()); 
	        
		} catch (Exception e) {
			throw new Exception(new StringBuilder("FTP error: ").append(e.getMessage()).toString());
		}             
		
		Command instance = cashRegister.Command.bigInstance;		
		instance.reset();
		instance.setCmd(103);
		instance.addByte(FTP_SETTINGS); // 1 - FTP Settings
		
		instance.addByte(add4);
		instance.addByte(add3);
		instance.addByte(add2);
		instance.addByte(add1);
		
		// Each value is copied into a zeroed buffer of the full slot width, so the frame always
		// has the same size. The length field tells the reader how many leading bytes are real;
		// "admin" sends length 5 followed by 5 text bytes and 17 zeros.
		byte bb[] = new byte[22];
		System.arraycopy(ftpUser,0,bb,0,ftpUser.length);
		instance.addShort(ftpUser.length);
		instance.addToArray(bb,0,bb.length);
		
		bb = new byte[22];
		System.arraycopy(ftpPass,0,bb,0,ftpPass.length);
		instance.addShort(ftpPass.length);
		instance.addToArray(bb,0,bb.length);
		
		bb = new byte[46];
		System.arraycopy(ftpUpload,0,bb,0,ftpUpload.length);
		instance.addShort(ftpUpload.length);
		instance.addToArray(bb,0,bb.length);
		
		bb = new byte[46];
		System.arraycopy(ftpDownload,0,bb,0,ftpDownload.length);
		instance.addShort(ftpDownload.length);
		instance.addToArray(bb,0,bb.length);
		
		port.sendFrame(instance);
		instance = port.receiveFrame();		

		int e = instance.getArray()[0] & 0xFF;		
		int cmdRet = instance.getCmd();
		if (cmdRet != 103 && cmdRet != 128 && e != 0) 
			CommandsErrors.instanceMain.setError(e);
	}
	
	/**
	 * Packs APN, APN user and APN password into command 103 with selector 4, each as a length
	 * field plus a zero-padded 22-byte slot. Over-long values are rejected as an "APN error:"
	 * before the frame is built.
	 */
	public void sendAPN() throws Exception
	{		
		byte aAdd[],aUser[],aPass[];
		PortSerial port = PortSerial.getInstance();
		
		try {
			aAdd = apnAdresa.getText().getBytes();
			aUser = apnUser.getText().getBytes();
			aPass = new String(apnPass.getText()).getBytes();
			
			if (aUser.length > 22 || 
				aPass.length > 22 ||
				aAdd.length > 22) throw new Exception("input string is too long!");
						
		} catch (Exception e) {
			throw new Exception(new StringBuilder("APN error: ").append(e.getMessage()).toString());
		}             
		
		Command instance = cashRegister.Command.bigInstance;		
		instance.reset();
		instance.setCmd(103);
		instance.addByte(APN_SETTINGS); // 4
		
		byte bb[] = new byte[22];
		System.arraycopy(aAdd,0,bb,0,aAdd.length);
		instance.addShort(aAdd.length);
		instance.addToArray(bb,0,bb.length);
		
		bb = new byte[22];
		System.arraycopy(aUser,0,bb,0,aUser.length);
		instance.addShort(aUser.length);
		instance.addToArray(bb,0,bb.length);
		
		bb = new byte[22];
		System.arraycopy(aPass,0,bb,0,aPass.length);
		instance.addShort(aPass.length);
		instance.addToArray(bb,0,bb.length);
		
		port.sendFrame(instance);
		instance = port.receiveFrame();		

		int e = instance.getArray()[0] & 0xFF;		
		int cmdRet = instance.getCmd();
		if (cmdRet != 103 && cmdRet != 128 && e != 0) 
			CommandsErrors.instanceMain.setError(e);
	}
	
	/**
	 * Reverses sendAPN. After the status byte the reply holds three length-plus-22-byte entries,
	 * so the APN text starts at byte 3, the user at 27 and the password at 51, each cut to its
	 * sent length.
	 */
	public void readApn() throws Exception
	{
		Command instance = cashRegister.Command.bigInstance;		
		instance.reset();
		instance.setCmd(104);
		instance.addByte(APN_SETTINGS);
		PortSerial port = PortSerial.getInstance();
				
		port.sendFrame(instance);
		instance = port.receiveFrame();	
		
		int e = instance.getArray()[0] & 0xFF;		
		int cmdRet = instance.getCmd();
		if (cmdRet != 104 && cmdRet != 128 && e != 0) 
			CommandsErrors.instanceMain.setError(e);		
		
		int pos = 1;
		
		try {
		
			int len = instance.getShort(pos++);pos++;
			byte aAdd[] = new byte[22];
			System.arraycopy(instance.getArray(),pos,aAdd,0,len);			
			apnAdresa.setText(new String(aAdd,0,len));	
			pos += 22;
		
			len = instance.getShort(pos++);pos++;
			byte aUser[] = new byte[22];
			System.arraycopy(instance.getArray(),pos,aUser,0,len);			
			apnUser.setText(new String(aUser,0,len));	
			pos += 22;				
		
			len = instance.getShort(pos++);pos++;
			byte aPass[] = new byte[22];
			System.arraycopy(instance.getArray(),pos,aPass,0,len);			
			apnPass.setText(new String(aPass,0,len));	
			pos += 22;
		}	
		catch (Exception ex)
		{
			throw new Exception(new StringBuilder("APN error: ").append(ex.getMessage()).toString());
		}
	}	
	
	/**
	 * Single worker that runs port jobs off the event thread. The job field doubles as a busy
	 * flag: it stays nonzero from setJob until the job finishes, so only one job can be queued or
	 * running at a time.
	 */
	private class ToolsThread extends Thread 
	{
		public static final byte RESET_COMMAND = 1;
		public static final byte UNLOCK = 2;
		public static final byte DATA = 3;
		public static final byte PRINT = 4;	
			
		/**
		 * 0 means idle. The values 1-4 are the job codes declared above.
		 */
		private int job = 0;
		
		public ToolsThread() { start(); }
	
		/**
		 * Refuses a new job with the localized busy message while one is pending or running.
		 * notify wakes getJob at once instead of leaving it until its next 100 ms timeout.
		 */
		public final synchronized void setJob(int j) throws Exception
		{ 	
			if (job != 0) throw new Exception(LanguageStrings.getProgramIsBusy());
				
			job = j; 
			notify();
		}
		/**
		 * Waits in 100 ms slices until a job is set, and each timeout re-checks the flag. An
		 * interrupt is ignored and waiting simply resumes.
		 */
		public final synchronized int getJob()
    	{
    		while (job == 0)
    		{
    			try {
    				this.wait(100);
    			} catch (InterruptedException e) {	}
    		}
    		return job;
    	}   
		/**
		 * Runs forever: it waits for a job, runs the method matching its code, and shows any
		 * exception in an error dialog. Job codes outside 1-4 do nothing.
		 */
		@Override
		public void run()
		{		
			for (;;)
			{
				getJob();
				try {
					switch (job)
					{
						case RESET_COMMAND: resetCommand();break;
						case UNLOCK: unlockSIM();break;
						case DATA: readDATA();break;
						case PRINT: stampajGPRS();break;
						default: break;
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(),
								"ERROR", JOptionPane.ERROR_MESSAGE);
				}			
				// The flag is cleared only after the job and any error dialog have finished, so
				// clicks made meanwhile are refused as busy.
				job = 0;
			}		
		}
		/**
		 * Sends command 64 with one zero byte on Command.instance, which is a different shared
		 * object from the FTP and APN methods' bigInstance. Here receiveFrame fills the same
		 * object with the reply, and a success dialog follows once the status check passes.
		 */
		private void resetCommand() throws Exception
		{
			Command instance = cashRegister.Command.instance;		
			instance.reset();
			instance.setCmd(64);
			instance.addByte(0);
			PortSerial port = PortSerial.getInstance();
					
			port.sendFrame(instance);
			port.receiveFrame(instance);
			
			int e = instance.getArray()[0] & 0xFF;		
			int cmdRet = instance.getCmd();
			if (cmdRet != 64 && cmdRet != 128 && e != 0) 
				CommandsErrors.instanceMain.setError(e);
			
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), 
					LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
		}
		/**
		 * Asks for a code and sends its bytes as the whole payload of command 95. Cancelling the
		 * prompt returns before anything is sent, and no success dialog is shown.
		 */
		public void unlockSIM() throws Exception
		{
			cashRegister.Command.instance.reset();
			cashRegister.Command.instance.setCmd(95);
			String spib = JOptionPane.showInputDialog(GlavniFrame.getInstance(), 
											LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_ENTER_CODE"));
			if (spib == null) return;
			cashRegister.Command.instance.addToArray(spib.getBytes(),0,spib.length());
			PortSerial port = PortSerial.getInstance();
			
			port.sendFrame(cashRegister.Command.instance);
			port.receiveFrame(cashRegister.Command.instance);
			
			int e = cashRegister.Command.instance.getArray()[0] & 0xFF;		
			int cmdRet = cashRegister.Command.instance.getCmd(); 
			if (cmdRet != 95 && cmdRet != 128 && e != 0) 
				CommandsErrors.instanceMain.setError(e);
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), 
					LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Sends command 96 and fills the signal icon, SIM number and the two time fields from the
	 * reply while the processing dialog is shown; finally hides the dialog even on error. The
	 * reply offsets used are: byte 0 signal, bytes 1-4 last send time, bytes 5-8 next send time,
	 * and 24 bytes from offset 9 for the SIM text.
	 */
	public void readDATA() throws Exception
	{
		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		
		try
		{
			cashRegister.Command.instance.reset();
			cashRegister.Command.instance.setCmd(96);
			PortSerial port = PortSerial.getInstance();
			
			port.sendFrame(cashRegister.Command.instance);
			port.receiveFrame(cashRegister.Command.instance);
			
			int e = cashRegister.Command.instance.getArray()[0] & 0xFF;		
			int cmdRet = cashRegister.Command.instance.getCmd(); 
			if (cmdRet != 96 && cmdRet != 128 && e != 0) 
				CommandsErrors.instanceMain.setError(e);
			
			// The copied 24 bytes include byte 9 itself. The SIM text is shown only when that byte
			// equals 6, with surrounding whitespace trimmed, and any other value shows the
			// localized not-valid message.
			byte b[] = new byte[24];
			System.arraycopy(cashRegister.Command.instance.getArray(), 9, b, 0, 24);
			if (cashRegister.Command.instance.getByte(9) == 6)
			{
				simNumber.setText((new String(b)).trim());
			}	
			else simNumber.setText(LanguageStrings.getInstance().getStringByName("GPRS_SUBPANEL_SIM_NOT_VALID")); 
			
			// The thresholds split the value into five bands. For example 9 gives icon 0, 12 gives
			// icon 1, 15 gives icon 2, 20 gives icon 3, and 21 or more gives icon 4.
			int bs = cashRegister.Command.instance.getByte(0);
			if (bs < 10) signalLabel.setIcon(slikaSignal0);
			if (bs >= 10 && bs < 13) signalLabel.setIcon(slikaSignal1);
			if (bs >= 13 && bs < 17) signalLabel.setIcon(slikaSignal2);
			if (bs >= 17 && bs < 21) signalLabel.setIcon(slikaSignal3);
			if (bs >= 21) signalLabel.setIcon(slikaSignal4);
			
			// The reply holds seconds, so they are multiplied to milliseconds before the offset is
			// added. A value of 0 shows 01.01.2000,00:00 and 86400 shows 02.01.2000,00:00, both
			// formatted in GMT.
			long time = cashRegister.Command.instance.getInt(1);
			time *= 1000;
			time+= 946684800000L; // 01.01.2000 00:00:00 GMT
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy,HH:mm");
			Date d = new Date(time);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			timeSent.setText(sdf.format(d));
			
			// Reuses the same formatter, which is already set to GMT, for the next scheduled send
			// time.
			time = cashRegister.Command.instance.getInt(5);
			time *= 1000;
			time+= 946684800000L; // 01.01.2000 00:00:00 GMT
			d = new Date(time);
			timeOfSend.setText(sdf.format(d));
		}
		finally
		{
			pd.setInstanceVisible(false);
		}
	}
	
	/**
	 * Sends command 0x70 with selector byte 1 and checks only the status. 0x70 is 112, the value
	 * the reply check compares against, and no success dialog is shown.
	 */
	private void stampajGPRS() throws Exception
    {
        Command instance = cashRegister.Command.instance;		
        instance.reset();
        instance.setCmd(0x70);
        instance.addByte(0x01);
        PortSerial port = PortSerial.getInstance();
                
        port.sendFrame(instance);
        port.receiveFrame(instance);	
        
        int e = instance.getArray()[0] & 0xFF;		
		int cmdRet = instance.getCmd();
		if (cmdRet != 112 && cmdRet != 128 && e != 0) 
			CommandsErrors.instanceMain.setError(e);
    }
}
