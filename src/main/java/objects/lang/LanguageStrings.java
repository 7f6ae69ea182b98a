/*
 * Looks up interface strings in the languages.xml resource for the language chosen in Settings and
 * caches each one in a static field on first use. readAll must run before any getter, because it
 * parses the resource and selects the language element that getStringByName searches.
 */
package objects.lang;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import objects.Settings;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.XML.XmlFileWriter;

public class LanguageStrings {
	
	private Element docEl;
	public static NodeList langNode;
	
	private static LanguageStrings instance;
	public static LanguageStrings getInstance() {
		if(instance==null)
			instance = new LanguageStrings();		
		return instance;
	}
	
	private LanguageStrings() {
		
	}
	
	public void writeToXML(XmlFileWriter writer) throws Exception {
		
	}
	
	public String getStringByName(String name) {
		// Takes the first element named after the current language, finds its first child whose
		// tag is the requested name, and returns that child's NAME attribute; if either element is
		// missing a NullPointerException results.
		NodeList dataNode = ((Element)langNode.item(0)).getElementsByTagName(name);			
		Element elem = (Element)dataNode.item(0);
		return elem.getAttribute("NAME");
	}

	public void readAll() {
		try {
			DocumentBuilderFactory dbf =  DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();		
			// The resource name is relative, so it is resolved against this class's package,
			// objects/lang.
			docEl = db.parse(getClass().getResourceAsStream("languages.xml")).getDocumentElement();
			// The language is read only here, so a later change in Settings needs another readAll
			// to take effect.
			langNode = docEl.getElementsByTagName(Settings.getInstance().getLanguage());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure to load the strings ends the process with status 1.
			System.exit(1);
		}
		
	}
	
	private static String yes = null;
	private static String no = null;
	
	/**
	 * The first lookup is kept for the life of the process; a later readAll with another language
	 * does not change a value already fetched.
	 */
	public static final String getNo() {
		if(no==null) {
			no = getInstance().getStringByName("NO");
		}
		return no;
	}
	
	public static final String getYes() {
		if(yes==null) {
			yes = getInstance().getStringByName("YES");
		}
		return yes;
	}
	
	private static String programIsBusy = null;
	private static String journalCanNotBeSavedToCash = null;
	private static String areYouSure = null;
	private static String success = null;
	private static String restart = null;
	
	public static final String getProgramIsBusy() {
		if(programIsBusy==null) {
			programIsBusy = getInstance().getStringByName("PROGRAM_IS_BUSY");
		}	
		return programIsBusy;
	}
	
	public static final String getJournalCanNotBeSavedToCash() {
		if(journalCanNotBeSavedToCash==null) {
			journalCanNotBeSavedToCash = getInstance().getStringByName("JOURNAL_CAN_NOT_BE_SAVED_TO_CASH");
		}	
		return journalCanNotBeSavedToCash;
	}
	
	public static final String getAreYouSure() {
		if(areYouSure==null) {
			areYouSure = getInstance().getStringByName("ARE_YOU_SURE");
		}	
		return areYouSure;
	}
	
	public static final String getSuccess() {
		if(success==null) {
			success = getInstance().getStringByName("SUCCESS");
		}	
		return success;
	}
	
	public static final String getRestart() {
		if(restart==null) {
			restart = getInstance().getStringByName("RESTART_PROGRAM");
		}	
		return restart;
	}
	
}
