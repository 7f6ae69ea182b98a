/*
 * Writes an XmlObject to a file as UTF-8 text and reads one back through a single lazily created
 * instance; the object does its own output through an XmlFileWriter and its own parsing of the
 * File.
 */
package util.XML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class XmlExecuter 
{
	private static XmlExecuter instance = null;
	private XmlExecuter()
	{
		
	}
	public static XmlExecuter getInstance()
	{
		if(instance == null)
			instance = new XmlExecuter();
		return instance;
	}

	public void write(XmlObject obj, String path) throws Exception
	{
		// A null object or a null or empty path returns silently, with no exception and no file
		// touched.
		if(obj==null || path == null || path.length()<=0)
			return;
		File file = new File(path);
        if (file.exists()) 
        	file.delete();
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        XmlFileWriter xmlWriter = new XmlFileWriter(out);
        obj.writeToXML(xmlWriter);
        out.close();
	}
	public void read(XmlObject obj, String path) throws Exception
	{
		if(obj==null || path == null || path.length()<=0)
			return;
		File file = new File(path);
		obj.readFromXML(file);
	}

}
