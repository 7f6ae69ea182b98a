/*
 * Turns numeric result codes from the register's commands into a thrown exception that carries a
 * readable message. One static object, instanceMain, is the only instance ever built. Callers
 * either set its code through getErrorInstance or call setError, which stores the code, picks a
 * message and throws that same object. Most messages come from LanguageStrings by a key of the
 * form ERROR_ plus the constant name, some are fixed literals, and numbers without a case get a
 * generic text. Because every caller shares the one object, its code and message are whatever the
 * last call left there.
 */
package cashRegister;

import objects.lang.LanguageStrings;

/**
 * Extends Exception, so the throw in setError is checked and each caller of setError must catch or
 * declare CommandsErrors.
 */
public class CommandsErrors extends Exception {

	/**
	 * Codes 10 to 28 cover article records and single-value checks. setError matches on these
	 * numbers, so changing a value changes which message that number yields.
	 */
	public static final int ARTICLE_EXISTS_WITH_ANOTHER_CODE_BARCODE = 10;
	public static final int ARTICLE_CODE_NOT_VALID = 11;
	public static final int ARTICLE_PRICE_NOT_VALID = 12;
	public static final int ARTICLE_DEP_NOT_VALID = 13;
	public static final int ARTICLE_VAT_NOT_VALID = 14;
	public static final int ARTICLE_MES_NOT_VALID = 15;
	public static final int ARTICLE_CODE_BARCODE_NOT_VALID = 16;
	public static final int ARTICLE_BARCODE_NOT_VALID = 17;
	public static final int ARTICLE_NOT_EXISTS= 18;
	public static final int ARTICLE_BASE_FULL= 19;
	public static final int ARTICLE_DESC_IS_EMPTY= 20;
	public static final int VALUE_NOT_CORRECT= 21;
	public static final int VALUE_NOT_DEFINED= 22;
	public static final int VALUE_IS_SAME= 23;
	public static final int VALUE_IS_DELETED= 24;
	/**
	 * setError still throws for this code, so even this outcome reaches callers through a catch.
	 * Its lookup key is ERROR_TEST_SUCCESFULL rather than ERROR_ plus the constant name.
	 */
	public static final int TEST_SUCCEED= 25;
	public static final int VALUE_IS_DEFINED= 26;
	public static final int PASSWORD_EXISTS= 27;
	public static final int VALUE_CAN_NOT_BE_CHANGED= 28;

	/**
	 * Codes 31 to 39 each have their own LanguageStrings key in setError.
	 */
	public static final int FISCAL_BILL_STARTED= 31;
	public static final int FISCAL_DAY_STARTED= 32;
	public static final int FISCAL_BAD_AMOUNT_VALUE= 33;
	public static final int FISCAL_RECEIPT_MUST_BE_ENDED= 34;
	public static final int FISCAL_VAT_NOT_DEFINED= 35;
	public static final int FISCAL_FINANCE_TOO_SMALL= 36;
	public static final int FISCAL_FINANCE_TOO_BIG_VALUE= 37;
	public static final int FISCAL_BILL_NOT_STARTED= 38;
	public static final int FISCAL_DAILY_REPORT_HAS_TO_BE_EXECUTED= 39;

	public static final int PICTURE_ALREADY_DEFINED= 42;
	public static final int BASE_IS_EMPTY= 43;
	public static final int NOT_FREE_SPACE= 50;
	public static final int TABLE_NOT_VALID_NUMBER= 51;
	public static final int WRONG_STATION_NUMBER= 52;
	public static final int FIRST_COMMANDS_MISSING= 53;
	public static final int TABLE_CANT_BE_ACCEPTED= 54;
	public static final int TABLE_DESCRIPTION_NOT_DEFINED= 55;
	
	public static final int FISCAL_CRITIC_RESETS= 66;
	public static final int FISCAL_CRITIC_VATS= 67;
	public static final int FISCAL_CRITIC_DAILY= 68;

	public static final int JUMPER_IS_NOT_PRESENT= 75;
	public static final int TIME_CANT_BE_ADJUSTED= 76;
	public static final int NOT_CORRECT_TIME= 77;
	public static final int JUMPER_IS_PRESENT= 78;
	public static final int PASSWORD_ALREADY_EXISTS= 79;
	public static final int HAVE_TO_LOG= 80;
	public static final int HAVE_NO_PERMISION= 81;
	public static final int SUB_COMMAND_NOT_EXISTS= 82;
	/**
	 * Shares the value 84 with JOURNAL_IS_FULL. setError has a case only for JOURNAL_IS_FULL, so
	 * setError(PRINT_JOURNAL) produces the journal-full message.
	 */
	public static final int PRINT_JOURNAL= 84;
	
	public static final int STORNO_NOT_COMPLETE_EXECUTED= 99;
	public static final int BUSY= 100;
	public static final int COMMAND_LEN_NOT_APPROPRIATE= 101;
	public static final int COMMAND_NOT_EXISTS= 102;
	public static final int COMMAND_CANT_BE_EXECUTED= 103;
	public static final int LAST_ARTICLE_IN_BASE= 104;

	
	public static final int PRINTER_ERROR_TERMAL_TOO_HOT= 217;
	public static final int PRINTER_ERROR_PAPER_OUT= 218;
	public static final int PRINTER_ERROR_HEAD_UP= 219;
	/**
	 * Sits at 65, outside the 217 to 228 range used by the other device codes around it. setError
	 * gives it the same message as PRINTER_ERROR_HEAD_UP through a shared case.
	 */
	public static final int PRINTER_ERROR_HEAD_UP2= 65;
	public static final int MEMORY_ERROR= 220;
	public static final int FISCAL_MEMORY_FULL= 221;
	public static final int FISCAL_MEMORY_ERROR= 222;
	public static final int FISCAL_MEMORY_FISCALIZED= 223;
	public static final int FISCAL_MEMORY_PIB_NOT_CORRECT= 224;
	public static final int DISPLAY_ERROR= 225;
	public static final int KEYBOARD_ERROR= 226;
	public static final int MODEM_ERROR= 227;
	public static final int MODEM_CANT_BE_DETECTED= 228;

	/**
	 * Equal to NEED_TO_RESET (235). setError has only a NEED_TO_RESET case, so this constant
	 * yields the ERROR_NEED_TO_RESET text.
	 */
	public static final int FISCAL_RESET_HAS_TO_BE_EXECUTED= 235;

	public static final int TIME_ERROR= 117;

	
	public static final int FISCALISATION= 231;
	public static final int READ_ERROR= 232;

	public static final int NEED_TO_RESET= 235;
	/**
	 * 88888 lies far outside the other ranges and has its own lookup key in setError.
	 */
	public static final int RESET_PROGRAM= 88888;
	
	/**
	 * Codes 29, 30, 40 and 44 to 47 fill gaps between the earlier groups. setError gives them
	 * fixed English literals instead of LanguageStrings lookups.
	 */
	public static final int JOURNAL_IS_EMPTY= 29;
	public static final int JOURNAL_HAS_TO_BE_READ_OR_PRINTED= 30;
	
	public static final int FISCAL_RESET_HAS_TO_BE_EXECUTED_GPRS= 40;

	public static final int WAIT= 44;
	public static final int VALUE_IS_FLASH_NOT_RIGHT_RECORDED= 45;
	public static final int JOURNAL_KEY_IS_NOT_VALID= 46;
	public static final int JOURNAL_KEY_IS_NOT_SET= 47;
	
	/**
	 * Codes 60, 61, 69 and 83 to 85 also get literal messages in setError rather than
	 * LanguageStrings keys.
	 */
	public static final int REFUND_RECEIPT= 60;
	public static final int NOT_ENOUGH_MONEY_IN_CASH= 61;

	public static final int FISCAL_TEHN_CRITIC_TIME= 69;
	public static final int FEATURE_NOT_INSTALLED= 83;
	public static final int JOURNAL_IS_FULL= 84;
	public static final int JOURNAL_NEAR_FULL= 85;

	
	/**
	 * Created during class initialisation through the private constructor. Every code path hands
	 * out this one object, so its fields act as shared global state. Throwable records its stack
	 * trace when constructed, so each throw carries the trace from that initialisation rather than
	 * from the throwing call.
	 */
	public static final CommandsErrors instanceMain= new CommandsErrors();	
	/**
	 * Written only by setError. It stays null until the first setError call, and getErrorInstance
	 * leaves it unchanged.
	 */
	private String errMessage;
	/**
	 * Starts at 100, the BUSY value, so getNumError reports BUSY before any code is set.
	 */
	private int n = 100;

	/**
	 * Private, so instanceMain is the only instance and other classes must go through
	 * getErrorInstance or setError.
	 */
	private CommandsErrors() {
		super();
	}
	
	/**
	 * Overwrites the shared code and returns the shared object without throwing. The message is
	 * not refreshed, so getMessage on the result still gives what the last setError chose, or
	 * null. Example: after setError(18) then getErrorInstance(52), getNumError returns 52 while
	 * getMessage still returns the article-not-exists text.
	 */
	public static CommandsErrors getErrorInstance(int n) {
		instanceMain.n= n;
    return instanceMain;
	}

	/**
	 * Never returns normally: it records numErr, fills errMessage for it and throws this instance.
	 * A call such as instanceMain.setError(CommandsErrors.BUSY) therefore updates the shared state
	 * and raises the exception in one step.
	 */
	public final void setError(int numErr) throws CommandsErrors{
		n= numErr;
		// A switch allows only one label per value, so each duplicated number (84 and 235) reaches
		// a single case.
		switch(n) {
			case ARTICLE_EXISTS_WITH_ANOTHER_CODE_BARCODE : errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_EXISTS_WITH_ANOTHER_CODE_BARCODE");
			break; 
			case ARTICLE_CODE_NOT_VALID :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_CODE_NOT_VALID");
				break; 
			case ARTICLE_PRICE_NOT_VALID :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_PRICE_NOT_VALID");
			break; 
			case ARTICLE_DEP_NOT_VALID :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_DEP_NOT_VALID");
			break; 
			case ARTICLE_VAT_NOT_VALID :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_VAT_NOT_VALID");
			break; 
			case ARTICLE_MES_NOT_VALID :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_MES_NOT_VALID");
			break; 
			case ARTICLE_CODE_BARCODE_NOT_VALID :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_CODE_BARCODE_NOT_VALID");
			break; 
			case ARTICLE_BARCODE_NOT_VALID :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_BARCODE_NOT_VALID");
			break; 
			case ARTICLE_NOT_EXISTS :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_NOT_EXISTS");
			break;
			case ARTICLE_BASE_FULL :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_BASE_FULL");
			break;
			case ARTICLE_DESC_IS_EMPTY :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_ARTICLE_DESC_IS_EMPTY");
			break;
			case VALUE_NOT_CORRECT :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_VALUE_NOT_CORRECT");
			break;
			case VALUE_NOT_DEFINED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_VALUE_NOT_DEFINED");
			break;
			case VALUE_IS_SAME :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_VALUE_IS_SAME");
			break;
			case VALUE_IS_DELETED : 
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_VALUE_IS_DELETED");
			break;
			case TEST_SUCCEED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_TEST_SUCCESFULL");
			break;
			case VALUE_IS_DEFINED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_VALUE_IS_DEFINED");
			break;
			case PASSWORD_EXISTS :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_PASSWORD_EXISTS");
			break;
			case VALUE_CAN_NOT_BE_CHANGED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_VALUE_CAN_NOT_BE_CHANGED");
			break;
			// Literal text here rather than a LanguageStrings key, like the other literal cases
			// below.
			case JOURNAL_IS_EMPTY :
				errMessage= "Journal is empty!";
			break;
			case JOURNAL_HAS_TO_BE_READ_OR_PRINTED :
				errMessage= "Read journal!";
			break;
			case FISCAL_BILL_STARTED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_BILL_STARTED");
			break;
			case FISCAL_DAY_STARTED : 
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_DAY_STARTED");
			break;
			case FISCAL_BAD_AMOUNT_VALUE :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_BAD_AMOUNT_VALUE");
			break;
			case FISCAL_RECEIPT_MUST_BE_ENDED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_RECEIPT_MUST_BE_ENDED");
			break;
			case FISCAL_VAT_NOT_DEFINED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_VAT_NOT_DEFINED");
			break;
			case FISCAL_FINANCE_TOO_SMALL :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_FINANCE_TOO_SMALL");
			break;
			case FISCAL_FINANCE_TOO_BIG_VALUE :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_FINANCE_TOO_BIG_VALUE");
			break;
			case FISCAL_BILL_NOT_STARTED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_BILL_NOT_STARTED");
			break;
			case FISCAL_DAILY_REPORT_HAS_TO_BE_EXECUTED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_DAILY_REPORT_HAS_TO_BE_EXECUTED");
			break;
			case FISCAL_RESET_HAS_TO_BE_EXECUTED_GPRS :
				errMessage= "GPRS fiscal reset has to be executed!";
			break;
			case PICTURE_ALREADY_DEFINED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_PICTURE_ALREADY_DEFINED");
			break;
			case BASE_IS_EMPTY :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_BASE_IS_EMPTY");
			break; 
			case WAIT :
				errMessage= "Wait! Device is busy.";
			break; 
			case VALUE_IS_FLASH_NOT_RIGHT_RECORDED :
				errMessage= "Incorect flash record!";
			break;
			case JOURNAL_KEY_IS_NOT_VALID :
				errMessage= "Journal key is not valid!";
			break;
			case JOURNAL_KEY_IS_NOT_SET :
				errMessage= "Journal key is not set!";
			break;
			// Codes 50 to 55 use fixed non-English literals, not LanguageStrings lookups.
			case NOT_FREE_SPACE :
				errMessage= "Nema dovoljno prazne memorije";
			break;
			case TABLE_NOT_VALID_NUMBER :
				errMessage= "Pogresan broj tabele";
			break;
			case WRONG_STATION_NUMBER :
				errMessage= "Pogresan broj stanice";
			break;
			case FIRST_COMMANDS_MISSING :
				errMessage= "Nedostaje prva komanda";
			break;
			case TABLE_CANT_BE_ACCEPTED :
				errMessage= "Tabela nije prihvacena";
			break;
			case TABLE_DESCRIPTION_NOT_DEFINED: 
				errMessage= "Ime tabele nije definisano";
			break;
			case REFUND_RECEIPT :
				errMessage= "Refound receipt!";
			break;
			case NOT_ENOUGH_MONEY_IN_CASH :
				errMessage= "Not enough money in the cash!";
			break;
			// Fall-through: both 65 and 219 end with the head-up message.
			case PRINTER_ERROR_HEAD_UP2 :
			case PRINTER_ERROR_HEAD_UP :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_PRINTER_ERROR_HEAD_UP");
			break; 
			case FISCAL_CRITIC_RESETS :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_CRITIC_RESETS");
			break;
			case FISCAL_CRITIC_VATS :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_CRITIC_VATS");
			break;
			case FISCAL_CRITIC_DAILY :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_CRITIC_DAILY");
			break;
			case FISCAL_TEHN_CRITIC_TIME :
				errMessage= "Critic time to technical service!";
			break;
			case JUMPER_IS_NOT_PRESENT :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_JUMPER_IS_NOT_PRESENT");
			break;
			case TIME_CANT_BE_ADJUSTED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_TIME_CANT_BE_ADJUSTED");
			break;
			case NOT_CORRECT_TIME :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_NOT_CORRECT_TIME");
			break;
			case JUMPER_IS_PRESENT :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_JUMPER_IS_PRESENT");
			break;
			case PASSWORD_ALREADY_EXISTS :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_PASSWORD_ALREADY_EXISTS");
			break;
			case HAVE_TO_LOG :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_HAVE_TO_LOG");
			break;
			case HAVE_NO_PERMISION :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_HAVE_NO_PERMISION");
			break;
			case SUB_COMMAND_NOT_EXISTS :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_SUB_COMMAND_NOT_EXISTS");
			break;
			case FEATURE_NOT_INSTALLED:
				errMessage= "Feature is not instaled!";
			break;
			case JOURNAL_IS_FULL:
				errMessage= "Journal is full. Read jounal!";
			break;
			case JOURNAL_NEAR_FULL:
				errMessage= "Journal is near end. Read jounal!";
			break;
			case STORNO_NOT_COMPLETE_EXECUTED:
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_STORNO_NOT_COMPLETE_EXECUTED");
			break;
			case BUSY :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_BUSY");
			break; 
			case COMMAND_LEN_NOT_APPROPRIATE :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_COMMAND_LEN_NOT_APPROPRIATE");
			break; 
			case COMMAND_NOT_EXISTS :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_COMMAND_NOT_EXISTS");
			break; 
			case COMMAND_CANT_BE_EXECUTED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_COMMAND_CANT_BE_EXECUTED");
			break;
			case LAST_ARTICLE_IN_BASE :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_LAST_ARTICLE_IN_BASE");
			break;
			case PRINTER_ERROR_TERMAL_TOO_HOT :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_PRINTER_ERROR_TERMAL_TOO_HOT");
			break;
			case PRINTER_ERROR_PAPER_OUT :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_PRINTER_ERROR_PAPER_OUT");
			break;
			case MEMORY_ERROR :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_MEMORY_ERROR");
			break;
			case FISCAL_MEMORY_FULL :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_MEMORY_FULL");
			break;
			case FISCAL_MEMORY_ERROR :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_MEMORY_ERROR");
			break;
			case FISCAL_MEMORY_FISCALIZED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_MEMORY_FISCALIZED");
			break;
			case FISCAL_MEMORY_PIB_NOT_CORRECT :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCAL_MEMORY_PIB_NOT_CORRECT");
			break;
			case DISPLAY_ERROR :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_DISPLAY_ERROR");
			break;
			case KEYBOARD_ERROR :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_KEYBOARD_ERROR");
			break;
			case MODEM_ERROR :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_MODEM_ERROR");
			break;
			case MODEM_CANT_BE_DETECTED :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_MODEM_CANT_BE_DETECTED");
			break;
			case TIME_ERROR :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_TIME_ERROR");
			break;
			case READ_ERROR :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_READ_ERROR");
			break; 
			case FISCALISATION :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_FISCALISATION");
			break; 
			case NEED_TO_RESET :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_NEED_TO_RESET");
			break;
			case RESET_PROGRAM :
				errMessage= LanguageStrings.getInstance().getStringByName("ERROR_RESET_PROGRAM");
			break; 
			// Any number without a case gets a generic text naming it; for example, setError(5)
			// sets "ERROR: 5". Every constant declared above has a matching case, so only numbers
			// without a constant reach this branch.
			default: errMessage= "ERROR: "+n;
		}
		// Throws the shared object itself, so whatever a catch holds is instanceMain, and later
		// calls change the code and message it reports.
		throw this;
	}
	/**
	 * Returns the last code stored by setError or getErrorInstance, or 100 before either is
	 * called.
	 */
	public final int getNumError() {
		return n;
	}

	/**
	 * Returns the text chosen by the latest setError, or null before any. Throwable's
	 * getLocalizedMessage and toString go through this method, so they show the same text.
	 */
	@Override
	public String getMessage() {
		return errMessage;
	}

}
