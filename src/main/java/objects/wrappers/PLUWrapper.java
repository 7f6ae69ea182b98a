/*
 * Moves the shared article table PLU.vec between the GUI, XML files and the cash register's serial
 * link. sendToPort can first check every article and set error bits, then uploads the table in
 * batched frames through programAllToCR, which skips marked articles. readFromPort reads
 * departments, units and then every article from the register. The XML methods write and read the
 * same table as DATA elements. The static ERROR flag, the scratch buffer arr and the shared
 * Command instances, which are reset before each frame, are state shared by all these methods.
 */
package objects.wrappers;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.ProcessDialog;
import gui.ProcessingDialog;
import gui.search.SearchPluDialog;

import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.PLU;
import objects.PLUSorter;
import objects.lang.LanguageStrings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.BufferByte;
import util.SysUtil;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.ComObject;
import util.comPort.PortSerial;

public final class PLUWrapper implements ComObject, XmlObject
{
	/**
	 * Scratch copy of one length-prefixed article record taken from a response frame;
	 * readAllFromCR resets it before each record.
	 */
	private static BufferByte arr = new BufferByte(60,4); //bafer
	/**
	 * Set when an article still has an error code after the check, or when an upload fails.
	 * sendToPort clears it at the start and throws if it is set at the end.
	 */
	public static boolean ERROR=false; //error zastavica

	@Override
	public final void sendToPort() throws Exception
	{
		ERROR=false;
		ProcessDialog pd = ProcessDialog.getInstance();
		
		if(JOptionPane.showConfirmDialog(GlavniFrame.getInstance(), LanguageStrings.getInstance().getStringByName("PERFORM_BASE_CHECK"), "CHECK BASE?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			//izgled programskog dijaloga - broj koraka i poruka
			pd.setTitle(LanguageStrings.getInstance().getStringByName("BASE_CHECK_START"));
			// Each of the three passes advances the bar: once per article for the content check,
			// then size-1 times for each neighbour scan.
			pd.setMaximum(PLU.vec.size()*3);
			pd.setVisible(true);

			//provera opisa i cene
			for(int i=0;i<PLU.vec.size();i++)
			{
				pd.increaseBar();
				PLU plu = (PLU)(PLU.vec.elementAt(i));
				// Clearing first drops bits left by an earlier check or failed upload. Bits: 1
				// duplicate code, 2 duplicate barcode, 4 empty description, 8 price not above
				// zero, 16 upload failed.
				plu.errorCode=0;
				if(plu.getDesc().trim().length() <=0) plu.errorCode |= 4;
				if(plu.getCena()<=0) plu.errorCode |= 8;
			}

			//sortiramo po barkodovima
			PLUSorter.quicksortByBarcode(0, PLU.vec.size()-1);

			//provera barkodova
			for(int j=0;j<PLU.vec.size()-1;j++)
			{
				// After sorting, equal barcodes sit next to each other, so neighbour pairs find
				// every duplicate. For example, three articles with barcode 5 are all marked. A
				// barcode of -1 means none, so any number of articles may share it.
				pd.increaseBar();
				PLU prev = (PLU)(PLU.vec.elementAt(j));
				PLU plu = (PLU)(PLU.vec.elementAt(j+1));

				//konfliktni barkodovi su oni koji imaju vrednost razlicitu od -1 i isti je barkod
				if((prev.getBarCode() != -1l) && (prev.getBarCode() == plu.getBarCode()))
				{
					prev.errorCode |= 2;
					plu.errorCode |= 2;
				}
			}

			//sortiramo po kodovima
			PLUSorter.quicksortByCode(0, PLU.vec.size()-1);

			//provera da li dva artikla imaju isti kod
			for(int j=0;j<PLU.vec.size()-1;j++)
			{
				// A duplicate pair still sets ERROR. The second article gets bit 1 and is tested
				// as prev on the next step, or by the last-element test after the loop.
				pd.increaseBar();
				PLU prev = (PLU)(PLU.vec.elementAt(j));
				PLU plu = (PLU)(PLU.vec.elementAt(j+1));

				// Only prev is checked here; the last element is checked after the loop.
				if(prev.errorCode != 0) ERROR = true;

				//konfliktni kodovi su oni koji imaju vrednost razlicitu od -1 i isti je kod
				if((prev.getCode() != -1) && (prev.getCode() == plu.getCode()))
				{
					prev.errorCode |= 1;
					plu.errorCode |= 1;
				}
			}
			// The size test keeps lastElement from being called on an empty table.
			if((PLU.vec.size() > 0) && (((PLU)(PLU.vec.lastElement())).errorCode != 0)) ERROR = true;
		}

		// The check sorts PLU.vec by code, so the article table is redrawn in its new order.
		GlavniFrame.getInstance().articlePanel.ta.revalidate();
		GlavniFrame.getInstance().articlePanel.ta.repaint();

		//kraj provere
		pd.setTitle(LanguageStrings.getInstance().getStringByName("BASE_CHECK_END"));
		// The upload runs even if the check was declined or found errors. Marked articles are
		// skipped inside, and the exception comes only after the upload ends.
		programAllToCR(0);
		if(ERROR) throw new Exception(LanguageStrings.getInstance().getStringByName("BASE_CHECK_ERROR"));
	}

	/**
	 * Departments are read only for non-printer models, then units, then articles. The finally
	 * block hides the dialog and rebuilds both combo sets even when a read fails.
	 */
	@Override
	public final void readFromPort() throws Exception
	{
		//cita odeljenja, jedinice mere i sve artikle iz kase
		ProcessingDialog.getInstance().setInstanceVisible(true);
		
		try
		{
			if(!GlavniFrame.PRINTER) FiscallObjectsWrapper.readDepartment();
			FiscallObjectsWrapper.readMeasure();
			readAllFromCR();
		}
		finally
		{
			ProcessingDialog.getInstance().setInstanceVisible(false);
			// The department and unit combos are rebuilt from the entries just read.
			GlavniFrame.getInstance().articlePanel.ta.revalitadeCombos();
			SearchPluDialog.getInstance().tablePanel.table.revalitadeCombos();
		}
	}

	@Override
	public final void writeToXML(XmlFileWriter writer) throws Exception
	{
		// Writes the declaration, then one self-closing DATA element per non-null article inside
		// ARTICAL. Only DESC goes through compileString, since every other attribute is a number.
		// readFromXML reads the same attribute names.
		ProcessDialog pd = ProcessDialog.getInstance();
		try
		{
			int size = PLU.vec.size();
			writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
			writer.writeLn("<ARTICAL>");
			pd.setMaximum(size);
			pd.setVisible(true);

			try{
			Thread.sleep(1);
			}
			catch(InterruptedException ex){}

			// pauseStep makes the 1 ms sleep happen about 100 times in a run. For example, 2500
			// articles sleep every 25th. Under 100 articles it is 0, and the zero test skips both
			// the sleep and i%0.
			int pauseStep = size/100;

			for(int i=0;i<size;i++)
			{
				PLU art = (PLU)PLU.vec.get(i);
				if(art!=null)
				{
					if(writer == null) return;
					try
					{
						writer.indent();
						writer.write("<DATA PLU='" +String.valueOf(art.getCode())+"'");
						writer.write(" DESC='"+XmlFileWriter.compileString(art.getDesc())+"'");
						writer.write(" VAT='"+String.valueOf(art.getPoreskaStopa())+"'");
						writer.write(" BCR='"+art.getBarCode()+"'");
						writer.write(" PRC='"+String.valueOf(art.getCena())+"'");
						writer.write(" DEP='"+String.valueOf(art.getOdeljenje())+"'");
						writer.write(" MES='"+String.valueOf(art.getJedinicaMere())+"'");
						writer.write(" AMN='"+String.valueOf(art.getKolicina())+"'");
						writer.write(" FIN='"+String.valueOf(art.getProdato())+"'");
						writer.writeLn("/>");
						writer.unintent();
					}
					catch(Exception ioe)
					{
						// The dialog is hidden before the write error is passed on; the finally
						// block hides it again.
						pd.setVisible(false);
						throw ioe;
					}

					if((pauseStep != 0) && (i%pauseStep == 0))
					{
						try
						{
							Thread.sleep(1);
						}
						catch(InterruptedException ex){}
					}
					pd.increaseBar();
				}
			}
			writer.writeLn("</ARTICAL>");
		}
		finally
		{
			pd.setVisible(false);		
		}
	}

	/**
	 * Articles are parsed into a separate vector, and PLU.vec is replaced only after every DATA
	 * element has been read. A bad PLU, VAT, BCR, PRC, DEP or MES value therefore throws and
	 * leaves the table as it was.
	 */
	@Override
	public final void readFromXML(File file) throws Exception
	{
		Document doc = null;
		ProcessDialog pd = ProcessDialog.getInstance();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//zabrana spoljnih entiteta
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(file);
			Element artEl = doc.getDocumentElement();
			NodeList dataNode = artEl.getElementsByTagName("DATA");
			int dataCount = dataNode.getLength();
			pd.setMaximum(dataCount);
			pd.setVisible(true);

			try{
			Thread.sleep(1);
			}
			catch(InterruptedException ex){}

			Vector parsed = new Vector();
			// Same sleep pacing as in writeToXML, about 100 sleeps per file.
			int pauseStep = dataCount/100;

			for(int i=0; i<dataCount; i++)
			{
				Element elem = (Element)dataNode.item(i);
				PLU plu = new PLU();

				if (elem == null) break;

				plu.setCode(Integer.parseInt(elem.getAttribute("PLU")));
				plu.setDesc(elem.getAttribute("DESC"));
				plu.setPoreskaStopa(Byte.parseByte(elem.getAttribute("VAT")));

				String barCodeText = elem.getAttribute("BCR");
				// getAttribute returns an empty string for a missing attribute. A missing or empty
				// BCR becomes -1, the value the duplicate check treats as having no barcode.
				if((barCodeText == null) || (barCodeText.length()<=0)) barCodeText="-1";
				plu.setBarCode(Long.parseLong(barCodeText));
				plu.setCena(Integer.parseInt(elem.getAttribute("PRC")));
				plu.setOdeljenje(Byte.parseByte(elem.getAttribute("DEP")));
				plu.setJedinicaMere(Byte.parseByte(elem.getAttribute("MES")));

				//ako ovih atributa nema ili nisu ispravni, preskacemo ih
				try
				{
					// AMN and FIN share one try, so a bad AMN also leaves FIN unread.
					plu.setKolicina(Long.parseLong(elem.getAttribute("AMN")));
					plu.setProdato(Long.parseLong(elem.getAttribute("FIN")));
				}
				catch(Exception ex){}

				parsed.add(plu);

				if((pauseStep != 0) && (i%pauseStep == 0))
				{
					try
					{
						Thread.sleep(1);
					}
					catch(InterruptedException ex){}
				}
				pd.increaseBar();
			}
			// The table is replaced in one step only after parsing succeeded.
			PLU.vec.removeAllElements();
			PLU.vec.addAll(parsed);
		}
		finally
		{
			pd.setVisible(false);
		}
	}

	//upis svih artikala u kasu
	public final static void programAllToCR(final int startCode)
	throws Exception
	{
		PLU plu = null;
		// i is the next index into PLU.vec. last is the index just past the last frame the
		// register accepted, and recovery restarts from there.
		int i = startCode, descSize = 0, last=startCode;

		//ukoliko je stampac
		int maxDesc = 34; //maksimalan broj znakova opisa artikla
		// Descriptions are cut to 34 characters, or 32 on printer models.
		if(GlavniFrame.PRINTER) maxDesc = 32;

		Command instance = Command.bigInstance;
		PortSerial port = PortSerial.getInstance();

		// A table of exactly one article is sent through PLU.sendToCR directly, without batching
		// or the progress dialog.
		if(PLU.vec.size() == 1)
		{
			plu = (PLU)(PLU.vec.elementAt(0));
			plu.sendToCR();
			return;
		}
		
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(PLU.vec.size());
		pd.setVisible(true);
		
		try
		{
			while(i<PLU.vec.size())
			{
				instance.reset();
				instance.setCmd(12);

				// Frames are limited to 512 bytes. A new record is only tried while more than 30
				// bytes remain.
				while( ((instance.getPos()+30) < 512) && (i<PLU.vec.size()))
				{
					plu = (PLU)(PLU.vec.elementAt(i));

					//ne sme artikl da ima error stanja
					if(plu.errorCode != 0)
					{
						i++; //preskacemo artikal
						pd.increaseBar();
						continue;
					}

					descSize = plu.getDesc().length();
					// This test uses the description length before trimming. An article that does
					// not fit is not consumed (i stays), so it opens the next frame.
					if((instance.getPos()+ 30 + descSize) >= 512) break;
					if(descSize > maxDesc)
					{
						// Trimming changes the article in PLU.vec itself, so the table keeps the
						// shortened description.
						plu.setDesc(plu.getDesc().substring(0, maxDesc));
						descSize = maxDesc;
					}
					//u zavisnosti od modela
					if(!GlavniFrame.PRINTER) instance.addByte(18+descSize); //duzina podatka
					else instance.addByte(9+descSize); //duzina podatka

					instance.addInt(plu.getCode());

					//ukoliko model nije printer
					if(!GlavniFrame.PRINTER) instance.addLong(plu.getBarCode());

					SysUtil.formatForSend(new String(plu.getDesc()), instance);

					//ako to nije printer
                  	if(!GlavniFrame.PRINTER) instance.addByte(plu.getOdeljenje());

					descSize = 0; //uzmemo stopu i jedinicu mere
					descSize = plu.getJedinicaMere();
					descSize = descSize &0xF; //maksimalna vrednost je 4bita
					descSize <<= 4; //4 bita se krecu u gornjem delu
					descSize |= (plu.getPoreskaStopa()&0xF); //donja 4 bita su poreska stopa
					// For example, unit 2 and VAT 3 give 0x23. Values above 15 lose their upper
					// bits.
					instance.addByte(descSize);

					instance.addInt(plu.getCena());

					i++;
					pd.increaseBar();
				}
				// One frame per batch. A reply with a command other than 12 and a nonzero status
				// byte goes to CommandsErrors.instanceMain.setError. A CommandsErrors thrown in
				// the batch loop leads to the recovery below.
				port.sendFrame(instance);
				Command response = port.receiveFrame();
				int e = (response.getArray()[0]&0xFF);

				if(12 != response.getCmd() && e != 0) CommandsErrors.instanceMain.setError(e);
				// last moves only after a frame is accepted, so recovery resends from the first
				// article of the failed frame.
				last=i;
			}
		}
		catch(CommandsErrors c)
		{
			try
			{
				int retries=0;

				// After a frame error, articles are sent one by one from last, skipping those the
				// check marked, until one fails; after 50 good ones the batched upload goes on.
				while(last < PLU.vec.size())
				{
					plu = (PLU)(PLU.vec.elementAt(last++));
					if(plu.errorCode != 0) continue;
					plu.sendToCR();
					retries++;

					// retries counts only successful single sends, so the batch upload resumes on
					// the 51st success.
					if(retries > 50) { programAllToCR(last); break; }
				}
			}
			catch(Exception ex)
			{
				// last has already moved past this failed article, so the recursive call resumes
				// with the article after it.
				plu.errorCode |= 16; //oznacavamo artikal koji nije upisan
				ERROR = true;
				programAllToCR(last);
			}
		}
		finally
		{
			pd.setVisible(false);
		}
	}

	/**
	 * Same frame layout, limits and recovery as programAllToCR, but i and last index into selected
	 * rather than into PLU.vec.
	 */
	public final static void programSelected(int[] selected, final int startCode) throws Exception
	{  				
		PLU plu = null;
		int count = selected.length;
		int i = startCode, descSize = 0, last = startCode;

		Command instance = Command.bigInstance;
		int maxDesc = 34;
		if(GlavniFrame.PRINTER) maxDesc = 32;

		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(count);
		pd.setVisible(true);

		try
		{
			while(i<count)
			{
				instance.reset();
				instance.setCmd(12);

				while( ((instance.getPos()+30) < 512) && (i<count))
				{
					//ako ne postoji artikal sa zadatim indeksom
					if((selected[i]<0) || (selected[i]>=PLU.vec.size()))
					{
						// An index outside PLU.vec is skipped without moving the bar, and it also
						// closes the current frame early.
						i++;
						break;
					}
					plu = (PLU)(PLU.vec.elementAt(selected[i]));

					//ne sme artikl da ima error stanja
					if(plu.errorCode != 0)
					{
						i++; //preskacemo artikal
						pd.increaseBar();
						continue;
					}
					descSize = plu.getDesc().length();
					if((instance.getPos()+ 30 + descSize) >= 512) break;

					descSize = plu.getDesc().length();
					if(descSize > maxDesc)
					{
						plu.setDesc(plu.getDesc().substring(0, maxDesc));
						descSize = maxDesc;
					}

					//u zavisnosti od modela
					if (!GlavniFrame.PRINTER) instance.addByte(18+descSize); //duzina podatka
					else instance.addByte(9+descSize); //duzina podatka

					instance.addInt(plu.getCode());

					//ukoliko model nije printer
					if(!GlavniFrame.PRINTER) instance.addLong(plu.getBarCode());

					SysUtil.formatForSend(new String(plu.getDesc()), instance);

					//ako to nije printer
					if(!GlavniFrame.PRINTER) instance.addByte(plu.getOdeljenje());

					descSize = 0;
					descSize = plu.getJedinicaMere();
					descSize = descSize &0xF;
					descSize <<= 4;
					descSize |= (plu.getPoreskaStopa()&0xF);

					instance.addByte(descSize);
					instance.addInt(plu.getCena());

					i++;
					pd.increaseBar();
				}

				PortSerial port = PortSerial.getInstance();
				port.sendFrame(instance);
				Command response = port.receiveFrame();
				int e = (response.getArray()[0]&0xFF);

				if(12 != response.getCmd() && e != 0) CommandsErrors.instanceMain.setError(e);
				last = i;
			}
		}
		catch(CommandsErrors c)
		{
			try
			{
				int retries = 0;

				// Single-article recovery stops at the end of selected or at an index not below
				// the table size.
				while(last < count && selected[last] < PLU.vec.size())
				{
					plu = (PLU)(PLU.vec.elementAt(selected[last++]));
					if(plu.errorCode != 0) continue;
					plu.sendToCR();
					retries++;

					// As in programAllToCR, the batch upload resumes after 51 successful single
					// sends.
					if(retries > 50) { programSelected(selected, last); break; }
				}
			}
			catch(Exception ex)
			{
				plu.errorCode |= 16; //oznacavamo artikal koji nije upisan
				ERROR=true;
				programSelected(selected, last);
			}
		}
		finally
		{
			pd.setVisible(false);
		}
	}

	//citanje svih artikala iz kase
	public final static void readAllFromCR() throws Exception
	{
		// Clears PLU.vec, then asks with command 19 for the next articles starting at code i. Each
		// reply holds several length-prefixed records. Reading stops on status 18 from a reply
		// that is not command 19 or 128, or on a record whose first int is 0.
		int plCod = 0;
		PLU plu = null;
		// For non-printer models, 18 is the smallest record, 34 the full description length, and
		// 12 where the description starts, after code 4 and barcode 8.
		int minSize = 18, descSize=34, descStart=12;

		//ukoliko je printer
		if(GlavniFrame.PRINTER)
		{
			minSize = 10;
			descStart = 10;
		}
		
		int i = 0;
		Command instance = Command.bigInstance;
		PLU.vec.removeAllElements();

		while(true)
		{
			i++;
			instance.reset();
			instance.setCmd(19);
			instance.addInt(i);
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(instance);
			Command command = port.receiveFrame();
			int e = (command.getArray()[0]&0xFF);
			int cmd = command.getCmd();

			if(cmd != 19 && cmd != 128)
			{
				if(e == 18) return;
				else if(e != 0) CommandsErrors.instanceMain.setError(e);
			}

			int len = command.getLength();
			int pos = 0;

			// Records are parsed until fewer bytes than the smallest record remain.
			while((pos+minSize <= len))
			{
				arr.reset();
				// The first byte of each record is its length. The record's bytes are copied into
				// arr, and pos moves past them.
				int size = command.getByte(pos++);
				arr.add(command.getArray(), pos, size);
				pos += size;
				plCod = arr.getInt(0);

				if(plCod == 0) return;

				plu = new PLU();
				// i takes the low 20 bits of the last record's code, masked with 1048575. The i++
				// at the top then asks for the next code: after code 57 the next request is 58.
				i = arr.getInt(0)&((1<<20) -1);
				plu.setCode(plCod&((1<<20)-1)); //20 bita
				if(GlavniFrame.PRINTER) plu.setBarCode(-1);
				else plu.setBarCode(arr.getLong(4));

                if(GlavniFrame.PRINTER)
                {
					// Printer record layout is code 4, description size-9, packed byte, then price
					// in the last 4 bytes. For example, size 29 gives a 20-byte description at 4,
					// the packed byte at 24 and the price at 25.
					plu.setCena(arr.getInt(size-4));
					byte poreskaStopa = 0;
					int jedinicaMere = 0;
					int packed = arr.getValueAt(size-5);
					jedinicaMere=(packed&0xF0) >> 4;
					poreskaStopa=(byte)(packed&0x0F);

					byte[] descBytes = new byte[size-9];
					System.arraycopy(arr.getBuffer(), 4, descBytes, 0, descBytes.length);
					plu.setDesc(SysUtil.formatForReceive(descBytes));

					plu.setPoreskaStopa(poreskaStopa);
					plu.setJedinicaMere(jedinicaMere);

					PLU.vec.add(plu);
					GlavniFrame.getInstance().articlePanel.ta.revalidate();
					GlavniFrame.getInstance().articlePanel.ta.repaint();
					continue;
				}

				// offset is how much shorter the record is than descSize+minSize = 52. Every field
				// after the description is read that many bytes earlier. For example, a 40-byte
				// record has offset 12 and its price at 36. The unfilled tail of descBytes stays
				// zero.
				int offset = (descSize + minSize - size);
				byte[] descBytes = new byte[descSize];

				System.arraycopy(arr.getBuffer(), descStart, descBytes, 0, descBytes.length-offset);
				plu.setDesc(SysUtil.formatForReceive(descBytes));
				plu.setLager(arr.getInt(42-offset));
				byte poreskaStopa=0, odeljenje=0;
				int jedinicaMere=0;
				jedinicaMere |= (((byte)arr.getValueAt(47-offset)) & 0xF0)>>4;
				poreskaStopa |= ((byte)arr.getValueAt(47-offset)) & 0x0F;
				odeljenje |= (byte)arr.getValueAt(46-offset);
				plu.setPoreskaStopa(poreskaStopa);
				plu.setJedinicaMere(jedinicaMere);
				plu.setOdeljenje(odeljenje);
				plu.setCena(arr.getInt(48-offset));
				PLU.vec.add(plu);
				GlavniFrame.getInstance().articlePanel.ta.revalidate();
				GlavniFrame.getInstance().articlePanel.ta.repaint();
			}	// while
		} // while
	} //method

	//cita prodate kolicine artikala
	public final static void readSold() throws Exception
	{
		// Asks with command 27 for sold figures starting at code. Each reply record holds a 4-byte
		// code and two 6-byte signed values. code takes the last record's code, so the next
		// request continues after it. Stops on status 18 or when code reaches 32000.
		int code=0;
		Command instance = Command.bigInstance;

		do
		{
			code++;
			instance.reset();
			instance.setCmd(27);
			instance.addInt(code);
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(instance);
			Command command = port.receiveFrame();
			int e = (command.getArray()[0]&0xFF);
			int cmd = command.getCmd();

			if(cmd != 27 && cmd != 128)
			{
				if(e == 18) return;
				else if(e != 0)
					CommandsErrors.instanceMain.setError(e);
			}

			int len = command.getLength();
			long value=0;

			// Each record is 4 + 6 + 6 = 16 bytes: pos moves by 4 and 6 inside the body and by 6
			// in the loop update.
			for(int pos = 0; pos+16 <= len; pos += 6)
			{
				arr.reset();
				code = command.getInt(pos);
				pos += 4;
				// A code the table lacks gets a scratch article, so its figures go nowhere.
				PLU plu = new PLU();

				//trazimo artikal sa istim kodom
				for(int j=0; j<PLU.vec.size(); j++)
				{
					plu = (PLU)(PLU.vec.elementAt(j));

					if(plu.getCode() == code) break;
					if(j == (PLU.vec.size()-1))
					{
						plu = new PLU();
					}
				}

				value = command.getLong(pos, 6); //prodato
				// Sign-extends a 48-bit value: if bit 47 is set, the upper 16 bits are filled. For
				// example, 0xFFFFFFFFFFFF becomes -1.
				if((value&0x0000800000000000L) > 0 ) value |= 0x0FFFF000000000000L; //ako je negativan broj
				plu.setProdato(value); //setiramo ukupnu prodatu kolicinu
				pos += 6;

				value = command.getLong(pos, 6); //kolicina
				if((value&0x0000800000000000L) > 0 ) value |= 0x0FFFF000000000000L; //ako je negativan broj
				plu.setKolicina(value); //setiramo kolicinu
			}

		}while(code != (32000));
	}

	//stampa svih artikala
	public static void printAllArticles() throws Exception
	{
		// Uses command 21 starting at code 1. The reply's first int is the next code to print, and
		// printing goes on while it is above 0. The reply is read into the same Command object.
		Command instance = Command.instance;

		int i = 1;
		do
		{
			instance.reset();
			instance.setCmd(21);
			instance.addInt(i);
			PortSerial port = PortSerial.getInstance();
			port.sendFrame(instance);
			port.receiveFrame(instance);
			int e = (instance.getArray()[0]&0xFF);

			if(21 != instance.getCmd() && 128 != instance.getCmd())
			{
				if(e == 18) return;
				else if(e != 0)
					CommandsErrors.instanceMain.setError(e);
			}
			i=instance.getInt(0);

		}while(i>0);
	}

	//stampa selektovanog artikla
	public static void printArticle(int code) throws Exception
	{
		Command instance = Command.instance;

		instance.reset();
		instance.setCmd(21);
		instance.addInt(code);

		PortSerial port = PortSerial.getInstance();
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);

		int e = (Command.instance.getArray()[0]&0xFF);
		// A status is reported only when the reply's command is not 21 and the status byte is
		// nonzero.
		if(21 != Command.instance.getCmd() && e != 0)
		{
			CommandsErrors.instanceMain.setError(e);
		}
	}
}
