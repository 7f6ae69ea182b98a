package objects;

import gui.GlavniFrame;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.XML.XmlExecuter;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;

/**
 * Memory patterns (name, start address, size) for the flash, RAM and fiscal memory reads of the
 * tools panel, kept in memorija/memory.xml beside the GPRS patterns.
 */
public class MemoryReader implements XmlObject
{

    private MemoryReader()
    {
    }

    public static MemoryReader getInstance()
    {
        if (instance == null)
        {
            instance = new MemoryReader();
        }
        return instance;
    }
    /**
     * The combos wrap these lists directly, so they are filled and emptied, never replaced.
     */
    public static Vector flashVec = new Vector();//MemElement
    public static Vector ramVec = new Vector();//MemElement
    public static Vector fisVec = new Vector();//MemElement

    private static File file = new File("memorija", "memory.xml");
    private static MemoryReader instance;

    static
    {
        file.getParentFile().mkdirs();
    }

    public void writeToXML(XmlFileWriter writer) throws Exception
    {
        writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
        writer.writeLn("<MEMORY>");
        writeList(writer, "FLASH", flashVec);
        writeList(writer, "RAM", ramVec);
        writeList(writer, "FISCAL", fisVec);
        writer.writeLn("</MEMORY>");
    }

    private void writeList(XmlFileWriter writer, String tag, Vector vec) throws IOException
    {
        writer.indent();
        writer.writeLn("<" + tag + ">");
        for (int i = 0; i < vec.size(); i++)
        {
            ((MemElement) vec.get(i)).writeToXMLNode(writer);
        }
        writer.writeLn("</" + tag + ">");
        writer.unintent();
    }

    public void readFromXML(File file) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Element docEl = db.parse(file).getDocumentElement();
        readList(docEl, "FLASH", flashVec);
        readList(docEl, "RAM", ramVec);
        readList(docEl, "FISCAL", fisVec);
    }

    private void readList(Element docEl, String tag, Vector vec)
    {
        vec.removeAllElements();
        NodeList node = docEl.getElementsByTagName(tag);
        if (node.getLength() == 0)
        {
            return;
        }
        NodeList dataNode = ((Element) node.item(0)).getElementsByTagName("DATA");
        for (int i = 0; i < dataNode.getLength(); i++)
        {
            Element elem = (Element) dataNode.item(i);
            vec.add(new MemElement(elem.getAttribute("NAME"), Integer.parseInt(elem.getAttribute("FROM")),
                    Integer.parseInt(elem.getAttribute("SIZE"))));
        }
    }

    public void saveAll()
    {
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
        if (!file.exists())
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
     * One memory range: the start address and the number of bytes.
     */
    public class MemElement
    {
        public String name;
        public int from;
        public int size;

        public MemElement(String name, int from, int size)
        {
            this.name = name;
            this.from = from;
            this.size = size;
        }

        public void writeToXMLNode(XmlFileWriter writer) throws IOException
        {
            writer.indent();
            writer.writeLn("<DATA NAME = '" + XmlFileWriter.compileString(name) + "' FROM = '" + from + "' SIZE = '" + size + "' />");
            writer.unintent();
        }

        public String toString()
        {
            return name;
        }
    }
}
