/*
 * Holds one article record and carries it between three places: the static list vec, the
 * `articles` database table, and a device reached through PortSerial frames. Device requests build
 * a frame in a shared Command object (instance or bigInstance), which is reset first and then sent
 * with sendFrame; the reply is read back into it or returned as a Command, so calls must not
 * overlap. Replies are parsed into the fields by dodeli or readFromCR_Code. GlavniFrame.PRINTER
 * switches to frame layouts without barcode and department. loadFromBase fills vec,
 * loadSaleFromBase adds sales totals to each entry, and writeAllToBase rebuilds the table from
 * vec.
 */
package objects;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.ProcessDialog;
import gui.ProcessingDialog;

import hcp.constants.Constants;

import java.sql.ResultSet;
import java.util.Vector;

import util.BufferByte;
import util.SysUtil;
import util.comPort.PortSerial;

/**
 * (6) artikal: • sifra artikla (2) • barcode (6) • opis artikla (34) • odeljenje
 * (1) • sifra pp i sifra jm (1) • cena (4)
 */
public class PLU {

	/**
	 * Stored as given, padding included; getDesc returns it trimmed, and the empty start value
	 * keeps getDesc from failing on a new object.
	 */
	private String desc = empStr;

	/**
	 * Key for the barcode read, delete and sell-by-barcode frames.
	 */
	private long barCode;

	/**
	 * When equal to EMPTY_CODE (-1), sell switches to the barcode command.
	 */
	private int code;

	private int cena;

	/**
	 * Only the low four bits reach the device, packed into the low nibble of one byte by
	 * programmToCR.
	 */
	private byte poreskaStopa;

	/**
	 * Packed into the high nibble of that same byte, so values above 15 lose their upper bits when
	 * sent.
	 */
	private byte jedinicaMere;

	private byte odeljenje;

	/**
	 * Either a 48-bit value parsed by dodeli or the sum of rounded price times amount from
	 * loadSaleFromBase.
	 */
	private long prodato;

	/**
	 * Either parsed by dodeli or the summed amount column from journal_article.
	 */
	private long kolicina;
	
	/**
	 * Sent by changeLager and read back by readFromCR_Code; addLager does not update it.
	 */
	private int lager;

	public byte errorCode = ERROR_CODE_NO_ERROR;

	/**
	 * Each code is a separate bit, so several can be combined with OR, e.g. barcode and price give
	 * 2 | 8 = 10.
	 */
	public static final byte
			ERROR_CODE_NO_ERROR = 0, 
			ERROR_CODE_PLU = 1,
			ERROR_CODE_BARCODE = 2, 
			ERROR_CODE_DESCRIPTION = 4,
			ERROR_CODE_PRICE = 8,
			ERROR_CODE_UNKNOWN = 16;

	/**
	 * vec holds the articles loaded by loadFromBase; the raw Vector needs a cast to PLU on every
	 * read, and PLUSorter reorders it in place.
	 */
	public static Vector vec = new Vector(), vecView = new Vector();

	public PLU() {
		desc = empStr;
	}

	public final long getBarCode() {
		return barCode;
	}

	public final void setBarCode(long barCode) {
		this.barCode = barCode;
	}

	public final int getCena() {
		return cena;
	}

	public final void setCena(int cena) {
		this.cena = cena;
	}

	public final int getCode() {
		return code;
	}

	public final void setCode(int code) {
		this.code = code;
	}

	public final byte getJedinicaMere() {
		return jedinicaMere;
	}

	public final void setJedinicaMere(int jedinicaMere) {
		this.jedinicaMere = (byte) jedinicaMere;
	}

	public final long getKolicina() {
		return kolicina;
	}

	public final void setKolicina(long kolicina) {
		this.kolicina = kolicina;
	}

	public final byte getOdeljenje() {
		return odeljenje;
	}

	public final void setOdeljenje(byte odeljenje) {
		this.odeljenje = odeljenje;
	}

	public final byte getPoreskaStopa() {
		return poreskaStopa;
	}

	public final void setPoreskaStopa(byte poreskaStopa) {
		// Java's % keeps the sign, so a negative byte stays negative, while a value equal to
		// Constants.VATS_MAX_NUMBER wraps to 0.
		this.poreskaStopa = (byte) (poreskaStopa % Constants.VATS_MAX_NUMBER);
	}

	public final long getProdato() {
		return prodato;
	}

	public final void setProdato(long prodato) {
		this.prodato = prodato;
	}

	public final void setDesc(String desc) {
		// A null argument throws NullPointerException here.
		this.desc = new String(desc);
	}

	public final String getDesc() {
		return desc.trim();
	}
	
	public final int getLager(){
		return lager;
	}
	
	public final void setLager(int lager){
		this.lager = lager;
	}
	
	public final void sendToCR() throws Exception{
		// The static writer may shorten desc in this object.
		programmToCR(this);
	}

	//ЗАПИС НАСОЧЕНI АРТИКАЛ
	private static final void programmToCR(PLU plu) throws Exception{
		/**
		 * 12 - 1 байт - CMD 2 байта - PLU 6 байтоу - BARCODE 34 байта -
		 * NAZIVARTIKLA 1 байт - ODELJENJE 1 байт - JEDINICA MERE I
		 * PORESKA STOPA 4 бајта - ЦЕНА
		 */
		Command bufer = Command.instance;
		// Command.instance is shared by most device methods here, so it must be cleared before a
		// new frame is built.
		bufer.reset();
		bufer.setCmd(0x0c);
		// Description width is 34 bytes, or 32 in PRINTER mode.
		int maxDesc = 34;
		if (GlavniFrame.PRINTER)
			maxDesc = 32;
		// Length, cut and the text sent are all the trimmed description.
		int descSize = plu.getDesc().length();
		int t = 0;
		if (descSize > maxDesc) {
			// The cut is written back into plu, so after sending, the object keeps the shortened
			// description.
			plu.setDesc(plu.getDesc().substring(0, maxDesc));
			descSize = maxDesc;
		};
		// Frame order: code, barcode (not in PRINTER mode), description, odeljenje (not in PRINTER
		// mode), packed byte, cena.
		bufer.addInt(plu.code);
		if (!GlavniFrame.PRINTER)
			bufer.addLong(plu.barCode);

		SysUtil.formatForSend(plu.getDesc(), bufer);

		if (!GlavniFrame.PRINTER)
			bufer.addByte(plu.odeljenje);
		
		// jedinicaMere goes to the high nibble and poreskaStopa to the low one: 3 and 2 give 0x32.
		t = plu.jedinicaMere;
		t &= 0x0f;
		t <<= 4;
		t |= (plu.poreskaStopa & 0x0f);
		bufer.addByte(t);
		bufer.addInt(plu.cena);

		PortSerial.getInstance().sendFrame(bufer);
		PortSerial.getInstance().receiveFrame(bufer);
		// The first reply byte, read unsigned, is the error code.
		final int err = bufer.getArray()[0] & 0xff;
		// An error is recorded only when the reply carries a different command than the one sent
		// and its first byte is non-zero; the other device methods use the same test, some also
		// accepting reply 128.
		if (0x0c != bufer.getCmd() && err != 0)
			CommandsErrors.instanceMain.setError(err);
	}

	/**
	 * Looks up the article by the current barCode with command 0x0a; dodeli runs after the check
	 * and parses the reply left in Command.instance.
	 */
	public final void readFromCR_BARCode() throws Exception {
		Command.instance.reset();
		Command.instance.setCmd(0x0a);
		Command.instance.addLong(barCode);

		PortSerial.getInstance().sendFrame(Command.instance);
		PortSerial.getInstance().receiveFrame(Command.instance);

		final int err = Command.instance.getArray()[0] & 0xff;

		if (0x0a != Command.instance.getCmd() && err != 0)
			CommandsErrors.instanceMain.setError(err);

		dodeli();
	}
	
	/**
	 * Sends only code and the new price with command 11; the cena field is left unchanged.
	 */
	public void changePriceByCode(int price) throws Exception {
		Command command = Command.bigInstance;
		command.reset();
		command.setCmd(11);
		command.addInt(code);
		command.addInt(price);
		
		final PortSerial sp = PortSerial.getInstance();
		sp.sendFrame(command);
		
		final Command commandResult = sp.receiveFrame();
		final int err 
			= commandResult.getArray()[0] & 0xff;
		 if (11 != commandResult.getCmd() && err != 0) {
			 CommandsErrors.instanceMain.setError(err);
		 }
	}

	//ЧИТАЊЕ ПО КОДУ АРТИКЛА
	public final void readFromCR_codeBAr(int code) throws Exception {
		// Queries by the given code with command 0xf3; the code field is only replaced when dodeli
		// parses the reply.
		Command.instance.reset();
		Command.instance.setCmd(0xf3);
		Command.instance.addInt(code);

		PortSerial.getInstance().sendFrame(Command.instance);
		PortSerial.getInstance().receiveFrame(Command.instance);

		final int err = Command.instance.getArray()[0] & 0xff;

		if (0xf3 != Command.instance.getCmd() && err != 0)
			CommandsErrors.instanceMain.setError(err);

		dodeli();

	}

	/**
	 * Parses a fixed reply layout: code at 0 (2 bytes), barcode at 4 (8), description at 12 (34),
	 * prodato at 46 (6), kolicina at 52 (6), odeljenje at 58, packed byte at 59, price at 60 (4).
	 * Fields are assigned directly, so poreskaStopa skips the modulo in its setter.
	 */
	private final void dodeli() {
		Command bufer = Command.instance;
		byte[] bb = new byte[34];
		// Cleared first because these three are then filled with OR.
		poreskaStopa = 0;
		jedinicaMere = 0;
		odeljenje = 0;
		// The mask makes the short unsigned, so 0xFFFF reads as 65535 rather than -1.
		code = bufer.getShort(0) & (int)0xffff;

		barCode = bufer.getLong(4, 8);
		System.arraycopy(bufer.getArray(), 12, bb, 0, bb.length);
		desc = SysUtil.formatForReceive(bb);
		// Keeps only the low 48 bits of the six-byte value.
		prodato = bufer.getLong(46, 6) & 0xffffffffffffl;
		kolicina = bufer.getLong(52, 6) & 0xffffffffffffl;
		odeljenje |= (byte) bufer.getByte(58);
		// Splits the packed byte: 0x32 gives jedinicaMere 3 and poreskaStopa 2.
		jedinicaMere |= ((byte) bufer.getByte(59) & 0xf0) >> 4;
		poreskaStopa |= ((byte) bufer.getByte(59) & 0xf);
		cena = bufer.getInt(60);	
	}
	
	/**
	 * Sends command 0x12 with the current barCode; the object's fields stay as they are.
	 */
	public final void deleteFROMCR_barCode() throws Exception{
		Command.instance.reset();
		Command.instance.setCmd(0x12);
		Command.instance.addLong(barCode);
		
		PortSerial.getInstance().sendFrame(Command.instance);
		PortSerial.getInstance().receiveFrame(Command.instance);
		final int err = Command.instance.getArray()[0] & 0xff;
	
		if (0x12 != Command.instance.getCmd() && err != 0)
			CommandsErrors.instanceMain.setError(err);
	};


	/**
	 * Inserts one row from the fields; desc passes through SysUtil.compileStringForMySQL before
	 * being quoted.
	 */
	private boolean writeToBase() throws Exception {
		DBManager dbManager = DBManager.getInstance();
		final String sqlQuery = "INSERT INTO `articles` "
				+ "(`code`,`barcode`,`description`,`price`,`vat`,`measure`,`department`) " + "VALUES ("
				+ code + "," + barCode + ",'" + SysUtil.compileStringForMySQL(desc)
				+ "'," + cena + "," + poreskaStopa + "," + jedinicaMere + "," + odeljenje + ");";
		return dbManager.executeSQLQuery(sqlQuery);
	}

	private static final String
			empStr				= "";
	public static final int
			EMPTY_CODE			= -1;
	public static final long
			EMPTY_BAR_CODE		= -1l;
	/**
	 * Used by loadFromBase and loadSaleFromBase; writeAllToBase keeps its own copies of the drop
	 * and create text.
	 */
	public static final String 
		sqlTableExists = "show tables like 'articles';",
		sqlDropTable = "DROP TABLE IF EXISTS `articles`;",
		sqlGetAll = "SELECT * FROM articles;",
		sqlCreateTable = " CREATE TABLE `articles` ("
				+ "  `code` smallint(6) NOT NULL default '0',"
				+ "  `barcode` bigint(19) NOT NULL default '0',"
				+ "  `description` text NOT NULL,"
				+ "  `price` int(11) unsigned NOT NULL default '0',"
				+ "  `vat` tinyint(1) unsigned NOT NULL default '0',"
				+ "  `measure` tinyint(1) unsigned NOT NULL default '0',"
				+ "  `department` tinyint(2) unsigned NOT NULL default '0'"
				+ ") ENGINE=MyISAM DEFAULT CHARSET=utf8;";

	/**
	 * Replaces the whole `articles` table with the contents of vec: drop, create, then one insert
	 * per element.
	 */
	public static final void writeAllToBase() throws Exception {
		DBManager dbManager = DBManager.getInstance();
		final String sqlDropTable = "DROP TABLE IF EXISTS `articles`;";
		final String sqlCreateTable = " CREATE TABLE `articles` ("
			+ "  `code` smallint(6) NOT NULL default '0',"
			+ "  `barcode` bigint(19) NOT NULL default '0',"
			+ "  `description` text NOT NULL,"
			+ "  `price` int(11) unsigned NOT NULL default '0',"
			+ "  `vat` tinyint(1) unsigned NOT NULL default '0',"
			+ "  `measure` tinyint(1) unsigned NOT NULL default '0',"
			+ "  `department` tinyint(2) unsigned NOT NULL default '0'"
			+ ") ENGINE=MyISAM DEFAULT CHARSET=utf8;";
		
		ProcessDialog pd = ProcessDialog.getInstance();
		// Two extra steps for the drop and create, e.g. 10 articles give a maximum of 12.
		pd.setMaximum(vec.size() + 2);
		pd.setVisible(true);
		try {
			dbManager.executeSQLQuery(sqlDropTable);
			pd.increaseBar();
			dbManager.executeSQLQuery(sqlCreateTable);
			pd.increaseBar();
			for (int i = 0; i < vec.size(); i++) {
				((PLU) vec.elementAt(i)).writeToBase();
				pd.increaseBar();
			}
		} finally {
			// Hidden even if a statement throws.
			pd.setVisible(false);
		}

	}
	
	/**
	 * Going through the setters copies the description, applies the modulo to vat and narrows
	 * measure to a byte; lager, prodato and kolicina are not set.
	 */
	public void fillDataFromDBResaultSet(ResultSet rs) throws Exception{
		setDesc(rs.getString("description"));
		setCode(rs.getInt("code"));
		setBarCode(rs.getLong("barcode"));
		setCena(rs.getInt("price"));
		setPoreskaStopa(rs.getByte("vat"));
		setJedinicaMere(rs.getByte("measure"));
		setOdeljenje(rs.getByte("department"));
	};

	public static final void loadFromBase() throws Exception {
		DBManager dbManager = DBManager.getInstance();
		ResultSet rs = dbManager.getQueryResultSet(sqlTableExists);
		// Clearing first keeps repeated loads from duplicating entries.
		PLU.vec.removeAllElements();
		rs = dbManager.getQueryResultSet(sqlGetAll);
		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		try {
			while (rs.next()) {
				PLU plu = new PLU();
				plu.fillDataFromDBResaultSet(rs);
				vec.add(plu);
			}
		} finally {
			pd.setInstanceVisible(false);
		}
	}

	/**
	 * For each article in vec, totals its journal_article rows by code: kolicina is the sum of
	 * amount and prodato the sum of price times amount, each product passed through SysUtil.round
	 * with 3. An article without rows gets 0 for both; an empty vec runs no queries.
	 */
	public static final void loadSaleFromBase() throws Exception {
		DBManager dbManager = DBManager.getInstance();
		ResultSet rs = dbManager.getQueryResultSet(sqlTableExists);
		ProcessDialog pd = ProcessDialog.getInstance();
		pd.setMaximum(vec.size());
		pd.setVisible(true);
		try {
			for (int i = 0; i < vec.size(); i++) {
				long pieces = 0, cena = 0;
				PLU plu = (PLU) vec.get(i);
				rs = dbManager.getQueryResultSet("SELECT * FROM journal_article where `code` = " + plu.getCode() + ';');
				while (rs.next()) {
					pieces += rs.getLong("amount");
					cena += SysUtil.round(rs.getLong("price") * rs.getLong("amount"), 3);
				}
				plu.setKolicina(pieces);
				plu.setProdato(cena);
				pd.increaseBar();
			}
		} finally {
			pd.setVisible(false);
		}
	}
	
	/**
	 * Sends command 58 with code as a short and the current lager as an int.
	 */
	public void changeLager() throws Exception {

		final Command qS = Command.instance;
		final int comm = 58;
		qS.reset();
		qS.setCmd(comm);
		qS.addShort(getCode());
		qS.addInt(getLager());

		final PortSerial sp = PortSerial.getInstance();

		sp.sendFrame(Command.instance);
		sp.receiveFrame(Command.instance);
		final int err = Command.instance.getArray()[0] & 0xff;

		if (comm != Command.instance.getCmd() && err != 0)
			CommandsErrors.instanceMain.setError(err);
	}

	/**
	 * Sends command 59 with code and the given value.
	 */
	public void addLager(int lager) throws Exception {

		final Command qS = Command.instance;
		final int comm = 59;
		qS.reset();
		qS.setCmd(comm);
		qS.addShort(getCode());
		qS.addInt(lager);

		final PortSerial sp = PortSerial.getInstance();

		sp.sendFrame(Command.instance);
		sp.receiveFrame(Command.instance);
		final int err = Command.instance.getArray()[0] & 0xff;

		if (comm != Command.instance.getCmd() && err != 0)
			CommandsErrors.instanceMain.setError(err);
	}
	
	/**
	 * Reads the article numbered by code with command 19 and fills the fields from a
	 * variable-length reply whose first byte is the payload size; the payload bytes that follow
	 * are copied into a local buffer.
	 */
	public void readFromCR_Code() throws Exception {
		BufferByte article = new BufferByte(60, 4);
		int minSize = 18, descSize = 34, descStart = 12;
		if (GlavniFrame.PRINTER) {
			minSize = 10;
			descStart = 4;
		}
		final Command qS = Command.bigInstance;
		qS.reset();
		qS.setCmd(19);
		qS.addInt(code);

		final PortSerial sp = PortSerial.getInstance();
		sp.sendFrame(qS);
		final Command answer = sp.receiveFrame();
		
		final int err = answer.getArray()[0] & 0xff;
		final int cmm = answer.getCmd();
		// Replies 19 and 128 skip the checks; otherwise error 18 returns with the object
		// unchanged, and any other non-zero byte is recorded.
		if (cmm != 19 &&
				cmm != 128) {
			if (err == 18)
				return;
			if (err != 0)
				CommandsErrors.instanceMain.setError(err);
		}
		article.reset();
		int size = answer.getByte(0);

		article.add(answer.getArray(), 1, size);

		// A zero in the first four payload bytes leaves the object as it was.
		if (article.getInt(0) == 0)
			return;

		// Only the low 20 bits are kept as the code.
		int i = article.getInt(0) & 0xfffff;

			setCode(i &  0xfffff);

		// PRINTER layout: code (4), description, packed byte, price (last 4); with size 20 the
		// description is 10 bytes from offset 4, the packed byte at 15 and the price at 16.
		if (GlavniFrame.PRINTER) {
			setCena(article.getInt(size - 4));
			byte poreskaStopa = 0;
			int jedinicaMere = 0;
			int jj = article.getValueAt(size - 5);
			jedinicaMere |= (jj & 0xf0) >> 4;
			poreskaStopa |= ((byte) jj & 0xf);
			byte[] bb = new byte[(size - 1) - 4 - 5];
			System.arraycopy(article.getBuffer(), 4, bb, 0, bb.length);
			setDesc(SysUtil.formatForReceive(bb));
			setPoreskaStopa(poreskaStopa);
			setJedinicaMere(jedinicaMere);
			GlavniFrame.getInstance().articlePanel.ta.revalidate();
			GlavniFrame.getInstance().articlePanel.ta.repaint();
			return;
		}
		if (GlavniFrame.PRINTER)
			setBarCode(EMPTY_BAR_CODE);
		else
			setBarCode(article.getLong(4));
		// Here the description shrinks with the payload and later fields shift left by offset = 52
		// - size: size 52 gives lager at 42, odeljenje at 46, packed byte at 47, price at 48; size
		// 50 copies 32 description bytes and reads the price at 46.
		int offset = descSize + minSize - size;
		if (GlavniFrame.PRINTER)
			offset--;
		byte[] bb = new byte[descSize];
		System.arraycopy(article.getBuffer(), descStart, bb, 0, bb.length
				- offset);
		setDesc(SysUtil.formatForReceive(bb));
		setLager(article.getInt(42 - offset));

		if (GlavniFrame.PRINTER)
			offset += 7;

		byte poreskaStopa = 0;
		int jedinicaMere = 0;
		byte odeljenje = 0;
		jedinicaMere |= ((byte) article.getValueAt(47 - offset) & 0xf0) >> 4;
		poreskaStopa |= ((byte) article.getValueAt(47 - offset) & 0xf);
		odeljenje |= (byte) article.getValueAt(46 - offset);
		setPoreskaStopa(poreskaStopa);
		setJedinicaMere(jedinicaMere);
		setOdeljenje(odeljenje);

		setCena(article.getInt(48 - offset));

		// Repaints the article panel so it shows the new values.
		GlavniFrame.getInstance().articlePanel.ta.revalidate();
		GlavniFrame.getInstance().articlePanel.ta.repaint();
	}
	
	//ТРГОВИНА
	public void sell() throws Exception {
		// Sells with the amount 1000.
		sell(1000);
	}

	/**
	 * Sells by code with command 48, or by barCode with command 49 when code is EMPTY_CODE.
	 */
	public void sell(int amount) throws Exception {
		PortSerial ps = PortSerial.getInstance();
		Command com = Command.instance;
		com.reset();
		if (code != EMPTY_CODE) {
			com.setCmd(48);
			com.addInt(code);
			com.addInt(amount);
		} else {
			com.setCmd(49);
			com.addLong(barCode);
			com.addInt(amount);
		}
		ps.sendFrame(com);
		ps.receiveFrame(com);
		int err = Command.instance.getArray()[0] & 0xff;

		int comm = Command.instance.getCmd();
		if (comm != 48
				&& comm != 49
				&& comm != 128
				)
			if (err != 0)
				CommandsErrors.instanceMain.setError(err);
	}
}
