package gui.rightPanels;

import gui.HCPColors;
import gui.HCPGreyButton;
import gui.HCPLabel;
import gui.HCPNumTextField;
import gui.HCPTextField_IP_ADDRESS;
import gui.GlavniFrame;
import gui.ProcessingDialog;
import gui.SavePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.lang.LanguageStrings;

import org.w3c.dom.Element;

import prideLor.PrideLor;
import serverRemote.Server;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.ComObject;
import util.comPort.PortSerial;

/**
 * Remote terminals: the address and port the program's server listens on, the table of terminals
 * that have connected, and the switch that sends every device job to the chosen terminal.
 */
public final class HCPServerPanel extends RightPanel implements ComObject, XmlObject, ActionListener
{
	public PrideLor tt = new PrideLor();

	private HCPTextField_IP_ADDRESS address;
	private HCPNumTextField port;
	private HCPGreyButton start;

	public HCPServerPanel()
	{
		super(	LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_BUTTON"),
				'V', LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_BUTTON_TOOLTIP"));

		setLayout(new BorderLayout(7,10));
		add(new SavePanel(LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_LABEL")), BorderLayout.NORTH);

		JPanel serverPanel = new JPanel(new GridLayout(3,2,5,5));
		serverPanel.setPreferredSize(new Dimension(330,100));
		serverPanel.setBackground(HCPColors.getColorM2st());
		serverPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),new EmptyBorder(5,15,5,15)));
		serverPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_ADDRESS"),SwingConstants.RIGHT));
		address = new HCPTextField_IP_ADDRESS();
		address.setText("127.0.0.1");
		serverPanel.add(address);
		serverPanel.add(new HCPLabel(LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_PORT"),SwingConstants.RIGHT));
		port = new HCPNumTextField(5);
		port.setText("" + Server.port);
		serverPanel.add(port);
		serverPanel.add(new HCPLabel());
		start = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_START"));
		start.addActionListener(this);
		serverPanel.add(start);

		JPanel west = new JPanel(new BorderLayout());
		west.setOpaque(false);
		west.add(serverPanel, BorderLayout.NORTH);
		add(west, BorderLayout.WEST);
		add(new JScrollPane(tt), BorderLayout.CENTER);
	}

	/**
	 * Starts listening on the typed address and port; from then on the device jobs go to the
	 * terminal chosen in the table.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try {
			Server.changeIp(address.getText(), Integer.parseInt(port.getText()));
			Server.getInstance();
			PortSerial.useServer = true;
			start.setEnabled(false);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), ex.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * No device command carries this server's address or port, so there is nothing to read from
	 * or send to the register.
	 */
	public void readFromPort() throws Exception
	{
		JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_NOT_IN_CASH"));
	}

	public void sendToPort() throws Exception
	{
		JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("HCP_SERVER_PANEL_NOT_IN_CASH"));
	}

	public void writeToXML(XmlFileWriter writer) throws Exception
	{
		writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		writer.writeLn("<HCP_SERVER>");
		writer.indent();
		writer.writeLn("<DATA IP = '" + XmlFileWriter.compileString(address.getText()) + "' PORT = '" + XmlFileWriter.compileString(port.getText()) + "'/>");
		writer.unintent();
		writer.writeLn("</HCP_SERVER>");
	}

	public void readFromXML(File file) throws Exception
	{
		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		try
		{
			Element elem = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement().getElementsByTagName("DATA").item(0);
			if (elem == null) return;
			address.setText(elem.getAttribute("IP"));
			port.setText(elem.getAttribute("PORT"));
		}
		finally
		{
			pd.setInstanceVisible(false);
		}
	}
}
