/*
 * Records one cashier event, with ID 3 in the journal XML, holding cashier id, level, a long
 * amount and a time. It moves that event between XML attributes, the journal_casheer table and a
 * numbered display line. readXMLElement restores the fields and then appends the display line, and
 * writeToBase builds a single INSERT from the current fields.
 */
package journal;

import gui.rightPanels.JournalPanel;

import objects.DBManager;
import objects.lang.LanguageStrings;

import org.w3c.dom.Element;

import util.SysUtil;
import util.XML.XmlFileWriter;

public class JournalObjCashear extends JournalObject {
    private int cashearId;
    private int level;
    private String time;
    private long amount;

    private static final String sqlQuery = "INSERT INTO `journal_casheer` (`id`, `level`, `amount`, `time`) VALUES ";
    /**
     * The time column is both the primary key and a unique key, so the table keeps at most one row
     * for each time value. Id and level are unsigned tinyint.
     */
    public static final String sqlCreateTable = "CREATE TABLE IF NOT EXISTS `journal_casheer` ("
            + "  `id` tinyint(4) unsigned NOT NULL default '0',  `level` tinyint(1) unsigned NOT NULL default '0',  "
            + "`amount` bigint(20) unsigned NOT NULL default '0',  "
            + "`time` datetime NOT NULL default '0000-00-00 00:00:00',  PRIMARY KEY  (`time`),  "
            + "UNIQUE KEY `time` (`time`)) ENGINE=MyISAM DEFAULT CHARSET=utf8;";

    /**
     * No sentinel values are set: ids and amounts start at 0 and time at null.
     */
    public JournalObjCashear() {
        this.setId(3);
    }

    public void writeToXMLWriter(XmlFileWriter writer) throws Exception {
        writer.write("<JOURNAL.ELEMENT ID= '3' ");
        writer.write(" CID='" + String.valueOf(cashearId) + "'");
        writer.write(" LEVEL='" + String.valueOf(level) + "'");
        writer.write(" AMOUNT='" + String.valueOf(amount) + "'");
        writer.write(" TIME='" + time + "'");

        writer.writeLn("/>");
    }

    /**
     * An absent attribute reads as an empty string, which the parse calls reject with
     * NumberFormatException before the display line is appended.
     */
    public void readXMLElement(Element elem) throws Exception {

        cashearId = Integer.parseInt(elem.getAttribute("CID"));
        level = Integer.parseInt(elem.getAttribute("LEVEL"));
        amount = Long.parseLong(elem.getAttribute("AMOUNT"));
        time = elem.getAttribute("TIME");

        appendToTextArea();

    }

    /**
     * The prefix is the text area's line count minus one, zero-padded to five digits. Amount goes
     * through SysUtil.putVisibleNumberFormat with 2, as the article price does, rather than being
     * divided like the article amount.
     */
    public final void appendToTextArea() {
        // line number, zero-padded to five digits
        String pomstr = JournalPanel.text.getLineCount() - 1 + "";
        while (pomstr.length() < 5) {
            pomstr = '0' + pomstr;
        }
        pomstr = "R.N. " + pomstr + ' ' + ' ';
        JournalPanel.text.append(pomstr);
        JournalPanel.text.append(LanguageStrings.getInstance().getStringByName("JOURNAL_CASHIER_NUMBER") + cashearId + '\t'
                + LanguageStrings.getInstance().getStringByName("JOURNAL_CASHIER_LEVEL")
                + level + '\t' + LanguageStrings.getInstance().getStringByName("JOURNAL_AMOUNT")
                + SysUtil.putVisibleNumberFormat(amount, 2)
                + '\t'
                + LanguageStrings.getInstance().getStringByName("JOURNAL_TIME") + time + "\r\n");
    }

    /**
     * @return the level
     */
    public final int getLevel() {
        return level;
    }

    /**
     * @param level
     *            the level to set
     */
    public final void setLevel(int level) {
        this.level = level;
    }

    /**
     * @return the time
     */
    public final String getTime() {
        return time;
    }

    /**
     * @param time
     *            the time to set
     */
    public final void setTime(String time) {
        this.time = time;
    }

    /**
     * @return the cashearId
     */
    public final int getCashearId() {
        return cashearId;
    }

    /**
     * @param cashearId
     *            the cashearId to set
     */
    public final void setCashearId(int cashearId) {
        this.cashearId = cashearId;
    }

    /**
     * @return the amount
     */
    public final long getAmount() {
        return amount;
    }

    /**
     * @param amount
     *            the amount to set
     */
    public final void setAmount(long amount) {
        this.amount = amount;
    }

    /**
     * Cashier id and level go in bare, amount is quoted, and only time is escaped. The boolean
     * comes straight from DBManager.executeSQLQuery.
     */
    public boolean writeToBase() throws Exception {
        DBManager db = DBManager.getInstance();
        String sql = sqlQuery + "(" + cashearId + ", " + level + ", '" + amount + "', '" + escapeSqlString(time) + "');";
        return db.executeSQLQuery(sql);
    }

    /**
     * Backslashes are doubled before single quotes, so the added backslashes are not doubled
     * again. A null time becomes the text null.
     */
    private static String escapeSqlString(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

}
