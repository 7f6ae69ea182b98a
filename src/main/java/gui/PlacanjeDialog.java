/*
 * Provides a modal payment dialog with an amount field and three payment-type radio buttons:
 * jrbKes (selected by default), jrbCard and jrbBon. The caller shows it, and once setVisible
 * returns it reads the public fields. opt is the selected button's position, or -1 on cancel, and
 * pomf is the parsed amount. The window's close button does nothing, so only the two buttons end
 * the dialog. Within the amount field, the K, C and G keys switch the payment type instead of
 * being typed. The field's own document limits entry to a decimal amount.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class PlacanjeDialog extends JDialog implements ActionListener{
   private HCPLabel jlName ;
   private PDialogTxtFiejd jtfKolicina ;
   private HCPRadioButton jrbKes, jrbCard, jrbBon ;
   private HCPGreyButton jbOK,jbCANCEL ;
   private SpringLayout springLayout ;
   private JPanel mainPane;
   /**
    * Results read by the caller after the modal dialog closes: pomf is the amount (0.00 for empty,
    * -1 if unparsable), and opt is the payment index or -1.
    */
   public double  pomf    =0 ;
   public int     opt     =0 ;
   public ButtonGroup     bg ;


  public void actionPerformed(ActionEvent cmd){
    String str =cmd.getActionCommand();
    if(str.equals("OK")){
      // Adds one for each button before the selected one in group order. Starting from 0, this
      // gives jrbKes 0, jrbCard 1 and jrbBon 2.
      Enumeration e =bg.getElements() ;
      while(e.hasMoreElements()){
        if(((JRadioButton)e.nextElement()).isSelected())
          break ;
        opt++ ;
      }
      String poms =jtfKolicina.getText();
      // An empty amount is treated as "0.00", so pomf becomes 0 rather than -1.
      if((poms ==null) ||(poms.length() <=0))
        poms ="0.00" ;
      try{
        pomf =Double.parseDouble(poms);
      }catch(Exception e1){

        pomf =-1.00;
      }
      this.setVisible(false);
    }
    else if(str.equals("CANCEL")){
     opt =-1 ;
     this.setVisible(false);
    }
  }

    public PlacanjeDialog() {
      super(GlavniFrame.getInstance(),"Placanje", true);
      setAlwaysOnTop(true);
      this.setLocationRelativeTo(GlavniFrame.getInstance());
      // Closing from the title bar is ignored, so opt and pomf are set only through the OK or
      // CANCEL commands.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

      springLayout =new SpringLayout();
      mainPane =new JPanel(springLayout);
      mainPane.getComponents();

      jlName =new HCPLabel("Kolicina: ");
      springLayout.putConstraint(SpringLayout.NORTH,jlName,5,SpringLayout.NORTH,mainPane);
      springLayout.putConstraint(SpringLayout.WEST ,jlName,5,SpringLayout.WEST,mainPane);
      mainPane.add(jlName);

      jtfKolicina =new PDialogTxtFiejd();
      springLayout.putConstraint(SpringLayout.NORTH,jtfKolicina,3,SpringLayout.NORTH,mainPane);
      springLayout.putConstraint(SpringLayout.WEST ,jtfKolicina,50,SpringLayout.WEST,mainPane);
      mainPane.add(jtfKolicina);
      
      jrbKes =new HCPRadioButton("gotovina");
      springLayout.putConstraint(SpringLayout.NORTH,jrbKes,5,SpringLayout.SOUTH,jtfKolicina);
      springLayout.putConstraint(SpringLayout.WEST ,jrbKes,5,SpringLayout.WEST,mainPane);
      jrbKes.setSelected(true);
      mainPane.add(jrbKes);

      jrbCard =new HCPRadioButton("kartica");
      springLayout.putConstraint(SpringLayout.NORTH,jrbCard,1,SpringLayout.SOUTH,jrbKes);
      springLayout.putConstraint(SpringLayout.WEST ,jrbCard,5,SpringLayout.WEST,mainPane);
      mainPane.add(jrbCard);

      jrbBon =new HCPRadioButton("cek");
      springLayout.putConstraint(SpringLayout.NORTH,jrbBon,1,SpringLayout.SOUTH,jrbCard);
      springLayout.putConstraint(SpringLayout.WEST ,jrbBon,5,SpringLayout.WEST,mainPane);
      mainPane.add(jrbBon);

      bg =new ButtonGroup();
      bg.add(jrbKes);
      bg.add(jrbCard);
      bg.add(jrbBon);
      jrbKes.setSelected(true);

      JPanel pomPane =new JPanel(new GridLayout(1,2,5,5));

      jbOK =new HCPGreyButton("Snimi");
      jbOK.addActionListener(this);
      jbOK.setActionCommand("OK");
      pomPane.add(jbOK);
      getRootPane().setDefaultButton(jbOK);

      jbCANCEL =new HCPGreyButton("Odbaci");
      jbCANCEL.addActionListener(this);
      jbCANCEL.setActionCommand("CANCEL");
      pomPane.add(jbCANCEL);

      springLayout.putConstraint(SpringLayout.SOUTH,pomPane,-15,SpringLayout.SOUTH,mainPane);
      springLayout.putConstraint(SpringLayout.WEST ,pomPane,120,SpringLayout.WEST,mainPane);
      mainPane.add(pomPane);

      Container contentPane =this.getContentPane();
      contentPane.add(mainPane,BorderLayout.CENTER);
      contentPane.setPreferredSize(new Dimension(270,120));
      setResizable(false);
      pack();

      // Bindings for the focused amount field. K selects jrbCard, C selects jrbBon and G selects
      // jrbKes. Because these keys are consumed as actions, they never reach the document as text.
      InputMap mapIn =jtfKolicina.getInputMap(JComponent.WHEN_FOCUSED);
      mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_K,0),"1");
      mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,0),"2");
      mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_G,0),"3");

      ActionMap actMap =jtfKolicina.getActionMap();
      actMap.put("1",new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
           jrbCard.setSelected(true);
          }
      });
      actMap.put("2",new AbstractAction() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
           jrbBon.setSelected(true);
          }
      });
      actMap.put("3",new AbstractAction() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
           jrbKes.setSelected(true);
          }
      });

    }

    /**
     * Amount field limited to lenght characters (16 by default) whose document accepts only a
     * well-formed decimal amount.
     */
    public class PDialogTxtFiejd extends JTextField {
      protected int lenght ;
      /**
       * Scratch buffer where the candidate text is assembled before insertion. Its 20 characters
       * must cover lenght.
       */
      private char[] b =new char[20] ;

      public PDialogTxtFiejd(){
       super(20);
       this.lenght =16 ;
       setFont(GlavniFrame.font);
       setForeground(HCPColors.getColorM1st());
      }

      protected Document createDefaultModel() {
       return new DesField();
      }

      class DesField extends PlainDocument{

       public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        insertStringCena(offs, str, a);
       }

       // accepts an amount with at most one dot, two decimals and no leading zero
       private void insertStringCena(int offs, String str, AttributeSet a) throws BadLocationException {
         // Rejects null or empty input and any insert that would exceed lenght characters. Every
         // other rejection also drops the whole string silently.
         if(str ==null)
          return ;
         int len =str.length();
         if(len ==0)
          return ;
         int leno =getLength();
         if((leno +len) >lenght)
           return ;
         char c ;
         for(int i=0 ;i<len ;i++){
          c =str.charAt(i);
          if(c !='.'){
           if((c>'9') || (c<'0'))
            return ;
           // Without a dot in str or in the existing text, the text may hold at most lenght-3
           // characters. With lenght 16, a 14th digit is refused until a '.' is present.
           if((leno +len) >(lenght -3)){
            if(str.indexOf('.') <0){
             if(getText(0,leno).indexOf('.') <0)
              return ;
            }
           }
          }//if
         }//for
         // Assembles the text as it would be after the insert: str at offs, the old prefix before
         // it, and the old suffix shifted right by str's length. Only the first len characters of
         // b are read afterwards.
         str.getChars(0, len, b, offs);
         String ss =getText(0,leno);
         ss.getChars(0, offs, b, 0);
         ss.getChars(offs, leno ,b, offs+len);
         len +=leno ;
         // A leading zero must be followed by a dot: "0.5" passes, while "05" is rejected.
         if((b[0] =='0') && (len >1)){
          if(b[1] !='.')
           return;
         }
         int posNul =-1 ;
         for(int i =0 ; i<len ;i++){
          char b0 =b[i] ;
          if(b0 =='.'){
           // The dot may not be first and may be followed by at most two characters, and only one
           // dot is allowed. "12.34" passes (5-2=3), while "12.345" (6-2=4) and ".5" are rejected.
           if((i ==0) || ((len -i)>3))
            return ;
           if(posNul !=-1)
            return ;
           posNul =i ;
          }
         }
         super.insertString(offs, str, a);
       }

      }

      /**
       * getLen and setLen expose the character limit that insertStringCena checks, including the
       * lenght-3 threshold for amounts without a dot.
       */
      public int  getLen(){ return lenght;}
      public void setLen(int len){this.lenght =len;}

   }

}
