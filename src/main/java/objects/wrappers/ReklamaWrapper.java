/*
 * Connects the header and advertisement texts held by the Header_Advertisement singleton with the
 * register and XML files. Uploading goes through programToCR. Reading back is allowed only on
 * printer models, and then the ReklamaPanel table's editor is refilled. The XML form has one
 * REKLAMA element per advertisement, each with 11 DATA lines carrying TEXT and BOLD.
 */
package objects.wrappers;

import gui.GlavniFrame;
import gui.rightPanels.ReklamaPanel;

import java.io.File;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.Header_Advertisement;
import objects.lang.LanguageStrings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tables.zagRekTable.ZagRekCellEditor;
import tables.zagRekTable.ZagRekTableModel;

import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.ComObject;

public final class ReklamaWrapper implements ComObject, XmlObject
{
	@Override
	public final void sendToPort() throws Exception 
	{
		Header_Advertisement.getInstance().programToCR();
	}

	@Override
	public final void readFromPort() throws Exception
	{
		//citanje je moguce samo za printere
		if(!GlavniFrame.PRINTER)
		{
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(),
				LanguageStrings.getInstance().getStringByName("ADVERTISEMENT_CANT_READ_AND_HEADER"));
			return;
		}

		Header_Advertisement.getInstance().readHeaderFromCR();

		// Reset the row and open cell 0,0 for editing, so the editor's text field shows
		// advertisement 0's text for the editing row just read.
		ZagRekTableModel.currentRow=0;
		ReklamaPanel.t.editCellAt(0,0);
		((ZagRekCellEditor)(ReklamaPanel.t.getCellEditor())).ds.setText
		(
			Header_Advertisement.getInstance().getStringValue(0, ReklamaPanel.t.getEditingRow())
		);

		ReklamaPanel.t.revalidate();
		ReklamaPanel.t.repaint();
	}

	//upis reklama u XML dokument
	@Override
	public final void writeToXML(XmlFileWriter writer) throws Exception
	{
		writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		writer.writeLn("<REKLAMA_DOC>");
		if(writer == null) return;
		writer.indent();

		// Writes one REKLAMA block per advertisement slot, NUM_ADW of them.
		for(int j=0;j< Header_Advertisement.NUM_ADW;j++)
		{
			writer.indent();
			writer.writeLn("<REKLAMA>");
			// Each advertisement has 11 lines; j picks the advertisement and i picks the line.
			for(int i=0;i<11;i++)
			{
				writer.write("<DATA TEXT='"
				+ XmlFileWriter.compileString(Header_Advertisement.getInstance().getStringValue(j,i))
				+ "' ");
				writer.write("BOLD = '"
				+ Header_Advertisement.getInstance().getBooleanValue(j,i)+""
				+ "' ");
				writer.writeLn(" />");
			}
			writer.unintent();
			writer.writeLn("</REKLAMA>");
		}
		writer.unintent();
		writer.writeLn("</REKLAMA_DOC>");
	}

	//citanje reklama iz XML dokumenta
	@Override
	public final void readFromXML(File file) throws Exception
	{
		Document doc = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//zabrana spoljnih entiteta
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		doc = db.parse(file);

		Element rekEl = doc.getDocumentElement();
		NodeList reklamaNode = rekEl.getElementsByTagName("REKLAMA");
		int reklamaCount = reklamaNode.getLength();

		// Element order sets the slots: the i-th REKLAMA fills advertisement i, and its j-th DATA
		// fills line j.
		for(int i=0;i<reklamaCount;i++)
		{
			Element elem = (Element)reklamaNode.item(i);
			if (elem == null) return;

			NodeList dataNode = elem.getElementsByTagName("DATA");

			for(int j=0;j<dataNode.getLength();j++)
			{
				Element dataElem = (Element)dataNode.item(j);

				// parseBoolean gives true only for "true" in any letter case, so a missing BOLD
				// attribute reads as false.
				boolean bold = Boolean.parseBoolean(dataElem.getAttribute("BOLD"));
				String text = dataElem.getAttribute("TEXT").toString();
				
				Header_Advertisement.getInstance().setBooleanValue(i, j, bold);
				Header_Advertisement.getInstance().setStringValue(i, j, text);
			}
		}
	}
}
