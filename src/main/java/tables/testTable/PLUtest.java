/*
 * Holds one sale line copied from a PLU with a quantity, and sends it to the cash register through
 * the shared PortSerial and Command.instance. prodaj sends the item by code when the PLU code is
 * positive and by barcode otherwise. TEST_prodaj may instead push the barcode through BarcodePort.
 * writeToXML saves the line as one DATA element.
 */
package tables.testTable;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.rightPanels.TestProdajePanel;

import java.util.Vector;

import objects.FiscallObjects;
import objects.PLU;

import util.SysUtil;
import util.XML.XmlFileWriter;
import util.comPort.BarcodePort;
import util.comPort.PortSerial;

public class PLUtest
{
  private String desc;
  private long   barCode;
  private int    code;
  private int    cena                = 0;
  private byte   poreskaStopa;
  private byte   JedinicaMere;
  private long   vrednost;
  private int    kolicina;
  public boolean saleByCode = true;

 /**
  * Static and shared by all instances; TEST_prodaj takes the barcode path only while it is
  * non-empty.
  */
 public static Vector vec = new Vector(200);

 public PLUtest(PLU plu,int kol) throws Exception
  {
  // A positive code selects sale by code; zero or a negative code falls back to the barcode.
  if(plu.getCode() > 0)
    saleByCode = true;
  else
    saleByCode = false;

  desc         = plu.getDesc();
  barCode      = plu.getBarCode();
  code         = plu.getCode();
  cena         = plu.getCena();
  poreskaStopa = plu.getPoreskaStopa();
  JedinicaMere = plu.getJedinicaMere();
  kolicina     = kol;
  
  // Price is widened to long before multiplying so the product cannot overflow int, then passed
  // through SysUtil.round with 3.
  vrednost     = (long)cena*kol;
  vrednost  = SysUtil.round(vrednost,3);
  }


public void  prodaj() throws Exception
 {
 PortSerial port = PortSerial.getInstance();
 Command cmd = Command.instance;
 cmd.reset();

 if(saleByCode)
   {
   cmd.setCmd(48);
   cmd.addInt(code);
   }
 else
   {
   cmd.setCmd(49);
   cmd.addLong(barCode);
   }

 cmd.addInt(kolicina);

 port.sendFrame(cmd);
 port.receiveFrame(cmd);

 // The first reply byte is read unsigned; an error is raised only when the reply command is none
 // of 48, 49 or 128 and that byte is nonzero.
 int e=0xFF&Command.instance.getArray()[0];
 int cmmd=Command.instance.getCmd();
 if(cmmd!=48 && cmmd!=49 && cmmd!=128 && e!=0 )
  {
  CommandsErrors.instanceMain.setError(e);
  }

 } // prodaj()

public void TEST_prodaj(PLU plu) throws Exception
  {
  PortSerial port = PortSerial.getInstance();
  Command cmd = Command.instance;
  cmd.reset();

  // The barcode path needs all of these: non-printer mode, the barcode option selected, a random
  // draw of at least 0.5, a non-empty vec and a positive barcode. Otherwise the item is sold by
  // code.
  if(!GlavniFrame.PRINTER && TestProdajePanel.useBarcode.isSelected() && !(Math.random() < 0.5) && vec.size() != 0 && barCode > 0)
    {
  System.out.println("   Dodaj... barCode= "+barCode);
    kolicina=1000;
    vrednost  =  (long)cena*kolicina;
    vrednost  =  SysUtil.round(vrednost,3);

    // Throws when value*rate/((100+rate)*100) is below 0.01; with rate 20, that means any value
    // under 6.
    if(vrednost*
      FiscallObjects.poreskeStope[getPoreskaStopa()].pravaVrednost /
      ((100.0+FiscallObjects.poreskeStope[getPoreskaStopa()].pravaVrednost)*100.0) < 0.01)
        throw new Exception("Premala vrednost!!!!");    

    BarcodePort.getInstance().sendBarcode(barCode);
    }
  else
    {
   cmd.setCmd(48);
    cmd.addInt(code);      
    cmd.addInt(kolicina);
  System.out.println("   Dodaj... code= "+code);

    port.sendFrame(cmd);
    port.receiveFrame(cmd);
    int e=0xFF&Command.instance.getArray()[0];
    int cmmd=Command.instance.getCmd();
    if(cmmd!=48 && cmmd!=49 && cmmd!=128 && e!=0 )
      {
      CommandsErrors.instanceMain.setError(e);
      }
    }
  } // TEST_prodaj

 public long getBarCode()
  {return barCode;}
 public void setBarCode(long barCode)
  {this.barCode=barCode;}

 public int getCena()
   { return cena;}
 public void setCena(int i)
  {cena=i;}

 public int getCode()
   {return code;}
 public void setCode(int i)
  {code=i;}

 public String getDesc()
  {return desc;}
 public void setDesc(String das)
  {desc=das;}

 public int getKolicina()
  {return kolicina;}
 public void setKolicina(int kolicina)
  {this.kolicina=kolicina;}

 public byte getPoreskaStopa()
  {return poreskaStopa;}

 public void setPoreskaStopa(byte rate)
  {poreskaStopa = rate;}

 public long getVrednost()
     { return vrednost;}
 public void setVrednost(int val)
  {vrednost = val;}

 public byte getJedinicaMere()
  {return JedinicaMere;}

 public void setJedinicaMere(byte jedMere)
  {JedinicaMere = jedMere;}


  public void writeToXML(XmlFileWriter xmlWriter) throws Exception
  {
  if(xmlWriter==null)
    return;

  xmlWriter.indent();
  // Attribute values are written as is, except desc, whose markup characters are escaped.
  xmlWriter.write("<DATA PLU='"+code+"'");
  xmlWriter.write(" DESC='"+XmlFileWriter.compileString(desc)+"'");
  xmlWriter.write(" VAT='"+poreskaStopa+"'");
  xmlWriter.write(" MES='"+JedinicaMere+"'");
  xmlWriter.write(" BCR='"+barCode+"'");
  xmlWriter.write(" PRC='"+cena+"'");
  xmlWriter.write(" AMN='"+kolicina+"'");
  xmlWriter.writeLn("/>");
  xmlWriter.unintent();
  }  // writeToXML

} // class
