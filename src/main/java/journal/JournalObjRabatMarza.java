/*
 * Journal entry with ID 4 that holds a time plus integer rabat and marza values. It is written to
 * and rebuilt from a JOURNAL.ELEMENT in the XML journal, and when it is read it is appended to
 * JournalPanel.text as one numbered line.
 */
package journal;

import gui.rightPanels.JournalPanel;

import objects.lang.LanguageStrings;

import org.w3c.dom.Element;

import util.XML.XmlFileWriter;

public class JournalObjRabatMarza extends JournalObject
{
    private String time;
    private int rabat;
    private int marza;
    public JournalObjRabatMarza()
    {
        super.setId(4);
    }

    public void writeToXMLWriter(XmlFileWriter writer) throws Exception
    {
        writer.write("<JOURNAL.ELEMENT ID= '4' ");
        writer.write( " TIME='"+time+"'");
        writer.write( " RABAT='"+rabat+"'");
        writer.write( " MARZA='"+marza+"'");
        writer.writeLn("/>");
    }

    public void readXMLElement(Element elem) throws Exception
    {
        time = elem.getAttribute("TIME");
        // Missing RABAT or MARZA attributes read as empty strings, so parseInt throws before the
        // line is appended.
        rabat = Integer.parseInt(elem.getAttribute("RABAT"));
        marza = Integer.parseInt(elem.getAttribute("MARZA"));
        appendToTextArea();
    }

    public final void appendToTextArea()
    {
        // Numbering works as in JournalObjPaid: the line count minus one, zero-padded to five
        // digits. A tab then separates the prefix from the time.
        String pomstr = "" + (JournalPanel.text.getLineCount()-1);//redni broj
        while (pomstr.length()<5) pomstr = '0' + pomstr;
        pomstr = "R.N. " + pomstr + ' ' + ' ';
        JournalPanel.text.append(pomstr);
        JournalPanel.text.append("\t"+LanguageStrings.getInstance().getStringByName("JOURNAL_TIME") + time + 
            '\t'+"rabat: "+rabat+'\t'+"marza: "+marza+ "\r\n");
    }

    public final String getTime()
    {
        return time;
    }

    public final void setTime(String time)
    {
        this.time = time;
    }

    public boolean writeToBase() throws Exception
    {
        
        return true;
    }

    public final int getRabat()
    {
        return rabat;
    }

    public final void setRabat(int rabat)
    {
        this.rabat = rabat;
    }

    public final int getMarza()
    {
        return marza;
    }

    public final void setMarza(int marza)
    {
        this.marza = marza;
    }
}
