/*
 * Keeps the Kasiri.vec entries in step with the device and with XML files. sendToPort writes each
 * entry that has a nonzero code with command 0x28, and readFromPort fills slots 0 to 15 with
 * command 0x26. The XML pair exports and restores name, code and level. Device calls use
 * Command.instance for both request and reply, and both read methods hide the ProcessingDialog in
 * a finally block.
 */
package objects.wrappers;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.ProcessingDialog;

import java.io.File;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.Kasiri;
import objects.lang.LanguageStrings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.SysUtil;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.ComObject;
import util.comPort.PortSerial;

public final class KasiriWrapper implements ComObject, XmlObject
{	public final void sendToPort() throws Exception
	{
        // Entries with code 0 are skipped. Each frame is the index byte, the level byte, the name
        // padded with spaces to 22 characters, then the code as a long. A 5-character name gets 17
        // spaces. A failure is rethrown with the 1-based slot number, which ends the loop before
        // the success dialog.
        Command command = Command.instance;
		int i, size, k;
		size = Kasiri.vec.length;

        PortSerial port = PortSerial.getInstance();
		for (i=0; i<size; i++) try
		{
			Kasiri kas = Kasiri.vec[i];
			if(kas.getCode()!=0)
			{
                Command.instance.reset();
                Command.instance.setCmd(0x28);
                command.addByte(i);
                command.addByte(kas.getLevel());
                SysUtil.formatForSend(kas.getIme(), Command.instance);

				int kk = kas.getIme().length();
                while(kk++ < 22) { command.addByte(' ');}
                command.addLong(kas.getCode());

				port.sendFrame(Command.instance);
				port.receiveFrame(Command.instance);
                k = Command.instance.getArray()[0]&0xff;
                kk = Command.instance.getCmd();
                if(kk != 0x28 && kk != 0x80 && k!=0) CommandsErrors.instanceMain.setError(k);
			}
		}
		catch(Exception e){ throw new Exception("KASIR: "+(i+1)+' '+e.getMessage());}

        JOptionPane.showMessageDialog(GlavniFrame.getInstance(), LanguageStrings.getSuccess(), "OK", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Reads 16 fixed slots, so Kasiri.vec must hold at least 16 entries. In the reply, byte 1 is
	 * the level, bytes 2 to 23 the name, the long at 24 the code and the long at 32 the finance.
	 * Status 0x15 on a reply code other than 0x26 or 0x80 ends the read and leaves later slots
	 * unchanged; the finally block still hides the dialog.
	 */
	public final void readFromPort() throws Exception
	{
        final ProcessingDialog pd = ProcessingDialog.getInstance();
        pd.setInstanceVisible(true);
        try {
            int i, k;

            Command command = Command.instance;
            PortSerial port = PortSerial.getInstance();
            for (i = 0; i < 16; i++) {
                Command.instance.reset();
                Command.instance.setCmd(0x26);
                command.addByte(i);
                port.sendFrame(Command.instance);
                port.receiveFrame(Command.instance);
                k = Command.instance.getArray()[0] & 0xff;
                int pomi = Command.instance.getCmd();
                if (pomi != 0x26 && pomi != 0x80) {
                    if (k == 0x15) {
                        return;
                    }
                    if (k != 0) {
                        CommandsErrors.instanceMain.setError(k);
                    }
                }
                Kasiri kas = new Kasiri();
                kas.setLevel(Command.instance.getArray()[1]);

                byte b[] = new byte[22];
                System.arraycopy(command.getArray(), 2, b, 0, b.length);
                kas.setIme(SysUtil.formatForReceive(b));
                long v = command.getLong(24);
                kas.setCode(v);
                v = command.getLong(32);
                kas.setFinance(v);
                Kasiri.vec[i] = kas;
            }
        } finally {
            pd.setInstanceVisible(false);
        }
    }

    /**
     * Writes one DATA element per non-null slot, with name, code and level. Finance is not
     * exported, and readFromXML never sets it.
     */
    public final void writeToXML(final XmlFileWriter xmlWriter) throws Exception
	{
		int i;
		Kasiri kas;

		xmlWriter.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		xmlWriter.writeLn("<KASIRI>");

		for(i=0; i<Kasiri.vec.length; i++)
		{
			kas = Kasiri.vec[i];
			if(kas==null){ continue;}
			if(xmlWriter==null){ return;}

			xmlWriter.indent();
			// trim drops leading and trailing spaces, such as the padding up to 22 characters that
			// sendToPort adds.
			xmlWriter.write("<DATA IME='"+XmlFileWriter.compileString(kas.getIme().trim())+"'");
			xmlWriter.write(" CODE='"+kas.getCode()+"'");
			xmlWriter.write(" LEVEL='"+kas.getLevel()+"'");
			xmlWriter.writeLn("/>");
			xmlWriter.unintent();
		}
		xmlWriter.writeLn("</KASIRI>");
	}

	/**
	 * Builds a new Kasiri for each DATA element and stores it at vec[i] in document order; slots
	 * past the last element keep their old objects. A missing or non-numeric CODE or LEVEL makes
	 * the parse throw. LEVEL must fit a byte (-128 to 127), and more elements than vec.length run
	 * past the end of the array.
	 */
	public final void readFromXML(File file) throws Exception
	{
        final ProcessingDialog pd = ProcessingDialog.getInstance();
        pd.setInstanceVisible(true);
        try {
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
            Element docEl = doc.getDocumentElement();
            NodeList data = docEl.getElementsByTagName("DATA");
            int i, n = data.getLength();

            Kasiri kas;
            for (i = 0; i < n; i++) {
                Element elem = (Element) data.item(i);
                kas = new Kasiri();
                if (elem == null) {
                    return;
                }
                kas.setCode(Long.parseLong(elem.getAttribute("CODE")));
                kas.setIme(elem.getAttribute("IME"));
                kas.setLevel(Byte.parseByte(elem.getAttribute("LEVEL")));
                Kasiri.vec[i] = kas;
            }
        } finally {
            pd.setInstanceVisible(false);
        }
    }
}
