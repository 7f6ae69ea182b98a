/*
 * Holds one code-keyed article sale from the journal and moves it between three forms: an XML
 * JOURNAL.ELEMENT with ID 1, a row in the journal_article table, and a numbered line appended to
 * JournalPanel.text. readXMLElement fills the fields and then appends the display line itself, so
 * loading an element also shows it. writeToXMLWriter and readXMLElement must use the same
 * attribute names for values to survive a round trip.
 */
package journal;

import gui.rightPanels.JournalPanel;

import objects.DBManager;
import objects.lang.LanguageStrings;

import org.w3c.dom.Element;

import util.SysUtil;
import util.XML.XmlFileWriter;

public class JournalObjArticle extends JournalObject {
    private int code;
    private int price;
    private int numOfRec;
    private String time;
    private int amount;

    private static final String sqlQuery =
            "INSERT INTO `journal_article` (`code`, `price`, `amount`, `time`, `number_of_receipt`) VALUES ";
    public static final String sqlCreateTable = "CREATE TABLE IF NOT EXISTS `journal_article` ( "
            + "`code` int(5) NOT NULL default '0',  `price` int(11) unsigned NOT NULL default '0',  "
            + "`amount` int(11) NOT NULL default '0',  `time` datetime NOT NULL default '0000-00-00 00:00:00',  "
            + "`number_of_receipt` bigint(20) unsigned NOT NULL default '0') ENGINE=MyISAM DEFAULT CHARSET=utf8;";

    /**
     * Id 1 matches the ID attribute that writeToXMLWriter emits. Price, amount and receipt number
     * start at -1 and code at 0 until they are set or read, while time stays null.
     */
    public JournalObjArticle() {
        this.setId(1);
        numOfRec = -1;
        amount = -1;
        price = -1;
        code = 0;
    }

    public void writeToXMLWriter(XmlFileWriter writer) throws Exception {
        writer.write("<JOURNAL.ELEMENT ID= '1' ");
        writer.write(" CODE='" + String.valueOf(code) + "'");
        writer.write(" TIME='" + time + "'");
        writer.write(" PRC='" + String.valueOf(price) + "'");
        writer.write(" AMN='" + String.valueOf(amount) + "'");
        writer.write(" NOR='" + String.valueOf(numOfRec) + "'");

        writer.writeLn("/>");
    }

    /**
     * DOM returns an empty string for an absent attribute, and Integer.parseInt rejects it with
     * NumberFormatException. Fields are assigned in order, so a failure leaves the earlier ones
     * already overwritten and skips the display line.
     */
    public void readXMLElement(Element elem) throws Exception {

        code = Integer.parseInt(elem.getAttribute("CODE"));
        time = elem.getAttribute("TIME");
        price = Integer.parseInt(elem.getAttribute("PRC"));
        amount = Integer.parseInt(elem.getAttribute("AMN"));
        numOfRec = Integer.parseInt(elem.getAttribute("NOR"));

        appendToTextArea();

    }

    /**
     * The prefix is the text area's line count minus one, so with 43 lines the prefix is R.N.
     * 00042. Numbers longer than five digits are left unpadded.
     */
    public final void appendToTextArea() {
        // line number, zero-padded to five digits
        String pomstr = JournalPanel.text.getLineCount() - 1 + "";
        while (pomstr.length() < 5) {
            pomstr = '0' + pomstr;
        }
        pomstr = "R.N. " + pomstr + ' ' + ' ';
        JournalPanel.text.append(pomstr);
        // Amount is shown in thousandths, so 2500 appears as 2.5. All labels come from
        // LanguageStrings.
        JournalPanel.text.append(LanguageStrings.getInstance().getStringByName("JOURNAL_CODE") + code + '\t'
                                + LanguageStrings.getInstance().getStringByName("JOURNAL_PRICE")
                                + SysUtil.putVisibleNumberFormat(price, 2) + '\t'
                                + LanguageStrings.getInstance().getStringByName("JOURNAL_AMOUNT") + amount / 1000.0
                                + '\t' + LanguageStrings.getInstance().getStringByName("JOURNAL_TIME") + time + '\t'
                                + LanguageStrings.getInstance().getStringByName("JOURNAL_ACOUNT_NUMBER") + numOfRec
                                + "\r\n");
    }

    public final int getAmount() {
        return amount;
    }

    public final void setAmount(int amount) {
        this.amount = amount;
    }

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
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

    /**
     * Numbers are concatenated directly and only time goes through escapeSqlString. The result is
     * whatever DBManager.executeSQLQuery returns.
     */
    public boolean writeToBase() throws Exception {
        DBManager db = DBManager.getInstance();
        String sql = sqlQuery + "(" + code + ", " + price + ", " + amount + ", '" + escapeSqlString(time) + "', '" + numOfRec + "');";
        return db.executeSQLQuery(sql);
    }

    /**
     * Backslashes are doubled first and single quotes second, so neither can end the quoted
     * literal. String.valueOf turns a null time into the text null.
     */
    private static String escapeSqlString(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

}
