/*
 * Base type for journal entries, which gives each entry a positive type id plus XML and database
 * output.
 */
package journal;

import org.w3c.dom.Element;

import util.XML.XmlFileWriter;

public abstract class JournalObject
{
    private int id;

    public abstract void writeToXMLWriter(XmlFileWriter writer) throws Exception;
    public void readXMLElement(Element elem) throws Exception {}
    public abstract boolean writeToBase() throws Exception;

    public final int getId()
    {
        return id;
    }

    public final void setId(int id)
    {
        // Ids of zero or below throw, so JournalObjPaid uses 2 and JournalObjRabatMarza uses 4.
        if (id<1) throw new NumberFormatException("Wrong id.");
        this.id = id;
    }
}
