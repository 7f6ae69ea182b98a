/*
 * Carries one barcode-keyed article entry, with ID 7 in the journal XML, and converts it to XML
 * attributes, an INSERT statement and a numbered display line. readXMLElement parses every
 * attribute and then calls appendToTextArea, so reading an element both restores and shows it.
 * Compared with the code-keyed entry it adds ordinal number, department and VAT and drops the
 * time. It stores the barcode as a long, so values beyond int range survive the XML and database
 * round trip.
 */
package journal;

import gui.rightPanels.JournalPanel;

import objects.DBManager;
import objects.lang.LanguageStrings;

import org.w3c.dom.Element;

import util.SysUtil;
import util.XML.XmlFileWriter;

/**
 * Article entry keyed by barcode, with ordinal number, department and VAT. It writes the same
 * `journal_article` table as the code-keyed entry, into the barcode columns Journal.writeToBase adds.
 */
public class JournalObjArticleBarcode extends JournalObject {

    private int price;
    private int numOfRec;
    private int amount;
    private long barcode;
    private int ordinalNum;
    private int department;
    private int vat;

    private static final String sqlQuery =
            "INSERT INTO `journal_article` (`barcode`, `price`, `amount`, `ordinalNum`, `number_of_receipt`, `department`, `vat`) VALUES ";
    /**
     * The barcode column is bigint(20) so it holds the full long range; the (20) is a display
     * width only.
     */
    public static final String sqlCreateTable =
            "CREATE TABLE IF NOT EXISTS `journal_article` ( `barcode` bigint(20) NOT NULL default '0',  `price` int(11) unsigned NOT NULL default '0',  "
            + "`amount` int(11) NOT NULL default '0',  `ordinalNum` int(5) NOT NULL default '0',  `department` int(5) NOT NULL default '0',  `vat` int(5) NOT NULL default '0',  "
                    + "`number_of_receipt` bigint(20) unsigned NOT NULL default '0') ENGINE=MyISAM DEFAULT CHARSET=utf8;";

    /**
     * Price, amount, receipt number, ordinal number and barcode start at -1 until set. Department
     * and vat keep Java's default of 0.
     */
    public JournalObjArticleBarcode() {
        super();
        // Id 7, as the XML element carries.
        this.setId(7);
        numOfRec = -1;
        amount = -1;
        price = -1;
        ordinalNum = -1;
        barcode = -1;

    }

    /**
     * Barcode, price and amount go in as bare numbers, while ordinal number, receipt number,
     * department and VAT are wrapped in single quotes. All values are numeric, so no escaping is
     * applied.
     */
    public boolean writeToBase() throws Exception {
        DBManager db = DBManager.getInstance();
        String sql = sqlQuery + "(" + barcode + ", " + price + ", " + amount + ", '" + ordinalNum + 
                "', '" + numOfRec + "', '" + 
                department + "', '" + vat + "');";
        return db.executeSQLQuery(sql);

    }

    /**
     * The attribute names BARCODE, PRC, AMN, NO, NOR, DEP and VAT must match the ones
     * readXMLElement looks up.
     */
    public void writeToXMLWriter(XmlFileWriter writer) throws Exception {
        writer.write("<JOURNAL.ELEMENT ID= '7' ");
        writer.write(" BARCODE='" + String.valueOf(barcode) + "'");
        writer.write(" PRC='" + String.valueOf(price) + "'");
        writer.write(" AMN='" + String.valueOf(amount) + "'");
        writer.write(" NO='" + String.valueOf(ordinalNum) + "'");
        writer.write(" NOR='" + String.valueOf(numOfRec) + "'");
        
        writer.write(" DEP='" + String.valueOf(department) + "'");
        writer.write(" VAT='" + String.valueOf(vat) + "'");
        

        writer.writeLn("/>");

    }

    public void readXMLElement(Element elem) throws Exception {

        // Long.parseLong keeps the full barcode. An absent attribute reads as an empty string and
        // throws NumberFormatException, leaving any earlier fields already set.
        barcode = Long.parseLong(elem.getAttribute("BARCODE"));
        
        price = Integer.parseInt(elem.getAttribute("PRC"));
        amount = Integer.parseInt(elem.getAttribute("AMN"));
        ordinalNum = Integer.parseInt(elem.getAttribute("NO"));
        numOfRec = Integer.parseInt(elem.getAttribute("NOR"));
        department = Integer.parseInt(elem.getAttribute("DEP"));
        vat = Integer.parseInt(elem.getAttribute("VAT"));
        appendToTextArea();

    }

    /**
     * Uses the same R.N. prefix as the other entries: the text area's line count minus one,
     * zero-padded to five digits.
     */
    public final void appendToTextArea() {
        // line number, zero-padded to five digits
        String pomstr = JournalPanel.text.getLineCount() - 1 + "";
        while (pomstr.length() < 5) {
            pomstr = '0' + pomstr;
        }
        pomstr = "R.N. " + pomstr + ' ' + ' ';
        JournalPanel.text.append(pomstr);
        // Barcode, department and VAT reuse article-table column labels, while the ordinal label
        // n.o. is fixed text. Amount is divided by 1000.0, so 1500 displays as 1.5.
        JournalPanel.text.append(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_3") + ": " + barcode + '\t'
                + LanguageStrings.getInstance().getStringByName("JOURNAL_PRICE") + SysUtil.putVisibleNumberFormat(price, 2) + '\t'
                + LanguageStrings.getInstance().getStringByName("JOURNAL_AMOUNT") + amount / 1000.0 + '\t'
                + "n.o. " + ordinalNum
                + '\t'
                + LanguageStrings.getInstance().getStringByName("JOURNAL_ACOUNT_NUMBER") + numOfRec
                + '\t'
                + LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_7") + ' ' + department
                + '\t'
                + LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_COLUMN_5") + ' ' + vat
                + "\r\n");
    }

    public final int getAmount() {
        return amount;
    }

    public final void setAmount(int amount) {
        this.amount = amount;
    }

    public final int getPrice() {
        return price;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final int getNumOfRec() {
        return numOfRec;
    }

    public final void setNumOfRec(int numOfRec) {
        this.numOfRec = numOfRec;
    }

    public int getOrdinalNum() {
        return ordinalNum;
    }

    public void setOrdinalNum(int ordinalNum) {
        this.ordinalNum = ordinalNum;
    }

    public final long getBarcode() {
        return barcode;
    }

    public final void setBarcode(long barcode) {
        this.barcode = barcode;
    }

    public final int getDepartment() {
        return department;
    }

    public final void setDepartment(int department) {
        this.department = department;
    }

    public final int getVat() {
        return vat;
    }

    public final void setVat(int vat) {
        this.vat = vat;
    }
    
}
