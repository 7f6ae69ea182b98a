/*
 * Contract for objects that write themselves through an XmlFileWriter and load themselves from a
 * File.
 */
package util.XML;

import java.io.File;

public interface XmlObject {
	public void writeToXML(XmlFileWriter xmlWriter) throws Exception;
	public void readFromXML(File file) throws Exception;
}
