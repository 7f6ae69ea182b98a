/*
 * Builds a Swing tools panel that tests the PC serial port, dumps cash-register memory to files,
 * exports fiscal records, keeps saved memory-range presets and a list of remote databases, and
 * connects to a chosen database. Button clicks reach actionPerformed on the event thread. There,
 * preset and database edits are done at once, and port, memory and database jobs are handed as a
 * job code to the single background ToolsThread. That thread runs the matching method, which talks
 * to the device through PortSerial using the shared static Command objects and writes the bytes
 * both to a file and to the data buffer. It then calls fillData to offer a hex view in the text
 * area. Only one job can be pending at a time; a second request while one runs is refused with a
 * busy message.
 */
package gui.rightPanels;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gnu.io.CommPortIdentifier;

import gui.BaseDialog;
import gui.GlavniFrame;
import gui.HCPColors;
import gui.HCPComboBox;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.HCPNumTextField;
import gui.HCPfileChooser;
import gui.ProcessingDialog;
import gui.TestDisplayDialog;
import gui.TestPrinterDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.DBManager;
import objects.MemoryReader;
import objects.RemoteBases;
import objects.lang.LanguageStrings;

import util.BufferByte;
import util.SysUtil;
import util.comPort.PortSerial;

/**
 * Panel that is its own listener for most buttons; each button's action command is what
 * actionPerformed matches against, so renaming a command means changing both places.
 */
public final class ToolsPanel extends RightPanel implements ActionListener
{
	private JPanel mainPanel, portPCPanel, memPanel, textPanel, basePanel, programPanel, printerPanel;
	private HCPComboBox comboPCSpeeds, comboPCPort, baseCombo;
	private HCPGreyButton testPCButton, readFlash, readRam, readFiscal, readProgram, readAllFiscal, readAllRam, fiscalToBin;
	private SpringLayout osl;
	/**
	 * odFlash, odRam and odFiscal hold the start address and doFlash, doRam and doFiscal the byte
	 * count, as both the read methods and the preset code use them.
	 */
	private HCPNumTextField odFlash, doFlash, odRam, doRam, odFiscal, doFiscal;
	private HCPComboBox comboFlash, comboRam, comboFiscal;
	private HCPGreyButton addFlash, rmvFlash, addRam, rmvRam, addFiscal, rmvFiscal, addBase, rmvBase, connectToBase;
	private JTextArea memText;
	/**
	 * The one worker that runs the port, memory and database jobs away from the event thread;
	 * every job request from actionPerformed goes through its setJob.
	 */
	private ToolsThread runner = null;
	/**
	 * Collects the bytes read by the memory jobs; fillData shows them as hex and then empties the
	 * buffer, so each view covers one job's read.
	 */
	private BufferByte data;


	public ToolsPanel()
	{
		super(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON"), 'T', LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_TOOLTIP"));
		// The stored presets are read first because the flash, RAM and fiscal combos further down
		// are built on MemoryReader's flashVec, ramVec and fisVec.
		MemoryReader.getInstance().readAll();
		// The worker starts in its own constructor, so once the panel exists the thread is already
		// waiting in getJob for a request.
		runner = new ToolsThread();
		data = new BufferByte(512, 512);

		setLayout(new BorderLayout());

		ImageIcon slikaTest = new ImageIcon("images/Control-Panel_Small.png");
		ImageIcon slikaMem = new ImageIcon("images/mem.png");
		ImageIcon slikaPlus = new ImageIcon("images/plus.png");
		ImageIcon slikaMinus = new ImageIcon("images/minus.png");


		mainPanel = new JPanel();
		mainPanel.setOpaque(false);
		osl = new SpringLayout();
		mainPanel.setLayout(osl);
		mainPanel.setIgnoreRepaint(true);
		mainPanel.setBackground(HCPColors.getColorM2st());


		programPanel = new JPanel();
		programPanel.setLayout(new java.awt.GridLayout(4,1,10,10));
		programPanel.setPreferredSize(new java.awt.Dimension(151, 170));
		programPanel.setIgnoreRepaint(true);
		programPanel.setBackground(HCPColors.getColorM2st());
		programPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		readProgram = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PROGRAM_TO_FILE"));
		readProgram.setToolTipText(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PROGRAM_TO_FILE_TOOLTIP"));
		readProgram.setIcon(slikaMem);
		readProgram.addActionListener(this);
		// actionPerformed tests commands by substring and in a fixed order; PROGRAM_TO_FILE has to
		// stay ahead of RAM_TO_FILE there, because this command contains the text RAM_TO_FILE.
		readProgram.setActionCommand("PROGRAM_TO_FILE");
		programPanel.add(readProgram);

		readAllFiscal = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FISCAL_TO_FILE"));
		readAllFiscal.setToolTipText(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FISCAL_TO_FILE_TOOLTIP"));
		readAllFiscal.setIcon(slikaMem);
		readAllFiscal.addActionListener(this);
		readAllFiscal.setActionCommand("FISCAL_TO_FILE");
		programPanel.add(readAllFiscal);

		readAllRam = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_RAM_TO_FILE"));
		readAllRam.setToolTipText(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_RAM_TO_FILE_TOOLTIP"));
		readAllRam.setIcon(slikaMem);
		readAllRam.addActionListener(this);
		readAllRam.setActionCommand("RAM_TO_FILE");
		programPanel.add(readAllRam);

		fiscalToBin = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FISCAL_DATA_TO_FILE"));
		fiscalToBin.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FISCAL_DATA_TO_FILE_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FISCAL_DATA_TO_FILE_TOOLTIP_1")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FISCAL_DATA_TO_FILE_TOOLTIP_2")).append("<br>")
				.append("</html>").toString());
		fiscalToBin.setIcon(slikaMem);
		fiscalToBin.addActionListener(this);
		fiscalToBin.setActionCommand("FISCAL_DATA_TO_FILE");
		programPanel.add(fiscalToBin);


		basePanel = new JPanel();
		basePanel.setLayout(new java.awt.GridLayout(5,1,10,10));
		basePanel.setPreferredSize(new java.awt.Dimension(130, 210));
		basePanel.setIgnoreRepaint(true);
		basePanel.setBackground(HCPColors.getColorM2st());
		basePanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		basePanel.add( new HCPLabel(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_LABEL_DATABASE"), SwingConstants.CENTER));

		baseCombo = new HCPComboBox(RemoteBases.vec);
		basePanel.add(baseCombo);

		addBase = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD"));
		addBase.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_TOOLTIP_1")).append("<br>").append("</html>").toString());
		addBase.setIcon(slikaPlus);
		addBase.setHorizontalAlignment(SwingUtilities.LEFT);
		addBase.addActionListener(this);
		// DODAJ_BAZU and OBRISI_BAZU are matched by substring like the others, so neither may
		// contain an earlier-tested command such as ADD, READ or RMV.
		addBase.setActionCommand("DODAJ_BAZU");
		basePanel.add(addBase);

		rmvBase = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE"));
		rmvBase.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_TOOLTIP_1")).append("<br>").append("</html>").toString());
		rmvBase.setIcon(slikaMinus);
		rmvBase.setHorizontalAlignment(SwingUtilities.LEFT);
		rmvBase.addActionListener(this);
		rmvBase.setActionCommand("OBRISI_BAZU");
		basePanel.add(rmvBase);

		connectToBase = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_CONNECT"));
		connectToBase.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_CONNECT_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_CONNECT_TOOLTIP_1")).append("<br>").append("</html>").toString());
		connectToBase.setIcon(slikaTest);
		connectToBase.setHorizontalAlignment(SwingUtilities.LEFT);
		connectToBase.addActionListener(this);
		connectToBase.setActionCommand("CONNECT");
		basePanel.add(connectToBase);


		printerPanel = new JPanel();
		printerPanel.setLayout(new java.awt.GridLayout(2,1,10,10));
		printerPanel.setPreferredSize(new java.awt.Dimension(130, 95));
		printerPanel.setIgnoreRepaint(true);
		printerPanel.setBackground(HCPColors.getColorM2st());
		printerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		HCPGreyButton testPrinter = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PORT"));

		// Without the PRINTER flag, the first grid row is a plain label and the test button keeps
		// the port caption. With the flag, that row holds a display-test button and the same test
		// button gets the printer caption. Both cases add testPrinter afterwards as the second
		// row.
		if (!GlavniFrame.PRINTER)
		{
			printerPanel.add( new HCPLabel(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PRINTER"), SwingConstants.CENTER));
		}
		else
		{
			testPrinter.setText(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PRINTER"));

			HCPGreyButton testDisplay =  new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_DISPLAY"));
			testDisplay.setIcon(slikaTest);
			testDisplay.setHorizontalAlignment(SwingUtilities.LEFT);
			testDisplay.addActionListener( new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The display button reuses TestDisplayDialog's single instance, while the
					// printer button below builds a new dialog on each click.
					TestDisplayDialog.getInstance().setVisible(true);
				}
			});
			printerPanel.add(testDisplay);
		}

		testPrinter.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PRINTER_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PRINTER_TOOLTIP_1")).append("<br><u>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PRINTER_TOOLTIP_2"))
				.append("</u><br>").append("</html>").toString());
		testPrinter.setIcon(slikaTest);
		testPrinter.setHorizontalAlignment(SwingUtilities.LEFT);
		testPrinter.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TestPrinterDialog tpd = new TestPrinterDialog();
				tpd.setVisible(true);
			}
		});
		printerPanel.add(testPrinter);


		portPCPanel = new JPanel();
		portPCPanel.setLayout(new java.awt.GridLayout(4,1,10,10));
		portPCPanel.setPreferredSize(new java.awt.Dimension(130, 170));
		portPCPanel.setIgnoreRepaint(true);
		portPCPanel.setBackground(HCPColors.getColorM2st());
		portPCPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 10, 10, 10)));

		portPCPanel.add( new HCPLabel(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_LABEL_PC_PORT"), SwingConstants.CENTER));
		comboPCPort = new HCPComboBox();
		portPCPanel.add(comboPCPort);

		comboPCSpeeds = new HCPComboBox();
		comboPCSpeeds.addItem("9600");
		comboPCSpeeds.addItem("19200");
		comboPCSpeeds.addItem("38400");
		comboPCSpeeds.addItem("57600");
		comboPCSpeeds.addItem("115200");
		comboPCSpeeds.addItem("230400");
		comboPCSpeeds.addItem("460800");
		// Index 4 selects 115200 before the stored PortSerial.speed is applied further down.
		comboPCSpeeds.setSelectedIndex(4);
		portPCPanel.add(comboPCSpeeds);

		testPCButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PORT"));
		testPCButton.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PORT_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PORT_TOOLTIP_1")).append("<br><u>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_PORT_TOOLTIP_2"))
				.append(" </u><br>").append("</html>").toString());
		testPCButton.setIcon(slikaTest);
		testPCButton.setHorizontalAlignment(SwingUtilities.LEFT);
		testPCButton.addActionListener(this);
		testPCButton.setActionCommand("TESTPC");
		portPCPanel.add(testPCButton);


		// If the port list cannot be read (the serial library may throw an Error), ep stays null
		// and no port is offered.
		Enumeration ep = null;
		try
		{
			ep = CommPortIdentifier.getPortIdentifiers();
		}
		catch (Throwable e1)
		{
		}

		comboPCPort.removeAllItems();
		CommPortIdentifier pom;
		while (ep != null && ep.hasMoreElements())
		{
			pom = (CommPortIdentifier)ep.nextElement();
			// Only serial ports are offered, so only a serial port name can later be copied into
			// PortSerial.sPort by testPC.
			if(pom.getPortType() == CommPortIdentifier.PORT_SERIAL) comboPCPort.addItem(pom.getName());
		}
		try
		{
			// The stored speed and port are turned into strings because the combo items are
			// strings. Any exception here is ignored, leaving the defaults chosen above.
			comboPCSpeeds.setSelectedItem(""+PortSerial.speed);
			comboPCPort.setSelectedItem(""+PortSerial.sPort);
		}
		catch (Exception e1)
		{
		}


		memPanel = new JPanel();
		// Four rows of six cells: a header row with three labels, then one row each for flash, RAM
		// and fiscal. Each of those rows holds a read button, the start field, the length field,
		// the preset combo, and the add and remove buttons.
		memPanel.setLayout(new java.awt.GridLayout(4,6,10,10));
		memPanel.setPreferredSize(new java.awt.Dimension(560, 170));
		memPanel.setIgnoreRepaint(true);
		memPanel.setBackground(HCPColors.getColorM2st());
		memPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(10, 5, 10, 5)));

		memPanel.add(new JLabel());
		memPanel.add( new HCPLabel(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_LABEL_FROM"), SwingConstants.CENTER));
		memPanel.add( new HCPLabel(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_LABEL_BYTES"), SwingConstants.CENTER));
		memPanel.add( new HCPLabel(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_LABEL_PATERNS"), SwingConstants.CENTER));
		memPanel.add(new JLabel());
		memPanel.add(new JLabel());


		readFlash = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FLASH"));
		readFlash.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FLASH_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FLASH_TOOLTIP_1")).append("<br><u>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FLASH_TOOLTIP_2"))
				.append("</u><br>").append("</html>").toString());
		readFlash.setIcon(slikaMem);
		readFlash.addActionListener(this);
		readFlash.setActionCommand("READ_FLASH");
		memPanel.add(readFlash);

		odFlash = new HCPNumTextField();
		odFlash.setText("0");
		odFlash.setHorizontalAlignment(SwingUtilities.CENTER);
		memPanel.add(odFlash);

		doFlash = new HCPNumTextField();
		doFlash.setText("0");
		doFlash.setHorizontalAlignment(SwingUtilities.CENTER);
		memPanel.add(doFlash);

		comboFlash = new HCPComboBox(MemoryReader.flashVec);
		// Choosing a preset copies its start and length into the two flash fields. The index check
		// skips events with no valid selection, such as index -1 after the list is emptied.
		comboFlash.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
			if (e.getSource() == comboFlash)
			{
				int opt = comboFlash.getSelectedIndex();

				if ((opt < 0) || (opt >= MemoryReader.flashVec.size())) // no valid selection
					return;

				MemoryReader.MemElement me = (MemoryReader.MemElement)MemoryReader.flashVec.elementAt(opt);

				odFlash.setText(""+me.from);
				doFlash.setText(""+me.size);
			}
		}});
		memPanel.add(comboFlash);

		addFlash = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_PATERN"));
		addFlash.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_PATERN_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_PATERN_TOOLTIP_1")).append("<br>").append("</html>").toString());
		addFlash.setIcon(slikaPlus);
		addFlash.addActionListener(this);
		addFlash.setActionCommand("ADD_FLASH");
		memPanel.add(addFlash);

		rmvFlash = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_PATERN"));
		rmvFlash.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_PATERN_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_PATERN_TOOLTIP_1")).append("<br>").append("</html>").toString());
		rmvFlash.setIcon(slikaMinus);
		rmvFlash.addActionListener(this);
		rmvFlash.setActionCommand("RMV_FLASH");
		memPanel.add(rmvFlash);


		readRam = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_RAM"));
		readRam.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_RAM_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_RAM_TOOLTIP_1")).append("<br><u>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_RAM_TOOLTIP_2"))
				.append("</u><br>").append("</html>").toString());
		readRam.setIcon(slikaMem);
		readRam.addActionListener(this);
		readRam.setActionCommand("READ_RAM");
		memPanel.add(readRam);

		odRam = new HCPNumTextField();
		odRam.setText("0");
		odRam.setHorizontalAlignment(SwingUtilities.CENTER);
		memPanel.add(odRam);

		doRam = new HCPNumTextField();
		doRam.setText("0");
		doRam.setHorizontalAlignment(SwingUtilities.CENTER);
		memPanel.add(doRam);

		comboRam = new HCPComboBox(MemoryReader.ramVec);
		// Same as the flash combo, for the RAM fields and ramVec.
		comboRam.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
			if (e.getSource() == comboRam)
			{
				int opt = comboRam.getSelectedIndex();

				if ((opt < 0) || (opt >= MemoryReader.ramVec.size())) // no valid selection
					return;

				MemoryReader.MemElement me = (MemoryReader.MemElement)MemoryReader.ramVec.elementAt(opt);

				odRam.setText(""+me.from);
				doRam.setText(""+me.size);
			}
		}});
		memPanel.add(comboRam);

		addRam = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_PATERN"));
		addRam.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_PATERN_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_PATERN_TOOLTIP_1")).append("<br>").append("</html>").toString());
		addRam.setIcon(slikaPlus);
		addRam.addActionListener(this);
		addRam.setActionCommand("ADD_RAM");
		memPanel.add(addRam);

		rmvRam = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_PATERN"));
		rmvRam.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_PATERN_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_PATERN_TOOLTIP_1")).append("<br>").append("</html>").toString());
		rmvRam.setIcon(slikaMinus);
		rmvRam.addActionListener(this);
		rmvRam.setActionCommand("RMV_RAM");
		memPanel.add(rmvRam);


		readFiscal = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FISCAL"));
		readFiscal.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FISCAL_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FISCAL_TOOLTIP_1")).append("<br><u>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_FISCAL_TOOLTIP_2"))
				.append("</u><br>").append("</html>").toString());
		readFiscal.setIcon(slikaMem);
		readFiscal.addActionListener(this);
		readFiscal.setActionCommand("READ_FISCAL");
		memPanel.add(readFiscal);

		odFiscal = new HCPNumTextField();
		odFiscal.setText("0");
		odFiscal.setHorizontalAlignment(SwingUtilities.CENTER);
		memPanel.add(odFiscal);

		doFiscal = new HCPNumTextField();
		doFiscal.setText("0");
		doFiscal.setHorizontalAlignment(SwingUtilities.CENTER);
		memPanel.add(doFiscal);

		comboFiscal = new HCPComboBox(MemoryReader.fisVec);
		// Same as the flash combo, for the fiscal fields and fisVec.
		comboFiscal.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e){
			if (e.getSource() == comboFiscal)
			{
				int opt = comboFiscal.getSelectedIndex();

				if ((opt < 0) || (opt >= MemoryReader.fisVec.size())) // no valid selection
					return;

				MemoryReader.MemElement me = (MemoryReader.MemElement)MemoryReader.fisVec.elementAt(opt);

				odFiscal.setText(""+me.from);
				doFiscal.setText(""+me.size);
			}
		}});
		memPanel.add(comboFiscal);

		addFiscal = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_PATERN"));
		addFiscal.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_PATERN_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_ADD_PATERN_TOOLTIP_1")).append("<br>").append("</html>").toString());
		addFiscal.setIcon(slikaPlus);
		addFiscal.addActionListener(this);
		addFiscal.setActionCommand("ADD_FISCAL");
		memPanel.add(addFiscal);

		rmvFiscal = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_PATERN"));
		rmvFiscal.setToolTipText(new StringBuilder("<html>").append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_PATERN_TOOLTIP_0")).append("<br>")
				.append(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_BUTTON_REMOVE_PATERN_TOOLTIP_1")).append("<br>").append("</html>").toString());
		rmvFiscal.setIcon(slikaMinus);
		rmvFiscal.addActionListener(this);
		rmvFiscal.setActionCommand("RMV_FISCAL");
		memPanel.add(rmvFiscal);


		textPanel = new JPanel(new BorderLayout());
		textPanel.setPreferredSize(new java.awt.Dimension(716, 310));
		textPanel.setIgnoreRepaint(true);
		textPanel.setBackground(HCPColors.getColorM2st());
		textPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));

		memText = new JTextArea();
		// A monospaced font keeps each line of the hex view written by fillData aligned.
		memText.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 14));
		JScrollPane scr = new JScrollPane(memText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scr.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		textPanel.add(scr, BorderLayout.CENTER);


		// SpringLayout puts the port panel at the top left, the memory and program panels to its
		// right in that order, the database and printer panels stacked below it, and the text
		// panel below the memory panel and right of the database panel.
		osl.putConstraint(SpringLayout.NORTH, portPCPanel, 0, SpringLayout.NORTH, mainPanel);
		osl.putConstraint(SpringLayout.WEST, portPCPanel, 0, SpringLayout.WEST, mainPanel);
		mainPanel.add(portPCPanel);

		osl.putConstraint(SpringLayout.NORTH, memPanel, 0, SpringLayout.NORTH, mainPanel);
		osl.putConstraint(SpringLayout.WEST, memPanel, 5, SpringLayout.EAST, portPCPanel);
		// The memory, program and text panels are added only when GlavniFrame.HCP is set; the
		// port, database and printer panels are always added.
		if (GlavniFrame.HCP) mainPanel.add(memPanel);

		osl.putConstraint(SpringLayout.NORTH, programPanel, 0, SpringLayout.NORTH, mainPanel);
		osl.putConstraint(SpringLayout.WEST, programPanel, 5, SpringLayout.EAST, memPanel);
		if (GlavniFrame.HCP) mainPanel.add(programPanel);

		osl.putConstraint(SpringLayout.NORTH, basePanel, 5, SpringLayout.SOUTH, portPCPanel);
		osl.putConstraint(SpringLayout.WEST, basePanel, 0, SpringLayout.WEST, mainPanel);
		mainPanel.add(basePanel);

		osl.putConstraint(SpringLayout.NORTH, printerPanel, 5, SpringLayout.SOUTH, basePanel);
		osl.putConstraint(SpringLayout.WEST, printerPanel, 0, SpringLayout.WEST, mainPanel);
		mainPanel.add(printerPanel);

		osl.putConstraint(SpringLayout.NORTH, textPanel, 5, SpringLayout.SOUTH, memPanel);
		osl.putConstraint(SpringLayout.WEST, textPanel, 5, SpringLayout.EAST, basePanel);
		if (GlavniFrame.HCP) mainPanel.add(textPanel);

		add(mainPanel, BorderLayout.CENTER);
	}


	/**
	 * Runs on the worker thread. It stores the chosen port in PortSerial.sPort even when that is
	 * null, and only for a real selection does it store the parsed speed and ask PortSerial to
	 * test it. Exceptions go up to ToolsThread.run, which shows them.
	 */
	private final void testPC() throws Exception
	{
		String pom = (String)comboPCPort.getSelectedItem();
		String pom2 = (String)comboPCSpeeds.getSelectedItem();
		PortSerial.sPort = pom;

		if(pom != null)
		{
			PortSerial.speed = Integer.parseInt(pom2);

			ProcessingDialog pd = ProcessingDialog.getInstance();
			// The processing dialog is hidden in finally, so it closes whether or not the test
			// returns normally.
			pd.setInstanceVisible(true);
			try
			{
				PortSerial.getInstance().test(PortSerial.speed);
			}
			finally
			{
				pd.setInstanceVisible(false);
			}
			// The success message is reached only when test returned normally.
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
		}
	}


	/**
	 * Dispatches on substrings of the action command, so the order of the tests decides which
	 * branch a command reaches. Memory reads, the port test, the connect and the file dumps are
	 * queued on the worker. Preset and database edits run here on the event thread.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand();

		if (s.indexOf("TESTPC") >= 0)
		{
			try
			{
				// setJob throws while another job is pending or running; its busy message is shown
				// and nothing is queued.
				runner.setJob(ToolsThread.TEST_PORT);
			}
			catch (Exception e1)
			{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else if (s.indexOf("READ") >= 0)
		{
			try
			{
				// READ matches only the three range reads; the dump commands do not contain READ,
				// so they fall through to their own branches further down.
				if (s.indexOf("READ_FLASH") >= 0)
					runner.setJob(ToolsThread.READ_FLASH);
				else if (s.indexOf("READ_RAM") >= 0)
					runner.setJob(ToolsThread.READ_RAM);
				else if (s.indexOf("READ_FISCAL") >= 0)
					runner.setJob(ToolsThread.READ_FISCAL);
			}
			catch (Exception e1)
			{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else if (s.indexOf("ADD") >= 0)
		{
			// pom1 is the length field and pom2 the start field, and both must parse before a name
			// is asked for. They go to MemElement as name, then start value, then length value.
			// Example: start 4096, length 256 and name hdr add a preset that, when chosen, puts
			// 4096 and 256 back into the two fields.
			if (s.indexOf("ADD_FLASH") >= 0)
			{
				int pom1, pom2;
				try
				{
					pom1 = Integer.parseInt(doFlash.getText());
					pom2 = Integer.parseInt(odFlash.getText());
				}
				catch (NumberFormatException e1)
				{
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_YOU_MUST_ENTER_RANGE"), "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String pom3 = JOptionPane.showInputDialog(this,LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_ENTER_NAME"));
				// Cancel returns null and drops the add silently; an empty name is refused with a
				// message.
				if(pom3 == null) return;
				if(pom3.length() <= 0)
				{
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_YOU_MUST_ENTER_NAME"), "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				MemoryReader.MemElement me = MemoryReader.getInstance().new MemElement(pom3, pom2, pom1);
				MemoryReader.flashVec.add(me);
				comboFlash.revalidate();
				// The new preset is selected right away, and the combo listener then fills its
				// fields.
				comboFlash.setSelectedItem(me);
			}
			else if (s.indexOf("ADD_FISCAL") >= 0)
			{
				int pom1, pom2;
				try
				{
					pom1 = Integer.parseInt(doFiscal.getText());
					pom2 = Integer.parseInt(odFiscal.getText());
				}
				catch (NumberFormatException e1)
				{
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_YOU_MUST_ENTER_RANGE"), "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String pom3 = JOptionPane.showInputDialog(this,LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_ENTER_NAME"));
				if(pom3 == null) return;
				if(pom3.length() <= 0)
				{
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_YOU_MUST_ENTER_NAME"), "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				MemoryReader.MemElement me = MemoryReader.getInstance().new MemElement(pom3, pom2, pom1);
				MemoryReader.fisVec.add(me);
				comboFiscal.revalidate();
				comboFiscal.setSelectedItem(me);
			}
			else if (s.indexOf("ADD_RAM") >= 0)
			{
				int pom1, pom2;
				try
				{
					pom1 = Integer.parseInt(doRam.getText());
					pom2 = Integer.parseInt(odRam.getText());
				}
				catch (NumberFormatException e1)
				{
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_YOU_MUST_ENTER_RANGE"), "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				String pom3 = JOptionPane.showInputDialog(this,LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_ENTER_NAME"));
				if(pom3 == null) return;
				if(pom3.length() <= 0)
				{
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_YOU_MUST_ENTER_NAME"), "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				MemoryReader.MemElement me = MemoryReader.getInstance().new MemElement(pom3, pom2, pom1);
				MemoryReader.ramVec.add(me);
				comboRam.revalidate();
				comboRam.setSelectedItem(me);
			}
			// The presets are saved after a successful add of any of the three kinds; each early
			// return above skips the save.
			MemoryReader.getInstance().saveAll();
		}
		else if (s.indexOf("RMV") >= 0)
		{
			// showConfirmDialog returns 0 for OK; any other result, including closing the dialog,
			// cancels the removal.
			if(JOptionPane.showConfirmDialog(this, LanguageStrings.getAreYouSure(), "DELETE", JOptionPane.OK_CANCEL_OPTION) != 0) return;

			try
			{
				if (s.indexOf("RMV_FLASH") >= 0)
				{
					// The entry is removed by the combo's selected index, since this combo was
					// built on flashVec.
					MemoryReader.flashVec.remove(comboFlash.getSelectedIndex());
					comboFlash.revalidate();
				}
				else if (s.indexOf("RMV_RAM") >= 0)
				{
					MemoryReader.ramVec.remove(comboRam.getSelectedIndex());
					comboRam.revalidate();
				}
				else if (s.indexOf("RMV_FISCAL") >= 0)
				{
					MemoryReader.fisVec.remove(comboFiscal.getSelectedIndex());
					comboFiscal.revalidate();
				}
				// Any exception from the removal or the save ends in the empty catch below, with
				// no message shown.
				MemoryReader.getInstance().saveAll();
			}
			catch (Exception e1)
			{
			}
		}
		else if (s.indexOf("DODAJ_BAZU") >= 0)
		{
			try
			{
				// addBase runs on the event thread; an exception from it is shown as an error
				// dialog.
				addBase();
			}
			catch (Exception e1)
			{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else if (s.indexOf("OBRISI_BAZU") >= 0)
		{
			// The confirmation comes before removeBase, so the refusal of the default entry is
			// shown only after OK.
			if(JOptionPane.showConfirmDialog(this, LanguageStrings.getAreYouSure(), "DELETE", JOptionPane.OK_CANCEL_OPTION) != 0) return;

			try
			{
				removeBase();
			}
			catch (Exception e1)
			{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else if (s.indexOf("CONNECT") >= 0)
		{
			try
			{
				// Connecting runs on the worker because getBaseName may talk to the device through
				// the serial port.
				runner.setJob(ToolsThread.CONNECT);
			}
			catch (Exception e1)
			{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else if (s.indexOf("PROGRAM_TO_FILE") >= 0)
		{
			// This test must stay before RAM_TO_FILE: the text PROGRAM_TO_FILE contains
			// RAM_TO_FILE, so swapping them would send program dumps to the RAM job.
			try
			{
				runner.setJob(ToolsThread.PROGRAM_TO_FILE);
			}
			catch (Exception e1)
			{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else if (s.indexOf("FISCAL_TO_FILE") >= 0)
		{
			try
			{
				// FISCAL_DATA_TO_FILE does not contain FISCAL_TO_FILE, so the order of these two
				// branches does not matter.
				runner.setJob(ToolsThread.FISCAL_TO_FILE);
			}
			catch (Exception e1)
			{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else if (s.indexOf("RAM_TO_FILE") >= 0)
		{
			try
			{
				runner.setJob(ToolsThread.RAM_TO_FILE);
			}
			catch (Exception e1)
			{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else if (s.indexOf("FISCAL_DATA_TO_FILE") >= 0)
		{
			try
			{
				runner.setJob(ToolsThread.FISCAL_DATA_TO_FILE);
			}
			catch (Exception e1)
			{
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}


	/**
	 * Called by the worker after each memory job. An empty buffer, as after a cancelled file
	 * chooser, returns at once. Otherwise the user may choose to see the bytes in memText, and the
	 * buffer is emptied either way so the next job starts from nothing.
	 */
	private void fillData()
	{
		if(data.getSize() <= 0) return;
		if(JOptionPane.showConfirmDialog(this, LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_WOULD_YOU_LIKE_TO_VIEW_DATA"), "hex. view", JOptionPane.OK_CANCEL_OPTION) != 0)
		{
			data.reset();
			return;
		}
		SysUtil.bufferToHexView(data, memText);
		data.reset();
	}


	/**
	 * One-slot job mailbox guarded by this thread object's monitor: job 0 means idle, and any
	 * other value is the job pending or running.
	 */
	private class ToolsThread extends Thread
	{
		/**
		 * Job codes. None may be 0, because 0 marks the idle state in setJob, getJob and run.
		 */
		public static final byte TEST_PORT   = 0x01;
		public static final byte READ_FLASH  = 0x02;
		public static final byte READ_RAM    = 0x03;
		public static final byte READ_FISCAL = 0x04;
		public static final byte CONNECT     = 0x05;
		public static final byte PROGRAM_TO_FILE = 0x06;
		public static final byte FISCAL_DATA_TO_FILE = 0x07;
		public static final byte FISCAL_TO_FILE = 0x08;
		public static final byte RAM_TO_FILE = 0x09;

		private int job = 0;

		public ToolsThread()
		{
			// Starting here means creating the panel also starts the worker, which then waits in
			// getJob.
			start();
		}

		public final synchronized void setJob(int j) throws Exception
		{
			// A nonzero job is still pending or running, so a second request is refused rather
			// than queued.
			if(job != 0) throw new Exception(LanguageStrings.getProgramIsBusy());
			job = j;
			// Wakes getJob if it is waiting.
			notify();
		}

		public final synchronized int getJob()
		{
			// Waits in 100 ms slices and rechecks each time, so a job set between checks is picked
			// up within about 100 ms even without the notify.
			while(job == 0)
				try
				{
					wait(100);
				}
				catch (InterruptedException e)
				{
				}
			return job;
		}

		public void run()
		{
			while(true)
			{
				// The return value is not used; the switch reads the job field directly.
				getJob();

				try
				{
					switch(job)
					{
						case TEST_PORT:
							testPC();
							break;

						case READ_FLASH:
							readFlash();
							// fillData follows each memory job so its bytes can be viewed and the
							// buffer emptied.
							fillData();
							break;

						case READ_RAM:
							readRam();
							fillData();
							break;

						case READ_FISCAL:
							readFiscal();
							fillData();
							break;
						case PROGRAM_TO_FILE:
							readProgram();
							fillData();
							break;

						case FISCAL_DATA_TO_FILE:
							writeToBinFile();
							fillData();
							break;

						case FISCAL_TO_FILE:
							readAllFiscal();
							fillData();
							break;

						case RAM_TO_FILE:
							readAllRAM();
							fillData();
							break;

						case CONNECT:
						{
							connect();
							break;
						}
					}
				}
				catch (Exception e)
				{
					// An exception ends only the current job with an error dialog; the loop keeps
					// running.
					JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
				// job is cleared after each run, whether it succeeded or failed, so setJob accepts
				// the next request.
				job = 0;
			}
		}
	}

	/**
	 * Exports three record sets from the device into FISCAL/Fiscal.bin, Vats.bin and Resets.bin. A
	 * first request with code 3 gives the three record counts at offsets 25, 33 and 29 and two
	 * identifying strings. Each file then gets a header line followed by the replies for indexes 1
	 * up to its count, using codes 91, 93 and 92. Nothing is added to data.
	 */
	public void writeToBinFile() throws Exception
	{
		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);

		File file = new File("FISCAL");
		// The folder is created if missing, and any existing file is deleted and written again.
		file.mkdirs();
		file = new File("FISCAL/Fiscal.bin");
		if (file.exists()) file.delete();
		OutputStream out = null;

		out = new FileOutputStream(file);
		PortSerial port = PortSerial.getInstance();
		try
		{
			Command.instance.reset();
			Command.instance.setCmd(3);
			port.sendFrame(Command.instance);
			port.receiveFrame(Command.instance);
			// The first reply byte is reported through CommandsErrors only when all three hold:
			// the reply code is not the request's code, it is not 128, and that byte is nonzero.
			// The same check follows every request in this file.
			int e = Command.instance.getArray()[0] & 0x00ff;
			int command = Command.instance.getCmd();
			if((command != 3) && (command != 128) && (e != 0x00))
				CommandsErrors.instanceMain.setError(e);

			int numDaily = Command.instance.getInt(25);
			int numVats = Command.instance.getInt(33);
			int numReset = Command.instance.getInt(29);

			// Nine bytes from offset 16 and eight from offset 8 of the reply, decoded with the
			// platform charset.
			String pib = new String(Command.instance.getArray(), 16, 9);
			String ibfm = new String(Command.instance.getArray(), 8, 8);

			// Header line: first string, a space (32), second string, then CR LF (13, 10); the
			// Vats and Resets files start with the same header.
			out.write(pib.getBytes());
			out.write(32);
			out.write(ibfm.getBytes());
			out.write(13);
			out.write(10);

			// Indexes run from 1 to numDaily inclusive, sent as a short; with numDaily 0 the file
			// holds only the header.
			for (int i = 1; i < numDaily+1; i++)
			{
				Command.instance.reset();
				Command.instance.setCmd(91);
				Command.instance.addShort(i);
				port.sendFrame(Command.instance);

				port.receiveFrame(Command.instance);
				e = Command.instance.getArray()[0] & 0x00ff;
				command = Command.instance.getCmd();
				if((command != 91) && (command != 128) && (e != 0x00))
					CommandsErrors.instanceMain.setError(e);
				int len = Command.instance.getLength()-1;
				// Writes the reply array from offset 0, one byte shorter than its reported length:
				// a length of 40 writes 39 bytes.
				out.write(Command.instance.getArray(), 0, len);
			}
			// This stream is closed before out is reassigned; finally closes only the last stream.
			out.close();
			file = new File("FISCAL/Vats.bin");
			if (file.exists()) file.delete();
			out = new FileOutputStream(file);
			out.write(pib.getBytes());
			out.write(32);
			out.write(ibfm.getBytes());
			out.write(13);
			out.write(10);
			for (int i = 1; i < numVats+1; i++)
			{
				Command.instance.reset();
				Command.instance.setCmd(93);
				Command.instance.addShort(i);
				port.sendFrame(Command.instance);

				port.receiveFrame(Command.instance);
				e = Command.instance.getArray()[0] & 0x00ff;
				command = Command.instance.getCmd();
				if((command != 93) && (command != 128) && (e != 0x00))
					CommandsErrors.instanceMain.setError(e);
				int len = Command.instance.getLength();
				out.write(Command.instance.getArray(), 0, len-1);
			}
			out.close();
			file = new File("FISCAL/Resets.bin");
			if (file.exists()) file.delete();
			out = new FileOutputStream(file);
			out.write(pib.getBytes());
			out.write(32);
			out.write(ibfm.getBytes());
			out.write(13);
			out.write(10);
			for (int i = 1; i < numReset+1; i++)
			{
				Command.instance.reset();
				Command.instance.setCmd(92);
				Command.instance.addShort(i);
				port.sendFrame(Command.instance);

				port.receiveFrame(Command.instance);
				e = Command.instance.getArray()[0] & 0x00ff;
				command = Command.instance.getCmd();
				if((command != 92) && (command != 128) && (e != 0x00))
					CommandsErrors.instanceMain.setError(e);
				int len = Command.instance.getLength()-1;
				out.write(Command.instance.getArray(), 0, len);
			}
			// The dialog is hidden before the success message; finally hides it again on the error
			// path.
			pd.setInstanceVisible(false);
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
		}finally
		{
			if (out != null) out.close();
			pd.setInstanceVisible(false);
		}
	}

	/**
	 * Method reads 512K(half of megabyte)
	 * @throws Exception
	 */
	public void readProgram() throws Exception
	{
		// to is a byte count added to from: 512*1024 gives an end of 524288.
		int from = 0;
		int to =  512*1024;

		File file = new File("memorija", "program.bin");
		file.getParentFile().mkdirs();
		HCPfileChooser fc = new HCPfileChooser("bin");
		fc.setCurrentDirectory(file.getParentFile());
		fc.setSelectedFile(file);
		fc.setAcceptAllFileFilterUsed(true);
		// A cancelled chooser returns null, and the method ends before the port or the dialog is
		// touched, leaving data empty.
		file = fc.saveFile();
		if (file == null)  return;
		if (file.exists()) file.delete();
		OutputStream out = new FileOutputStream(file);

		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);

		try
		{
			byte[] arr = new byte[512];
			int end = from + to;

			// Each round asks for the block starting at from, with request code 76. The reply
			// holds an int at offset 0 followed by data, and its reported length minus 5 is taken
			// as the data size. The next start is that int plus the size, so the loop follows the
			// address the device answers with.
			while(true)
			{
				Command instance = Command.bigInstance;
				instance.reset();
				instance.setCmd(76);
				instance.addInt(from);

				PortSerial port = PortSerial.getInstance();
				port.sendFrame(instance);

				// receiveFrame with no argument returns the reply object whose array, code and
				// length are read below.
				Command outComm = port.receiveFrame();
				int e = outComm.getArray()[0] & 0x00ff;
				int command = outComm.getCmd();

				if((command != 76) && (command != 128) && (e != 0x00))
					CommandsErrors.instanceMain.setError(e);

				int len = outComm.getLength();
				len -= 5;
				System.arraycopy(outComm.getArray(), 4, arr, 0, len);

				from = outComm.getInt(0);
				from += len;

				// The last block is trimmed to end. With end 524288, a reply at 524000 carrying
				// 512 bytes makes from 524512, so len drops by 224 to 288.
				if (from >= end)
				{
					len -= from - end;
					out.write(arr, 0, len);
					data.add(arr, 0, len);
					return;
				}
				out.write(arr, 0, len);
				data.add(arr, 0, len);
			}
		}
		finally
		{
			// Closing in finally keeps whatever was written and hides the dialog even when a frame
			// fails partway.
			out.close();
			pd.setInstanceVisible(false);
		}
	}

	/**
	 * Method reads 1024K
	 * @throws Exception
	 */
	public void readAllRAM() throws Exception
	{
		// Same loop as readProgram, but with request code 9 and 1048576 bytes, stored by default
		// in all_ram.mem.
		int from = 0;
		int to =  1024*1024;

		File file = new File("memorija", "all_ram.mem");
		file.getParentFile().mkdirs();
		HCPfileChooser fc = new HCPfileChooser("mem");
		fc.setCurrentDirectory(file.getParentFile());
		fc.setSelectedFile(file);
		fc.setAcceptAllFileFilterUsed(true);
		file = fc.saveFile();
		if (file == null)  return;
		if (file.exists()) file.delete();
		OutputStream out = new FileOutputStream(file);

		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		Command instance = Command.bigInstance;

		try
		{
			byte[] arr = new byte[512];
			int end = from + to;

			while(true)
			{
				instance.reset();
				instance.setCmd(9);
				instance.addInt(from);

				PortSerial port = PortSerial.getInstance();
				port.sendFrame(instance);

				Command outComm = port.receiveFrame();
				int e = outComm.getArray()[0] & 0x00ff;
				int command = outComm.getCmd();

				if((command != 9) && (command != 128) && (e != 0x00))
					CommandsErrors.instanceMain.setError(e);

				int len = outComm.getLength();
				len -= 5;
				System.arraycopy(outComm.getArray(), 4, arr, 0, len);

				from = outComm.getInt(0);
				from += len;

				if (from >= end)
				{
					len -= from - end;
					out.write(arr, 0, len);
					data.add(arr, 0, len);
					return;
				}
				out.write(arr, 0, len);
				data.add(arr, 0, len);
			}
		}
		finally
		{
			out.close();
			pd.setInstanceVisible(false);
		}
	}

	/**
	 * Method reads 512K(half of megabyte)
	 * @throws Exception
	 */
	public void readAllFiscal() throws Exception
	{
		// Same loop as readProgram, but with request code 8, stored by default in all_fiscal.mem.
		int from = 0;
		int to =  512*1024;

		File file = new File("memorija", "all_fiscal.mem");
		file.getParentFile().mkdirs();
		HCPfileChooser fc = new HCPfileChooser("mem");
		fc.setCurrentDirectory(file.getParentFile());
		fc.setSelectedFile(file);
		fc.setAcceptAllFileFilterUsed(true);
		file = fc.saveFile();
		if (file == null)  return;
		if (file.exists()) file.delete();
		OutputStream out = new FileOutputStream(file);

		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);

		try
		{
			byte[] arr = new byte[512];
			int end = from + to;

			while(true)
			{
				Command instance = Command.bigInstance;
				instance.reset();
				instance.setCmd(8);
				instance.addInt(from);

				PortSerial port = PortSerial.getInstance();
				port.sendFrame(instance);

				Command outComm = port.receiveFrame();
				int e = outComm.getArray()[0] & 0x00ff;
				int command = outComm.getCmd();

				if((command != 8) && (command != 128) && (e != 0x00))
					CommandsErrors.instanceMain.setError(e);

				int len = outComm.getLength();
				len -= 5;
				System.arraycopy(outComm.getArray(), 4, arr, 0, len);

				from = outComm.getInt(0);
				from += len;

				if (from >= end)
				{
					len -= from - end;
					out.write(arr, 0, len);
					data.add(arr, 0, len);
					return;
				}
				out.write(arr, 0, len);
				data.add(arr, 0, len);
			}
		}
		finally
		{
			out.close();
			pd.setInstanceVisible(false);
		}
	}


	/**
	 * Reads a chosen flash range with the same request code as readProgram. The start comes from
	 * odFlash and the byte count from doFlash. A field that fails to parse is reported, but the
	 * read still goes on with start 0 or count 1.
	 */
	public void readFlash() throws Exception
	{
		int from = 0, to = 1;

		try
		{
			from = Integer.parseInt(odFlash.getText());
		}
		catch (NumberFormatException e1)
		{
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_ENTER_VALUE_FROM"), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
		try
		{
			to = Integer.parseInt(doFlash.getText());
		}
		catch (NumberFormatException e1)
		{
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_ENTER_LENGHT"), "ERROR", JOptionPane.ERROR_MESSAGE);
		}

		File file = new File("memorija", "flash.mem");
		file.getParentFile().mkdirs();
		HCPfileChooser fc = new HCPfileChooser("mem");
		fc.setCurrentDirectory(file.getParentFile());
		fc.setSelectedFile(file);
		fc.setAcceptAllFileFilterUsed(true);
		file = fc.saveFile();
		if (file == null)  return;
		if (file.exists()) file.delete();
		OutputStream out = new FileOutputStream(file);

		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);

		try
		{
			byte[] arr = new byte[512];
			// end is start plus count. Start 1000 and count 300 give 1300; a first reply at 1000
			// with 512 bytes makes from 1512, so 212 bytes are trimmed and 300 are written.
			int end = from + to;

			while(true)
			{
				Command instance = Command.bigInstance;
				instance.reset();
				instance.setCmd(76);
				instance.addInt(from);

				PortSerial port = PortSerial.getInstance();
				port.sendFrame(instance);

				Command outComm = port.receiveFrame();
				int e = outComm.getArray()[0] & 0x00ff;
				int command = outComm.getCmd();

				if((command != 76) && (command != 128) && (e != 0x00))
					CommandsErrors.instanceMain.setError(e);

				int len = outComm.getLength();
				len -= 5;
				System.arraycopy(outComm.getArray(), 4, arr, 0, len);

				from = outComm.getInt(0);
				from += len;

				if (from >= end)
				{
					len -= from - end;
					out.write(arr, 0, len);
					data.add(arr, 0, len);
					return;
				}
				out.write(arr, 0, len);
				data.add(arr, 0, len);
			}
		}
		finally
		{
			out.close();
			pd.setInstanceVisible(false);
		}
	}

	/**
	 * Same as readFlash, but with the fiscal fields, request code 8 and default file fiscal.mem.
	 */
	public void readFiscal() throws Exception
	{
		int from = 0, to = 1;

		try
		{
			from = Integer.parseInt(odFiscal.getText());
		}
		catch (NumberFormatException e1)
		{
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_ENTER_VALUE_FROM"), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
		try
		{
			to = Integer.parseInt(doFiscal.getText());
		}
		catch (NumberFormatException e1)
		{
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_ENTER_LENGHT"), "ERROR", JOptionPane.ERROR_MESSAGE);
		}

		File file = new File("memorija", "fiscal.mem");
		file.getParentFile().mkdirs();
		HCPfileChooser fc = new HCPfileChooser("mem");
		fc.setCurrentDirectory(file.getParentFile());
		fc.setSelectedFile(file);
		fc.setAcceptAllFileFilterUsed(true);
		file = fc.saveFile();
		if (file == null)  return;
		if (file.exists()) file.delete();
		OutputStream out = new FileOutputStream(file);

		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);

		try
		{
			byte[] arr = new byte[512];
			int end = from + to;

			while(true)
			{
				Command instance = Command.bigInstance;
				instance.reset();
				instance.setCmd(8);
				instance.addInt(from);

				PortSerial port = PortSerial.getInstance();
				port.sendFrame(instance);

				Command outComm = port.receiveFrame();
				int e = outComm.getArray()[0] & 0x00ff;
				int command = outComm.getCmd();

				if((command != 8) && (command != 128) && (e != 0x00))
					CommandsErrors.instanceMain.setError(e);

				int len = outComm.getLength();
				len -= 5;
				System.arraycopy(outComm.getArray(), 4, arr, 0, len);

				from = outComm.getInt(0);
				from += len;

				if (from >= end)
				{
					len -= from - end;
					out.write(arr, 0, len);
					data.add(arr, 0, len);
					return;
				}
				out.write(arr, 0, len);
				data.add(arr, 0, len);
			}
		}
		finally
		{
			out.close();
			pd.setInstanceVisible(false);
		}
	}

	/**
	 * Same as readFlash, but with the RAM fields, request code 9 and default file ram.mem.
	 */
	public void readRam() throws Exception
	{
		int from = 0, to = 1;

		try
		{
			from = Integer.parseInt(odRam.getText());
		}
		catch (NumberFormatException e1)
		{
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_ENTER_VALUE_FROM"), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
		try
		{
			to = Integer.parseInt(doRam.getText());
		}
		catch (NumberFormatException e1)
		{
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_ENTER_LENGHT"), "ERROR", JOptionPane.ERROR_MESSAGE);
		}

		File file = new File("memorija", "ram.mem");
		file.getParentFile().mkdirs();
		HCPfileChooser fc = new HCPfileChooser("mem");
		fc.setCurrentDirectory(file.getParentFile());
		fc.setSelectedFile(file);
		fc.setAcceptAllFileFilterUsed(true);
		file = fc.saveFile();
		if (file == null)  return;
		if (file.exists()) file.delete();
		OutputStream out = new FileOutputStream(file);

		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		Command instance = Command.bigInstance;

		try
		{
			byte[] arr = new byte[512];
			int end = from + to;

			while(true)
			{
				instance.reset();
				instance.setCmd(9);
				instance.addInt(from);

				PortSerial port = PortSerial.getInstance();
				port.sendFrame(instance);

				Command outComm = port.receiveFrame();
				int e = outComm.getArray()[0] & 0x00ff;
				int command = outComm.getCmd();

				if((command != 9) && (command != 128) && (e != 0x00))
					CommandsErrors.instanceMain.setError(e);

				int len = outComm.getLength();
				len -= 5;
				System.arraycopy(outComm.getArray(), 4, arr, 0, len);

				from = outComm.getInt(0);
				from += len;

				if (from >= end)
				{
					len -= from - end;
					out.write(arr, 0, len);
					data.add(arr, 0, len);
					return;
				}
				out.write(arr, 0, len);
				data.add(arr, 0, len);
			}
		}
		finally
		{
			out.close();
			pd.setInstanceVisible(false);
		}
	}


	/**
	 * Runs on the worker. It closes the current DBManager connection, copies the chosen entry's
	 * address, user name and password into DBManager's static fields, and sets the database name.
	 * Then it opens the connection again with those settings.
	 */
	public void connect() throws Exception
	{
		RemoteBases rb = (RemoteBases)baseCombo.getSelectedItem();
		if(rb == null) throw new Exception("Null polinter.");

		DBManager.getInstance().closeConnection();

		DBManager.databaseAddres = rb.databaseAddres;
		DBManager.username = rb.username;
		DBManager.password = rb.password;

		// Other entries use their stored name. For the default entry, the name is built from the
		// device by getBaseName, and the database is created if missing before the final
		// connection opens.
		if(rb != RemoteBases.hcpBase)
		{
			DBManager.databaseTableName = rb.databaseName;
		}
		else
		{
			try
			{
				DBManager.databaseTableName = getBaseName();
			}
			catch (Exception e)
			{
				// Any failure while reading the name is replaced by one fixed message.
				throw new Exception(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_NO_CASH_REGISTER"));
			}

			// CREATE DATABASE runs on the connection opened by openAllMySQLDatabaseTables, which
			// is closed again before openMySQLConnection.
			DBManager.getInstance().openAllMySQLDatabaseTables();
			// backticks in the identifier are doubled so the name cannot end the quoted identifier
			String dbCreate = new StringBuilder("CREATE DATABASE IF NOT EXISTS `").append(DBManager.databaseTableName.replace("`", "``")).append("` CHARACTER SET 'utf8'").append("COLLATE 'utf8_general_ci';").toString();
			DBManager.getInstance().executeSQLQuery(dbCreate);
			DBManager.getInstance().closeConnection();
		}

		DBManager.getInstance().openMySQLConnection();
	}

	/**
	 * Sends request 3 on the shared Command.instance, the same request writeToBinFile starts with.
	 * The name is the six bytes at offset 10, formatted by SysUtil.formatForReceive, followed by
	 * the nine bytes at offsets 16 to 24, each cast to a char.
	 */
	private String getBaseName() throws Exception
	{
		PortSerial port = PortSerial.getInstance();

		Command.instance.reset();
		Command.instance.setCmd(3);
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);

		int e = Command.instance.getArray()[0] & 0x00ff;
		int command = Command.instance.getCmd();
		if((command != 3) && (command != 128) && (e != 0x00))
			CommandsErrors.instanceMain.setError(e);

		byte b[] = new byte[6];
		System.arraycopy(Command.instance.getArray(), 10, b, 0, b.length);
		String spom = SysUtil.formatForReceive(b);

		// Each byte is cast straight to char, so a byte above 127 becomes a char from the top of
		// the char range, not a Latin-1 letter.
		for (int i = 16; i < 25; i++)
			spom += (char)Command.instance.getArray()[i];

		return spom;
	}

	private void removeBase() throws Exception
	{
		// The selection is compared by identity with RemoteBases.hcpBase, so only that exact
		// object is protected from deletion.
		if(baseCombo.getSelectedItem() == RemoteBases.hcpBase)
			throw new Exception(LanguageStrings.getInstance().getStringByName("TOOLS_PANEL_CANT_DELETE_DEFAULT_BASE"));

		// The combo's model wraps RemoteBases.vec, so this also drops the entry from the list.
		baseCombo.removeItem(baseCombo.getSelectedItem());
		RemoteBases.writeAllToXML();
	}

	private void addBase() throws Exception
	{
		// The list is written to XML after setVisible returns, whether or not the dialog added an
		// entry.
		BaseDialog bd = new BaseDialog();
		bd.setVisible(true);
		RemoteBases.writeAllToXML();
		// After Cancel there is no new entry and the selection stays as it was.
		if(bd.base != null) baseCombo.setSelectedItem(bd.base);
	}
}
