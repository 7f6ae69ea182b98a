/*
 * Keeps a list of database connection entries (name, address, user, password) in the static vec,
 * with the entry named HCP also held in hcpBase, and persists the list to BASE/base.xml. The
 * static initializer builds a default HCP entry, writes the file if it is absent, then reloads the
 * list from that file. writeToXML emits the whole list as a BASES root with one DATA element per
 * entry through writeToXMLNode, and readAllFromXML parses those DATA elements back.
 */
package objects;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.XML.XmlExecuter;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;

public class RemoteBases implements XmlObject{

	/**
	 * The path is relative, so the file goes into a BASE folder under the working directory;
	 * writeAllToXML creates that folder first with mkdirs.
	 */
	private static File file = new File("BASE", "base.xml");
	public String username;
	public String password;
	public String databaseName;
	public String databaseAddres;
	
	public static RemoteBases hcpBase;
	
	public static Vector vec = new Vector();
	
	public static void writeAllToXML() throws Exception{
		file.getParentFile().mkdirs();		
		XmlExecuter.getInstance().write(hcpBase, file.getAbsolutePath());
	}
	
	static {
		// The order matters: hcpBase must exist before the first write, and a file written on
		// first run is read straight back, so a fresh start ends with just the default HCP entry
		// in vec.
		try {
			hcpBase = new RemoteBases("HCP", "127.0.0.1", "root", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		vec.add(hcpBase);
		if(file==null || !file.exists()) {
			try {
				RemoteBases.writeAllToXML();
			} catch (Exception e) {}			
		}
		try {
			RemoteBases.readAllFromXML();
		} catch (Exception e) {}
	}

	private static void readAllFromXML() throws Exception {
		if(file==null || !file.exists()) return;
		Document doc = null;
		DocumentBuilderFactory dbf =  DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();		
		doc = db.parse(file);
		
		Element docEl = doc.getDocumentElement();
		NodeList dataNode = docEl.getElementsByTagName("DATA");			
		int dataList = dataNode.getLength();
		
		// The list is cleared before refilling. Rows named HCP replace hcpBase instead of being
		// appended, and hcpBase is re-added last, so the HCP entry always ends the list; without
		// an HCP row the default stays. A row with an empty NAME or ADDRES makes the constructor
		// throw, leaving vec with only the rows read so far.
		vec.removeAllElements();
		for(int i=0; i<dataList; i++) { 
			Element elem = (Element)dataNode.item(i);
			String name = elem.getAttribute("NAME");
			String addres = elem.getAttribute("ADDRES");
			String user = elem.getAttribute("USER");
			String pass = elem.getAttribute("PASS");
			
			RemoteBases rb = new RemoteBases(name, addres, user, pass);
			if(rb.databaseName.equals("HCP")) hcpBase = rb;
			else
				vec.add(rb);
		}
		vec.add(hcpBase);		
	}
	
	public RemoteBases(String databaseName, String databaseAddres, String username, String password) throws Exception {
		// Only name and address are checked; a null username or password is accepted and later
		// written as an empty attribute.
		if(databaseName == null || databaseName.length() <= 0) 
			throw new Exception("Wrong name");
		if(databaseAddres == null || databaseAddres.length() <= 0) 
			throw new Exception("Wrong adress");
		this.username = username;
		this.password = password;
		this.databaseName = databaseName;
		this.databaseAddres = databaseAddres;
	}
	
	@Override
	public String toString() {
		// Returns only the name; the address and credentials are left out.
		return databaseName;
	}

	public void writeToXML(XmlFileWriter writer) throws Exception {
		writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
		writer.writeLn("<BASES>");
		
		// Iterates the static vec, so the output is the same whichever instance this is called on.
		for(int i=0; i<vec.size(); i++) { 
			RemoteBases rb = (RemoteBases)vec.get(i);
			if(rb==null) continue;
			if(writer==null) return;
			rb.writeToXMLNode(writer);
		}
		
		writer.writeLn("</BASES>");
	}
	
	private void writeToXMLNode(XmlFileWriter writer) throws Exception {
		if(writer==null) return;
		writer.indent();
		writer.write("<DATA NAME='"+XmlFileWriter.compileString(databaseName.trim())+"'");
		writer.write(" ADDRES='"+XmlFileWriter.compileString(databaseAddres.trim())+"'");
		writer.write(" USER='"+XmlFileWriter.compileString(username==null ? "" : username.trim())+"'");
		writer.write(" PASS='"+XmlFileWriter.compileString(password==null ? "" : password.trim())+"'");
		writer.writeLn("/>");
		writer.unintent();
	}
	
	/**
	 * Always throws; loading goes through the private static readAllFromXML instead.
	 */
	public void readFromXML(File file) throws Exception {
		throw new Exception("Wrong call");
	}

}
