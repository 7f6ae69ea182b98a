/*
 * Lists, in a read-only text area, every PLU in PLU.vec whose tax rate equals a given value. Each
 * article takes one tab-separated line with description, code, barcode and rate. The constructor
 * only creates a modeless dialog owned by the main frame. initialize must then be called to fill
 * the dialog and show it.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import objects.PLU;
import objects.lang.LanguageStrings;

public final class PPSDialog extends JDialog {
    private JTextArea text;
    private JPanel mainPane ;

    public PPSDialog() {
        super(GlavniFrame.getInstance(),LanguageStrings.getInstance().getStringByName("ARTICLES_WITHOUT_VAT"), false);
    }

    /**
     * If no PLU matches ps, this returns before any component is added, and the dialog is never
     * shown.
     */
    public final void initialize(byte ps) {
      mainPane = new JPanel(new BorderLayout());
      mainPane.getComponents();
      mainPane.setBorder(BorderFactory.createTitledBorder(LanguageStrings.getInstance().getStringByName("ARTICLES_CHANGE_VAT")));

      Vector vec =new Vector();
      for(Enumeration e =PLU.vec.elements() ; e.hasMoreElements() ;){
       PLU plu =(PLU)e.nextElement();
       if(plu.getPoreskaStopa() == ps){
        vec.addElement(plu);
       }
      }

      if(vec.size() <=0)
       return ;

      text =new JTextArea();
      // One row per matching article, so the area's preferred height follows the match count
      // inside the fixed 350x150 scroll pane.
      text.setRows(vec.size());
      text.setEditable(false);

      for(Enumeration e =vec.elements() ; e.hasMoreElements() ;){
       PLU plu =(PLU)e.nextElement();
       text.append(plu.getDesc()+"\t"+plu.getCode()+"\t"+plu.getBarCode()+"\t"+plu.getPoreskaStopa());
       text.append("\r\n");
      }
      JScrollPane scr =new JScrollPane(text,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scr.setPreferredSize(new Dimension(350,150));
      mainPane.add(scr,BorderLayout.CENTER);
      Container contentPane =this.getContentPane();
      contentPane.add(mainPane,BorderLayout.CENTER);
      contentPane.setPreferredSize(new Dimension(390,220));
      pack();
      setResizable(false);
      setLocationRelativeTo(GlavniFrame.getInstance());
      setVisible(true);
    }
}
