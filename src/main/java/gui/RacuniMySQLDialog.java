package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import objects.DBManager;
import objects.FiscallObjects;
import objects.PLU;

import tables.testTable.PLUtest;
import tables.testTable.RacunTest;

/**
 * Dijalog koji prikazuje ispis računa
 */
public class RacuniMySQLDialog extends JDialog implements ActionListener {

	/**
	 * lista za prikazivanje računa
	 */
	public JComboBox lista;
	/**
	 * Dugme za štampanje računa
	 */
	private HCPGreyButton stampaj;
	/**
	 * scroll pane za text
	 */
	private JScrollPane scr;
	/**
	 * Tekst za prikazivanje računa
	 */
	private JTextArea text;
	/**
	 * Glavni pane
	 */
	private JPanel mainPane;
	/**
	 * Leva strana
	 */
	private JPanel westPane;
	/**
	 * Promenljiva koja se koristi za određivanje bitnih poreskih stopa
	 */
	private boolean[] ps = new boolean[9];
	/**
	 * Ukupan iznos računa
	 */
	private long et = 0;
	/**
	 * Ukupan porez na računu
	 */
	private double pt = 0;
	/**
	 * Iznos računa po poreskoj stopi
	 */
	private long[]eps = new long[9];
	/**
	 * Format za strukturu broja
	 */
	private static final String decFor = "######0.00";
	/**
	 * Format za strukturu broja
	 */
	private DecimalFormat df = new DecimalFormat(decFor);
	/**
	 * Format za strukturu broja
	 */
	private static final String decFor0 = "######0.000";
	/**
	 * Format za strukturu broja
	 */
	private DecimalFormat df0 = new DecimalFormat(decFor0);

	/**
	 * Konstruktor bez parametra, pravi objekat
	 */
	public RacuniMySQLDialog() {
		// Non-modal, so the main frame stays usable; initialize must be called before use and may
		// throw on database errors.
		super(GlavniFrame.getInstance(), "MySQL DATABASE GENERATED RECEIPTS", false); //$NON-NLS-1$
	}
	/**
	 * Metoda koja inicijalizuje dijalog
	 * @throws Exception 
	 */
	public void initialize() throws Exception {
		mainPane = new JPanel(new BorderLayout(5, 5));
		mainPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		westPane = new JPanel(new GridLayout(12, 1, 5, 5));
		stampaj = new HCPGreyButton("PRINT   *"); //$NON-NLS-1$
		stampaj.addActionListener(this);
		westPane.add(stampaj);
		westPane.add(new HCPLabel("RECEIPTS")); //$NON-NLS-1$
		lista = new JComboBox();

		DBManager db = DBManager.getInstance();
		// This result is overwritten by the next query and is not read.
		ResultSet rs = db.getQueryResultSet("show tables like 'journal_paid';"); //$NON-NLS-1$
		rs = db.getQueryResultSet("SELECT * FROM journal_paid;"); //$NON-NLS-1$
		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		// Rows arrive one per payment line, so a receipt number can repeat; an entry is added only
		// when the number changes from the previous row. This relies on rows for one receipt being
		// adjacent, and receipt number 0 is never listed.
		int nor = 0;
		try {
			while (rs.next()) {
				if (nor != rs.getInt("number_of_receipt")) { //$NON-NLS-1$
					nor = rs.getInt("number_of_receipt"); //$NON-NLS-1$
					lista.addItem("receipt:  " + nor); //$NON-NLS-1$
				}
			}
		} finally {
			// The processing indicator is hidden even when reading rows throws.
			pd.setInstanceVisible(false);
		}
		westPane.add(lista);


		text = new JTextArea();
		text.setFont(GlavniFrame.font);
		text.setEditable(false);

		scr = new JScrollPane(text, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mainPane.add(scr,BorderLayout.CENTER);
		mainPane.add(westPane,BorderLayout.WEST);
		Container contentPane = getContentPane();
		contentPane.add(mainPane,BorderLayout.CENTER);
		contentPane.setPreferredSize(new Dimension(350,400));
		setResizable(false);
		pack();

		InputMap mapIn = mainPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Here Enter, not Escape, hides the dialog.
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "e"); //$NON-NLS-1$
		ActionMap actMap = mainPane.getActionMap();
		actMap.put("e", new AbstractAction() { //$NON-NLS-1$

			public void actionPerformed(ActionEvent e) {
				RacuniMySQLDialog.this.setVisible(false);
			}
		});
		setLocationRelativeTo(GlavniFrame.getInstance());
		setVisible(true);
	}

	/**
	 * Napravi ispis računa
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			print();
		} catch (Exception e1) {
			// Any failure while printing, including an empty list or a database error, is reported
			// in a message box instead of being propagated.
			JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage()," ERROR",JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}

	}

	/**
	 * Metoda koja vrši operaciju štampanja
	 * @throws Exception 
	 */
	public void print() throws Exception {
		// Items look like "receipt:  N"; skipping two characters past the first space and trimming
		// leaves N.
		String s = lista.getSelectedItem().toString();
		int ppp = Integer.parseInt(s.substring(s.indexOf(' ') + 2, s.length()).trim());

		DBManager db = DBManager.getInstance();

		ProcessingDialog pd = ProcessingDialog.getInstance();
		pd.setInstanceVisible(true);
		// The receipt number is an int parsed from the list item and concatenated into the SQL.
		ResultSet rs = db.getQueryResultSet("SELECT * FROM journal_paid where number_of_receipt = " + ppp + ';');
		RacunTest rc = new RacunTest();
		try {
			while (rs.next()) {
				// The time of the first row is kept; later rows do not overwrite it.
				if(rc.time == 0){
					rc.time = rs.getTimestamp("time").getTime();
				}
				// Payment id 0 is cash and 1 is card, both summed; id 2 keeps only the last
				// amount; other ids are ignored.
				switch(rs.getInt("id")){
				default:
					break;
				case 0:
					rc.kes += rs.getLong("amount");
					break;
				case 1:
					rc.card += rs.getLong("amount");
					break;
				case 2:
					rc.bon = rs.getLong("amount");
					break;
				}
			}
			// Each article row becomes a line of the receipt; its name, tax rate and unit come from
			// the article list when the code is there.
			rs = db.getQueryResultSet("SELECT * FROM journal_article where number_of_receipt = " + ppp + ';');
			while (rs.next()) {
				PLU plu = new PLU();
				plu.setCode(rs.getInt("code"));
				// A line sold by barcode has code 0 and shows its barcode.
				plu.setDesc(String.valueOf(plu.getCode() != 0 ? plu.getCode() : rs.getLong("barcode")));
				for (int i = 0; i < PLU.vec.size(); i++) {
					PLU a = (PLU) PLU.vec.get(i);
					if (a.getCode() == plu.getCode()) {
						plu.setDesc(a.getDesc());
						plu.setPoreskaStopa(a.getPoreskaStopa());
						plu.setJedinicaMere(a.getJedinicaMere());
					}
				}
				plu.setCena(rs.getInt("price"));
				rc.vecPLU.add(new PLUtest(plu, rs.getInt("amount")));
			}
		} finally {
			pd.setInstanceVisible(false);
		}
		text.setText(""); //$NON-NLS-1$
		text.append("--------------------------------------------------"); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$
		// Arrays are fixed at 9 slots, so every tax-rate index must be below 9.
		for (int i = 0; i < 9; i++) {
			ps[i] = false;
		}
		et = 0;
		pt = 0;
		eps = new long[9];
		for (int i = 0; i < rc.vecPLU.size(); i++) {
			PLUtest plu = (PLUtest) rc.vecPLU.get(i);
			text.append("   " + plu.getDesc() + "/" + FiscallObjects.jediniceMere[plu.getJedinicaMere()] + "      " + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "   " + df0.format(plu.getKolicina() / 1000.0) + "  X" + df.format(plu.getCena() / 100.0) + " = " + df.format(plu.getVrednost() / 100.0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			text.append("   " + FiscallObjects.poreskeStope[plu.getPoreskaStopa()].opis); //$NON-NLS-1$
			text.append("\r\n"); //$NON-NLS-1$
			et += plu.getVrednost();
			ps[plu.getPoreskaStopa()] = true;
			eps[plu.getPoreskaStopa()] += plu.getVrednost();
		}
		text.append("--------------------------------------------------"); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$
		for (int i = 0; i < FiscallObjects.poreskeStope.length; i++) {
			if (ps[i]) {
				if (FiscallObjects.poreskeStope[i].vrednost != 65535) {
					text.append("   S" + FiscallObjects.poreskeStope[i].opis + ":   \t" + df.format(FiscallObjects.poreskeStope[i].pravaVrednost) + "  %"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} else {
					text.append("   S" + FiscallObjects.poreskeStope[i].opis + ":   *.**"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				text.append("\r\n"); //$NON-NLS-1$
			}

		}
		for (int i = 0; i < 9; i++) {
			// Tax included in a gross amount: gross × rate / (100 + rate) / 100; 11800 cents at
			// 18% gives 18.00.
			String dfs = df.format((eps[i] * FiscallObjects.poreskeStope[i].pravaVrednost / ((100.0 + FiscallObjects.poreskeStope[i].pravaVrednost) * 100.0)));
			if (ps[i]) {
				text.append("   P" + FiscallObjects.poreskeStope[i].opis + ":   \t" + dfs); //$NON-NLS-1$ //$NON-NLS-2$
				text.append("\r\n"); //$NON-NLS-1$
			}
			// Summing the rounded printed values keeps PT consistent with the P lines; the comma
			// swap covers comma-decimal locales.
			pt += Double.parseDouble(dfs.replace(',', '.'));
		}
		text.append("   PT:   \t" + df.format(pt)); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$
		for (int i = 0; i < 9; i++) {
			if (ps[i]) {
				text.append("   E" + FiscallObjects.poreskeStope[i].opis + ":   \t" + df.format((eps[i]) / 100.0)); //$NON-NLS-1$ //$NON-NLS-2$
				text.append("\r\n"); //$NON-NLS-1$
			}
		}
		text.append("   ET:   \t" + df.format(et / 100.0)); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$
		text.append("--------------------------------------------------"); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$

		long zupom = rc.bon + rc.card + rc.kes;

		text.append("   ZA UPLATU:\t" + df.format(et / 100.0)); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$
		if (rc.card > 0) {
			text.append("   KARTICA:\t" + df.format(rc.card / 100.0)); //$NON-NLS-1$
			text.append("\r\n"); //$NON-NLS-1$
		}
		if (rc.bon > 0) {
			text.append("   CEK:\t" + df.format(rc.bon / 100.0)); //$NON-NLS-1$
			text.append("\r\n"); //$NON-NLS-1$
		}
		if (rc.kes > 0) {
			text.append("   GOTOVINA:\t" + df.format(rc.kes / 100.0)); //$NON-NLS-1$
			text.append("\r\n"); //$NON-NLS-1$
		}
		text.append("   UKUPNO:\t" + df.format(zupom / 100.0)); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$

		// Change equals paid minus total; it is negative when the receipt is underpaid.
		zupom -= et;
		
		text.append("   POVRACAJ:\t" + df.format(zupom / 100.0)); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$
		text.append("--------------------------------------------------"); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$
		Date d = new Date(rc.time);
		text.append("   " + d.toString()); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$
		text.append("--------------------------------------------------"); //$NON-NLS-1$
		text.append("\r\n"); //$NON-NLS-1$
		text.append("--------------------------------------------------"); //$NON-NLS-1$
		repaint();

	}
}
