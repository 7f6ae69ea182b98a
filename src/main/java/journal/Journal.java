package journal;

import cashRegister.Command;

import gui.ProcessDialog;
import gui.ProcessingDialog;
import gui.rightPanels.JournalPanel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.DBManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.PortSerial;
import util.comPort.SerialPortException;

/**
 * Klasa koja cita, odnosno ispisuje, podatke o dnevnom izvestaju u formatu
 * .xml dokumenta ili u bazu podataka. Klasa koristi pomocne klase koje
 * predstavljaju pojedinacne delove informacija o stanju u kasi, medju kojima:
 * 1. JournalObjPaid = informacije o uplatama u kasi 2. JournalObjArticle =
 * informacije o artiklima koje su prodati u kasi 3. JournalObjCashear =
 * informacije o promenama stanja mehanizma blagajnika U slucaju eksportovanja
 * podataka u bazu, ove informacije se smestaju u njene odgovarajuce tabele.
 * 
 * 
 */

public class Journal implements XmlObject {

    /**
     * Dan pocetka rada fiskale
     */
    public static final long START_TIME = 946684800000L;

    /**
     * This format is shared and not thread-safe; the constructor sets it to GMT before any record
     * is formatted.
     */
    private static final SimpleDateFormat dataf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private int rnCount = 0;

    /**
     * Stops parsing once rnCount reaches this limit, so that reading ends even if the device keeps
     * returning records.
     */
    private static final int MAX_NUMBER_OF_JOURFNAL_RECORDS = 19659;

    /**
     * Predstavlja oznaku za uplatu u kasi
     */
    public static final byte PAYING = 2;

    /**
     * Predstavlja oznaku za artikal koji je prodat u kasi
     */
    public static final byte ARTICLE_SOLD = 1;

    /**
     * Predstavlja oznaku za dogadjaj na mehanizmu blagajnika
     */
    public static final byte CASHIER = 3;

    /**
     * Sadrzi odgovarajuce tipove elemenata sa kojima radi instanca klase
     */
    public static final Vector vec = new Vector();

    private static Journal instance;

    /**
     * Kreira instancu sa kojom komunicira korisnik detaljnih funkcionalnosti
     * 
     * @return Instanca ove klase
     */
    public static Journal getInstance() {
        // Lazy creation with no synchronization, so this must be called from a single thread.
        if (instance == null) {
            instance = new Journal();
        }

        return instance;
    }

    private Journal() {
        dataf.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Cita trenutno stanje dnevnog izvestaja u fiskalnoj kasi, ukoliko postoji.
     * Ukoliko su podaci vec ucitani, oni ce biti izbrisani i zamenjeni novim.
     * 
     * @throws Exception
     */
    public void readJournal() throws Exception {

        JournalPanel.text.setText("");
        vec.removeAllElements();
        rnCount = 0;
        Command receivedCmd = null;

        // Starts from -1 as the initial address sent in the first command-75 request.
        int address = -1;
        int startAddress = -1;

        // Komunikacija sa fiskalnom kasom
        final PortSerial port = PortSerial.getInstance();
        // Poruka korisniku
        ProcessingDialog pd = ProcessingDialog.getInstance();
        pd.setInstanceVisible(true);
        try {
            do {
                Command.bigInstance.reset();
                Command.bigInstance.setCmd(75);
                Command.bigInstance.addInt(address);

                port.sendFrame(Command.bigInstance);

                receivedCmd = port.receiveFrame();

                // Any reply that is not command 75 is treated as an error, and its first byte is
                // used as the code.
                if (receivedCmd.getCmd() != 75) {
                    throw (new SerialPortException("ERROR " + receivedCmd.getArray()[0]));
                }

                address = regulateJournalRecord(receivedCmd);
            } while (address > 0 && address != startAddress);
        } finally {
            pd.setInstanceVisible(false);
        }

    }

    private int regulateJournalRecord(Command cmd) throws Exception {
        int newAddres = 0;
        int pos = 0;
        int type = 0;
        long seconds = 0;
        int temp = 0;

        // The first 4 bytes of each reply give the next address to request.
        newAddres = (cmd.getInt(pos));
        pos += 4;

        while (true) {
            if (rnCount >= MAX_NUMBER_OF_JOURFNAL_RECORDS - 1) {
                return -1;
            }

            type = cmd.getArray()[pos++] & 0xFF;
            switch (type) {
                // Artikal koji je prodat(pdArticle)
                case Journal.ARTICLE_SOLD: {

                    JournalObjArticle obj1 = new JournalObjArticle();

                    pos++; // preskace 0xFF i tip transakcije

                    // Preuzima kod artikla
                    temp = cmd.getShort(pos);
                    pos += 2;
                    obj1.setCode(temp);

                    // Time is an unsigned 32-bit count of seconds after START_TIME; the mask stops
                    // large values from becoming negative.
                    seconds = cmd.getInt(pos) & 0x00000000ffffffffL;
                    pos += 4;

                    // Podatke za datum regulise

                    seconds = seconds * 1000;
                    seconds = seconds + START_TIME;
                    obj1.setTime(dataf.format(new Date(seconds)));

                    // Preuzima broj racuna
                    temp = cmd.getInt(pos);
                    pos += 4;
                    obj1.setNumOfRec(temp);

                    // Preuzima cenu artikla
                    temp = cmd.getInt(pos);
                    pos += 4;
                    obj1.setPrice(temp);

                    // Preuzima kolicinu artikla
                    temp = cmd.getInt(pos);
                    pos += 4;
                    obj1.setAmount(temp);

                    vec.add(obj1);
                    obj1.appendToTextArea();
                    break;
                }
                // Uplata u kasi (pdPaidManingTransaction)
                case Journal.PAYING: {

                    JournalObjPaid obj2 = new JournalObjPaid();

                    // Skips two bytes here, while the article case skips only one before its
                    // fields.
                    pos += 2; // preskace 0xFF i tip transakcije

                    // Preuzima igdetifikacioni broj uplate
                    temp = cmd.getArray()[pos++] & 0xff;
                    obj2.setType(temp);

                    // Preuzima iznos uplate
                    seconds = cmd.getLong(pos);
                    pos += 8;
                    obj2.setAmount(seconds);

                    // Preuzima broj racuna
                    temp = cmd.getInt(pos);
                    pos += 4;
                    obj2.setNumOfRec(temp);

                    // Preuzima vreme uplate
                    seconds = cmd.getInt(pos) & 0x00000000ffffffffL;
                    pos += 4;

                    // Podatke za datum regulise
                    seconds = seconds * 1000;
                    seconds = seconds + START_TIME;
                    obj2.setTime(dataf.format(new Date(seconds)));

                    vec.add(obj2);
                    obj2.appendToTextArea();
                    break;
                }
                // Dogadjaj na mehanizmu blagajnika (pdCashierInOut)
                case Journal.CASHIER: {

                    JournalObjCashear obj = new JournalObjCashear();

                    // Skips 5 bytes, and the event time is read from the end of the record
                    // instead.
                    pos += 5; // preskace 0xFF i tip transakcije a i vreme,
                    // sto ce pribaviti pod)

                    // Dobija id blagajnika koji se pojavio ili nestao sa
                    // mehanizma
                    temp = cmd.getArray()[pos++] & 0xff;
                    obj.setCashearId(temp);

                    // Dobija nivo blagajnika
                    temp = cmd.getArray()[pos++] & 0xff;
                    obj.setLevel(temp);

                    // Dobija vrednost pazara u kasi
                    seconds = cmd.getLong(pos);
                    pos += 8;
                    obj.setAmount(seconds);

                    // Dobija i regulise vreme dogadjaja
                    seconds = cmd.getInt(pos) & 0x00000000ffffffffL;
                    pos += 4;
                    seconds = seconds * 1000;
                    seconds = seconds + START_TIME;

                    obj.setTime(dataf.format(new Date(seconds)));

                    vec.add(obj);
                    obj.appendToTextArea();
                    break;
                }
                // Insert dogadjaja o primenjenom rabatu/marzi.
                case 4: {
                    JournalObjRabatMarza obj4 = new JournalObjRabatMarza();

                    pos++; // preskace 0xFF i tip transakcije

                    // Preuzima i regulise vreme izvrsavanja dogadjaja
                    seconds = cmd.getInt(pos) & 0x00000000ffffffffL;
                    pos += 4;
                    seconds = seconds * 1000;
                    seconds = seconds + START_TIME;

                    obj4.setTime(dataf.format(new Date(seconds)));

                    // Preuzima iznos rabata
                    temp = cmd.getShort(pos);
                    pos += 2;
                    obj4.setRabat(temp);

                    // Preuzima iznos marze
                    temp = cmd.getShort(pos);
                    pos += 2;
                    obj4.setMarza(temp);

                    // Preskace preostale bajtove zapisa
                    pos += 10;

                    vec.add(obj4);
                    obj4.appendToTextArea();
                    break;
                }
                // Dogadjaj na magnenskoj kartici (autobuski bilet),
                // (pdTransMoneyFromCard)
                case 5: {

                    JournalObjBus obj3 = new JournalObjBus();

                    // Steps back onto the type byte so the 4-byte end marker is tested from the
                    // start of the record.
                    pos--;

                    // Vrednost 0xffffffff na ovom mestu oznacava kraj zapisa
                    try {
                        long dassss = cmd.getInt(pos);
                        // When all four bytes are 0xFF, the journal has ended.
                        if (dassss == 0x00000000ffffffffL) {
                            return -1;
                        }

                    } catch (Exception e) {
                        // U slucaju da je kraj records-a u dnevnom izvestaju,
                        // regulisati na taj nacin iz zapujene greske
                        return newAddres;
                    }

                    // Reguliše i dobija vreme dogadjaja

                    seconds = cmd.getInt(pos) & 0x00000000ffffffffL;
                    pos += 4;
                    seconds = seconds * 1000;
                    seconds = seconds + START_TIME;
                    obj3.setTime(dataf.format(new Date(seconds)));

                    // Preuzima broj karte memorisan u 3 bajta
                    int value = 0;
                    for (int i = 0; i < 3; i++) {
                        // getByte gives 0..255, so each byte fills only its own 8 bits of value.
                        value |= cmd.getByte(pos++) << (i * 8);
                    }
                    obj3.setTicketNumber(value);

                    // A nonzero ticket number selects the line-ticket layout; zero selects the
                    // card layout.
                    if (value != 0) {
                        // Preuzima cenu karte
                        value = 0;
                        for (int i = 0; i < 3; i++) {
                            value |= cmd.getByte(pos++) << (i * 8);
                        }
                        obj3.setPrice(value);

                        byte flags = cmd.getArray()[pos++];
                        obj3.setTarif(flags & 0xf);
                        obj3.setVat(flags >>> 4 & 0xf);

                        seconds = 0;

                        // Preuzima lini karte i regulise odgovarajuce podatke
                        seconds = cmd.getLong(pos);
                        pos += 8;

                        // Packed 64-bit field, from low to high: 16-bit line, 8-bit start, 8-bit
                        // end, 1-bit return flag plus 7-bit line version, 8-bit station VAT, and
                        // 16-bit charge.
                        obj3.setLineNumber((int)(seconds & 0x0000ffffL));
                        seconds = seconds >>> 16;

                        obj3.setStart((int)(seconds & 0x000000ffL));
                        seconds = seconds >>> 8;

                        obj3.setEnd((int)(seconds & 0x000000ffL));
                        seconds = seconds >>> 8;

                        obj3.setReturn((seconds & 0x00000080L) > 0);
                        obj3.setLineVer((int)(seconds & 0x0000007fL));
                        seconds = seconds >>> 8;

                        obj3.setStationVat((int)(seconds & 0x000000ffL));
                        seconds = seconds >>> 8;

                        obj3.setStationCharge((int)(seconds & 0x0000ffffL));
                    } else {
                        // Preuzima cenu karte
                        for (int i = 0; i < 3; i++) {
                            // value is still 0 from the ticket number, so the price bytes are ORed
                            // in without being reset.
                            value |= cmd.getByte(pos++) << (i * 8);
                        }
                        obj3.setPrice(value);

                        obj3.setLineVer(cmd.getByte(pos++));
                        value = 0;
                        for (int i = 0; i < 2; i++) {
                            value |= cmd.getByte(pos++) << (i * 8);
                        }
                        obj3.setLineNumber(value);
                        value = 0;
                        for (int i = 0; i < 3; i++) {
                            value |= cmd.getByte(pos++) << (i * 8);
                        }
                        obj3.setIdCard(value);
                        obj3.setEnd(cmd.getByte(pos++));

                        obj3.setStart(cmd.getByte(pos++));
                        obj3.setCardType(cmd.getByte(pos++));
                    }

                    pos++;

                    vec.add(obj3);
                    obj3.appendToTextArea();
                    break;
                }
                // 7 Korisceno sa uredjajem za citanje bar-kodova
                case 7: {
                    JournalObjArticleBarcode obj7 = new JournalObjArticleBarcode();

                    // Broj racuna (3 bajta)
                    temp = cmd.getInt(pos);
                    // Keeps only the low 3 bytes of the 4 that were read, then advances by 3.
                    temp &= 0x00ffffff;

                    pos += 3;
                    obj7.setNumOfRec(temp);

                    // barkod
                    seconds = cmd.getLong(pos) & 0x0000ffffffffffffL;
                    pos += 6;
                    obj7.setBarcode(seconds);

                    // ordinalni broj
                    temp = cmd.getByte(pos++) & 0xff;
                    obj7.setOrdinalNum(temp);

                    // ostala poljo
                    temp = cmd.getByte(pos++) & 0xff;
                    int poreskaStopa = 0;
                    int odeljenje = 0;
                    // The high nibble is the department and the low nibble is the VAT rate.
                    odeljenje |= (temp & 0xf0) >> 4;
                    poreskaStopa |= temp & 0xf;
                    obj7.setDepartment(odeljenje);
                    obj7.setVat(poreskaStopa);

                    // cena
                    temp = cmd.getInt(pos);
                    pos += 4;

                    obj7.setPrice(temp);

                    // kolicina
                    temp = cmd.getInt(pos);
                    pos += 4;
                    obj7.setAmount(temp);

                    vec.add(obj7);
                    obj7.appendToTextArea();
                    break;
                }
                default: {
                    try {
                        // Twenty 0xFF bytes mark the end of the journal (-1). Any other unknown
                        // type ends this page, and reading moves to the next address.
                        for (int i = 0; i < 20; i++) {
                            if (!(cmd.getArray()[pos + i] == (byte)0xff)) {
                                return newAddres;
                            }
                        }
                        return -1;
                    } catch (Exception e) {
                        // U slucaju da je kraj records-a u dnevnom izvestaju,
                        // regulisati na taj nacin iz zapujene greske
                        return newAddres;
                    }
                }
            }
        }
    }

    /**
     * Snima podatke o trenutnom stanju dnevnog izvestaja u .xml fajl. Tip podataka
     * u polju ID fajla reflektuje tip dogadjaja u datoteci. Trenutno, fajl
     * sadrzi informacije i o artiklima prodatim u kasi, kao i o dogadjajima
     * odnosno uplatama na slot kasi.
     * 
     * @param writer
     *            Fajl u koji se snimaju podaci
     * 
     * @throws Exception
     */
    public void writeToXML(XmlFileWriter writer) throws Exception {

        int size = vec.size();
        // Tagovi za .xml fajl
        writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
        writer.writeLn("<JOURNAL>");
        writer.indent();
        // Poruka
        ProcessDialog pd = ProcessDialog.getInstance();
        pd.setMaximum(size);
        pd.setVisible(true);
        try {
            for (int i = 0; i < size; i++) {
                JournalObject obj = (JournalObject)vec.get(i);
                obj.writeToXMLWriter(writer);
                pd.increaseBar();
            }
        } finally {
            pd.setVisible(false);
        }
        writer.unintent();
        writer.writeLn("</JOURNAL>");

    }

    /**
     * Ova metoda snima sve podatke o dnevnom stanju u kasi, kao i o artiklima koji
     * su se nalazili na stanju u toj kasi u bazu podataka. Pre nego sto pocne sa
     * upisivan,em podataka, u slucaju da to vec nisu napravljene, kreira tabele sa
     * odgovarajucim poljima u koje ce smestiti podatke.
     * 
     * @throws Exception
     */
    public static void writeToBase() throws Exception {
        int size = vec.size();

        // Sekvenca naredbi koja ce se uputiti bazi prilikom pravljenja novih
        // tabela
        (DBManager.getInstance())
                .executeSQLQuery("CREATE TABLE IF NOT EXISTS `journal_article` ( `code` int(5) NOT NULL default '0',"
                        + "  `price` int(11) unsigned NOT NULL default '0', "
                        + " `amount` int(11) NOT NULL default '0', "
                        + " `time` datetime NOT NULL default '0000-00-00 00:00:00', "
                        + " `number_of_receipt` bigint(20) unsigned NOT NULL default '0')"
                        + " ENGINE=MyISAM DEFAULT CHARSET=utf8;");
        // Articles sold by barcode go into the same table with their own columns.
        try {
            (DBManager.getInstance())
                    .executeSQLQuery("ALTER TABLE `journal_article` ADD (`barcode` bigint(20) NOT NULL default '0',"
                            + " `ordinalNum` int(5) NOT NULL default '0', `department` int(5) NOT NULL default '0',"
                            + " `vat` int(5) NOT NULL default '0');");
        } catch (Exception e) {
            if (!(e.getMessage().indexOf("Duplicate column") >= 0)) {
                throw e;
            }
        }

        (DBManager.getInstance())
                .executeSQLQuery("CREATE TABLE IF NOT EXISTS `journal_casheer` ( "
                        + " `id` tinyint(4) unsigned NOT NULL default '0', "
                        + " `level` tinyint(1) unsigned NOT NULL default '0', " + " `amount` bigint(20) unsigned NOT NULL default '0', "
                        + " `time` datetime NOT NULL default '0000-00-00 00:00:00', " + " PRIMARY KEY  (`time`), "
                        + " UNIQUE KEY `time` (`time`))" + " ENGINE=MyISAM DEFAULT CHARSET=utf8;");

        (DBManager.getInstance())
                .executeSQLQuery("CREATE TABLE IF NOT EXISTS `journal_paid` ( "
                        + " `number_of_receipt` bigint(20) unsigned NOT NULL default '0',"
                        + "  `id` tinyint(1) unsigned NOT NULL default '0', "
                        + " `amount` bigint(20) unsigned NOT NULL default '0', "
                        + " `time` datetime NOT NULL default '0000-00-00 00:00:00', " + " PRIMARY KEY  (`time`), "
                        + " UNIQUE KEY `time` (`time`)) ENGINE=MyISAM DEFAULT CHARSET=utf8;");
        // Poruka
        ProcessDialog pd = ProcessDialog.getInstance();
        pd.setMaximum(size);
        pd.setVisible(true);

        int curentRecNum = 0;
        try {
            // Operacija upisa u bazu
            for (int i = 0; i < size; i++) {
                JournalObject obj = (JournalObject)vec.get(i);

                // Each payment sets the receipt number that the article records after it must
                // match.
                if (obj.getId() == Journal.PAYING) {
                    curentRecNum = ((JournalObjPaid)obj).getNumOfRec();
                }

                if (obj.getId() == Journal.ARTICLE_SOLD) {
                    // Articles whose receipt does not match the latest stored payment are skipped.
                    if (((JournalObjArticle)obj).getNumOfRec() != curentRecNum) {
                        continue;
                    }
                }
                if (obj.getId() == 7 && ((JournalObjArticleBarcode)obj).getNumOfRec() != curentRecNum) {
                    continue;
                }

                try {
                    obj.writeToBase();
                } catch (Exception e) {
                    // A duplicate key means the record is already in the base. For a payment, this
                    // also resets the receipt number so that its articles are skipped.
                    if (!(e.getMessage().indexOf("Duplicate entry") >= 0)) {
                        throw e;
                    } else if (obj.getId() == Journal.PAYING) {
                        curentRecNum = 0;
                    }
                }
                pd.increaseBar();
            }
        } finally {
            pd.setVisible(false);
        }
    }

    /**
     * Ucitava informacije o prethodno snimlejnom stanju u kasi komunicirajuci sa
     * .xml fajlom. Podaci koji su vec ucitani bivaju zamenjeni podacima iz
     * fajla.
     * 
     * @param file
     *            objekat koji reprezentuje fajl
     */
    public void readFromXML(File file) throws Exception {

        ProcessingDialog pd = ProcessingDialog.getInstance();
        pd.setInstanceVisible(true);
        try {
            JournalPanel.text.setText("");

            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Zabrana DOCTYPE deklaracija (eksterni entiteti)
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(file);
            Element docEl = doc.getDocumentElement();
            NodeList dataNode = docEl.getElementsByTagName("JOURNAL.ELEMENT");

            // Ucitaj elemenata i utvrdi ih

            int dataList = dataNode.getLength();

            int id;
            Element elem;
            vec.removeAllElements();

            for (int i = 0; i < dataList; i++) {
                elem = (Element)dataNode.item(i);

                // A null element ends the load early, leaving the records read up to that point.
                if (elem == null) {
                    return;
                }

                // A missing or non-numeric ID throws NumberFormatException.
                id = Integer.parseInt(elem.getAttribute("ID"));

                // Unknown IDs are silently skipped.
                switch (id) {
                    case Journal.ARTICLE_SOLD: {
                        JournalObjArticle obj = new JournalObjArticle();
                        obj.readXMLElement(elem);
                        vec.add(obj);
                        break;
                    }
                    case Journal.PAYING: {
                        JournalObjPaid obj1 = new JournalObjPaid();
                        obj1.readXMLElement(elem);
                        vec.add(obj1);
                        break;
                    }
                    case Journal.CASHIER: {
                        JournalObjCashear obj2 = new JournalObjCashear();
                        obj2.readXMLElement(elem);
                        vec.add(obj2);
                        break;
                    }
                    case 4: {
                        JournalObjRabatMarza obj4 = new JournalObjRabatMarza();
                        obj4.readXMLElement(elem);
                        vec.add(obj4);
                        break;
                    }
                    // insert vrednosti dogadjaja na smart karticiu
                    case 5: {
                        JournalObjBus obj3 = new JournalObjBus();
                        obj3.readXMLElement(elem);
                        vec.add(obj3);
                        break;
                    }
                    case 7: {
                        JournalObjArticleBarcode obj7 = new JournalObjArticleBarcode();
                        obj7.readXMLElement(elem);
                        vec.add(obj7);
                        break;
                    }
                }
            }
        } finally {
            pd.setInstanceVisible(false);
        }
    }
}
