/*
 * Holds one cash-register command: a command code, a declared length and a 1024-byte buffer filled
 * through the write cursor pos, alongside the protocol's code constants. Builders append at pos in
 * little-endian order (addByte, addShort, addInt, addLong) or copy blocks in with addToArray and
 * setToArray. Readers decode little-endian values at a given index and, except getByte, reject
 * ranges that reach past pos. The constructor is private, so the five shared static instances are
 * the only ones, and three of them are marked big.
 */
package cashRegister;

/**
 *Komande komuniciranja kase i programa
 */
public class Command
{
	/**
	 * One exception object is shared by getShort, getInt and getLong for out-of-range reads. It is
	 * built once during class initialization, so its stack trace points there rather than at the
	 * failing read.
	 */
	private static final ArrayIndexOutOfBoundsException arrExc = new ArrayIndexOutOfBoundsException("Command arrey index out of range");
	/**
	 *niz u kome su podaci komande
	 */
	private byte array[] = new byte[1024];

	/**
	 *trenutno stanje za punjenje niza
	 */
	int pos;

	/**
	 *komanda
	 */
	private int cmd;

	/**
	 *duzina komande
	 */
	private int len;

	/**
	 * Starts false. setBigCommand is the only shown way to change it, and reset leaves it alone.
	 * The static block sets it on bigInstance, bigReturnInstance and testBigInstance.
	 */
	public boolean bigCommand = false;

	/**
	 *konstruktor klase
	 */
	private Command() {}

	/**
	 * Only rewinds the write cursor: old bytes, cmd, len and bigCommand stay, and later appends
	 * overwrite from index 0. After this the bounded getters treat the buffer as empty.
	 */
	public void reset() { pos = 0; }

	public void setBigCommand() { bigCommand = true; }

	/**
	 *postavljwnje komande
	 *@param cmd komanda
	 */
	public void setCmd(int cmd)
	{ this.cmd = cmd; }

	/**
	 *citanje komande
	 *@return vracanje komande
	 */
	public int getCmd()
	{ return cmd; }

	/**
	 *citanje niza
	 *@return vraca niz sa podacima komande
	 */
	public byte[] getArray()
	{ return array; }

	/**
	 *punjenje niza sa komandnim podacima
	 */
	public void setToArray(byte arr[], int cut, int number, int extendOf0)
	{
		// Copies into the buffer starting at extendOf0, not at pos, yet pos still grows by number.
		// With pos 0, extendOf0 2 and number 10, indices 2..11 are filled and pos ends at 10. If
		// System.arraycopy throws on bad offsets, pos is unchanged, since the increment comes
		// after the copy.
		System.arraycopy(arr, cut, array, extendOf0, number);
		pos += number;
	}

	/**
	 * Writes at index 0 whatever pos is. After reset, pos then equals number, so the bounded
	 * getters can read all the copied bytes.
	 */
	public void setToArray(byte[] arr, int cut, int number)
	{ setToArray(arr, cut, number, 0); }

	/**
	 * Stores only the low 8 bits, so 0x1FF is written as 0xFF, then moves the cursor one place on.
	 */
	public void addByte(int bt)
	{ array[pos++] = (byte) bt; }

	/**
	 * Appends at pos, unlike setToArray, so consecutive calls lay blocks end to end. With pos 5,
	 * adding 3 bytes fills indices 5..7 and leaves pos at 8.
	 */
	public void addToArray(byte[] arr, int cut, int number)
	{
		System.arraycopy(arr, cut, array, pos, number);
		pos += number;
	}

	/**
	 * len is only what setLength stored; nothing here ties it to pos or to the bytes written.
	 */
	public final int getLength()
	{ return len; }

	/**
	 * Number of bytes written since the last reset, or the value given to setPos. It is also the
	 * upper bound the bounded getters check against.
	 */
	public final int getPos()
	{ return pos; }


	/**
	 *konstanta za komandu
	 */
	public static final int DAILY_SET_TIN = 0x41,
			ARTICLE_LAGER_PROGRAM = 0x3A,
			ARTICLE_LAGER_ADD = 0x3B,

			RABAT_MARZA = 0x41;

	/**
	 * Not final, so an assignment anywhere changes the code for every user of the class; it shares
	 * 0x3A with ARTICLE_LAGER_PROGRAM.
	 */
	public static int PROGRAM_CASH_IN = 0x3A;

	/**
	 * Codes repeat across groups, so a byte's meaning depends on which group the command belongs
	 * to. For example, 0x15 is ARTICLE_PRINT_CODE, RESET_SALE and HEADER_DELETE_RAW, and 0x41 is
	 * both DAILY_SET_TIN and RABAT_MARZA. The printer offsets chain from OFFSET_PRINTER_BLACK:
	 * SPEED is 3 and FOOTPRINT is 6, and both move if BLACK changes.
	 */
	public static final int GET_CASH_IN_OUT = 0x3B,
			PRINT_CASH_IN_OUT = 0x3C,
			SURCHARGE_DISCOUNT = 0x47,

			PARAM_PROGRAM = 0x6E,   //110
			PARAM_READ = 0x6F,   //111
			PRINT_SETTINGS = 0x70,   //112

			PARAM_PC_SPEED = 0x1,
			PARAM_BAR_CODE_SPEED = 0x2,
			PARAM_REST_ADJUSTEMENT = 0x3,

			OFFSET_PRINTER_BLACK = 0x0,
			OFFSET_PRINTER_SPEED = 0x3 + OFFSET_PRINTER_BLACK,
			OFFSET_PRINTER_FOOTPRINT = 0x3 + OFFSET_PRINTER_SPEED,
			OFFSET_PICTURE = 0xC,

			OFFSET_ADVERTISEMENT = 0x9,
			OFFSET_KEYBOARD_SOUND = 0xA,
			OFFSET_CASHIER = 0xB,

			ERROR = 0x7F,  //127
			OK = 0x80,  //128

			READ_ARTICLE_BARCODE_POS = 0xf3,
			//********************************* KONTROLNE KOMANDE
			ARTICLE_CHANGE_PRICE_LONG = 0x0b,       //***** OVO JE KOMANDA SA ENG NAZIVIMA
			ARTICLE_READ_BY_BARCODE = 0xa,
			ARTICLE_PROGRAM = 0xc,
			ARTICLE_DEL_BY_CODE = 0xd,
			ARTICLE_DEL_ALL = 0xe,
			ARTICLE_CHANGE_PRICE = 0xf,
			ARTICLE_PROGRAMM_OLD_SOLD = 0x10,
			ARTICLE_RESET_SOLD_NO_PRINT = 0x11,
			ARTICLE_DEL_BY_BARCODE = 0x12,
			ARTICLE_READ_FIRST_NEXT_CODE = 0x13,
			ARTICLE_PRINT_CODE = 0x15,


			//************ KOMANDE NA PROGRAMU
			SELL_ARTICLE_BY_CODE = 0x30,
			SELL_ARTICLE_BY_BARCODE = 0x31,
			STORNO_CODE = 0x32,
			PAY_ITEM = 0x33,    //*******
			RESET_SALE = 0x15,

			//****************** KOMANDE ZA STAMPACU
			HEADER_PROGRAM_RAW = 0x14,         //program text
			HEADER_DELETE_RAW = 0x15,
			ADVERTISEMENT_PROGRAM_RAW = 0x16,  //program advertiste
			ADVERTISEMENT_DELETE_RAW = 0x17,
			HEADER_PRINT = 0x18,
			ADVERTISEMENT_PRINT = 0x19,
			ROW_PRINT = 0x1A,
			CUT_PAPER = 0x1B;

	/**
	 * These three are mutable statics. DISPLAY_PRINT holds the same 0x21 as SHOW_ON_DISPLAY and
	 * VATS_PRINT.
	 */
	public static int DISPLAY_PRINT = 0x21,
			ROLL_PAPER = 0x1C,
			DISPLAY_SHOW_SUBSUM = 0x1D;

	/**
	 * Both values reuse codes from the printer and display groups: 0x1B is also CUT_PAPER and 0x1D
	 * is also DISPLAY_SHOW_SUBSUM.
	 */
	public static final int
			//****************** KOMANDE CITANJA
			ARTICLE_READ_SOLD_NO_DEFINITION = 0x1B,
			ARTICLE_READ_SOLD = 0x1D;

	//**************** DISPLAY KOMANDE
	public static int SHOW_ON_DISPLAY = 0x21;

	/**
	 * GALEB_COMMAND 0x23 equals DEPERTMANT_RESET, and the mutable COMMAND_DRAWER_OPEN 0x24 below
	 * equals DEPERTMANT_PROGRAMM.
	 */
	public static final int
			//**************** KOMANDE SIGNALA
			COMMAND_BEEP = 0x22,

			//**************** GALEB KOMANDA
			GALEB_COMMAND = 0x23;

	//***************** CONTROL
	public static int COMMAND_DRAWER_OPEN = 0x24;

	public static final int
			//***************** MERE
			MEASURES_READ = 0x3d,
			MEASURES_PROGRAMM = 0x3e,

			//*************** CITANJE IZVESTAJA
			JOURNAL_TEST = 0x49,
			JOURNAL_RESET = 0x4a,
			JOURNAL_READ = 0x4b,

				//********************* KONTROLE ODELJENJA
			DEPERTMANT_RESET = 0x23,
			DEPERTMANT_PROGRAMM = 0x24,
			DEPERTMANT_READ = 0x25,

			//******************** KONTROLE KESIRA
			CASHIERS_READ = 0x26,
			CASHIERS_PROGRAMM = 0x28;

	/**
	 * CASHIERS_RESETS and CASHIERS_PRINT are mutable, while the neighboring cashier codes are
	 * final.
	 */
	public static int CASHIERS_RESETS = 0x29;

	public static final int CASHIERS_LOGIN = 0x2a;

	public static int CASHIERS_PRINT = 0x35;

	/**
	 * BUS_HTTP_READ and BUS_HTTP_PROGRAMM carry the same 0x68 and 0x67 as GPRS_READ and
	 * GPRS_PROGRAMM, and TEHN_PRINT and TEHN_EXEC equal UPDATE_SOFTWARE and START_SOFTWARE. The
	 * segmental-read codes are small bit patterns: DISPLAY_MENU is 1, PRINTER_WORDS 2,
	 * DISPLAY_MESSAGES 3, DISPLAY_MENU_TABLE 4 and DISPLAY_VALIDATE 5. Menu codes give each menu
	 * level its own decimal digit, so a value's leading digits repeat the name's prefix: _3143 is
	 * 30000 + 1000 + 400 + 30 = 31430, and its parent _314 is 31400.
	 */
	public static final int
			//********************* KONTROLE SLIKE
			PICTURE_PROGRAMM = 0x2b,
			PICTURE_VERIFY = 0x2c,
			PICTURE_PRINT_ALL = 0x2d,
			PICTURE_RESET = 0x2e,
			PICTURE_INFO = 0x2f,

			//********************* KONTROLE STAMPE
			TEST_STATE = 0x37,
			BILL_STATE = 0x38,
			BILL_ITEM = 0x39,
			DAILY_STATE = 0x56,

			//********************* KOMANDE BUS KONTROLE
			BUS_READ_DEPARTURE_CLOSURE_RECORD = 0x0a,

			BUS_STATION_CHARGE = 0x37,
			BUS_TABLE_PROGRAMM = 0x38,
			BUS_TABLE_READ = 0x39,
			BUS_TABLES_RESET = 0x3a,
			BUS_TICKET_SELL = 0x3b,
			BUS_TICKET_SELL_STATION = 0x3c,
			BUS_TARIFF_READ = 0x11,
			BUS_TARIFF_PROGRAMM = 0x12,

			SET_BUYRS_TIN = 0x51,
			READ_BUYRS_TIN = 0x52,

			BUS_HTTP_READ = 0x68,
			 BUS_HTTP_PROGRAMM = 0x67,

		 /*******************************************************/
			//KOMANDE ZA FISKALIZACIJU
			FISCAL_DAILY_REPORT = 0x58,
			FISCAL_DAILY_STATE = 0x59,
			FISCAL_PERIODIC = 0x5a,
			FISCAL_ASCII_DAILY = 0x5b,
			FISCAL_ASCII_RESET = 0x5c,
			FISCAL_ASCII_VATS = 0x5d,

			//******************KOMANDE MODEMA SIM ZA FISCAL ENABLING
			UNLOCK_SIM = 0x5f,    //95
			READ_MODEM_DATA = 0x60,    //96
			//******************KOMANDE TEST MODEMA SIM ZA FISCAL ENABLING
			CONNECTION_TEST = 0x65,    //101
			CONNECTION_BAUD_RATE = 0x66,    //102
			GPRS_PROGRAMM = 0x67,    //103
			GPRS_READ = 0x68,    //104
			GPRS_RESET_COMMAND = 0x40,    //64


			//********************* KONTROLE
			VATS_PROGRAMM = 0x1f,
			VATS_READ = 0x20,
			VATS_PRINT = 0x21,

			//********************* KOMANDE SEGMENTALNOG CITANJA
			PROGRAMM_FILES = 0,
			PRINTER_WORDS = 1 << 1,
			DISPLAY_MESSAGES = 1 << 1 | 1 << 0,
			DISPLAY_MENU = 1 << 0,
			DISPLAY_MENU_TABLE = 1 << 2,
			DISPLAY_VALIDATE = 1 << 2 | 1 << 0,

			//******************** KOMANDE RESETA PROGRAMA
			RESET_PROGRAMM = 0xde,

			//******************** TESTIRANJE DAILY
			TEST_DAILY = 0xe0,

			//********* KOMANDE ZA VREME I FISKALNU MEMORIJU
			TIME_SET = 0x1,
			TIME_GET = 0x2,
			FISCAL_GET_FISCAL_DATA = 0x3,
			FISCAL_FISCALIZATION = 0x4,
			FISCAL_RESET = 0x5,
			FISCAL_PROGRAMM_PIB = 0x7,
			FISCAL_READ_MEMORY = 0x8,
			FISCAL_RAM_READ = 0x9,
			FLASH_MEMORY_READ = 0x4c,

			//********* KOMANDE ZA UPDATE PROGRAMA
			UPDATE_SOFTWARE = 0x42,
			START_SOFTWARE = 0x43,

			//********* KOMANDA ZA RESET BUS TABELE
			RESET_BUS_TABLE = 0x44,

			//********* KOMANDE ZA DISPLEJ
			SAVE_STATE = 0xb4,

//*************************** KOMANDE TESTIRANJA
			TEHN_PRINT = 0x42,
			TEHN_EXEC = 0x43,

			//******************* vrednosti dugmadi
			TASTER_1 = 0x85,
			TASTER_2 = 0x86,
			TASTER_3 = 0x87,
			TASTER_4 = 0x88,
			TASTER_5 = 0x89,
			TASTER_6 = 0x8a,
			TASTER_7 = 0x8b,
			TASTER_8 = 0x8c,
			TASTER_9 = 0x8d,
			TASTER_0 = 0x8e,
			TASTER_Z = 0x8f,
			TASTER_X = 0x90,
			TASTER_MENI = 0x91,
			TASTER_PLU = 0x92,
			TASTER_TRAKA_R = 0x93,
			TASTER_TRAKA_K = 0x94,
			TASTER_STORNO = 0x95,
			TASTER_C = 0x96,
			TASTER_DNEVNI = 0x97,
			TASTER_PERIOD = 0x98,
			TASTER_SHIFT = 0x99,
			TASTER_PROG_PLU = 0x9a,
			TASTER_POPUST = 0x9b,
			TASTER_VIRMAN = 0x9c,
			TASTER_CHECK = 0x9d,
			TASTER_CARD = 0x9e,
			TASTER_MEDjUZBIR = 0x9f,
			TASTER_UKUPNO = 0xa0,
			TASTER_PLU_1 = 0xa1,
			TASTER_PLU_2 = 0xa2,
			TASTER_PLU_3 = 0xa3,
			TASTER_PLU_4 = 0xa4,
			TASTER_PLU_5 = 0xa5,
			TASTER_PLU_6 = 0xa6,
			TASTER_PLU_7 = 0xa7,
			TASTER_PLU_8 = 0xa8,
			TASTER_PLU_9 = 0xa9,
			TASTER_PLU_0 = 0xaa,
			TASTER_OPTION_1 = 0xab,
			TASTER_OPTION_2 = 0xac,
			TASTER_OPTION_3 = 0xad,

			//******************* meniji displeja
			_0_MENU_DISPLAY_DEFAULT = 0 * 10000,

			_1_MENU_DISPLAY_SALE = 1 * 10000,
			_2_MENU_DISPLAY_REPORTS = 2 * 10000,
			_3_MENU_DISPLAY_PROG = 3 * 10000,
			_4_MENU_DISPLAY_TESTING = 4 * 10000,

			_21_MENU_DISPLAY_DAILY = 2 * 10000 + 1 * 1000,
			_22_MENU_DISPLAY_CURR_STATE = 2 * 10000 + 2 * 1000,
			_23_MENU_DISPLAY_PERIOD = 2 * 10000 + 3 * 1000,
			_24_MENU_DISPLAY_STOR_REPORT = 2 * 10000 + 4 * 1000,
			_25_MENU_DISPLAY_CASHIER_REPORT = 2 * 10000 + 5 * 1000,
			_26_MENU_DISPLAY_ART_REPORT = 2 * 10000 + 6 * 1000,
			_27_MENU_DISPLAY_DEL_CASHIER_SALE = 2 * 10000 + 7 * 1000,
			_28_MENU_DISPLAY_DEL_ART_SALE = 2 * 10000 + 8 * 1000,

			_31_MENU_DISPLAY_PROG_CASH_PARAM = 3 * 10000 + 1 * 1000,
			_32_MENU_DISPLAY_PROG_VAT = 3 * 10000 + 2 * 1000,
			_33_MENU_DISPLAY_PROG_COMMUNICATION = 3 * 10000 + 3 * 1000,
			_34_MENU_DISPLAY_PROG_ARTS = 3 * 10000 + 4 * 1000,
			_35_MENU_DISPLAY_PROG_CASHIER = 3 * 10000 + 5 * 1000,
			_36_MENU_DISPLAY_PROG_DEP = 3 * 10000 + 6 * 1000,

			_41_MENU_DISPLAY_TEST_PRINTER = 4 * 10000 + 1 * 1000,
			_42_MENU_DISPLAY_TEST_DISPLAY = 4 * 10000 + 2 * 1000,
			_43_MENU_DISPLAY_TEST_KEYBOARD = 4 * 10000 + 3 * 1000,
			_44_MENU_DISPLAY_TEST_COM_PORT = 4 * 10000 + 4 * 1000,
			_45_MENU_DISPLAY_TEST_LAN = 4 * 10000 + 5 * 1000,
			_46_MENU_DISPLAY_TEST_FISC_MEM = 4 * 10000 + 6 * 1000,
			_47_MENU_DISPLAY_TEST_RAM_MEM = 4 * 10000 + 7 * 1000,
			_48_MENU_DISPLAY_TEST_GPRS = 4 * 10000 + 8 * 1000,
			_49_MENU_DISPLAY_TEST_SOUND = 4 * 10000 + 9 * 1000,

			_311_MENU_DISPLAY_PROG_TIME = 3 * 10000 + 1 * 1000 + 1 * 100,
			_312_MENU_DISPLAY_PROG_HEADER = 3 * 10000 + 1 * 1000 + 2 * 100,
			_313_MENU_DISPLAY_PROG_ADVERT = 3 * 10000 + 1 * 1000 + 3 * 100,
			_314_MENU_DISPLAY_PROG_PRINTER = 3 * 10000 + 1 * 1000 + 4 * 100,

			_321_MENU_DISPLAY_ENTER_VAT_1 = 3 * 10000 + 2 * 1000 + 1 * 100,
			_322_MENU_DISPLAY_ENTER_VAT_2 = 3 * 10000 + 2 * 1000 + 2 * 100,
			_323_MENU_DISPLAY_ENTER_VAT_3 = 3 * 10000 + 2 * 1000 + 3 * 100,
			_324_MENU_DISPLAY_ENTER_VAT_4 = 3 * 10000 + 2 * 1000 + 4 * 100,
			_325_MENU_DISPLAY_ENTER_VAT_5 = 3 * 10000 + 2 * 1000 + 5 * 100,
			_326_MENU_DISPLAY_ENTER_VAT_6 = 3 * 10000 + 2 * 1000 + 6 * 100,
			_327_MENU_DISPLAY_ENTER_VAT_7 = 3 * 10000 + 2 * 1000 + 7 * 100,
			_328_MENU_DISPLAY_ENTER_VAT_8 = 3 * 10000 + 2 * 1000 + 8 * 100,
			_329_MENU_DISPLAY_ENTER_VAT_9 = 3 * 10000 + 2 * 1000 + 9 * 100,

			_331_MENU_DISPLAY_PROG_BCR = 3 * 10000 + 3 * 1000 + 1 * 100,
			_332_MENU_DISPLAY_PROG_PC_PORT = 3 * 10000 + 3 * 1000 + 2 * 100,
			_333_MENU_DISPLAY_PROG_LAN = 3 * 10000 + 3 * 1000 + 3 * 100,
			_334_MENU_DISPLAY_GPRS = 3 * 10000 + 3 * 1000 + 4 * 100,

			_341_MENU_DISPLAY_ENTER_ART_BRC = 3 * 10000 + 4 * 1000 + 1 * 100,
			_342_MENU_DISPLAY_ENTER_ART_CODE = 3 * 10000 + 4 * 1000 + 2 * 100,
			_343_MENU_DISPLAY_ENTER_ART_NAME = 3 * 10000 + 4 * 1000 + 3 * 100,
			_344_MENU_DISPLAY_ENTER_ART_PRICE = 3 * 10000 + 4 * 1000 + 4 * 100,
			_345_MENU_DISPLAY_ENTER_ART_VAT = 3 * 10000 + 4 * 1000 + 5 * 100,
			_346_MENU_DISPLAY_ENTER_ART_MES = 3 * 10000 + 4 * 1000 + 6 * 100,
			_347_MENU_DISPLAY_ENTER_ART_DEP = 3 * 10000 + 4 * 1000 + 7 * 100,

			_351_MENU_DISPLAY_ENTER_KASHIER_No = 3 * 10000 + 5 * 1000 + 1 * 100,
			_352_MENU_DISPLAY_ENTER_KASHIER_NAME = 3 * 10000 + 5 * 1000 + 2 * 100,
			_353_MENU_DISPLAY_ENTER_KASHIER_CODE = 3 * 10000 + 5 * 1000 + 3 * 100,

			_361_MENU_DISPLAY_ENTER_DEP_No = 3 * 10000 + 6 * 1000 + 1 * 100,
			_362_MENU_DISPLAY_ENTER_DEP_NAME = 3 * 10000 + 6 * 1000 + 2 * 100,


			_3111_MENU_DISPLAY_ENTER_TIME = 3 * 10000 + 1 * 1000 + 1 * 100 + 1 * 10,

			_3121_MENU_DISPLAY_ENTER_HEADER = 3 * 10000 + 1 * 1000 + 2 * 100 + 1 * 10,
			_3122_MENU_DISPLAY_ENTER_HEADER = 3 * 10000 + 1 * 1000 + 2 * 100 + 2 * 10,
			_3123_MENU_DISPLAY_ENTER_HEADER = 3 * 10000 + 1 * 1000 + 2 * 100 + 3 * 10,
			_3124_MENU_DISPLAY_ENTER_HEADER = 3 * 10000 + 1 * 1000 + 2 * 100 + 4 * 10,

			_3131_MENU_DISPLAY_ENTER_ADVERT = 3 * 10000 + 1 * 1000 + 3 * 100 + 1 * 10,
			_3132_MENU_DISPLAY_ENTER_ADVERT = 3 * 10000 + 1 * 1000 + 3 * 100 + 2 * 10,
			_3133_MENU_DISPLAY_ENTER_ADVERT = 3 * 10000 + 1 * 1000 + 3 * 100 + 3 * 10,
			_3134_MENU_DISPLAY_ENTER_ADVERT = 3 * 10000 + 1 * 1000 + 3 * 100 + 4 * 10,

			_3141_MENU_DISPLAY_ENTER_PRINT_MAGNITUDE = 3 * 10000 + 1 * 1000 + 4 * 100 + 1 * 10,
			_3142_MENU_DISPLAY_ENTER_PRINT_SPEED = 3 * 10000 + 1 * 1000 + 4 * 100 + 2 * 10,
			_3143_MENU_DISPLAY_ENTER_FOOT_LENGHT = 3 * 10000 + 1 * 1000 + 4 * 100 + 3 * 10,

			_3311_MENU_DISPLAY_ENTER_BCR_PARAM = 3 * 10000 + 3 * 1000 + 1 * 100 + 1 * 10,

			_3321_MENU_DISPLAY_ENTER_PC_PORT_PARAM = 3 * 10000 + 3 * 1000 + 2 * 100 + 1 * 10,

			_3331_MENU_DISPLAY_ENTER_LAN_PORT = 3 * 10000 + 3 * 1000 + 3 * 100 + 1 * 10,
			_3332_MENU_DISPLAY_ENTER_LAN_ADDRESS = 3 * 10000 + 3 * 1000 + 3 * 100 + 2 * 10,
			_3333_MENU_DISPLAY_ENTER_LAN_USER = 3 * 10000 + 3 * 1000 + 3 * 100 + 3 * 10,

			_3341_MENU_DISPLAY_ENTER_GPRS_APN = 3 * 10000 + 3 * 1000 + 4 * 100 + 1 * 10,
			_3342_MENU_DISPLAY_ENTER_GPRS_APN_USER = 3 * 10000 + 3 * 1000 + 4 * 100 + 2 * 10,
			_3343_MENU_DISPLAY_ENTER_GPRS_APN_PASS = 3 * 10000 + 3 * 1000 + 4 * 100 + 3 * 10,
			_3344_MENU_DISPLAY_ENTER_GPRS_TIMEOUT  = 3 * 10000 + 3 * 1000 + 4 * 100 + 4 * 10,
			_3345_MENU_DISPLAY_ENTER_GPRS_SERVER_ADDR = 3 * 10000 + 3 * 1000 + 4 * 100 + 5 * 10,
			_3346_MENU_DISPLAY_ENTER_GPRS_SERVER_USER = 3 * 10000 + 3 * 1000 + 4 * 100 + 6 * 10,
			_3347_MENU_DISPLAY_ENTER_GPRS_SERVER_PASS = 3 * 10000 + 3 * 1000 + 4 * 100 + 7 * 10,
			_3348_MENU_DISPLAY_ENTER_GPRS_SERVER_CMD_PATH = 3 * 10000 + 3 * 1000 + 4 * 100 + 8 * 10,
			_3349_MENU_DISPLAY_ENTER_GPRS_SERVER_RESP_PATH = 3 * 10000 + 3 * 1000 + 4 * 100 + 9 * 10;


		/**
		 * Final but assigned in the static block rather than here; setBigCommand is applied to it
		 * there too.
		 */
		public static final Command bigInstance;

		public static final Command bigReturnInstance;

	/**
	 * Created by field initializers. instance and testInstance keep bigCommand false.
	 */
	public static final Command instance = new Command(),
			testInstance = new Command(),
			testBigInstance = new Command();

	/**
	 * Static initializers run in textual order, so this block runs after the field initializers
	 * above and testBigInstance already exists. Moving the block above that declaration would
	 * leave the reference null here and fail class initialization.
	 */
	static
	{
		bigInstance = new Command();
		bigInstance.setBigCommand();
		bigReturnInstance = new Command();
		bigReturnInstance.setBigCommand();
		testBigInstance.setBigCommand();
	}

	/**
	 * Writes the four bytes of push, least significant first: 0x12345678 becomes 78 56 34 12 at
	 * pos..pos+3, and pos advances by 4. The signed shift does not matter, since only four bytes
	 * are taken.
	 */
	public void addInt(int push)
	{
		for(int i = 0; i < 4; i++)
		{
			array[pos++] = (byte) push;
			push >>= 8;
		}
	}

	/**
	 * Writes only the low 16 bits, least significant first. 0x1234 gives 34 12, and 70000
	 * (0x11170) gives 70 11, dropping the top bit.
	 */
	public void addShort(int push)
	{
		for(int i = 0; i < 2; i++, push >>= 8)
		{ array[pos++] = (byte) push; }
	}

	/**
	 * Stores the declared length without checking it against pos or the buffer size.
	 */
	public void setLength(int value)
	{
		len = value;
	}

	/**
	 * Moves the cursor without bounds checks. It also changes the limit the bounded getters
	 * accept, so a value past the written data lets them read older bytes.
	 */
	public void setPos(int set)
	{ pos = set; }

	/**
	 * Writes all eight bytes of value, least significant first, and advances pos by 8.
	 */
	public void addLong(long value)
	{
		int end = 8;
		for(int i = 0; i < end; i++, value >>= 8)
		{
			array[pos++] = (byte) value;
		}
	}

	/**
	 * Writes the lowest len bytes, least significant first: 0x0102030405 with len 3 gives 05 04
	 * 03. A len of 0 writes nothing. Past eight bytes, the signed shift fills with 0x00 for
	 * non-negative values and 0xFF for negative ones.
	 */
	public void addLong(long value, int len)
	{
		for(int i = 0; i < len; i++, value >>= 8)
		{
			array[pos++] = (byte) value;
		}
	}

	/**
	 * The second test alone decides the outcome: all four bytes must lie below pos. With pos 6,
	 * getInt(2) reads indices 2..5 and getInt(3) throws. Each byte is masked before shifting, so
	 * no sign extension occurs, but a top byte of 0x80 or more still makes the int negative.
	 */
	public int getInt(int pos)
	{
		if(pos > this.pos || pos + 4 > this.pos)throw arrExc;
		int value = array[pos++] & 0xff;
		value |= (array[pos++] & 0xff) << 8;
		value |= (array[pos++] & 0xff) << 16;
		value |= (array[pos++] & 0xff) << 24;
		return value;
	}

	/**
	 * Checks against the array size only, not pos, so it can return bytes written before the last
	 * reset. The result is 0..255.
	 */
	public int getByte(int pos)
	{ return array[pos] & 0xff; }


	/**
	 * Both bytes must lie below pos: with pos 4, getShort(2) reads indices 2 and 3, while
	 * getShort(3) throws. The result is unsigned, 0..65535.
	 */
	public int getShort(int pos)
	{
		if(pos >= this.pos || pos + 1 >= this.pos)throw arrExc;
		int ret = array[pos++] & 0xff;
		ret |= (array[pos++] & 0xff) << 8;
		return ret;
	}


	/**
	 * Reads eight little-endian bytes, so pos + 8 must not exceed the write cursor.
	 */
	public long getLong(int pos)
	{ return getLong(pos, 8); }


	/**
	 * Requires pos below the cursor even when len is 0, and pos + len no greater than it. Each
	 * byte is masked and shifted into place before being OR-ed in, so the value is not
	 * sign-extended: four 0xFF bytes give 4294967295, not -1.
	 */
	public long getLong(int pos, int len)
	{
		if(pos >= this.pos || pos + len > this.pos)throw arrExc;

		long value = 0;
		for(int i = 0; i < len; i++)
		{
			long pom = array[pos++] & 0xff;
			pom = pom << (i * 8);
			value |= pom;
		}
		return value;
	}
}
