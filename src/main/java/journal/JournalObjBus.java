/*
 * Represents one bus ticket or card event from the journal, with ID 5 in the XML, and converts it
 * to and from XML attributes and a numbered display line. Unlike the article and cashier entries
 * it has no SQL table: writeToBase does no database work and returns true. readXMLElement parses
 * fourteen attributes and then appends the line. appendToTextArea picks its layout by
 * ticketNumber: a nonzero ticket gives a sale line with tariff, VAT and station charge, and zero
 * gives a status line with the card id.
 */
package journal;

import gui.rightPanels.JournalPanel;

import org.w3c.dom.Element;

import util.XML.XmlFileWriter;

public class JournalObjBus extends JournalObject {

    private String time;
    private int ticketNumber;
    private int price;
    private int tarif;
    private int vat;
    private int lineNumber;
    private int start;
    private int end;
    private int idCard;
    private int stationVat;
    private int stationCharge;
    private int cardType;
    private int lineVer;
    private boolean isReturn;

    /**
     * Only the id is set. All numeric fields start at 0, isReturn at false and time at null, so a
     * fresh entry displays through the zero-ticket branch.
     */
    public JournalObjBus() {
        super();
        this.setId(5);
    }

    /**
     * Attributes are written in a different order from the one readXMLElement reads them in, which
     * is harmless because lookup is by name. RETURN is written as true or false.
     */
    public void writeToXMLWriter(XmlFileWriter writer) throws Exception {
        writer.write("<JOURNAL.ELEMENT ID= '5' ");
        writer.write(" TIME='" + time + "'");
        writer.write(" TICKET='" + String.valueOf(ticketNumber) + "'");
        writer.write(" PRC='" + String.valueOf(price) + "'");
        writer.write(" TARIF='" + String.valueOf(tarif) + "'");
        writer.write(" VAT='" + String.valueOf(vat) + "'");
        writer.write(" LINE_NUM='" + String.valueOf(lineNumber) + "'");
        writer.write(" START='" + String.valueOf(start) + "'");
        writer.write(" END='" + String.valueOf(end) + "'");
        writer.write(" STATION_VAT='" + String.valueOf(stationVat) + "'");
        writer.write(" STATION_CHARGE='" + String.valueOf(stationCharge) + "'");
        writer.write(" CARD_TYPE='" + String.valueOf(cardType) + "'");
        writer.write(" LINE_VERSION='" + String.valueOf(lineVer) + "'");
        writer.write(" RETURN='" + String.valueOf(isReturn) + "'");
        writer.write(" ID_CARD='" + String.valueOf(idCard) + "'");

        writer.writeLn("/>");
    }

    /**
     * Boolean.parseBoolean gives false for anything but true in any letter case, so an absent
     * RETURN reads as false. Each absent numeric attribute instead throws NumberFormatException.
     */
    public void readXMLElement(Element elem) throws Exception {
        time = elem.getAttribute("TIME");
        ticketNumber = Integer.parseInt(elem.getAttribute("TICKET"));
        price = Integer.parseInt(elem.getAttribute("PRC"));
        tarif = Integer.parseInt(elem.getAttribute("TARIF"));
        vat = Integer.parseInt(elem.getAttribute("VAT"));
        lineNumber = Integer.parseInt(elem.getAttribute("LINE_NUM"));
        start = Integer.parseInt(elem.getAttribute("START"));
        end = Integer.parseInt(elem.getAttribute("END"));
        idCard = Integer.parseInt(elem.getAttribute("ID_CARD"));
        stationVat = Integer.parseInt(elem.getAttribute("STATION_VAT"));
        stationCharge = Integer.parseInt(elem.getAttribute("STATION_CHARGE"));
        cardType = Integer.parseInt(elem.getAttribute("CARD_TYPE"));
        lineVer = Integer.parseInt(elem.getAttribute("LINE_VERSION"));
        isReturn = Boolean.parseBoolean(elem.getAttribute("RETURN"));
        appendToTextArea();
    }

    /**
     * Labels here are fixed text rather than LanguageStrings entries. The R.N. prefix is the text
     * area's line count minus one, zero-padded to five digits.
     */
    public final void appendToTextArea() {
        // line number, zero-padded to five digits
        String pomstr = JournalPanel.text.getLineCount() - 1 + "";
        while (pomstr.length() < 5) {
            pomstr = '0' + pomstr;
        }
        pomstr = "R.N. " + pomstr + ' ' + ' ';
        JournalPanel.text.append(pomstr);
        if (ticketNumber != 0) {
            // Price and station charge are divided by 100.0, so 1250 displays as 12.5. VAT and
            // station VAT are shown as raw values.
            JournalPanel.text.append("   - LINIJA: " + lineNumber + "\tSTART: " + start + "\tEND: " + end + "\tPRICE: " + price / 100.0
                    + "\tTIME: " + time + " \tTicket: " + ticketNumber + "\tTARIFA: "+tarif+" \tPOREZ: "+vat+"\tST.USLUGA: " + stationCharge / 100.0 + " \tST.POREZ: " + stationVat + " \tCARD TYPE: " + cardType
                    + " \t ver: " + lineVer + " \t ret: " + isReturn + "\r\n");
        } else {
            // In this branch start is labeled STATUS, and tariff, VAT, the station fields and the
            // return flag are not shown.
            JournalPanel.text.append("   - LINIJA: " + lineNumber + "\tSTATUS: " + start + "\tEND: " + end + "\tPRICE: " + price / 100.0
                    + "\tTIME: " + time + " \tID CARD: " + idCard + " \t TYPE: " + cardType
                    + " \t ver: " + lineVer + "\r\n");
        }
    }

    /**
     * Does not touch DBManager; returning true reports success to callers without storing
     * anything.
     */
    @Override
    public boolean writeToBase() throws Exception {
        return true;
    }

    public final String getTime() {
        return time;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final int getTicketNumber() {
        return ticketNumber;
    }

    public final void setTicketNumber(int ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public final int getPrice() {
        return price;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final int getTarif() {
        return tarif;
    }

    public final void setTarif(int tarif) {
        this.tarif = tarif;
    }

    public final int getVat() {
        return vat;
    }

    public final void setVat(int vat) {
        this.vat = vat;
    }

    public final int getLineNumber() {
        return lineNumber;
    }

    public final void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public final int getStart() {
        return start;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    public final int getEnd() {
        return end;
    }

    public final void setEnd(int end) {
        this.end = end;
    }

    public final int getIdCard() {
        return idCard;
    }

    public final void setIdCard(int idCard) {
        this.idCard = idCard;
    }

    public final int getStationVat() {
        return stationVat;
    }

    public final void setStationVat(int stationVat) {
        this.stationVat = stationVat;
    }

    public final int getStationCharge() {
        return stationCharge;
    }

    public final void setStationCharge(int stationCharge) {
        this.stationCharge = stationCharge;
    }

    public final int getCardType() {
        return cardType;
    }

    public final void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public final int getLineVer() {
        return lineVer;
    }

    public final void setLineVer(int lineVer) {
        this.lineVer = lineVer;
    }

    public final boolean isReturn() {
        return isReturn;
    }

    public final void setReturn(boolean isReturn) {
        this.isReturn = isReturn;
    }

}
