/*
 * A modeless report dialog. initialize builds its controls and shows it. The user picks a first
 * and last receipt from RacunTest.vec, and pressing the button fills the text area with tax rates,
 * tax per rate, gross per rate, payment totals, the current time and the receipt range. The
 * constructor builds nothing, so initialize must run before any button press. Amounts are stored
 * in hundredths and divided by 100 for display.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import objects.FiscallObjects;

import tables.testTable.PLUtest;
import tables.testTable.RacunTest;

public class IzvestajiDialog extends JDialog implements ActionListener{

	private JComboBox lista1, lista2;
	private HCPGreyButton stampaj;
	private JScrollPane scr;
	private JTextArea text;
	private JPanel mainPane, westPane;
	/**
	 * These running totals are reset at the start of each report.
	 */
	private double pt;
	private long et;
	/**
	 * One gross total per tax rate, indexed by each PLU's tax-rate index.
	 */
	private long[] eps = new long[FiscallObjects.poreskeStope.length];
	private long kes;
	private long bon;
	private long card;
	
    /**
     * At least one integer digit and exactly two decimals. The decimal separator follows the
     * default locale.
     */
    private final static String decFor = "######0.00";
	private DecimalFormat df = new DecimalFormat(decFor);
	
	public IzvestajiDialog(){
		super(GlavniFrame.getInstance(), "IZVESTAJ", false);
	}
	
	public void initialize(){
		mainPane = new JPanel(new BorderLayout(5, 5));
		mainPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		// The twelve-row grid leaves room below the five controls actually added.
		westPane = new JPanel(new GridLayout(12, 1, 5, 5));
		stampaj = new HCPGreyButton("Stampaj   *");
		stampaj.addActionListener(this);
		westPane.add(stampaj);
		lista1 = new JComboBox();
		lista2 = new JComboBox();
		// Combo index i is receipt i in RacunTest.vec, shown 1-based.
		for(int i=0; i<RacunTest.vec.size(); i++){
			lista1.addItem("Racun:  "+(i+1));
			lista2.addItem("Racun:  "+(i+1));
		}
		westPane.add(new HCPLabel("Od racuna:"));
		westPane.add(lista1);
		westPane.add(new HCPLabel("Do racuna:"));
		westPane.add(lista2);
		// Preselects the last receipt. With no receipts this selects -1, which clears the
		// selection.
		lista2.setSelectedIndex(lista2.getItemCount()-1);
		text = new JTextArea();
		text.setFont(GlavniFrame.font);
		text.setEditable(false);
		scr = new JScrollPane(text , JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mainPane.add(scr, BorderLayout.CENTER);
		mainPane.add(westPane, BorderLayout.WEST);
		Container contentPane = this.getContentPane();
		contentPane.add(mainPane, BorderLayout.CENTER);
		contentPane.setPreferredSize(new Dimension(350, 400));
		this.setResizable(false);
		this.pack();
		this.setLocationRelativeTo(GlavniFrame.getInstance());
		this.setVisible(true);
		}

	public void actionPerformed(ActionEvent e) {
		text.setText("");
		text.append("--------------------------------------------------");
		text.append("\r\n");
		for(int i=0; i<FiscallObjects.poreskeStope.length; i++){
			// A rate whose vrednost equals 65535 is printed as "*.**" instead of a percentage.
			if(FiscallObjects.poreskeStope[i].vrednost!=65535){
				text.append("   S" +FiscallObjects.poreskeStope[i].opis +":   \t"+df.format(FiscallObjects.poreskeStope[i].pravaVrednost)+"  %");
			}
			else{
				text.append("   S" +FiscallObjects.poreskeStope[i].opis+":   \t*.**");
			}
			text.append("\r\n");
		}
		text.append("--------------------------------------------------");
		text.append("\r\n");
		text.append("\r\n");
		// Without both selections, only the rate header is printed.
		if(lista1.getSelectedIndex()>=0 && lista2.getSelectedIndex()>=0){
			kes = 0;
			bon = 0;
			card = 0;
			pt = 0;
			et = 0;
			eps = new long[FiscallObjects.poreskeStope.length];
			// The range includes both ends. If the first receipt comes after the last, the loop
			// does not run and every total stays zero.
			for(int i=lista1.getSelectedIndex(); i<lista2.getSelectedIndex()+1; i++){
				RacunTest rc = (RacunTest) RacunTest.vec.get(i);
				kes += rc.kes;
				bon += rc.bon;
				card += rc.card;
				for(int j=0; j<rc.vecPLU.size(); j++){
					PLUtest plu = (PLUtest) rc.vecPLU.get(j);
					eps[plu.getPoreskaStopa()] += plu.getVrednost();
				}
			}
		
			for(int i=0; i<FiscallObjects.poreskeStope.length; i++){
				et +=eps[i];
			}
			
			for(int i=0; i<FiscallObjects.poreskeStope.length; i++){
				// Tax is taken out of a tax-inclusive gross as gross × r / (100 + r), and the
				// extra /100 converts hundredths. Example: 12000 (120.00) at 20% gives 12000 × 20
				// / (120 × 100) = 20.00.
				String dfs = df.format(eps[i]*FiscallObjects.poreskeStope[i].pravaVrednost/(((100+FiscallObjects.poreskeStope[i].pravaVrednost)*100)));
				text.append("   P" +FiscallObjects.poreskeStope[i].opis +":   \t"+dfs);
				text.append("\r\n");
				// PT adds the rounded printed values, so it equals the sum of the lines shown. The
				// comma is replaced because locales with a comma separator produce text that
				// parseDouble cannot read.
				pt += Double.parseDouble(dfs.replace(',', '.'));
			}
			
			text.append("   PT:   \t"+df.format(pt));
			text.append("\r\n");
			text.append("--------------------------------------------------");
			text.append("\r\n");
			text.append("\r\n");
			
			for(int i=0; i<FiscallObjects.poreskeStope.length; i++){
				text.append("   E" +FiscallObjects.poreskeStope[i].opis +":   \t"+df.format(((double)(eps[i])/100.0)));
				text.append("\r\n");
			}
			
			text.append("   ET:   \t" + df.format(((double)(et)/100.0)));
			text.append("\r\n");
			text.append("--------------------------------------------------");
			text.append("\r\n");
			text.append("\r\n");
			text.append("   KARTICA:\t" + df.format(((double)(card)/100.0)));
			text.append("\r\n");
			text.append("   CEK:\t" + df.format(((double)(this.bon)/100.0)));
			text.append("\r\n");
			// Cash is derived from the item totals minus card and cheque payments, while UKUPNO
			// adds the payment fields stored on the receipts, so the two can disagree.
			text.append("   GOTOVINA:\t" + df.format((double)(et-(card+bon))/100.0));
			text.append("\r\n");
			text.append("   UKUPNO:\t" + df.format(((double)(card+bon+kes)/100.0)));
			text.append("\r\n");
			text.append("--------------------------------------------------");
			text.append("\r\n");
			Date d = new Date(System.currentTimeMillis());
			text.append("   "+d.toString());
			text.append("\r\n");
			// Prints the selected receipt range as 1-based numbers.
			text.append("   BI:  "+(lista1.getSelectedIndex()+1) + "  -  "+ (lista2.getSelectedIndex()+1));
			text.append("\r\n");
			text.append("--------------------------------------------------");
			text.append("\r\n");
			text.append("--------------------------------------------------");
			repaint();
		}
		
	}
	
}
