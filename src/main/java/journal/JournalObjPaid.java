/*
 * Represents one payment entry of the journal. It writes itself as a JOURNAL.ELEMENT with ID 2 to
 * the XML journal, rebuilds itself from such an element and then appends a numbered text line to
 * JournalPanel.text, and inserts itself as a row of the journal_paid MySQL table through
 * DBManager. The fields must be set through the setters or readXMLElement before any output method
 * is called.
 */
package journal;

import gui.rightPanels.JournalPanel;

import objects.DBManager;
import objects.lang.LanguageStrings;

import org.w3c.dom.Element;

import util.SysUtil;
import util.XML.XmlFileWriter;

public class JournalObjPaid extends JournalObject
{
    /**
     * Payment kind code. appendToTextArea knows the codes 0 to 4 and writes no label for any other
     * value.
     */
    private int type;
    private int numOfRec; //broj racuna
    private final static String sqlQuery = "INSERT INTO `journal_paid` (`number_of_receipt`, `id`, `amount`, `time`) VALUES ";
    /**
     * time is the primary key, so a second payment with the same time string makes the insert fail
     * and executeSQLQuery throws.
     */
    public final static String sqlCreateTable ="CREATE TABLE IF NOT EXISTS `journal_paid` ("+
                                                "  `number_of_receipt` bigint(20) unsigned NOT NULL default '0',"+
                                                "  `id` tinyint(1) unsigned NOT NULL default '0',"+
                                                "  `amount` bigint(20) unsigned NOT NULL default '0',"+
                                                "  `time` datetime NOT NULL default '0000-00-00 00:00:00',"+
                                                "  PRIMARY KEY  (`time`),"+
                                                "  UNIQUE KEY `time` (`time`)"+
                                                ") ENGINE=MyISAM DEFAULT CHARSET=utf8;";
    private long amount;
    private String time;

    public JournalObjPaid()
    {
        super.setId(2);
    }

    public void writeToXMLWriter(XmlFileWriter writer) throws Exception
    {
        writer.write("<JOURNAL.ELEMENT ID= '2' ");
        writer.write( " TYPE='"+type+"'");
        writer.write( " AMN='"+amount+"'");
        writer.write( " NOR='"+numOfRec+"'");
        writer.write( " TIME='"+time+"'");
        writer.writeLn("/>");
    }

    public void readXMLElement(Element elem) throws Exception
    {
        // A missing attribute reads as an empty string, so parseInt or parseLong throws and the
        // line is not appended.
        type = Integer.parseInt(elem.getAttribute("TYPE"));
        amount = Long.parseLong(elem.getAttribute("AMN"));
        numOfRec = Integer.parseInt(elem.getAttribute("NOR"));
        time = elem.getAttribute("TIME");
        appendToTextArea();
    }

    public final void appendToTextArea()
    {
        // The entry number is the text area's line count minus one, padded to five digits. With 13
        // lines this gives 12, then 00012, and the prefix becomes R.N. 00012 followed by two
        // spaces.
        String pomstr = "" + (JournalPanel.text.getLineCount()-1);//redni broj
        while (pomstr.length()<5) pomstr = '0' + pomstr;
        pomstr = "R.N. " + pomstr + ' ' + ' ';
        JournalPanel.text.append(pomstr);
        switch (type)
        {
            case 0:
                JournalPanel.text.append(LanguageStrings.getInstance().getStringByName("JOURNAL_PAID_CASH"));
                break;
            case 1:
                JournalPanel.text.append(LanguageStrings.getInstance().getStringByName("JOURNAL_PAID_CARD"));
                break;
            case 2:
                JournalPanel.text.append(LanguageStrings.getInstance().getStringByName("JOURNAL_PAID_CHECK"));
                break;
            case 3:
                JournalPanel.text.append(LanguageStrings.getInstance().getStringByName("JOURNAL_PAID_VIRMAN"));
                break;
            case 4:
                JournalPanel.text.append(LanguageStrings.getInstance().getStringByName("JOURNAL_PAID_CREDIT"));
                break;
        }
        // The amount goes through SysUtil.putVisibleNumberFormat with 2 as its second argument.
        // The line ends with CR LF, so the next entry's line count is one higher.
        JournalPanel.text.append("" +
            (SysUtil.putVisibleNumberFormat(amount,2))+ " din " + '\t' +
            LanguageStrings.getInstance().getStringByName("JOURNAL_ACOUNT_NUMBER") + numOfRec + '\t' +
            LanguageStrings.getInstance().getStringByName("JOURNAL_TIME") + time+ "\r\n");
    }

    public final int getNumOfRec()
    {
        return numOfRec;
    }

    public final void setNumOfRec(int numOfRec)
    {
        this.numOfRec = numOfRec;
    }

    public final int getType()
    {
        return type;
    }

    public final void setType(int type)
    {
        this.type = type;
    }

    public final long getAmount()
    {
        return amount;
    }

    public final void setAmount(long amount)
    {
        this.amount = amount;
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
        DBManager db = DBManager.getInstance();
        // escape the text value before putting it into the MySQL string literal
        String safeTime = time == null ? null : time.replace("\\", "\\\\").replace("'", "\\'");
        // Values go in the column order number_of_receipt, id, amount, time, so the payment type
        // is stored in the id column and the journal id 2 is not stored.
        String sql = sqlQuery + "('" + numOfRec + "', " + type + 
            ", '" + amount + "', " + "'" + safeTime + "');";
        return db.executeSQLQuery(sql);
    }
}
