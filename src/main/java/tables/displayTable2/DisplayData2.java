package tables.displayTable2;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.ProcessDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import util.BufferByte;
import util.SysUtil;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.ComObject;
import util.comPort.PortSerial;

/**
 * Holds the 256 rows of a display message table and moves them between the serial port, a byte
 * stream and XML.
 */
public class DisplayData2 implements ComObject, XmlObject{
	/** konstruktor */
	public DisplayData2(){
		// Starts with exactly 256 rows numbered 0 to 255; the XML writers and saveAll read indexes
		// 0 to 255 without checking the size.
		fillRows();
	}
	/** Appends empty rows, numbered by their position, until the table has 256. */
	private void fillRows(){
		for (int i=vec.size();i<256;i++){
			DD2Row dd=new DD2Row();
			dd.num=i;
			vec.add(dd);
		}
	}
	/** predstavlja red tabele*/
	public static class DD2Row{
		/** ~ **/
		public int num = 0;
		/** ~ **/
		public int menuNum = 0xFFFF;
		/** ~ **/
		public String data1 = "";
		/** ~ **/
		public String data2 = "";
	}
	/** sadrzi sve redove tabele*/
	public final Vector vec = new Vector(256);
	/*==============================*/
	/**
	 * programiranje kompletne tastature
	 * @param tableNum - broj tabele
	 * @throws Exception 
	 */
	public void programAllKeys(int tableNum) throws Exception{
		Command cmd = Command.bigInstance;
		DD2Row dd;
		ProcessDialog pd=ProcessDialog.getInstance();
		pd.setMaximum(vec.size());
		pd.setVisible(true);
		try {
			for (int i=0;i<vec.size();){
				cmd.reset();
				//komanda upisi tabelu menija
				cmd.setCmd(0);
				//deskriptor
				cmd.addByte(4);
				//od cega
				cmd.addByte(i);
				//broj tabele
				cmd.addByte(tableNum);
				//velicina
				cmd.addByte(0xFF);
				// Packs 4-byte rows (message number, row number) until one more row would reach
				// 512 bytes, so each frame carries a batch and the outer loop resumes at i.
				while(cmd.getPos()+4 < 512){
					if (i<vec.size()){
						dd = (DD2Row)vec.get(i);
						//opis : <2B Broj poruke> = 2B
						cmd.addShort(dd.menuNum);
						//opis : <2B Broj reda>
						cmd.addShort(dd.num);
						//povecamo indekse
						i++;
						pd.increaseBar();
					}else{
						break;
					}
				}
				//posaljemo komandu i primimo odgovor
				PortSerial port = PortSerial.getInstance();
				// The frame is reused for the reply; a nonzero first byte in a reply whose command
				// is not 0 is reported as an error code.
				port.sendFrame(cmd);
				port.receiveFrame(cmd);
				//ako je doslo do neke greske programiramo izuzetak
				int e=cmd.getArray()[0]&0x00FF;
				if (cmd.getCmd()!=0&&e!=0) CommandsErrors.instanceMain.setError(e);
			}
		} finally {
			pd.setVisible(false);
		}
	}
	
	/**
	 * programiranje svih poruka displeja
	 * @param tableNum - broj tabele
	 * @throws Exception 
	 */
	public void programAllMenies(int tableNum) throws Exception{
		programAllMenies(tableNum,false);
	}
	/**
	 * programiranje svih poruka displeja
	 * @param tableNum - broj tabele
	 * @throws Exception 
	 */
	public void programAllMenies(int tableNum, boolean trim) throws Exception{
		Command cmd = Command.bigInstance;
		DD2Row dd;
		ProcessDialog pd=ProcessDialog.getInstance();
		pd.setMaximum(vec.size());
		pd.setVisible(true);
		try {
			for (int i=0;i<vec.size();){
				cmd.reset();
				//komanda upisi tabelu menija
				cmd.setCmd(0);
				//deskriptor
				cmd.addByte(1);
				//od cega
				cmd.addByte(i);
				//broj tabele
				cmd.addByte(tableNum);
				//velicina
				cmd.addByte(0xFF);
				// Each row takes 48 bytes (two 24-byte messages), so fewer rows fit per frame than
				// with keys.
				while(cmd.getPos()+48 < 512){
					if (i<vec.size()){
						dd = (DD2Row)vec.get(i);
						//opis : <24B Poruka 1>
						if(trim)SysUtil.formatForSend(dd.data1.trim(),cmd);
						else  SysUtil.formatForSend(dd.data1,cmd);
						//opis : <24B Poruka 2> 
						if(trim)SysUtil.formatForSend(dd.data2.trim(),cmd);
						else  SysUtil.formatForSend(dd.data2,cmd);
						//povecamo indekse
						i++;
						pd.increaseBar();
					}else{
						break;
					}
				}
				//posaljemo komandu i primimo odgovor
				PortSerial port = PortSerial.getInstance();
				port.sendFrame(cmd);
				port.receiveFrame(cmd);
				//ako je doslo do neke greske programiramo izuzetak
				int e=cmd.getArray()[0]&0x00FF;
				if (cmd.getCmd()!=0&&e!=0) CommandsErrors.instanceMain.setError(e);
			}
		} finally {
			pd.setVisible(false);
		}
	}
	/*==============================*/
	/**
	 * sortira vektore prema NUM
	 * i puni port
	 * @throws Exception 
	 */
	public void sendToPort() throws Exception{
		//sortiranje da bi se slalo redom
		quicksort(0,vec.size()-1);
		// Keys go first, then messages, both to table 0, after sorting by message number.
		programAllKeys(0);
		programAllMenies(0);
	}
	/*=====================================*/
	/**
	 * citanje kompletne tastature
	 * @param tableNum
	 * @throws Exception 
	 */
	public void readAllKeys(int tableNum) throws Exception{
		PortSerial port = PortSerial.getInstance();
		Command cmd = Command.bigInstance;
		DD2Row dd;
		ProcessDialog pd=ProcessDialog.getInstance();
		pd.setMaximum(vec.size());
		pd.setVisible(true);
		try {
			for (int i=0;i<vec.size();){
				//komanda upisi tabelu menija
				cmd.reset();
				cmd.setCmd(0);
				//deskriptor
				cmd.addByte(4);
				//od cega
				cmd.addByte(i);
				//broj tabele
				cmd.addByte(tableNum);
				//velicina
				cmd.addByte(0xFF);
				//posaljemo komandu i primimo odgovor
				port.sendFrame(cmd);
				// The reply replaces cmd with a new frame, and its length bounds how many 4-byte
				// rows are read into the batch.
				cmd = port.receiveFrame();
				//ako je doslo do neke greske programiramo izuzetak
				int e=cmd.getArray()[0]&0x00FF;
				if (cmd.getCmd()!=0&&e!=0) CommandsErrors.instanceMain.setError(e);
				//uzmemo odgovor i trpamo u vektor
				int pos=0;
				// Stops when the reply is used up or all rows are filled; a reply length that is
				// not a multiple of 4 never equals pos and reads on until i reaches the end.
				while(i<vec.size()&&pos!=cmd.getPos()){
					dd = (DD2Row)vec.get(i);
					dd.menuNum = cmd.getShort(pos);
					pos+=2;
					dd.num = cmd.getShort(pos);
					pos+=2;
					//povecamo indekse
					i++;
					pd.increaseBar();
				}
			}
		} finally {
			pd.setVisible(false);
		}
	}
	/**
	 * citanje svih poruka displeja
	 * @param tableNum
	 * @throws Exception 
	 */
	public void readAllMenies(int tableNum) throws Exception{
		PortSerial port = PortSerial.getInstance();
		Command cmd = Command.bigInstance;
		DD2Row dd;
		ProcessDialog pd=ProcessDialog.getInstance();
		pd.setMaximum(vec.size());
		pd.setVisible(true);
		try {
			for (int i=0;i<vec.size();){
				//komanda upisi tabelu menija
				cmd.reset();
				cmd.setCmd(0);
				//deskriptor
				cmd.addByte(1);
				//od cega
				cmd.addByte(i);
				//broj tabele
				cmd.addByte(tableNum);
				//velicina
				cmd.addByte(0xFF);
				//posaljemo komandu i primimo odgovor
				port.sendFrame(cmd);
				cmd = port.receiveFrame();
				//ako je doslo do neke greske programiramo izuzetak
				int e=cmd.getArray()[0]&0x00FF;
				if (cmd.getCmd()!=0&&e!=0) CommandsErrors.instanceMain.setError(e);
				//uzmemo odgovor i trpamo u vektor
				byte[] arr = new byte[24];
				int pos=0;
				while(i<vec.size()&&pos!=cmd.getPos()){
					dd = (DD2Row)vec.get(i);
					//opis : <24B Poruka 1>
					System.arraycopy(cmd.getArray(),pos,arr,0,arr.length);
					dd.data1 = SysUtil.formatForReceive(arr);
					pos+=arr.length;
					//opis : <24B Poruka 2>
					System.arraycopy(cmd.getArray(),pos,arr,0,arr.length);
					dd.data2 = SysUtil.formatForReceive(arr);
					pos+=arr.length;
					//povecamo indekse
					i++;
					pd.increaseBar();
				}
			}
		}finally{
			pd.setVisible(false);
		}
	}
	public void readFromPort() throws Exception{
	}
	/**
	 * snima sadrzaj u xml
	 * @throws Exception 
	 */
	public void writeToXML(XmlFileWriter w) throws Exception{
		// Always writes 256 rows, so vec must hold at least 256 entries.
		int size=256;
		if (w==null) return;
		DD2Row dd;
		ProcessDialog prog=ProcessDialog.getInstance();
		try {
			//propisujemo zaglavlje xml fajla
			w.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
			w.writeLn("<DISPLAY_MESSAGES>");
			prog.setMaximum(size);
			prog.setVisible(true);
			for(int i=0;i<size;i++){
				dd=(DD2Row)vec.get(i);
				w.indent();
				// Both texts are padded in place to 24 characters, so writing changes the stored
				// rows.
				w.write("<DATA NUM='"+dd.menuNum+"'");
				while (dd.data1.length()<24) dd.data1+=' ';
				while (dd.data2.length()<24) dd.data2+=' ';
				w.write(" TXT1='"+XmlFileWriter.compileString(dd.data1)+"'");
				w.write(" TXT2='"+XmlFileWriter.compileString(dd.data2)+"'");
				w.writeLn("/>");
				w.unintent();
				prog.increaseBar();
			}
			w.writeLn("</DISPLAY_MESSAGES>");
		} catch (Exception e) {
			prog.setVisible(false);
			throw e;
		}
		prog.setVisible(false);
	}
	/**
	 * puni objekat iz xml fajla
	 * @throws Exception 
	 */
	public void readFromXML(File f) throws Exception{
		Document doc=null;
		ProcessDialog prog=ProcessDialog.getInstance();
		try {
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			//bez ucitavanja spoljnih entiteta
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db=dbf.newDocumentBuilder();
			doc=db.parse(f);
			Element artEl=doc.getDocumentElement();
			NodeList nl=artEl.getElementsByTagName("DATA");
			int len=nl.getLength();
			Element el;
			// The table is replaced by as many rows as there are DATA elements, padded with empty
			// rows up to 256; num is renumbered from 0 in file order.
			vec.removeAllElements();
			prog.setMaximum(len);
			prog.setVisible(true);
			for (int i=0;i<len;i++){
				DD2Row dd = new DD2Row();
				el=(Element)nl.item(i);
				if (el==null) return;
				dd.num=i;
				String str=el.getAttribute("NUM");
				str=str.trim();
				// An empty NUM means no message, 0xFFFF; otherwise the untrimmed value is parsed
				// and a malformed number throws.
				if(str.length()==0)dd.menuNum=0xFFFF;
				else dd.menuNum=Integer.parseInt(el.getAttribute("NUM"));
				dd.data1=el.getAttribute("TXT1");
				dd.data2=el.getAttribute("TXT2");
				while (dd.data1.length()<24) dd.data1+=' ';
				while (dd.data2.length()<24) dd.data2+=' ';
				vec.add(dd);
				prog.increaseBar();
			}	
			fillRows();
		} finally {
			prog.setVisible(false);
		}
		prog.setVisible(false);
	}
	/**
	 * snima iz xml fajla
	 * @param w
	 * @throws Exception 
	 */
	public void writeToXMLElement(XmlFileWriter w) throws Exception{
		writeToXMLElement(w, false);
	}	
	
	/**
	 * snima iz xml fajla
	 * @param w
	 * @throws Exception 
	 */
	public void writeToXMLElement(XmlFileWriter w,boolean delPostBlanks) throws Exception{
		int size=256;
		if (w==null) return;
		DD2Row dd;
		w.writeLn("<DISPLAY_MENY>");
		for(int i=0;i<size;i++){
			dd=(DD2Row)vec.get(i);
			w.indent();
			w.write("<DATA NUM='"+dd.menuNum+"'");
			//deli za ispraznjavanje
			String pom=dd.data1;
			if(delPostBlanks) pom=pom.trim();
			while (pom.length()<24) pom+=' ';
			w.write(" TXT1='"+XmlFileWriter.compileString(pom)+"'");
			//deli za ispraznjavanje
			pom=dd.data2;
			if(delPostBlanks) pom=pom.trim();
			while (pom.length()<24) pom+=' ';
			w.write(" TXT2='"+XmlFileWriter.compileString(pom)+"'");
			w.writeLn("/>");
			w.unintent();
			ProcessDialog.getInstance().increaseBar();
		}
		w.writeLn("</DISPLAY_MENY>");
	}
	
	/**
	 * puni objekat iz xmlFajla
	 * @param el
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public void readFromXMLElement(Element el) throws IOException, ParserConfigurationException, SAXException{
		NodeList nl=el.getElementsByTagName("DATA");
		int len=nl.getLength();
		// Same rules as readFromXML: rows follow element order and an empty NUM becomes 0xFFFF.
		vec.removeAllElements();
		for (int i=0;i<len;i++){
			DD2Row dd = new DD2Row();
			Element e=(Element)nl.item(i);
			if (e==null) return;
			dd.num=i;
			String str=e.getAttribute("NUM");
			str=str.trim();
			if(str.length()==0)dd.menuNum=0xFFFF;
			else dd.menuNum=Integer.parseInt(e.getAttribute("NUM"));
			dd.data1=e.getAttribute("TXT1");
			dd.data2=e.getAttribute("TXT2");
			while (dd.data1.length()<24) dd.data1+=' ';
			while (dd.data2.length()<24) dd.data2+=' ';
			vec.add(dd);
			ProcessDialog.getInstance().increaseBar();
		}	
	}
	
	
	/**
	 * radi sort za vec
	 */
	public void quicksort(int start, int stop) {
		// Sorts vec by menuNum in place and sets num on swapped rows to their new index.
		if (start >= stop) return;// lista ima 0 ili 1 element

		int lo = start, hi = stop;
		if (lo < hi) {

			// pronaci srednji element
			int t = ((DD2Row) vec.get((lo + hi) >> 1)).menuNum; // elemenat sredine

			// stavi manje od srednje na pocetak a vece
			// od srednjeg elementa na kraj
			do {
				while (lo < hi && ((DD2Row) vec.get(lo)).menuNum < t)
					++lo;
				while (lo < hi && ((DD2Row) vec.get(hi)).menuNum > t)
					--hi;

				if (lo < hi) {
					DD2Row dd2 = ((DD2Row) vec.get(lo));
					dd2.num = hi; 
					((DD2Row) vec.get(hi)).num = lo; 
					vec.setElementAt(((DD2Row) vec.get(hi)), lo); 
					vec.setElementAt(dd2, hi); 
					lo++;
					hi--;
				}
			} while (lo < hi);
		}
		if (hi < lo) {
			int k = hi;
			hi = lo;
			lo = k;
		}
		quicksort(start, lo);
		 // Moving lo past start guarantees the second call works on a smaller range, avoiding
		 // endless recursion.
		 if(lo == start) lo++;
		quicksort(lo, stop);
	} 
	/*===================================*/
	/**
	 * puni vektore citajuci port
	 * @param tableNum - broj tabele
	 * @param in - ulazni stream
	 * @throws IOException - desavaju se nekad ispucaju buffera ili se prekine
	 * 						su prekinuta ili nisu pravilno primljene komande
	 */
	public void readAll(int tableNum,InputStream in) throws Exception{
		// Stream layout: 256 four-byte headers (message number then row number, low byte first),
		// then 256 pairs of 24-byte messages.
		vec.clear();
		int b=0;
		for (int i=0;i<256;i++){
			DD2Row dd = new DD2Row();
			dd.menuNum = 0;
			if((b=in.read())<0) throw new Exception("Data end!");
			dd.menuNum |= b;
			if((b=in.read())<0) throw new Exception("Data end!");
			dd.menuNum |= b<<8;
			dd.num = 0;
			if((b=in.read())<0) throw new Exception("Data end!");
			dd.num |= b;
			if((b=in.read())<0) throw new Exception("Data end!");
			dd.num |= b<<8;
			vec.add(dd);
		}
		byte[] arr = new byte[24];
		int len=0;
		int pos=0;
		for (int i=0;i<256;i++){
			DD2Row dd=(DD2Row)vec.get(i);
			//Poruka reda
			for (pos=0; (len=in.read(arr,pos,arr.length-pos)) > 0;pos+=len) ;
			dd.data1 = SysUtil.formatForReceive(arr);
			//Poruka reda P
			for (pos=0; (len=in.read(arr,pos,arr.length-pos)) > 0;pos+=len) ;
			dd.data2 = SysUtil.formatForReceive(arr);
		}
	}
	/**
	 * snima vektore parsirajuci string i cuvajuci ga u fajlu
	 * @param tableNum - broj tabele
	 * @param out - izlazni stream
	 * @throws IOException
	 */
	public void saveAll(int tableNum,OutputStream out) throws Exception{
		// 256 rows of 52 bytes: 4 header bytes plus 48 message bytes, matching readAll.
		BufferByte cmd = new BufferByte(256*52,256);
		DD2Row dd;
		for(int i=0;i<256;i++){
			dd=(DD2Row)vec.get(i);
			//broj poruke
			cmd.addShort(dd.menuNum);
			//broj reda poruke
			cmd.addShort(dd.num);
		}
		for (int i=0; i<256; i++){
			dd=(DD2Row)vec.get(i);
			while (dd.data1.length()<24) dd.data1 += ' ';
			while (dd.data2.length()<24) dd.data2 += ' ';
			//nakon sto popunimo na fiksnih 24 karaktera, trpamo
			SysUtil.formatForSend(dd.data1,cmd);
			SysUtil.formatForSend(dd.data2,cmd);
		}
		out.write(cmd.getBuffer(),0,cmd.getSize());
	}
}
