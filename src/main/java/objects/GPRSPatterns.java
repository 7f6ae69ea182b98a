/*
 * Keeps a list of PatternGPRS records in the static Vector vec and persists it in
 * memorija/gprs.xml, relative to the working directory. saveAll and readAll pass the singleton and
 * the file path to XmlExecuter and show any exception in an error dialog over GlavniFrame.
 * writeToXML emits a GPRS root whose PATTERNS element holds one DATA element per record, and
 * readFromXML parses the same layout back. readAll does nothing when the file does not exist yet,
 * which leaves vec as it was.
 */
package objects;

import gui.GlavniFrame;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.XML.XmlExecuter;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;

/**
 * GPRS patterns *
 */
public class GPRSPatterns implements XmlObject
{

    /**
     * The constructor is private, so getInstance is the way to obtain the object, and it is
     * created on the first call.
     */
    private GPRSPatterns()
    {
    }

    public static GPRSPatterns getInstance()
    {
        if (instance == null)
        {
            instance = new GPRSPatterns();
        }
        return instance;
    }
    /**
     * objects
     */
    public static Vector vec = new Vector();//PatternGPRS
    /**
     * Variables
     */
    private static File file = new File("memorija", "gprs.xml");
    private static GPRSPatterns instance;

    static
    {
        // Creates the memorija folder when the class loads, so saveAll never meets a missing
        // directory.
        file.getParentFile().mkdirs();
    }

    /**
     * WRITING METHODS
     */
    @Override
    public void writeToXML(XmlFileWriter writer) throws Exception
    {
        writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
        writer.writeLn("<GPRS>");
        writer.indent();
        writer.writeLn("<PATTERNS>");
        // Null entries in vec are skipped rather than written.
        for (int i = 0; i < vec.size(); i++)
        {
            PatternGPRS me = (PatternGPRS) vec.get(i);
            if (me != null)
            {
                if (writer == null)
                {
                    return;
                }
                me.writeToXMLNode(writer);
            }
        }
        writer.writeLn("</PATTERNS>");
        // unintent undoes the indent made after the GPRS tag, so the closing tag lines up with the
        // opening one.
        writer.unintent();
        writer.writeLn("</GPRS>");
    }

    /*
     * READING METHODS
     */
    public void readFromXML(File file) throws Exception
    {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The file parameter shadows the static file field, so this parses whichever file the
        // caller passes in.
        doc = db.parse(file);
        Element docEl = doc.getDocumentElement();
        //read patterns
        NodeList fisNode = docEl.getElementsByTagName("PATTERNS");

        // Only the first PATTERNS element is used. If there is none, item(0) is null and the cast
        // leads to a NullPointerException.
        NodeList dataNode = ((Element) fisNode.item(0)).getElementsByTagName("DATA");
        int dataList = dataNode.getLength();
        // vec is cleared only after parsing has succeeded, so a malformed file leaves the old list
        // in place, while a good one replaces it entirely.
        vec.removeAllElements();
        Element elem;
        for (int i = 0; i < dataList; i++)
        {
            elem = (Element) dataNode.item(i);
            // PatternGPRS is an inner class, so new PatternGPRS() here is bound to this instance.
            // Missing attributes become empty strings.
            PatternGPRS me = new PatternGPRS();
            me.name = elem.getAttribute("NAME");
            me.uploadPath = elem.getAttribute("GPRS_UPLOAD");
            me.downPath = elem.getAttribute("GPRS_DOWNLOAD");
            me.APN = elem.getAttribute("APN");
            me.APNUser = elem.getAttribute("APN_USER");
            me.APNPass = elem.getAttribute("APN_PASS");
            me.ftpAdd = elem.getAttribute("FTP");
            me.ftpUser = elem.getAttribute("FTP_USER");
            me.ftpPass = elem.getAttribute("FTP_PASS");
            vec.add(me);
        }
    }

    /**
     * XML METHODS *
     */
    public void saveAll()
    {
        if (file == null)
        {
            return;
        }
        try
        {
            XmlExecuter.getInstance().write(this, file.getAbsolutePath());
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void readAll()
    {
        if (file == null || !file.exists())
        {
            return;
        }
        try
        {
            XmlExecuter.getInstance().read(this, file.getAbsolutePath());
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e.getMessage(), " ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * SUBCLASS *
     */
    public class PatternGPRS
    {

        public String name;
        public String downPath;
        public String uploadPath;
        public String APN;
        public String APNUser;
        public String APNPass;
        public String ftpAdd;
        public String ftpUser;
        public String ftpPass;

        public PatternGPRS()
        {
        }

        public void writeToXMLNode(XmlFileWriter writer) throws IOException
        {
            if (writer == null)
            {
                return;
            }
            // Each DATA line is indented one level deeper than PATTERNS, and the level is restored
            // afterwards. Every value passes through XmlFileWriter.compileString before it goes
            // inside single quotes.
            writer.indent();
            writer.write("<DATA NAME = '" + XmlFileWriter.compileString(name) + "'");
            writer.write(" GPRS_UPLOAD = '" + XmlFileWriter.compileString(uploadPath) + "'");
            writer.write(" GPRS_DOWNLOAD = '" + XmlFileWriter.compileString(downPath) + "'");
            writer.write(" APN = '" + XmlFileWriter.compileString(APN) + "'");
            writer.write(" APN_USER = '" + XmlFileWriter.compileString(APNUser) + "'");
            writer.write(" APN_PASS = '" + XmlFileWriter.compileString(APNPass) + "'");
            writer.write(" FTP = '" + XmlFileWriter.compileString(ftpAdd) + "'");
            writer.write(" FTP_USER = '" + XmlFileWriter.compileString(ftpUser) + "'");
            writer.write(" FTP_PASS = '" + XmlFileWriter.compileString(ftpPass) + "'");
            writer.writeLn(" />");
            writer.unintent();
        }

        /**
         * Returns name, so components that render these records by toString show the pattern name,
         * or null when it was never set.
         */
        public String toString()
        {
            return name;
        }
    }
}
