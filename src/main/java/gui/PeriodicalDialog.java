/*
 * Builds a text report from the static vectors in FiscalDataPanel, for display in a modeless,
 * non-resizable dialog. The report lists reset records, then every tax-rate record, then per-rate
 * totals of tax (P lines) and of sold amounts (E lines), and finally the first and last daily
 * record numbers. The constructor shows an empty text area. calculate clears and refills it, and
 * it can be called again because it reinitialises all totals. Tax is not taken from stored values.
 * It is recomputed from gross sales, using the tax record in force for each group of days.
 */
package gui;

import gui.rightPanels.FiscalDataPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import objects.FiscallObjects;

import util.SysUtil;

public class PeriodicalDialog extends JDialog {

    private JScrollPane scr ;
    private JTextArea text ;
    private JPanel mainPane=new JPanel(new BorderLayout(5,5));
    /**
     * Grand totals: et is the sum of eps over all nine rates, and pt the sum of pps.
     */
    private long pt,et;
    /**
     * eps holds the gross sold amount per rate and pps the computed tax per rate. epsTemp collects
     * gross amounts since the last flush, so that each group of days is taxed at a single rate
     * record.
     */
    private long[] eps,pps,epsTemp ;
    private static DecimalFormat df =new DecimalFormat("######0.00");

    public PeriodicalDialog() {
       super(GlavniFrame.getInstance(), "IZVESTAJ", false);

       mainPane.setBorder(new EmptyBorder(5,5,5,5));
       text =new JTextArea();
       text.setFont(GlavniFrame.font);
       text.setEditable(false);
       scr =new JScrollPane(text,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
       mainPane.add(scr,BorderLayout.CENTER);

       Container contentPane =this.getContentPane();
       contentPane.add(mainPane,BorderLayout.CENTER);
       contentPane.setPreferredSize(new Dimension(300,500));
       setResizable(false);

       pack();
       setLocationRelativeTo(GlavniFrame.getInstance());
       setVisible(true);
    }

    /**
     * from and to are only printed in the header; the records listed below are not filtered by
     * them.
     */
    public void calculate(String from,String to){
     pt =0 ;
     et =0 ;
     pps      = new long[9];
     eps      = new long[9];
     epsTemp  = new long[9];
     text.setText("\tPERIODICNI IZVESTAJ\r\n");
     text.append(from+"\r\n");
     text.append(to+"\r\n");
     text.append("--------------------------------------------------");
     text.append("\r\n");
     // RESETOVANJA
     for(int k=0 ; k<FiscalDataPanel.vecReset.size() ; k++){
      FiscalDataPanel.ResetObj rrr =(FiscalDataPanel.ResetObj)FiscalDataPanel.vecReset.elementAt(k);
      // Times are shown one hour earlier than the stored value (1000*60*60 ms subtracted); the
      // same shift is applied to tax records.
      Date d =new Date(rrr.getTime() -(long)1000*60*60);
      text.append(d.toString()+"   type: "+(rrr.getType() ==1?'P':'C')+"\r\n");
     }
     text.append("--------------------------------------------------");
     text.append("\r\n");
     // TAXES
     for(int k=0 ; k<FiscalDataPanel.vecTax.size() ; k++){
        FiscalDataPanel.TaxObj pom =(FiscalDataPanel.TaxObj)FiscalDataPanel.vecTax.elementAt(k);
        Date d =new Date(pom.getTime() -(long)1000*60*60);
        text.append("   "+d.toString()+"\r\n");
       for(int i=0 ;i <FiscallObjects.poreskeStope.length ; i++){
         // A zero rate is printed as *.** instead of 0.00 %.
         if(pom.getTax(4 +(i * 2)) !=0){
          text.append("   S"+FiscallObjects.poreskeStope[i].opis+":   \t"+df.format((double)pom.getTax(4 +(i * 2))/100d)+"  %");
         }
         else{
          text.append("   S"+FiscallObjects.poreskeStope[i].opis+":   \t*.**");
         }
         text.append("\r\n");
       }
     }//for
     text.append("--------------------------------------------------");
     text.append("\r\n");
     text.append("\r\n");
     // MAIN
     FiscalDataPanel.TaxObj taxObj =null ;
     // Daily records are walked from the last element down to the first. k reaches 0 on the final
     // pass, and that pass triggers the closing flush.
     for(int k=FiscalDataPanel.vecDaily.size() ; --k>=0 ;){
      FiscalDataPanel.DailyObj ddd =(FiscalDataPanel.DailyObj)FiscalDataPanel.vecDaily.elementAt(k);
      long dt =ddd.getTime();
      // Picks the last vecTax entry whose time is earlier than this day. If none is earlier,
      // taxObj stays null and the search is repeated for the next day.
      if(taxObj ==null){
       for(int j =FiscalDataPanel.vecTax.size() ; --j>=0 ;){
        FiscalDataPanel.TaxObj tob =(FiscalDataPanel.TaxObj)FiscalDataPanel.vecTax.elementAt(j);
        if(tob.getTime() < dt){
         taxObj =tob ;
         break;
        }
       }
      }
      // The chosen tax record is later than this day, so the days collected so far are taxed with
      // it and added to pps. taxObj is then re-picked for the current day.
      if(taxObj !=null && taxObj.getTime() > dt){
       // tax contained in the accumulated gross amount (rate in hundredths of a percent)
       for(int j=0 ; j<FiscallObjects.poreskeStope.length ; j++){
        long ps =taxObj.getTax(4 +(j * 2));
        long t =epsTemp[j];
        double x =(double)t;
        // Example: epsTemp 12000 at ps 2000 gives 12000*200000/12000 = 200000 before
        // SysUtil.round(...,2).
        x *=(double)(100*ps);
        x /=(double)(10000+ps);
        epsTemp[j] =SysUtil.round((long)x, 2);
        pps[j] +=epsTemp[j];
        epsTemp[j] =0;
       }
       for(int j =FiscalDataPanel.vecTax.size() ; --j>=0 ;){
        FiscalDataPanel.TaxObj tob =(FiscalDataPanel.TaxObj)FiscalDataPanel.vecTax.elementAt(j);
        if(tob.getTime() < dt){
         taxObj =tob ;
         break;
        }
       }
      }
      // The sold amount for rate j is read at index 6+6j of the daily record and added both to the
      // running total and to the current group.
      for(int j=0 ; j<FiscallObjects.poreskeStope.length ; j++){
        long pl =ddd.getSold(6 +(j * 6));
        eps[j] +=pl;
        epsTemp[j] +=pl;
      }
      // The final pass flushes the remaining group with the current taxObj. If no tax record was
      // ever found, the group is not flushed and pps keeps only earlier flushes.
      if(k ==0 && taxObj !=null){
       for(int j=0 ; j<FiscallObjects.poreskeStope.length ; j++){
        long ps =taxObj.getTax(4 +(j * 2));
        long t =epsTemp[j];
        double x =(double)t;
        x *=(double)(100*ps);
        x /=(double)(10000+ps);
        epsTemp[j] =SysUtil.round((long)x, 2);
        pps[j] +=epsTemp[j];
        epsTemp[j] =0;
       }
      }
     }
     // Printing reads poreskeStope[i] for i up to 8, so poreskeStope needs at least nine entries.
     // The per-rate loops above need at most nine, because the arrays are sized 9.
     for(int i=0 ; i<9 ; i++){
       et +=eps[i];
       pt +=pps[i];
     }
     for(int i=0 ; i<9 ; i++){
       text.append("   P"+FiscallObjects.poreskeStope[i].opis+":   \t"+SysUtil.putVisibleNumberFormat(pps[i],2));
       text.append("\r\n");
     }
     text.append("   PT:   \t"+SysUtil.putVisibleNumberFormat(pt,2));
     text.append("\r\n");
     text.append("--------------------------------------------------");
     text.append("\r\n");
     text.append("\r\n");
     for(int i=0 ; i<9 ; i++){
       text.append("   E"+FiscallObjects.poreskeStope[i].opis+":   \t"+SysUtil.putVisibleNumberFormat(eps[i],2));
       text.append("\r\n");
     }
     text.append("   ET:   \t"+SysUtil.putVisibleNumberFormat(et,2));
     text.append("\r\n");
     text.append("--------------------------------------------------");
     text.append("\r\n");
     text.append("   "+new Date(System.currentTimeMillis()).toString());
     text.append("\r\n");
     //BD
     if(FiscalDataPanel.vecDaily.size() >0)
      text.append(" BD  "+((FiscalDataPanel.DailyObj)FiscalDataPanel.vecDaily.elementAt(0)).getNum()+"   -   "+((FiscalDataPanel.DailyObj)FiscalDataPanel.vecDaily.elementAt(FiscalDataPanel.vecDaily.size()-1)).getNum());
     else
      text.append(" BD  0  -  0");
     text.append("\r\n");
     text.append("--------------------------------------------------");
     text.append("\r\n");
     text.append("--------------------------------------------------");
     // Repaints the dialog after the text area has been refilled.
     repaint();
    }

}
