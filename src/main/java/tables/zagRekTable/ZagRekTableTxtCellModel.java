/*
 * Text field used as the line editor. Its own document, DesField, caps it at
 * Header_Advertisement.SIZE_ROW characters and refuses any insertion that would pass the cap
 * rather than cutting it. Alt+C, active while the field has focus, centres the trimmed text by
 * padding both sides to exactly the cap. The row field is only stored and returned.
 */
package tables.zagRekTable;

import gui.GlavniFrame;
import gui.HCPColors;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import objects.Header_Advertisement;

public final class ZagRekTableTxtCellModel extends JTextField {
  private final int len;
  private int row;
  
  public ZagRekTableTxtCellModel(){
    super();
    len=Header_Advertisement.SIZE_ROW;
    setFont(new Font (GlavniFrame.font.getName(),GlavniFrame.font.getStyle(),GlavniFrame.font.getSize()+10));    
    setForeground(HCPColors.getColorM1st());

    
    InputMap mapIn=getInputMap(JComponent.WHEN_FOCUSED);
    mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.ALT_DOWN_MASK),"s");

        
    ActionMap actMap=getActionMap();
    // ALT+C centers the text within the row width
    actMap.put("s",new AbstractAction(){
        public void actionPerformed(ActionEvent e){
            String pom=getText();
            pom=pom.trim();
            // Adds one space at each end per pass. An odd gap overshoots by one, and the substring
            // drops the first space: with len 5, "ab" becomes "  ab  " (6) and then " ab  ".
            while(pom.length()<len){
               pom+=" ";
               pom=" "+pom;
            }
            if(pom.length()>len)
                pom=pom.substring(1,len+1);
            setText(pom);
        }                
    });
  }
  
  public final void setRow(int t){
    row=t;
  }
  
  public final int getRow(){
    return row;
  }
  
  @Override
  protected final Document createDefaultModel(){
    return new DesField();
  }
  
  private final class DesField extends PlainDocument{
    @Override
    public final void insertString(int offs, String str, AttributeSet a)throws BadLocationException{
      if(str==null) return;
      if(str.length()==0) return;
      // Accepts all of the text or none of it: with len 5 and "abc" present, pasting "xyz" is
      // refused outright. setText also passes through here, so a value that is too long leaves the
      // field empty.
      if((getLength()+str.length())>len) return;
      super.insertString(offs,str,a);
    }
  }
}
