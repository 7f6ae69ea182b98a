/*
 * Writes text to a character stream and puts two spaces per nesting level at the start of each
 * line, tracking the depth and whether the last output ended a line; compileString escapes XML
 * special characters for text placed in that output.
 */
package util.XML;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class XmlFileWriter 
{
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private OutputStreamWriter out;

    private static final String INDENT = "  ";
    private int currentIndent;
    /**
     * True until something is written on the current line, so the indent is added once per line,
     * before its first piece of text.
     */
    private boolean newLine = true;


    public XmlFileWriter(OutputStreamWriter newOut)
    {
        out = newOut;
    }

    public void indent()
    {
        currentIndent++;
    }

    public void unintent()
    {
        currentIndent--;
    }


    public void write(String s) throws IOException
    {
        if (newLine)
        {
            // A depth of zero or below writes no indent.
            for (int i = 0; i < currentIndent; i++)
                out.write(INDENT);
        }
        out.write(s);
        newLine = false;
    }

    public void writeLn(String s) throws IOException
    {
        write(s);
        out.write(LINE_SEPARATOR);
        newLine = true;
    }
    public static String compileString(String text) 
    {
    	// Null, empty, or the text "null" in any letter case all give an empty string; otherwise,
    	// for example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    	if(text==null || text.equalsIgnoreCase("null") || text.length()<=0)
    		return "";
    	// The ampersand must be replaced first; otherwise the entities added below would be
    	// escaped a second time, for example "<" becoming "&amp;lt;".
    	String patternStr = "&";
        String replaceStr = "&amp;";
        text = text.replaceAll(patternStr, replaceStr);
    	patternStr = "<";
        replaceStr = "&lt;";
        text = text.replaceAll(patternStr, replaceStr);
        patternStr = ">";
        replaceStr = "&gt;";
        text = text.replaceAll(patternStr, replaceStr);
        patternStr = "'";
        replaceStr = "&#39;";
        text = text.replaceAll(patternStr, replaceStr);
        patternStr = "\"";
        replaceStr = "&quot;";
        text = text.replaceAll(patternStr, replaceStr);
    	return text;
    }

}
