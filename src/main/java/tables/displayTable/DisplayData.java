/*
 * Holds a 256-entry display message table and moves it between memory, a serial device, XML and
 * raw byte streams. The shared data array keeps each entry's number as text plus two messages,
 * which the code checks or pads to 24 characters. programAllMessages and readAllMessages build
 * frames in the shared Command.bigInstance and exchange them through PortSerial. The XML and
 * stream methods read or write the same array in entry order, and several of them drive the shared
 * ProcessDialog progress bar.
 */
package tables.displayTable;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.ProcessDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.BufferByte;
import util.SysUtil;
import util.XML.XmlFileWriter;
import util.XML.XmlObject;
import util.comPort.ComObject;
import util.comPort.PortSerial;

public class DisplayData implements ComObject, XmlObject {
/**
 * Indexed as data[column][entry]: column 0 is the entry number, and columns 1 and 2 are the two
 * messages.
 */
public String data[][];
  public DisplayData() {
    // Messages start empty, so programAllMessages rejects a fresh object until texts of at least
    // 24 characters are loaded.
    data= new String[3][256];
    for (int i=0;i<256;i++) {
      data[0][i]=""+i;
      data[1][i]="";
      data[2][i]="";
    }
  }
  public void programAllMessages(int tableNum) throws Exception {
    programAllMessages(tableNum,false);
  }
  /**
   * With trim set, texts are trimmed after the length check, so strings shorter than 24 characters
   * can be sent.
   */
  public void programAllMessages(int tableNum,boolean trim) throws Exception {
    Command instance=Command.bigInstance;
    ProcessDialog pd=ProcessDialog.getInstance();
    pd.setMaximum(256);
    pd.setVisible(true);
    try {
      for (int i=0,err;i<256;) {
        // Each frame repeats the header: command 0, then the bytes 3, the index i of its first
        // entry, the table number and 0xff.
        instance.reset(); 
        instance.setCmd(0); 
        instance.addByte(3);
        instance.addByte(i);
        instance.addByte(tableNum);
        instance.addByte(0xff);
        // pack as many 48-byte message pairs as fit into one 512-byte frame
        for (;((instance.getPos()+48)<512)&&i<256;) {
          // A short text aborts the upload, but frames sent before it have already reached the
          // port.
          String s=data[1][i];
          if (s.length()<24) {
            throw new Exception("ERROR: Table is empty!");
          }
          if (trim) s=s.trim();
          SysUtil.formatForSend(s, instance);
          s=data[2][i];
          if (s.length()<24) {
            throw new Exception("ERROR: Table is empty!");
          }
          if (trim) s=s.trim();
          SysUtil.formatForSend(s, instance);
          i++;
          pd.increaseBar();
        }
        PortSerial port=PortSerial.getInstance();
        port.sendFrame(instance);
        port.receiveFrame(instance);
        // The first reply byte is an error code, recorded only for a nonzero reply command; the
        // loop goes on to the next batch either way.
        err = instance.getArray()[0] & 0xff;
        if (instance.getCmd() != 0 && err != 0) {
          CommandsErrors.instanceMain.setError(err);
        }
      }    
    } finally {
      pd.setVisible(false);
    }
  }

  /**
   * Requests from index i each time and advances i by however many 48-byte pairs the reply holds.
   */
  public void readAllMessages(int tableNum) throws Exception {
    Command instance=Command.bigInstance;
    ProcessDialog pd=ProcessDialog.getInstance();
    pd.setMaximum(256);
    pd.setVisible(true);
    try {
      for (int j,i=0,err;i<256;) {
        instance.reset(); 
        instance.setCmd(0); 
        instance.addByte(3);
        instance.addByte(i);
        instance.addByte(tableNum);
        instance.addByte(0xff);
        PortSerial port=PortSerial.getInstance();
        port.sendFrame(instance);
        // From here on, instance is the received frame, so the next request is built in that
        // object.
        instance = port.receiveFrame();
        err = instance.getArray()[0] & 0xff;
        if (instance.getCmd() != 0 && err != 0) {
          CommandsErrors.instanceMain.setError(err);
        }
        byte[] arr=new byte[24];
        // Without this check, a reply holding no full pair would leave i unchanged and repeat the
        // same request forever.
        if (instance.getPos()<48) {
          throw new Exception("ERROR: No messages received!");
        }
        // For example, a 240-byte reply fills five entries and moves i on by 5.
        for (j=0;i<256&&j+48<=instance.getPos();) {
          System.arraycopy(instance.getArray(), j, arr, 0, arr.length);
          data[1][i]=SysUtil.formatForReceive(arr);
          j+=24;
          System.arraycopy(instance.getArray(), j, arr, 0, arr.length);
          data[2][i]=SysUtil.formatForReceive(arr);
          j+=24;
          i++;
          pd.increaseBar();
        }    
      }    
    } finally {
      pd.setVisible(false);
    }
  }
  
 public void sendToPort() throws Exception {
    programAllMessages(0);
 }
 public void readFromPort() throws Exception {
 }
 /**
  * Pads the message strings to 24 characters in place, so writing also changes the array.
  */
 public void writeToXML(XmlFileWriter writer) throws Exception {
  int size=256;
  if (writer==null) return; 
  ProcessDialog pd=ProcessDialog.getInstance();
  try {
    writer.writeLn("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>");
    writer.writeLn("<DISPLAY>"); 
    pd.setMaximum(size);
    pd.setVisible(true);
    for (int i=0;i<size;i++) {      
      writer.indent();
      writer.write("<DATA TXT1='"+XmlFileWriter.compileString(data[0][i])+"'");
      while (data[1][i].length()<24) data[1][i]+=' ';
      writer.write(" TXT2='"+XmlFileWriter.compileString(data[1][i])+"'");
      while (data[2][i].length()<24) data[2][i]+=' ';
      writer.write(" TXT3='"+XmlFileWriter.compileString(data[2][i])+"'");
      writer.writeLn("/>");
      writer.unintent();
      pd.increaseBar();
    }
    writer.writeLn("</DISPLAY>"); 
  } catch (Exception e) {
    // The success path hides the dialog after the closing tag instead.
    pd.setVisible(false);
    throw e;
  }
  pd.setVisible(false);
 }
 /**
  * Copies DATA elements in document order into entries 0 upward; entries without a matching
  * element keep their values.
  */
 public void readFromXML(File file) throws Exception {
  Document doc=null;
  DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();  
  ProcessDialog pd=ProcessDialog.getInstance();
  try {
    // External entities are switched off before newDocumentBuilder, because factory features only
    // affect builders created afterwards.
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setExpandEntityReferences(false);
    DocumentBuilder db=dbf.newDocumentBuilder();
    doc=db.parse(file);
    Element displayEl=doc.getDocumentElement();    
    // Matches DATA at any depth below the root.
    NodeList dataNode=displayEl.getElementsByTagName("DATA");
    int dataList=dataNode.getLength();
    pd.setMaximum(dataList);
    pd.setVisible(true);
    for (int i=0;i<dataList;i++) {
      Element elem=(Element)dataNode.item(i);
      if (elem==null) return; 
      // A missing attribute comes back as an empty string, so an absent message becomes 24 spaces.
      data[0][i]=elem.getAttribute("TXT1");
      data[1][i]=elem.getAttribute("TXT2");
      data[2][i]=elem.getAttribute("TXT3");
      while (data[1][i].length()<24) data[1][i]+=' ';
      while (data[2][i].length()<24) data[2][i]+=' ';
      pd.increaseBar();
    }
  } finally {
    pd.setVisible(false);
  }
  pd.setVisible(false);
 }
 public void writeToXMLElement(XmlFileWriter writer) throws Exception {
   writeToXMLElement(writer,false);
 }
 /**
  * Unlike writeToXML, this pads copies and leaves data unchanged. It only advances the progress
  * bar, so the caller must show and hide the dialog.
  */
 public void writeToXMLElement(XmlFileWriter writer,boolean trim) throws Exception {
  int size=256;
  if (writer==null) return; 
  writer.writeLn("<DISPLAY_MESSAGES>");
  for (int i=0;i<size;i++) {      
    writer.indent();
    String pom=data[0][i];
    if (trim) pom=pom.trim();
    writer.write("<DATA TXT1='"+XmlFileWriter.compileString(pom)+"'");
    pom=data[1][i];
    // Trimming happens before padding, so short messages are still written as 24 characters.
    if (trim) pom=pom.trim();
    while (pom.length()<24) pom+=' ';
    writer.write(" TXT2='"+XmlFileWriter.compileString(pom)+"'");
    pom=data[2][i];
    if (trim) pom=pom.trim();
    while (pom.length()<24) pom+=' ';
    writer.write(" TXT3='"+XmlFileWriter.compileString(pom)+"'");
    writer.writeLn("/>");
    writer.unintent();
    ProcessDialog.getInstance().increaseBar();
  }
  writer.writeLn("</DISPLAY_MESSAGES>"); 
 }
 /**
  * Fills entries the way readFromXML does, but without parsing a file or showing the dialog.
  */
 public void readFromXMLElement(Element displayEl) throws Exception {
  NodeList dataNode=displayEl.getElementsByTagName("DATA");
  int dataList=dataNode.getLength();
  for (int i=0;i<dataList;i++) {
    Element elem=(Element)dataNode.item(i);
    if (elem==null) return; 
    data[0][i]=elem.getAttribute("TXT1");
    data[1][i]=elem.getAttribute("TXT2");
    data[2][i]=elem.getAttribute("TXT3");
    while (data[1][i].length()<24) data[1][i]+=' ';
    while (data[2][i].length()<24) data[2][i]+=' ';
    ProcessDialog.getInstance().increaseBar();
  }
 }
 
 public void readAll(int tableNum,InputStream in) throws Exception {
   byte[] arr=new byte[24];
   for (int j,i=0,len;i<256;) {
     // Repeats read until the 24-byte block is full or read returns 0 or -1, since one call may
     // return fewer bytes.
     for (j=0;(len=in.read(arr,j,arr.length-j))>0;j+=len) ;
     data[1][i]=SysUtil.formatForReceive(arr);
     for (j=0;(len=in.read(arr,j,arr.length-j))>0;j+=len) ;
     data[2][i]=SysUtil.formatForReceive(arr);
     i++;
   }  
 }
 /**
  * Pads both messages of every entry in place, then writes them all in one call, in entry order.
  */
 public void saveAll(int tableNum,OutputStream out) throws Exception {
   BufferByte bb = new BufferByte(13312,256);
   for (int i=0;i<256;i++) {
     while (data[1][i].length()<24) data[1][i]+=' ';
     while (data[2][i].length()<24) data[2][i]+=' ';
     SysUtil.formatForSend(data[1][i], bb);
     SysUtil.formatForSend(data[2][i], bb);
   }
   out.write(bb.getBuffer(),0,bb.getSize());
 }
}
