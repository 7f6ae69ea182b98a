/*
 * Moves the poreskeStope (VAT rates), jediniceMere and odeljenja tables, held in static arrays of
 * FiscallObjects, between the device on the serial port, XML files and the UI. Each public method
 * first reads the mnemonic of the visible RightPanel in RightPanelListener.vec and acts only on
 * the table that mnemonic selects: 'P', 'J' or 'O'. readFromPort hands the 'J' and 'O' cases to
 * the static readMeasure and readDepartment. Every device exchange resets the shared
 * Command.instance, fills it, sends it and receives the reply into that same object, so exchanges
 * must not overlap. XML export writes one DATA element whose attribute names readFromXML looks up
 * again.
 */
package objects.wrappers;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.ProcessingDialog;
import gui.rightPanels.RightPanel;
import gui.rightPanels.RightPanelListener;
import gui.search.SearchPluDialog;

import hcp.constants.Constants;

import java.io.File;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.FiscallObjects;
import objects.lang.LanguageStrings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.SysUtil;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.ComObject;
import util.comPort.PortSerial;

public final class FiscallObjectsWrapper implements ComObject, XmlObject
{

	public FiscallObjectsWrapper()
	{
	}

    /**
     * Sends command 0x3d with no payload and fills jediniceMere from index 10 upward, taking entry
     * i from reply bytes i*2 and i*2+1; for index 10 that is bytes 20 and 21. Entries 0 to 9 are
     * not touched.
     */
    public static void readMeasure() throws Exception
    {
        Command command = Command.instance;
        command.reset();
        command.setCmd(0x3d);

		int i, k, pomi;
		String s;

        PortSerial port = PortSerial.getInstance();
        port.sendFrame(Command.instance);
        port.receiveFrame(Command.instance);
        // The reply overwrites the request in Command.instance, so byte 0 now holds the status
        // byte. A reply code other than 0x3d or 0x80 with a nonzero status is passed to setError.
        k = Command.instance.getArray()[0]&0xff;
        pomi = Command.instance.getCmd();
        if(pomi != 0x3d && pomi != 0x80 && k!=0) CommandsErrors.instanceMain.setError(k);

        for (i=10; i<FiscallObjects.jediniceMere.length; i++)
        {
            s = SysUtil.formatForReceive(java.util.Arrays.copyOfRange(command.getArray(), i*2, i*2+2));
            FiscallObjects.jediniceMere[i] = s;
        }
	}

    /**
     * Asks for each department index in turn with command 0x25 and the index byte. It rebuilds
     * odeljenja[i] from reply bytes 1 to 16 as the text and the long at offset 17 as the second
     * constructor argument.
     */
    public static void readDepartment() throws Exception
    {
        Command command = Command.instance;
        int i, size, k;
        int pomi;

        size = FiscallObjects.odeljenja.length;

        PortSerial port = PortSerial.getInstance();
        for (i=0; i<size; i++)
        {
            command.reset();
            command.setCmd(0x25);
            command.addByte(i);
            port.sendFrame(Command.instance);
            port.receiveFrame(Command.instance);
            k = Command.instance.getArray()[0]&0xff;
            pomi = Command.instance.getCmd();
            // The status byte is examined only when the reply code is neither 0x25 nor 0x80.
            // Status 0x15 then ends the read, and entries from i onward keep their old values.
            if(pomi != 0x25 && pomi != 0x80)
            {
                if(k==0x15) return;
                else if(k!=0) CommandsErrors.instanceMain.setError(k);
            }

            byte b[] = new byte[16];
            System.arraycopy(command.getArray(), 1, b, 0, b.length);
            long prod = command.getLong(17);
            FiscallObjects.odeljenja[i] = new FiscallObjects.odeljenje(SysUtil.formatForReceive(b), prod);
        }
	}

	/**
	 * Returns 2 from April through September and 1 from November through February. For March and
	 * October it compares timeE with 01:00:00 on the month's last Sunday in the default time zone:
	 * in March, times before that point give 1 and later ones 2; in October it is the other way
	 * round. Calendar.MONTH is zero-based, so 2 is March and 9 is October.
	 */
	public static int getADDER(long timeE)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeE);
		int mon = cal.get(Calendar.MONTH);
		if(mon>2 && mon<9) { return 2;}
		else if(mon<=9 && mon>=2)
		{
			cal.set(Calendar.HOUR_OF_DAY, 1);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			long time = cal.getTimeInMillis();
			// Counts days down from 31 and stops at the first Sunday, which is the month's last
			// one. March and October both have 31 days, so every DATE set here is valid. If day 31
			// is a Tuesday, the loop tries 31 and 30, then stops at 29.
			for(int i=31; i>0; i--)
			{
				cal.set(Calendar.DATE, i);
				time = cal.getTimeInMillis();
				if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){ break;}
			}
			if(mon==2)
			{
				if(timeE<time){return 1;}else{ return 2; }
			}
			else
			{
				if(timeE<time){return 2;}else{ return 1; }
			}
		}
		return 1;
	}

	/**
	 * Writes the selected table to the device and then shows a success dialog. If no panel is
	 * visible, c stays 'X' and nothing is sent.
	 */
	public final void sendToPort() throws Exception
	{
		int j, k, pomi;
		char  c;

		c='X';
        // When several panels are visible, the last visible one in vec decides.
        for (j=0; j<RightPanelListener.vec.size(); j++)
            if(((RightPanel) RightPanelListener.vec.elementAt(j)).isVisible()) c = (char) (((RightPanel) RightPanelListener.vec.elementAt(j)).button.getMnemonic());

		//PORESKE STOPE
		if(c=='P')
		{
            Command command = Command.instance;
            command.reset();
            command.setCmd(0x1f);
            // Each VAT vrednost becomes two bytes, low byte first. For example, 2000 (0x07D0) is
            // sent as 0xD0 then 0x07, and bits above 16 are lost in the byte casts.
            byte b[] = new byte[Constants.VATS_MAX_NUMBER*2];
            for (j=0; j<Constants.VATS_MAX_NUMBER; j++)
            {
                pomi = FiscallObjects.poreskeStope[j].vrednost;
                b[j*2] = (byte)pomi;
                pomi>>=8;
                b[1+(j*2)] = (byte)pomi;
            }
			command.addToArray(b, 0, Constants.VATS_MAX_NUMBER*2);

            PortSerial port = PortSerial.getInstance();
            port.sendFrame(command);
            port.receiveFrame(Command.instance);
            k = Command.instance.getArray()[0]&0xff;
            pomi = Command.instance.getCmd();
            // A reply code other than 0x1f or 0x80 with a nonzero status goes to setError. The
            // dialog below appears whenever no exception escapes.
            if(pomi != 0x1f && pomi != 0x80)
                if(k!=0) CommandsErrors.instanceMain.setError(k);

            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
		}
		//JEDINICE MERE
		else if(c=='J')
		{
            String ps = "";
			// Concatenates units 10 upward, each padded to the two bytes readMeasure splits them by.
			for (j=10; j<FiscallObjects.jediniceMere.length; j++)
                ps += (FiscallObjects.jediniceMere[j] + "  ").substring(0, 2);

            Command command = Command.instance;
            command.reset();
            command.setCmd(0x3e);
			SysUtil.formatForSend(ps, command);

            PortSerial port = PortSerial.getInstance();
			port.sendFrame(Command.instance);
			port.receiveFrame(Command.instance);
            k = Command.instance.getArray()[0]&0xff;
            pomi = Command.instance.getCmd();
            if(pomi != 0x3e && pomi != 0x80 && k!=0) CommandsErrors.instanceMain.setError(k);

            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
		}
		//ODELJENJA
		else if(c=='O')
		{
			int size;

			size = FiscallObjects.odeljenja.length;

            PortSerial port = PortSerial.getInstance();
			// Each department is sent with command 0x24 as its index byte, its opis, then spaces
			// until opis.length() reaches 16. An opis of 16 or more characters gets no padding.
			for (j=0; j<size; j++)
			{
				// Any failure is rethrown with the 1-based department number prefixed. This ends
				// the loop and skips the success dialog.
				try
				{
                    Command.instance.reset();
                    Command.instance.setCmd(0x24);

                    Command.instance.addByte(j);
					SysUtil.formatForSend(FiscallObjects.odeljenja[j].opis, Command.instance);
					for(k=FiscallObjects.odeljenja[j].opis.length(); k<16; k++)Command.instance.addByte(' ');

					port.sendFrame(Command.instance);
					port.receiveFrame(Command.instance);
                    k = Command.instance.getArray()[0]&0xff;
                    pomi = Command.instance.getCmd();
                    if(pomi != 0x24 && pomi != 0x80)
                    {
                        // Status 0x15 on an unexpected reply code clears the local opis instead of
                        // reporting an error.
                        if(k==0x15) FiscallObjects.odeljenja[j].opis = "";
                        else if(k!=0) CommandsErrors.instanceMain.setError(k);
                    }
				}
				catch(Exception e){ throw new Exception("ODELJENJE: "+(j+1)+' '+e.getMessage());}
			}
            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Loads the selected table from the device while the ProcessingDialog is shown, and the
	 * finally block hides it on every exit. After the branch, even when no panel matched,
	 * revalitadeCombos runs on the article panel and on the PLU search table.
	 */
	public final void readFromPort() throws Exception
	{
        final ProcessingDialog pd = ProcessingDialog.getInstance();
        pd.setInstanceVisible(true);
        try {
            int j, k, pomi;
            char c;

            c = 'X';
            for (j = 0; j < RightPanelListener.vec.size(); j++) {
                if (((RightPanel) RightPanelListener.vec.elementAt(j)).isVisible()) {
                    c = (char) (((RightPanel) RightPanelListener.vec.elementAt(j)).button.getMnemonic());
                }
            }

            //PORESKE STOPE
            if (c == 'P') {
                Command command = Command.instance;
                command.reset();
                command.setCmd(0x20);

                PortSerial port = PortSerial.getInstance();
                port.sendFrame(command);
                port.receiveFrame(Command.instance);
                k = Command.instance.getArray()[0] & 0xff;
                pomi = Command.instance.getCmd();
                if (pomi != 0x20 && pomi != 0x80 && k != 0) {
                    CommandsErrors.instanceMain.setError(k);
                }
                byte b[] = new byte[Constants.VATS_MAX_NUMBER * 2];
                // The VAT byte pairs are copied starting at offset 0 of the reply array, the same
                // position read as k above.
                System.arraycopy(command.getArray(), 0, b, 0, b.length);
                for (j = 0; j < Constants.VATS_MAX_NUMBER; j++) {
                    pomi = 0;
                    // Decodes each pair low byte first. The pair 0xD0, 0x07 gives 2000, stored as
                    // vrednost 2000 and pravaVrednost 20.0.
                    pomi = b[j * 2] & 0xff;
                    pomi |= (b[1 + (j * 2)] & 0xff) << 8;
                    FiscallObjects.poreskeStope[j].vrednost = pomi;
                    FiscallObjects.poreskeStope[j].pravaVrednost = pomi / 100.0;
                }
            } //JEDINICE MERE
            else if (c == 'J') {
                readMeasure();
            } //ODELJENJA
            else if (c == 'O') {
                readDepartment();
            }
            GlavniFrame.getInstance().articlePanel.ta.revalitadeCombos();
            SearchPluDialog.getInstance().tablePanel.table.revalitadeCombos();
        }
        finally
        {
            pd.setInstanceVisible(false);
        }
	}

	/**
	 * Exports the selected table as an XML declaration, a root element and a single DATA element.
	 * Nothing is written when no panel is visible.
	 */
	public final void writeToXML(final XmlFileWriter xmlWriter) throws Exception
	{
		int i;
		char c;

		c='X';
        for (i=0; i<RightPanelListener.vec.size(); i++)
            if(((RightPanel) RightPanelListener.vec.elementAt(i)).isVisible()) c = (char) (((RightPanel) RightPanelListener.vec.elementAt(i)).button.getMnemonic());

		//PORESKE STOPE
		if(c=='P')
		{
			xmlWriter.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
			xmlWriter.writeLn("<PORESKESTOPE>");
			if(xmlWriter==null){ return;}
			xmlWriter.indent();
			xmlWriter.write("<DATA ");
			// Each VAT's opis serves as an attribute name, and its value is the raw integer
			// vrednost, not pravaVrednost. readFromXML looks the values up by the same opis names.
			for(i=0; i<FiscallObjects.poreskeStope.length; i++) xmlWriter.write(FiscallObjects.poreskeStope[i].opis+" = '"+FiscallObjects.poreskeStope[i].vrednost +"' ");
			xmlWriter.writeLn("/>");
			xmlWriter.unintent();
			xmlWriter.writeLn("</PORESKESTOPE>");
		}
		//JEDINICE MERE
		else if(c=='J')
		{
			xmlWriter.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
			xmlWriter.writeLn("<JEDINICEMERE>");
			if(xmlWriter==null){ return;}
			xmlWriter.indent();
			xmlWriter.write("<DATA ");
			// Only entries 10 to 14 are exported, as jm1 to jm5, matching what readFromXML
			// restores.
			xmlWriter.write("jm1 = '"+XmlFileWriter.compileString(FiscallObjects.jediniceMere[10])+"' ");
			xmlWriter.write("jm2 = '"+XmlFileWriter.compileString(FiscallObjects.jediniceMere[11])+"' ");
			xmlWriter.write("jm3 = '"+XmlFileWriter.compileString(FiscallObjects.jediniceMere[12])+"' ");
			xmlWriter.write("jm4 = '"+XmlFileWriter.compileString(FiscallObjects.jediniceMere[13])+"' ");
			xmlWriter.write("jm5 = '"+XmlFileWriter.compileString(FiscallObjects.jediniceMere[14])+"' ");
			xmlWriter.writeLn("/>");
			xmlWriter.unintent();
			xmlWriter.writeLn("</JEDINICEMERE>");
		}
		//ODELJENJA
		else if(c=='O')
		{
			xmlWriter.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
			xmlWriter.writeLn("<ODELJENJA>");
			if(xmlWriter==null){ return;}
			xmlWriter.indent();
			xmlWriter.write("<DATA ");
			// Attribute suffixes are zero-based, so odeljenja[0] is written as ODELJENJE0.
			for(i=0; i<FiscallObjects.odeljenja.length; i++)xmlWriter.write("ODELJENJE"+i+" = '"+XmlFileWriter.compileString(FiscallObjects.odeljenja[i].opis)+"' ");
			xmlWriter.writeLn("/>");
			xmlWriter.unintent();
			xmlWriter.writeLn("</ODELJENJA>");
		}
	}

	/**
	 * Imports the selected table from a file in the shape writeToXML produces, with the dialog
	 * shown until the finally block. Each DATA element is applied in turn, so when there are
	 * several, the last one's values remain. A null item returns early, and the finally block
	 * still runs.
	 */
	public final void readFromXML(File file) throws Exception
	{
        ProcessingDialog pd = ProcessingDialog.getInstance();
        pd.setInstanceVisible(true);
        try
        {
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // no external entities or DTDs from the imported file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            doc = db.parse(file);

            //get the first element
            Element artEl = doc.getDocumentElement();
            // getElementsByTagName searches all descendants of the root, so DATA elements at any
            // depth are applied.
            NodeList data = artEl.getElementsByTagName("DATA");
            int i, j, n = data.getLength();

            char c;
            c = 'X';
            for (j = 0; j < RightPanelListener.vec.size(); j++) {
                if (((RightPanel) RightPanelListener.vec.elementAt(j)).isVisible()) {
                    c = (char) (((RightPanel) RightPanelListener.vec.elementAt(j)).button.getMnemonic());
                }
            }
            //PORESKE STOPE
            if (c == 'P') {
                for (i = 0; i < n; i++) {
                    Element elem = (Element) data.item(i);

                    if (elem == null) {
                        return;
                    }
                    // Only the first 9 VAT entries are read. An absent attribute comes back from
                    // getAttribute as an empty string, which makes Integer.parseInt throw and
                    // leaves the import partly applied.
                    for (j = 0; j < 9; j++) {
                        FiscallObjects.poreskeStope[j].vrednost = Integer.parseInt(elem.getAttribute(FiscallObjects.poreskeStope[j].opis));
                        FiscallObjects.poreskeStope[j].pravaVrednost = FiscallObjects.poreskeStope[j].vrednost / 100.0;
                    }
                }
            } //JEDINICE MERE
            else if (c == 'J') {
                for (i = 0; i < n; i++) {
                    Element elem = (Element) data.item(i);

                    if (elem == null) {
                        return;
                    }
                    // Absent jm attributes store empty strings in these entries.
                    FiscallObjects.jediniceMere[10] = elem.getAttribute("jm1");
                    FiscallObjects.jediniceMere[11] = elem.getAttribute("jm2");
                    FiscallObjects.jediniceMere[12] = elem.getAttribute("jm3");
                    FiscallObjects.jediniceMere[13] = elem.getAttribute("jm4");
                    FiscallObjects.jediniceMere[14] = elem.getAttribute("jm5");
                }
            } //ODELJENJA
            else if (c == 'O') {
                for (i = 0; i < n; i++) {
                    Element elem = (Element) data.item(i);

                    if (elem == null) {
                        return;
                    }
                    for (j = 0; j < FiscallObjects.odeljenja.length; j++) {
                        FiscallObjects.odeljenja[j].opis = elem.getAttribute("ODELJENJE" + j);
                        // Sold amounts are reset to 0 because the file carries only descriptions.
                        FiscallObjects.odeljenja[j].prodato = 0;
                    }
                }
            }
            GlavniFrame.getInstance().articlePanel.ta.revalitadeCombos();
        }
        finally
        {
            pd.setInstanceVisible(false);
        }
	}	
}
