/*
 * Shows a read-only bill summary fetched from the cash register on each refresh. refresh sends
 * command 56 over the shared serial port and prints fields read at fixed reply offsets. It then
 * sends command 57 once for each PLU counted in that reply, listing each item's code and amount.
 * Any exception replaces the whole text with an error message.
 */
package tables.testTable;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import util.comPort.PortSerial;

public final class StateBillPanel
{
 private  JTextArea text;
  public JPanel mainPane=new JPanel(new BorderLayout());

 public StateBillPanel()
  {
  mainPane.setOpaque(false);
  mainPane.setBorder(BorderFactory.createTitledBorder("Bill state"));

  text =new JTextArea();
  text.setRows(5);
  text.setEditable(false);

  JScrollPane scr = new JScrollPane(text,
                                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  mainPane.add(scr,BorderLayout.CENTER);
  }

 public void refresh()
  {
  text.setText("");

  try
   {
   Command cmd = Command.instance;
   PortSerial port = PortSerial.getInstance();
   cmd.reset();

   cmd.setCmd(56);
   port.sendFrame(cmd);
   port.receiveFrame(cmd);

   int e=0xFF&cmd.getArray()[0];
   if(cmd.getCmd()!=56 && e!=0 )
    {
    CommandsErrors.instanceMain.setError(e);
    }

   text.append("bill state: "+"\r\n");
   long pom=0;
   // In printer mode the offsets 44 and 48 are printed first, and the kasir line is skipped when
   // that byte equals 255.
   if(GlavniFrame.PRINTER)
    {
    pom=cmd.getInt(44);
    text.append("\tbroj racuna: "+pom+"\r\n");
    pom=cmd.getByte(48);
    if(pom != 255)
      text.append("\tkasir: "+pom+"\r\n");
    text.append("\r\n");
    }

   pom=cmd.getLong(0);
   text.append("\tto pay:\t "+pom+"\r\n");
   pom = cmd.getLong(8);
   text.append("\tamount:\t "+pom+"\r\n");
   text.append("\r\n");
   pom=cmd.getLong(20);
   text.append("\tcash:\t "+pom+"\r\n");
   pom = cmd.getLong(28);
   text.append("\tcard:\t "+pom+"\r\n");
   pom = cmd.getLong(36);
   text.append("\tbon:\t "+pom+"\r\n");
   text.append("\r\n");
   // pom is reused as the PLU count from offset 16 and bounds the loop below; a count of zero
   // prints no detail lines.
   pom = cmd.getInt(16);
   text.append("\tPLU number:\t "+pom+"\r\n");
   text.append("\r\n");

/////////////////////// PLU DETALJI ///////////////////
   text.append("\r\n");
   for(int i=0;i<pom;i++)
    {
    // The shared Command is reset and rebuilt for every item with the zero-based index i, while
    // the displayed number is i+1.
    cmd.reset();
    cmd.setCmd(57);
    cmd.addInt(i);
    port.sendFrame(cmd);
    port.receiveFrame(cmd);

    e=0xFF&cmd.getArray()[0];
    if(cmd.getCmd()!=57 && e!=0 )
      {
      CommandsErrors.instanceMain.setError(e);
      }

    int code=0;
    int amount=0;
    code=cmd.getInt(0);
    text.append("\tPLU "+(i+1)+":   code: "+code);
    amount = cmd.getInt(4);
    text.append( "\tamount: "+amount+"\r\n");
    }
   } // try
  catch(Exception ex)
   {
   text.setText( "ERROR: "+ex.getMessage() );
   }

  } // refresh

}
