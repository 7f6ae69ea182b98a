/*
 * Builds a Swing panel that shows the device's general, printer and display settings, and moves
 * those settings between the panel, a serial-port device and an XML file. readFromPort sends
 * command 111 and unpacks the packed settings word into the combo boxes and check boxes.
 * sendToPort packs the same controls back into that word and sends it as command 110. Outside
 * printer mode, both methods also exchange the cashier timeout through a second command. Button
 * clicks are passed to a background ToolsThread, which runs one print or technical job at a time.
 * All device traffic reuses the shared Command.instance buffer and the PortSerial singleton.
 */
package gui.rightPanels;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.HCPCheckBox;
import gui.HCPColors;
import gui.HCPComboBox;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.HCPTextField;
import gui.HelpLabel;
import gui.PrinterTestingDialog;
import gui.ProcessingDialog;
import gui.SavePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.Settings;
import objects.lang.LanguageStrings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.SysUtil;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.ComObject;
import util.comPort.PortSerial;

/*****************************************************
 * Klasa koja predstavlja panel sa rezervnim
 * kopijama podesavanja.
 *****************************************************/
public final class SettingsPanel extends RightPanel implements ComObject,XmlObject,ActionListener{

	/**
	 * Bit offsets inside the packed settings word that sendToPort builds and readFromPort decodes.
	 * Printer intensity, speed and feed length take 3 bits each, at bits 0, 3 and 6. Keyboard
	 * sound is bit 10 and cashiers is bit 11. Picture and advertisement take 4 bits each, at 12
	 * and 16. Language is decoded from 3 bits at 20, contrast from 4 bits at 23, and cut paper is
	 * bit 24. Cut paper is sent only in printer mode and contrast only outside it. Both pack
	 * methods write the advertisement field at bit 16 directly, not through OFFSET_ADVERTISEMENT.
	 */
	public static final int OFFSET_CUT_PAPER=24;
	public static final int OFFSET_CONTRAST=23;
	public static final int OFFSET_LANGUAGE=20;
	public static final int OFFSET_ADVERTISEMENT_NUMBER=16;
	public static final int OFFSET_PICTURE=12;
	public static final int OFFSET_ADVERTISEMENT=9;
	public static final int OFFSET_KEYBOARD_SOUND=10;
	public static final int OFFSET_CASHIERS=11;
	public static final int OFFSET_PRINTER_BLACK=0;
	public static final int OFFSET_PRINTER_SPEED=3;
	public static final int OFFSET_PRINTER_FOOTPRINT=6;

	private HCPComboBox comboPics;			// Prikazivanje slika
	private HCPComboBox comboReklama;		// Prikazivanje reklama
	private HCPComboBox comboCashSpeeds,comboTerminalSpeeds;
	private HCPComboBox comboPrintInt,comboPrintSpeed,comboPrintFL;
	private HCPComboBox comboLang;
	private HCPComboBox comboTimeout;
	private HCPComboBox comboContrast;

	private JPanel mainPanel,paramPanel,printerPanel, lanPanel,printPanel;
	
	// Checkboxovi
	private JCheckBox jcbZvukDa,jcbZvukNe,jcbKasiriDa,jcbKasiriNe,jcbCutDa,jcbCutNe;
	private ButtonGroup jcbZvukGroup,jcbKasiriGroup;
	private HCPGreyButton printButton,GPRSButton;

	private HCPTextField tfIBFM;

	/**
	 * Header panel added at the top of this panel, built with this panel's title.
	 */
	public SavePanel sp;
	/**
	 * Set only when readFromPort finishes without an exception. sendToPort checks it so that
	 * writes are flagged when no read has happened first in this session.
	 */
	private boolean read = false;
	/**
	 * Worker thread created and started in the constructor. actionPerformed hands jobs to it.
	 */
	public ToolsThread runner;
	
	/**
	 * Copied from GlavniFrame.PRINTER when the panel is built. It chooses which controls are laid
	 * out and which bit fields are packed.
	 */
	private boolean printer=GlavniFrame.PRINTER;
	ImageIcon slikaCash=new ImageIcon("images/CashSmall.png");
	
	/**********************************
	 * Konstruktor.
	 **********************************/
	public SettingsPanel(){

		// Passes the panel's title, the mnemonic 'S' and the tooltip to RightPanel.
		super(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_BUTTON"), 'S',
			  LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_BUTTON_TOOLTIP"));
		// Starting the worker here means button jobs can be queued as soon as the panel exists.
		runner = new ToolsThread();
		setLayout(new BorderLayout(7,10));

		sp = new SavePanel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL"));
		this.add(sp, BorderLayout.NORTH);
		
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout (new BorderLayout(10,10));
		outerPanel.setIgnoreRepaint(true);
	    outerPanel.setBackground (HCPColors.getColorM2st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_HELP_LABEL")), BorderLayout.NORTH);
		this.add (outerPanel, BorderLayout.CENTER);
		
		JPanel inPanel = new JPanel();
		inPanel.setLayout (new BorderLayout(10,10));
		inPanel.setIgnoreRepaint(true);
	    inPanel.setBackground (HCPColors.getColorM2st());
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
		
		JTextArea text = new JTextArea ();
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setFont(GlavniFrame.font);
		text.setText(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_HELP_TEXT_0"));
		// dodaje tekstove pomoci dok postoje
		int ii=1;
		// Appends SETTINGS_PANEL_HELP_TEXT_1, _2 and so on, and stops at the first lookup that
		// throws. The blank-line separator is appended before each lookup, so the failing attempt
		// still leaves one trailing separator in the text.
		while(true){
			try{
				text.append("\r\n\r\n");
				text.append(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_HELP_TEXT_"+(ii++)));
			}
			catch (Exception e1) {
				break;
			}
		}

		JScrollPane scrText = new JScrollPane (text,
											   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
											   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		inPanel.add(scrText, BorderLayout.CENTER);
		outerPanel.add (inPanel, BorderLayout.CENTER);
				
		mainPanel=new JPanel();
		mainPanel.setOpaque(false);
		SpringLayout osl=new SpringLayout();
		mainPanel.setLayout(osl);
		mainPanel.setIgnoreRepaint(true);
	    mainPanel.setBackground (HCPColors.getColorM2st());
		// Fixed width so that the parameter, printer and print-button panels, which are sized to
		// the same 507 pixels, line up under SpringLayout.
		mainPanel.setPreferredSize(new Dimension(507,300));
		add(mainPanel, BorderLayout.WEST);	
		
		paramPanel=new JPanel();
		// The 6x3 grid fills row by row. The adds below alternate a row of three labels with a row
		// of three controls, giving 18 cells. Each branch that hides a control adds an empty
		// JComponent instead, so the remaining cells keep their columns.
		paramPanel.setLayout(new GridLayout(6,3,15,5));
		paramPanel.setPreferredSize(new Dimension(507,190));
		paramPanel.setIgnoreRepaint(true);
		paramPanel.setBackground(HCPColors.getColorM2st());
		paramPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),new EmptyBorder(5,35,5,35)));

		// Punenje comboboxa
		// ===== Slike =====
		comboPics=new HCPComboBox();
		// Index 0 always means no picture. sendToPort encodes it as 15 and every other index as
		// index minus one. Outside printer mode this gives 8 pictures (values 0 to 7). In printer
		// mode there is one extra entry (value 0).
		comboPics.addItem(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_NO_PICTURE"));
		if (!printer){
			for(int i=0;i<8;i++)
				comboPics.addItem(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PICTURE")+(i+1));
		}
		else
			comboPics.addItem(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_PANEL_BUTTON_PRINT_PICTURES").toLowerCase());
		
		// ======= Jezici ======
		comboLang=new HCPComboBox();
		// The order of these five entries is the language number. sendToPort packs the selected
		// index into bits 20 and up, and readFromPort selects the index from those bits.
		comboLang.addItem(LanguageStrings.getInstance().getStringByName("SERBIAN_LANG"));
		comboLang.addItem(LanguageStrings.getInstance().getStringByName("ENGLISH_LANG"));
		comboLang.addItem(LanguageStrings.getInstance().getStringByName("HUNGARIAN_LANG"));
		comboLang.addItem(LanguageStrings.getInstance().getStringByName("ROMANIAN_LANG"));
		comboLang.addItem(LanguageStrings.getInstance().getStringByName("ALBANIAN_LANG"));
		
		// ==== Reklamne poruke =====
		comboReklama=new HCPComboBox();
		// Same scheme as comboPics: index 0 means none (sent as 15). Outside printer mode the 14
		// advertisements are sent as 0 to 13.
		comboReklama.addItem(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_NO_ADVERTISEMENT"));
		if (!printer){
			for(int i=0;i<14;i++)
				comboReklama.addItem(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_ADVERTISEMENT")+(i+1));
		}
		else
			comboReklama.addItem(LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_PANEL_BUTTON_PRINT_ADVERTISEMENT").toLowerCase());
		
		// Tajmaut
		comboTimeout=new HCPComboBox();
		// Index 0 means the timeout is off and is sent as 0. The other items are parsed from their
		// text as byte values, so each must stay within the byte range.
		comboTimeout.addItem(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_TURN_OFF"));
		comboTimeout.addItem("10");
		comboTimeout.addItem("20");
		comboTimeout.addItem("30");
		comboTimeout.addItem("60");
		
		// ==== Kontrast =======
		comboContrast=new HCPComboBox();
		// Sixteen levels, indices 0 to 15, which fill the 4-bit contrast field.
		for(int i=0;i<16;i++){
			comboContrast.addItem(LanguageStrings.getInstance().getStringByName("CASHIERS_TABLE_COLUMN_2")+" "+(i+1));
		}
		
		// Brzina terminala
		comboTerminalSpeeds=new HCPComboBox();
		comboTerminalSpeeds.addItem("9600"); 
		comboTerminalSpeeds.addItem("19200");
		comboTerminalSpeeds.addItem("38400");
		comboTerminalSpeeds.addItem("57600");
		comboTerminalSpeeds.addItem("115200");
		comboTerminalSpeeds.addItem("230400");
		comboTerminalSpeeds.addItem("460800");
		// The terminal speed defaults to 9600 and the cash speed, below, to 115200 (index 4) until
		// the device or an XML file sets them. The item text is sent as an integer, so every entry
		// must parse as one.
		comboTerminalSpeeds.setSelectedIndex(0);
		
		// Brzine kase
		comboCashSpeeds=new HCPComboBox();
		comboCashSpeeds.addItem("9600"); 
		comboCashSpeeds.addItem("19200");
		comboCashSpeeds.addItem("38400");
		comboCashSpeeds.addItem("57600");
		comboCashSpeeds.addItem("115200");
		comboCashSpeeds.addItem("230400");
		comboCashSpeeds.addItem("460800");
		comboCashSpeeds.setSelectedIndex(4);
		
		// Panel na kojem je stampacko podesavanje
		printerPanel=new JPanel();
		// Two header labels, then three label/combo pairs, fill this 4x2 grid.
		printerPanel.setLayout(new GridLayout(4,2,15,15));
		printerPanel.setPreferredSize(new Dimension(250,175));
		printerPanel.setIgnoreRepaint(true);
		printerPanel.setBackground(HCPColors.getColorM2st());
		printerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),new EmptyBorder(15,15,15,15)));
		printerPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_SETTING"),SwingConstants.RIGHT));
		printerPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINTER"),SwingConstants.LEFT));
		printerPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINT_INTENSITY"),SwingConstants.RIGHT));
		
		// jacina stampe
		comboPrintInt=new HCPComboBox();
		// Eight levels, indices 0 to 7, which match the 3-bit mask readFromPort applies.
		for(int i=0;i<8;i++)
			comboPrintInt.addItem(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LEVEL")+i);
		printerPanel.add(comboPrintInt);
		
		// brzina stampe
		printerPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINT_SPEED"),SwingConstants.RIGHT));
		
		comboPrintSpeed=new HCPComboBox();
		for(int i=0;i<8;i++)
			comboPrintSpeed.addItem(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LEVEL")+i);
		printerPanel.add(comboPrintSpeed);
		
		// duzina izbacivanja
		printerPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_FUTHER_LENGHT"),SwingConstants.RIGHT));
		
		comboPrintFL=new HCPComboBox();
		for(int i=0;i<8;i++)
			comboPrintFL.addItem(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_ROWS")+i);
		printerPanel.add(comboPrintFL);
		
		// ======= Checkboxevi =========
		jcbZvukDa=new JCheckBox();
		jcbZvukDa.setBackground(HCPColors.getColorM2st()); 
		jcbZvukDa.setForeground(HCPColors.getColorM1st());
		// The Yes/No boxes for sound form a ButtonGroup, so selecting one clears the other. "No"
		// starts selected.
		jcbZvukNe=new JCheckBox();
		jcbZvukNe.setSelected(true);
		jcbZvukNe.setBackground(HCPColors.getColorM2st()); 
		jcbZvukNe.setForeground(HCPColors.getColorM1st());
		jcbZvukGroup=new ButtonGroup();
		jcbZvukGroup.add(jcbZvukDa);
		jcbZvukGroup.add(jcbZvukNe);
		
		// Panel za checkboxove
		JPanel pomPanel=new JPanel();
		pomPanel.setLayout(new GridLayout(1,4,8,8));
		pomPanel.setIgnoreRepaint(true);
		pomPanel.setBackground(HCPColors.getColorM2st());
		pomPanel.add(new HCPLabel(LanguageStrings.getYes(),SwingConstants.RIGHT));
		pomPanel.add(jcbZvukDa);
		pomPanel.add(new HCPLabel(LanguageStrings.getNo(),SwingConstants.RIGHT));
		pomPanel.add(jcbZvukNe);
		
		// The cashier Yes/No pair works the same way as the sound pair and also starts at "No".
		jcbKasiriDa=new HCPCheckBox();
		jcbKasiriNe=new HCPCheckBox();
		jcbKasiriNe.setSelected(true);
		jcbKasiriGroup=new ButtonGroup();
		jcbKasiriGroup.add(jcbKasiriDa);
		jcbKasiriGroup.add(jcbKasiriNe);
	
		// Panel za checkboxove
		JPanel pomPanelK=new JPanel();
		pomPanelK.setLayout(new GridLayout(1,4,8,8));
		pomPanelK.setIgnoreRepaint(true);
		pomPanelK.setBackground(HCPColors.getColorM2st());
		pomPanelK.add(new HCPLabel(LanguageStrings.getYes(),SwingConstants.RIGHT));
		pomPanelK.add(jcbKasiriDa);
		pomPanelK.add(new HCPLabel(LanguageStrings.getNo(),SwingConstants.RIGHT));
		pomPanelK.add(jcbKasiriNe);
		
		// smestanje u glavni
		if (!GlavniFrame.BEST_LC)
			paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_PICTURE"),SwingConstants.CENTER));
		else
			paramPanel.add(new JComponent() {});
		paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_PC_PORT"),SwingConstants.CENTER));
		if (!printer)
			paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_CASHIER"),SwingConstants.CENTER));
		else
			paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_DISPLAY"),SwingConstants.CENTER));
		// When GlavniFrame.BEST_LC is set, the picture label and combo are replaced by empty
		// components, but comboPics still exists and is still packed and read.
		if (!GlavniFrame.BEST_LC)
			paramPanel.add(comboPics);
		else
			paramPanel.add(new JComponent() {});
		paramPanel.add(comboCashSpeeds);
		if (!printer)
			paramPanel.add(pomPanelK);
		else
			paramPanel.add(pomPanel);
		paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_ADVERTISEMENT"),SwingConstants.CENTER));
		if (!printer)
			paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_TERMINAL_PORT"),SwingConstants.CENTER));
		else
			paramPanel.add(new JComponent() {});
		if (!printer)
			paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_CASHIER_TIMEOUT"),SwingConstants.CENTER));
		else
			paramPanel.add(new JComponent() {});
		paramPanel.add(comboReklama);
		if (!printer)
			paramPanel.add(comboTerminalSpeeds);
		else
			paramPanel.add(new JComponent() {});
		if (!printer)
			paramPanel.add(comboTimeout);
		else
			paramPanel.add(new JComponent() {});
		if (!printer)
			paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_LANGUAGE"),SwingConstants.CENTER));
		else
			paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_CUT_PAPER"),SwingConstants.CENTER));
		if (!printer)
			paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_SOUNDS"),SwingConstants.CENTER));
		else
			paramPanel.add(new JComponent() {});
		
		// Outside printer mode, the contrast label and combo are shown unless the configured cash
		// type matches the string checked here, ignoring case. sendToPort packs contrast whenever
		// printer mode is off, whether or not the combo is shown.
		if (!printer && !Settings.getInstance().getCash().equalsIgnoreCase("integra"))
			paramPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_LABEL_CONTRAST"),SwingConstants.CENTER));
		else
			paramPanel.add(new JComponent() {});
		
		// isecak
		jcbCutDa=new HCPCheckBox();
		jcbCutNe=new HCPCheckBox();
		jcbCutDa.setSelected(true);
		// The cut-paper pair gets its own ButtonGroup. The field is reassigned to it, while the
		// cashier buttons stay grouped in the earlier group object. "Yes" starts selected.
		jcbKasiriGroup=new ButtonGroup();
		jcbKasiriGroup.add(jcbCutDa);
		jcbKasiriGroup.add(jcbCutNe);
	
		// Panel za checkboxove
		JPanel pomPanelCut=new JPanel();
		pomPanelCut.setLayout(new GridLayout(1,4,8,8));
		pomPanelCut.setIgnoreRepaint(true);
		pomPanelCut.setBackground(HCPColors.getColorM2st());
		pomPanelCut.add(new HCPLabel(LanguageStrings.getYes(),SwingConstants.RIGHT));
		pomPanelCut.add(jcbCutDa);
		pomPanelCut.add(new HCPLabel(LanguageStrings.getNo(),SwingConstants.RIGHT));
		pomPanelCut.add(jcbCutNe);
		
		if (!printer)
			paramPanel.add(comboLang);
		else
			paramPanel.add(pomPanelCut);
		if (!printer)
			paramPanel.add(pomPanel);
		else
			paramPanel.add(new JComponent() {});
		if (!printer && !Settings.getInstance().getCash().equalsIgnoreCase("integra"))
			paramPanel.add(comboContrast);
		else
			paramPanel.add(new JLabel());
		
		// = Panel za ostala podesavanja =
		lanPanel=new JPanel();
		lanPanel.setLayout(new GridLayout(4,2,15,15));
		lanPanel.setPreferredSize(new Dimension(250,175));
		lanPanel.setIgnoreRepaint(true);
		lanPanel.setBackground(HCPColors.getColorM2st());
		lanPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),new EmptyBorder(15,15,15,15)));
	
		//Izvrsavanje nekih komandi
		HCPGreyButton techExec = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_TECHNICAL_EXECUTE"));
		// The technical buttons' action commands are the strings actionPerformed matches to choose
		// a ToolsThread job.
		techExec.addActionListener(this);
		techExec.setActionCommand("TECHNICAL_EXECUTE");
		techExec.setIcon(slikaCash);
		
		HCPGreyButton techPrint = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_TECHNICAL_PRINT"));
		techPrint.addActionListener(this);
		techPrint.setActionCommand("TECHNICAL_PRINT");
		techPrint.setIcon(slikaCash);
		
		lanPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_TECHNICAL"),SwingConstants.CENTER));
		lanPanel.add(techExec);
		lanPanel.add(techPrint);
			
		// Dugmici za printanje
		printPanel=new JPanel(new GridLayout(1,2,30,30));
		printPanel.setPreferredSize(new Dimension(507,50));
		printPanel.setBackground(HCPColors.getColorM2st());
		printPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),new EmptyBorder(10,30,10,30)));
		
		printButton=new HCPGreyButton(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINT_SETTINGS"));
		printButton.setToolTipText(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINT_SETTINGS_TOOLTIP"));
		printButton.addActionListener(this);
		printButton.setActionCommand("PRINT");
		printButton.setIcon(slikaCash);
		printPanel.add(printButton);
		
		GPRSButton=new HCPGreyButton(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINT_GPRS"));
		GPRSButton.setToolTipText(LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_PRINT_GPRS_TOOLTIP"));
		GPRSButton.addActionListener(this);
		GPRSButton.setActionCommand("PRINT_GPRS");
		GPRSButton.setIcon(slikaCash);
		printPanel.add(GPRSButton);
		
		// constraints glavnog panela
		osl.putConstraint("North", paramPanel,  0,"North", mainPanel);
		// SpringLayout positions: paramPanel is pinned to the top-left. printerPanel sits 7px
		// below it, and lanPanel sits 7px to the right of printerPanel. printPanel sits 7px below
		// printerPanel.
		osl.putConstraint("West",  paramPanel,  0,"West",  mainPanel);
		mainPanel.add(paramPanel);
		
		osl.putConstraint("North", printerPanel,7,"South",paramPanel);
		osl.putConstraint("West",  printerPanel,0,"West", mainPanel);
		mainPanel.add(printerPanel);
		
		osl.putConstraint("North", lanPanel,7,"South",paramPanel);
		osl.putConstraint("West",  lanPanel,7,"East", printerPanel);
		mainPanel.add(lanPanel);
		
		osl.putConstraint("North", printPanel,7, "South", printerPanel);
		osl.putConstraint("West",  printPanel,0, "West", mainPanel);
		mainPanel.add(printPanel);
	}
	
	/***********************************
	 * Slanje na port
	 ***********************************/
	@Override
	public void sendToPort() throws Exception {

		// Error 232 is reported through CommandsErrors when no successful readFromPort has
		// happened first.
		if (!read) CommandsErrors.instanceMain.setError(232);
		
		Command instance = Command.instance;
		PortSerial port = PortSerial.getInstance();
		instance.reset();
		instance.setCmd(110);
		// The cash and terminal speeds are sent as the numbers shown in their combos, not as
		// indices. The settings word follows as the third int.
		instance.addInt(Integer.parseInt(comboCashSpeeds.getSelectedItem().toString()));
		instance.addInt(Integer.parseInt(comboTerminalSpeeds.getSelectedItem().toString()));
		// Worked example: intensity 3, speed 2 and feed 1 give 3 | (2<<3) | (1<<6) = 3 + 16 + 64 =
		// 83.
		int pom=0,t;
		t=comboPrintInt.getSelectedIndex();
		t<<=OFFSET_PRINTER_BLACK;
		pom|=t;
		t=comboPrintSpeed.getSelectedIndex();
		t<<=OFFSET_PRINTER_SPEED;
		pom|=t;
		t=comboPrintFL.getSelectedIndex();
		t<<=OFFSET_PRINTER_FOOTPRINT;
		pom|=t;
		
		int buf=0;
		// The sound and cashier bits are set when "Yes" is not selected, so a 1 bit means the
		// feature is off. readFromPort uses the same meaning.
		if(!jcbZvukDa.isSelected()){
			buf=1;
			pom|=buf<<OFFSET_KEYBOARD_SOUND;
		}
		buf=0;
		if(!jcbKasiriDa.isSelected()){
			buf=1;
			pom|=buf<<OFFSET_CASHIERS;
		}
		buf=0;
		// Bit 24 is only written in printer mode. It is set when "No" is not selected, which is
		// the bit readFromPort decodes as "Yes".
		if(printer) // ovo je jednobitno polje
			if(!jcbCutNe.isSelected()){
				buf=1;
				pom|=buf<<24;
			}
		
		buf=0;
		// Example: picture 3 (index 3) is sent as 2<<12 = 8192. "No picture" is sent as 15<<12 =
		// 61440, which readFromPort turns back into index 0.
		if(comboPics.getSelectedIndex()!=0){
			buf=comboPics.getSelectedIndex()-1;
			pom|=buf<<OFFSET_PICTURE;
		}
		else{
			buf=(1<<4)-1;
			pom|=buf<<OFFSET_PICTURE;
		}
		
		buf=0;
		// Same encoding at bit 16. Advertisement 1 (index 1) becomes 0, and "none" becomes 15<<16.
		if(comboReklama.getSelectedIndex()!=0){
			buf=comboReklama.getSelectedIndex()-1;
			pom|=buf<<16;
		}
		else{
			buf=(1<<4)-1;
			pom|=buf<<16;
		}
		
		// Language and contrast are packed only outside printer mode, so in printer mode bits 20
		// to 23 stay clear except for the cut bit at 24.
		if(!printer){
			buf=comboLang.getSelectedIndex();
			pom|=buf<<OFFSET_LANGUAGE;
			
			buf=comboContrast.getSelectedIndex();
			pom|=buf<<OFFSET_CONTRAST;
		}
		instance.addInt(pom);
		// slanje
		port.sendFrame(instance);
//		receiving
		port.receiveFrame(instance);
//		Checking received frame...
		int e = instance.getArray()[0] & 0xFF;
		// The first byte of the reply is treated as an error code. It is reported only when the
		// reply's command is neither 110 nor 128 and that byte is nonzero.
		int cmdRet=instance.getCmd();
		if (cmdRet!=110 && cmdRet!=128 && e!=0)
			CommandsErrors.instanceMain.setError(e);
		
		// This reads GlavniFrame.PRINTER directly, not the field copied at construction. Outside
		// printer mode, command 40 with the leading byte 234 sends the timeout, either 0 or 10 to
		// 60.
		if(!GlavniFrame.PRINTER){
			instance.reset();
			instance.setCmd(40);
			instance.addByte(234);
			byte bbb=0;
			// Index 0 (off) and -1 (nothing selected) both send 0. Any other index sends its item
			// text parsed as a byte.
			if(comboTimeout.getSelectedIndex()<=0)
				bbb=0;
			else
				bbb=Byte.parseByte(comboTimeout.getSelectedItem().toString());
			instance.addByte(bbb);
			// slanje
			port.sendFrame(instance);
//			receiving
			port.receiveFrame(instance);
//			Checking received frame...
			e = instance.getArray()[0] & 0xFF;
			cmdRet=instance.getCmd();
			if (cmdRet!=40 && cmdRet!=128 && e!=0)
				CommandsErrors.instanceMain.setError(e);
		}
		
		JOptionPane.showMessageDialog(GlavniFrame.getInstance(),
				LanguageStrings.getSuccess(),
				"OK",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/*****************************************
	 * Citanje sa porta
	 *****************************************/
	@Override
	public void readFromPort() throws Exception {

		// The processing dialog is shown for the whole exchange and hidden in the finally block,
		// even when a step throws.
		ProcessingDialog pd=ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		try{
		Command instance = Command.instance;
		instance.reset();
		instance.setCmd(111);
		// slanje 
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(instance);
		
//		receiving
		port.receiveFrame(instance);
//		Checking received frame...
		int e = instance.getArray()[0] & 0xFF;
		int cmdRec=instance.getCmd();
		if (cmdRec!=111 && cmdRec!=128 && e!=0)
			CommandsErrors.instanceMain.setError(e);
		// Reply layout as read here: cash speed at offset 0, terminal speed at 4, and the packed
		// settings word at 8. The speeds are matched by their text against the combo items.
		int pom=instance.getInt(0);
		comboCashSpeeds.setSelectedItem(""+pom);
		pom=instance.getInt(4);
		comboTerminalSpeeds.setSelectedItem(""+pom);
		pom=instance.getInt(8);
		// Each 3-bit printer field is masked with 7, so it always gives an index from 0 to 7 for
		// the eight-entry combos.
		comboPrintInt.setSelectedIndex((pom>>OFFSET_PRINTER_BLACK) & 7 );
		comboPrintSpeed.setSelectedIndex((pom>>OFFSET_PRINTER_SPEED) & 7);
		comboPrintFL.setSelectedIndex((pom>>OFFSET_PRINTER_FOOTPRINT) & 7);
		
		if(((pom>>OFFSET_KEYBOARD_SOUND)&1)!=0)
			jcbZvukNe.setSelected(true);
		else
			jcbZvukDa.setSelected(true);
		
		if(((pom>>OFFSET_CASHIERS)&1)!=0)
			jcbKasiriNe.setSelected(true);
		else
			jcbKasiriDa.setSelected(true);
		
		// Bit 24 is decoded into the cut-paper pair in both modes. Because each pair shares a
		// ButtonGroup, selecting one button clears the other.
		if(((pom>>24)&1)!=0)
			jcbCutDa.setSelected(true);
		else
			jcbCutNe.setSelected(true);
		
		// The 4-bit picture field: 15 selects "no picture", and any other value v selects index
		// v+1. Example: 2 selects index 3. Outside printer mode the combo holds indices 0 to 8. In
		// printer mode only 0 and 1 exist.
		int pp=0;
		pp=pom>>OFFSET_PICTURE;
		pp&=(1<<4)-1;
		if(pp==(1<<4)-1)
			comboPics.setSelectedIndex(0);
		else
			comboPics.setSelectedIndex(pp+1);
		
		// The advertisement field at bit 16 is decoded the same way: 0xF selects none, and v
		// selects index v+1.
		pp=0;
		pp=pom>>16;
		pp&=0xF;
		if(pp==0xF)
			comboReklama.setSelectedIndex(0);
		else
			comboReklama.setSelectedIndex(pp+1);
		
		// Language is masked to 3 bits (0 to 7), but the combo has five entries, indices 0 to 4.
		pp=0;
		pp=pom>>OFFSET_LANGUAGE;
		pp&=7;
		comboLang.setSelectedIndex(pp);
		
		pp=0;
		pp=pom>>OFFSET_CONTRAST;
		pp&=0xF;
		comboContrast.setSelectedIndex(pp);
	
		// Command 38 with byte 234 reads the timeout back. The byte at offset 1 of the reply is
		// matched as text against "10" to "60", and values of 0 or below select "off".
		if(!printer){ 					// u varijanti stampaca nema citanja
			instance.reset();
			instance.setCmd(38);
			instance.addByte(234);
			// slanje
			port.sendFrame(instance);
//			receiving
			port.receiveFrame(instance);
//			Checking received frame...
			e = instance.getArray()[0] & 0xFF;
			cmdRec=instance.getCmd();
			if (cmdRec!=38 && cmdRec!=128 && e!=0)
				CommandsErrors.instanceMain.setError(e);
			int bbb=instance.getByte(1);
			if(bbb>0)
				comboTimeout.setSelectedItem(""+bbb);
			else
				comboTimeout.setSelectedIndex(0);
		}
	}
		finally{pd.setInstanceVisible(false);}
	// Reached only when the block above finished without an exception, since the finally block
	// does not catch it. This enables sendToPort without error 232.
	read=true;
	}

	/*******************************************
	 * Cuvanje u xml
	 *******************************************/
	@Override
	public void writeToXML(XmlFileWriter x) throws Exception {
		
		// Writes one SETTINGS root with a single DATA element. Every value is a combo index or a
		// "Yes" check box state, not the displayed text.
		x.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		x.writeLn("<SETTINGS>");
		if(x==null)return;
		x.indent();
		// readFromXML expects exactly these attribute names, including the spelling ADWERTISEMENT,
		// so renaming one here breaks loading.
		x.write("<DATA PC_SPEED='"+this.comboCashSpeeds.getSelectedIndex()+"'");
		x.write(" BARCODE_SPEED='"+this.comboTerminalSpeeds.getSelectedIndex()+"'");
		x.write(" PICTURE='"+this.comboPics.getSelectedIndex()+"'");
		x.write(" ADWERTISEMENT='"+this.comboReklama.getSelectedIndex()+"'");
		x.write(" LANGUAGE='"+this.comboLang.getSelectedIndex()+"'");
		x.write(" USE_SOUND='"+this.jcbZvukDa.isSelected()+"'");
		x.write(" USE_CASH='"+this.jcbKasiriDa.isSelected()+"'");
		x.write(" CASH_TIMEOUT='"+this.comboTimeout.getSelectedIndex()+"'");
		x.write(" PRINTER_FL='"+this.comboPrintFL.getSelectedIndex()+"'");
		x.write(" PRINTER_SPEED='"+this.comboPrintSpeed.getSelectedIndex()+"'");
		x.write(" PRINTER_INT='"+this.comboPrintInt.getSelectedIndex()+"'");
		x.writeLn("/>");
		x.unintent();
		x.writeLn("</SETTINGS>");
	}

	/*************************************
	 * Ucitavanje iz xml
	 *************************************/
	@Override
	public void readFromXML(File file) throws Exception {
		ProcessingDialog pd=ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		try{
			Document doc=null;
			
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			// This Xerces feature makes the parser reject any document that contains a DOCTYPE
			// declaration.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db=dbf.newDocumentBuilder();
			
			doc=db.parse(file);
			
			Element artEl=doc.getDocumentElement();
			NodeList dataNode=artEl.getElementsByTagName("DATA");  
			Element elem=(Element) dataNode.item(0);
			// Only the first DATA element is used. A file without one leaves every control
			// unchanged.
			if(elem==null) return;
		
			// Each attribute is parsed with Byte.parseByte and used directly as an index, so a
			// value that is missing, not numeric or out of range makes this throw. The controls
			// set before that point keep their new values.
			this.comboCashSpeeds.setSelectedIndex(Byte.parseByte(elem.getAttribute("PC_SPEED")));
			this.comboTerminalSpeeds.setSelectedIndex(Byte.parseByte(elem.getAttribute("BARCODE_SPEED")));
			this.comboPrintFL.setSelectedIndex(Byte.parseByte(elem.getAttribute("PRINTER_FL")));
			this.comboPrintSpeed.setSelectedIndex(Byte.parseByte(elem.getAttribute("PRINTER_SPEED")));
			this.comboPrintInt.setSelectedIndex(Byte.parseByte(elem.getAttribute("PRINTER_INT")));
			// Both buttons of each pair are set from the same attribute, so exactly one of them
			// ends up selected.
			this.jcbZvukDa.setSelected(Boolean.parseBoolean(elem.getAttribute("USE_SOUND")));
			this.jcbKasiriDa.setSelected(Boolean.parseBoolean(elem.getAttribute("USE_CASH")));
			this.jcbZvukNe.setSelected(!Boolean.parseBoolean(elem.getAttribute("USE_SOUND")));
			this.jcbKasiriNe.setSelected(!Boolean.parseBoolean(elem.getAttribute("USE_CASH")));
			this.comboTimeout.setSelectedIndex(Byte.parseByte(elem.getAttribute("CASH_TIMEOUT")));
			this.comboPics.setSelectedIndex(Byte.parseByte(elem.getAttribute("PICTURE")));
			this.comboReklama.setSelectedIndex(Byte.parseByte(elem.getAttribute("ADWERTISEMENT")));
			this.comboLang.setSelectedIndex(Byte.parseByte(elem.getAttribute("LANGUAGE")));
		}
		finally{pd.setInstanceVisible(false);}
	}
	
	/*************************************
	 * Pokretanje komandi
	 *************************************/
	public void actionPerformed(ActionEvent e) {
		// Only the four action commands set in the constructor start a job. If the worker is still
		// busy, setJob throws and the message is shown as an error dialog instead of queuing a
		// second job.
		String s=e.getActionCommand();
		try{
			//stampaj podesavanja
			if(s.equalsIgnoreCase("PRINT"))
				runner.setJob(ToolsThread.STAMPAJ_PODESAVANJA);
			// stampaj GPRS
			else if (s.equalsIgnoreCase("PRINT_GPRS"))
				runner.setJob(ToolsThread.STAMPAJ_GPRS);
			// izvrsi neke komande
			else if (s.equalsIgnoreCase("TECHNICAL_EXECUTE"))
				runner.setJob(ToolsThread.TECHNICAL_EXECUTE);
			else if (s.equalsIgnoreCase("TECHNICAL_PRINT"))
				runner.setJob(ToolsThread.TECHNICAL_PRINT);
		}catch(Exception ee){
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(),ee.getMessage(),"ERROR",JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/*************************************
	 * Tred
	 *************************************/
	private class ToolsThread extends Thread{

		/**
		 * Job codes the worker dispatches on. 0 is reserved to mean idle, so no job may use it.
		 */
		public static final byte STAMPAJ_PODESAVANJA=1;
		public static final byte STAMPAJ_GPRS=2;
		public static final byte TECHNICAL_EXECUTE=5;
		public static final byte TECHNICAL_PRINT=6;
		
		private int job;

		/**
		 * The thread starts itself as soon as it is built and then waits in getJob.
		 */
		public ToolsThread(){
			super();
			job = 0;
			start();
		}
		
		/**
		 * Accepts a job only while idle (job 0). notify wakes the worker's wait in getJob.
		 */
		public final synchronized void setJob(int j) throws Exception
		{
			if (job != 0)
				throw new Exception(LanguageStrings.getProgramIsBusy());

			job = j;
			notify();
		}
		public final synchronized int getJob()
		{
			// Waits in 100 ms slices until setJob stores a nonzero job, so a missed notify is
			// caught by the timeout. Interrupts are ignored.
			while (job == 0)
			{
				try { wait(100); } 
				catch (InterruptedException e) { }
			}
			return job;
		}
		public void run()
		{
			while (true)
			{
				// Each loop waits for a job, runs the matching method and shows any exception in
				// an error dialog. It then resets job to 0 so the next setJob is accepted. Unknown
				// codes fall through the switch and also reset to idle.
				getJob();
				try
				{

					switch (job)
					{
						case STAMPAJ_PODESAVANJA:stampaj(); break;
						case STAMPAJ_GPRS:stampajGPRS();break;
						case TECHNICAL_EXECUTE:techExecute();break;
						case TECHNICAL_PRINT:techPrint();break;
					}
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
				job = 0;
			}
		}

		/***********************************
		 * Stampaj
		 ***********************************/
		private void stampaj() throws Exception{
			// Command 112 with byte 0 prints the settings. stampajGPRS sends the same command with
			// byte 1. In both, an error is raised only when the reply's command is neither 112 nor
			// 128 and the first byte is nonzero.
			Command instance = Command.instance;
			instance.reset();
			instance.setCmd(112);
			instance.addByte(0);
			// slanje
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(instance);
//			receiving
			port.receiveFrame(instance);
//			Checking received frame...
			int e = instance.getArray()[0] & 0xFF;
			int command=instance.getCmd();
			if (command!=112 && command!=128 && e!=0)
				CommandsErrors.instanceMain.setError(e);
		}
		/*************************************
		 * Stampa GPRS
		 *************************************/
		private void stampajGPRS() throws Exception{
			Command instance = Command.instance;
			instance.reset();
			instance.setCmd(112);
			instance.addByte(1);
			// slanje
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(instance);
//			receiving
			port.receiveFrame(instance);
//			Checking received frame...
			int e = instance.getArray()[0] & 0xFF;
			int command=instance.getCmd();
			if (command!=112 && command!=128 && e!=0)
				CommandsErrors.instanceMain.setError(e);
		}
		
	}
	
	/********************************************
	 * Podesavanje naziva IBFM
	 ********************************************/
	protected void setIBFM() throws Exception{
		// An empty text field sends nothing. Otherwise command 103 is built with the three fixed
		// bytes 8, 0xC0 and 0xC3, followed by the text's bytes.
		String s=tfIBFM.getText();
		if(s==null || s.length()<=0) return;
		int c=103;
		Command.instance.reset();
		Command.instance.setCmd(c);
		Command.instance.addByte(8);
		Command.instance.addByte(0xC0);
		Command.instance.addByte(0xC3);
		Command.instance.addToArray(s.getBytes(),0,s.length());
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);
		int e=Command.instance.getArray()[0]&0xFF;
		// Unlike the other commands, this check does not accept reply command 128. Any reply with
		// a different command and a nonzero first byte is reported.
		if (c!=Command.instance.getCmd() && e!=0)
			CommandsErrors.instanceMain.setError(e);
	}
	
	/*******************************************
	 * TIN
	 *******************************************/
	public void setTin() throws Exception{
		String s=tfIBFM.getText();
		if(s==null || s.length()<=0) return;
		int c=65;
		Command.instance.reset();
		Command.instance.setCmd(c);
		// Command 65 carries a one-byte length, then the text's bytes. readTin sends the same
		// command code without a payload and reads the reply in the same length-prefixed form.
		Command.instance.addByte(s.length());
		Command.instance.addToArray(s.getBytes(),0,s.length());
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);
		int e=Command.instance.getArray()[0]&0xFF;
		if (c!=Command.instance.getCmd() && e!=0)
			CommandsErrors.instanceMain.setError(e);
	}
	
	/**************************************
	 * Citanje tin iz terminala
	 **************************************/
	public void readTin() throws Exception{
		int c=65;
		Command.instance.reset();
		Command.instance.setCmd(c);
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);
		int e=Command.instance.getArray()[0]&0xFF;
		if (c!=Command.instance.getCmd() && e!=0)
			CommandsErrors.instanceMain.setError(e);
		// The first reply byte is the length, and that many bytes after it are copied and
		// converted by SysUtil.formatForReceive into the text field.
		int len=Command.instance.getByte(0);
		byte b[]=new byte[len];
		System.arraycopy(Command.instance.getArray(), 1, b, 0, b.length);
		String spom=SysUtil.formatForReceive(b);
		tfIBFM.setText(spom);
	}
	
	/*******************************************
	 * Simulacija tehnickog
	 *******************************************/
	public void techPrint() throws Exception{
		// Sends command 66 with no payload. It is called from the worker thread for the
		// TECHNICAL_PRINT job.
		Command instance = Command.instance;
		instance.reset();
		instance.setCmd(66);
		// slanje
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(instance);
//		receiving
		port.receiveFrame(instance);
//		Checking received frame...
		int e = instance.getArray()[0] & 0xFF;
		int command=instance.getCmd();
		if (command!=66 && command!=128 && e!=0)
			CommandsErrors.instanceMain.setError(e);
	}
	/********************************************
	 * Tehnicko izvrsi
	 ********************************************/
	public void techExecute() throws Exception{
		// Command 67 is sent only when the testing dialog reports success and the user then
		// confirms with OK. Cancelling either step returns without any port traffic.
		PrinterTestingDialog ptd=new PrinterTestingDialog();
		ptd.setVisible(true);
		if(!ptd.success) return; // ako nisu zadovljeni uslovi
		// confirm...
		if(JOptionPane.showConfirmDialog(GlavniFrame.getInstance(),
					 LanguageStrings.getAreYouSure(),
					 LanguageStrings.getInstance().getStringByName("SETTINGS_PANEL_TECHNICAL"),
							 JOptionPane.OK_CANCEL_OPTION)!=JOptionPane.OK_OPTION) return;
		Command instance = Command.instance;
		instance.reset();
		instance.setCmd(67);
		// slanje
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(instance);
//		receiving
		port.receiveFrame(instance);
//		Checking received frame...
		int e = instance.getArray()[0] & 0xFF;
		int command=instance.getCmd();
		if (command!=67 && command!=128 && e!=0)
			CommandsErrors.instanceMain.setError(e);
	}
	/********************************************************
	 * Citanje naziva IBFM-a
	 ********************************************************/
	protected void readIBFM() throws Exception{
		// Command 104 with the int 8 requests the name. The reply bytes from offset 3 up to the
		// reply length minus 4 are converted into the text field.
		int c=104;
		Command.instance.reset();
		Command.instance.setCmd(c);
		Command.instance.addInt(8);
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);
		int e=Command.instance.getArray()[0]&0xFF;
		if (c!=Command.instance.getCmd() && e!=0)
			CommandsErrors.instanceMain.setError(e);
		byte b[]=new byte[Command.instance.getLength()-4];
		System.arraycopy(Command.instance.getArray(), 3, b, 0, b.length);
		String spom=SysUtil.formatForReceive(b);
		tfIBFM.setText(spom);
	}
	
}
