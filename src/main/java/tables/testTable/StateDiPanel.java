/*
 * Shows a read-only fiscal state fetched from the cash register on each refresh. refresh sends
 * command 86 and decodes the reply sequentially. Any exception replaces the text with an error
 * message.
 */
package tables.testTable;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import util.comPort.PortSerial;

public final class StateDiPanel
{
 private  JTextArea text;
  public JPanel mainPane=new JPanel(new BorderLayout());

 public StateDiPanel()
  {
  mainPane.setOpaque(false);
  mainPane.setBorder(BorderFactory.createTitledBorder("Fiscal state"));

  text =new JTextArea();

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

   cmd.setCmd(86);
   port.sendFrame(cmd);
   port.receiveFrame(cmd);

   // The byte is read unsigned; an error is raised only when the reply command differs from 86 and
   // the byte is nonzero.
   int e=0xFF&cmd.getArray()[0];
   if(cmd.getCmd()!=86 && e!=0 )
    {
    CommandsErrors.instanceMain.setError(e);
    }
   long pom=0;
   // pos walks the reply: a 4-byte int at 0, nine 8-byte longs at offsets 4 to 68, then cash, card
   // and cbon at 76, 84 and 92.
   int pos=0;
   text.append("state: "+"\r\n");

   text.append("\r\n");
   pom = cmd.getInt(pos);
   pos+=4;
   text.append("\tN.O. "+pom);
   text.append("\r\n");
   text.append("\r\n");

   for(int i=0;i<9;i++)
    {
   pom = cmd.getLong(pos);
   text.append("\tPS_"+i+" : "+pom);
   text.append("\r\n");
   pos+=8;
    }

   text.append("\r\n");
   pom = cmd.getLong(pos);
   pos+=8;
   text.append("\tcash: "+pom);
   text.append("\r\n");
   pom = cmd.getLong(pos);
   pos+=8;
   text.append("\tcard: "+pom);
   text.append("\r\n");
   pom = cmd.getLong(pos);
   pos+=8;
   text.append("\tcbon: "+pom);

   }// try
  catch(Exception ex)
   {
   text.setText( "ERROR: "+ex.getMessage() );
   }

 } // refresh

} // class
