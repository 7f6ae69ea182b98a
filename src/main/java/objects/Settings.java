/*
 * Holds the main window's position, size and state plus a language and a CASH value in one eagerly
 * created instance, and saves them as a single DATA element under a SETTINGS root. The same DATA
 * element carries the serial port name and speed, which are read from and written back to the
 * static fields of PortSerial rather than kept here. readFromXML restores every value from such a
 * file; reset restores the defaults, applies them to the main frame and deletes
 * properties/settings.xml.
 */
package objects;

import gui.GlavniFrame;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.PortSerial;

public class Settings implements XmlObject{
	private int posx;
	private int posy;	
	private int sizex;
	private int sizey;
	
	private int state;
	
	private String language;
	private String cash;
	
	private static Settings instance = new Settings();
	public static Settings getInstance() { return instance; }
	private Settings() {
		// Centres a 1024x527 window: on a 1920x1080 screen posx is 960-512=448 and posy is
		// 540-264=276.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		posx = d.width / 2 - 512;
		posy = d.height / 2 - 264;
		sizex = 1024;
		sizey = 527;
		state = 0;
		
		language="";
		cash = "";
	}

	public void reset() {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		posx = d.width / 2 - 512;
		posy = d.height / 2 - 264;
		sizex = 1024;
		sizey = 527;
		
		state = 0;
		GlavniFrame.getInstance().setLocation(posx, posy);
		GlavniFrame.getInstance().setPreferredSize(new Dimension(sizex, sizey));
		// Sets the frame's extended state to its own current value, so the stored state of 0 is
		// not pushed to the frame here; pack then lays the frame out at the new preferred size.
		GlavniFrame.getInstance().setExtendedState(GlavniFrame.getInstance().getExtendedState());
		GlavniFrame.getInstance().pack();
		
		language="";		
		cash = "";
		
		// Only the file is removed; nothing is written back to disk until writeToXML runs again.
		File file = new File("properties", "settings.xml");
		if(file.exists())
			file.delete();
	}

	public void writeToXML(XmlFileWriter writer) throws Exception {
		writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		writer.writeLn("<SETTINGS>");
		
		if(writer==null) return;
		writer.indent();
		writer.write("<DATA POSX='"+posx+"'");
		writer.write(" POSY='"+posy+"'");
		writer.write(" SIZEX='"+getSizex()+"'");
		writer.write(" SIZEY='"+getSizey()+"'");
		writer.write(" STATE='"+state+"'");
		// String concatenation turns the port value into text before compileString, so a null port
		// becomes the text null.
		writer.write(" PORT='"+XmlFileWriter.compileString(""+PortSerial.sPort)+"'");
		writer.write(" SPEED='"+PortSerial.speed+"'");
		writer.write(" LANG='"+language+"'");
		writer.write(" CASH='"+cash+"'");
		writer.writeLn(">");
		writer.writeLn("</DATA>");
		writer.unintent();
		
		writer.writeLn("</SETTINGS>");
		
		
	}

	public void readFromXML(File file) throws Exception {
		Document doc = null;
		DocumentBuilderFactory dbf =  DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();		
		doc = db.parse(file);
		
		Element artEl = doc.getDocumentElement();
		NodeList dataNode = artEl.getElementsByTagName("DATA");
		
		// Only the first DATA element is used; with none, every value keeps its current setting.
		Element elem = (Element)dataNode.item(0);
		if(elem==null)return;
		
		// getAttribute returns an empty string for a missing attribute, which makes
		// Integer.parseInt throw NumberFormatException; values set on earlier lines stay applied
		// and later ones keep their old values.
		setPosx(Integer.parseInt(elem.getAttribute("POSX")));
		setPosy(Integer.parseInt(elem.getAttribute("POSY")));
		
		setSizex(Integer.parseInt(elem.getAttribute("SIZEX")));
		setSizey(Integer.parseInt(elem.getAttribute("SIZEY")));
		
		setState(Integer.parseInt(elem.getAttribute("STATE")));
		
		PortSerial.sPort = elem.getAttribute("PORT");
		PortSerial.speed = Integer.parseInt(elem.getAttribute("SPEED"));		
		
		language = elem.getAttribute("LANG");
		
		cash = elem.getAttribute("CASH");
	}

	public int getPosx() {
		return posx;
	}

	public int getPosy() {
		return posy;
	}

	public void setPosx(int posx) {
		this.posx = posx;
	}

	public void setPosy(int posy) {
		this.posy = posy;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public final int getSizey() {
		return sizey;
	}

	public final void setSizey(int sizey) {
		this.sizey = sizey;
	}

	public final int getSizex() {
		return sizex;
	}

	public final void setSizex(int sizex) {
		this.sizex = sizex;
	}

	public final String getLanguage() {
		return language;
	}

	public final void setLanguage(String language) {
		this.language = language;
	}

	public final String getCash() {
		return cash;
	}

	public final void setCash(String cash) {
		this.cash = cash;
	}

}
