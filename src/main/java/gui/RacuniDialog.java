/*
 * Shows one receipt from the in-memory list RacunTest.vec as formatted text, and rebuilds that
 * text each time the button is pressed. The constructor only attaches the dialog to the main
 * frame. initialize builds the widgets, fills the combo box with one entry per stored receipt and
 * shows the dialog, so it must run before print. print walks the selected receipt's items and
 * accumulates totals per tax rate in the ps, eps, et and pt fields. It then writes the tax, total,
 * payment and change sections.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import objects.FiscallObjects;

import tables.testTable.PLUtest;
import tables.testTable.RacunTest;

/**
 * Dijalog koji prikazuje ispis računa
 */
public class RacuniDialog extends JDialog implements ActionListener {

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
    private boolean[] ps = new boolean[FiscallObjects.poreskeStope.length];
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
    private long[]eps = new long[FiscallObjects.poreskeStope.length];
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
    public RacuniDialog() {
	// The dialog is non-modal, so the main window stays usable while it is open; no widgets exist
	// until initialize runs.
	super(GlavniFrame.getInstance(), "RACUNI", false);
    }

    /**
     * Metoda koja inicijalizuje dijalog
     */
    public void initialize() {
	mainPane = new JPanel(new BorderLayout(5, 5));
	mainPane.setBorder(new EmptyBorder(5, 5, 5, 5));
	// The grid has twelve equal rows, so the button, label and combo box each take one row-height
	// slot and the remaining rows stay empty.
	westPane = new JPanel(new GridLayout(12, 1, 5, 5));
	stampaj = new HCPGreyButton("Stampaj   *");
	stampaj.addActionListener(this);
	westPane.add(stampaj);
	westPane.add(new HCPLabel("Lista racuna"));
	lista = new JComboBox();
	// Entry i is labeled i + 1, but print maps the selected index straight back to index i of
	// RacunTest.vec, so this order must match vec's order; the list is filled once and does not
	// show receipts added later.
	for (int i = 0; i < RacunTest.vec.size(); i++) {
	    lista.addItem("Racun:  " + (i + 1));
	}
	westPane.add(lista);

	text = new JTextArea();
	text.setFont(GlavniFrame.font);
	text.setEditable(false);

	scr = new JScrollPane(text, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	mainPane.add(scr, BorderLayout.CENTER);
	mainPane.add(westPane, BorderLayout.WEST);
	Container contentPane = getContentPane();
	contentPane.add(mainPane, BorderLayout.CENTER);
	contentPane.setPreferredSize(new Dimension(350, 400));
	setResizable(false);
	pack();

	// WHEN_IN_FOCUSED_WINDOW lets Escape hide the dialog whichever child holds focus; the dialog
	// is only hidden, so its contents remain.
	InputMap mapIn = mainPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "e");
	ActionMap actMap = mainPane.getActionMap();
	actMap.put("e", new AbstractAction() {

	    public void actionPerformed(ActionEvent e) {
		RacuniDialog.this.setVisible(false);
	    }
	});
	setLocationRelativeTo(GlavniFrame.getInstance());
	setVisible(true);
    }

    /**
     * Napravi ispis računa
     */
    public void actionPerformed(ActionEvent e) {
	print();
    }

    /**
     * Metoda koja vrši operaciju štampanja
     */
    public void print() {

	// Clearing first makes each print replace the previous receipt instead of appending to it;
	// with nothing selected, for example an empty list, only the header rule remains.
	text.setText("");
	text.append("--------------------------------------------------");
	text.append("\r\n");
	text.append("\r\n");
	int pom = lista.getSelectedIndex();
	if (pom < 0) {
	    return;
	}
	RacunTest rc = (RacunTest) RacunTest.vec.get(pom);
	// The totals are fields reused between prints, so they are reset here; eps gets a fresh array
	// instead of being zeroed.
	for (int i = 0; i < FiscallObjects.poreskeStope.length; i++) {
	    ps[i] = false;
	}
	et = 0;
	pt = 0;
	eps = new long[FiscallObjects.poreskeStope.length];
	for (int i = 0; i < rc.vecPLU.size(); i++) {
	    PLUtest plu = (PLUtest) rc.vecPLU.get(i);
	    // Quantities are stored in thousandths, and prices and values in hundredths: kolicina
	    // 1500, cena 250 and vrednost 375 print as 1.500 X2.50 = 3.75; the item's unit and tax
	    // rate are indexes into the FiscallObjects tables.
	    text.append("   " + plu.getDesc() + "/" + FiscallObjects.jediniceMere[plu.getJedinicaMere()] + "      " + "\r\n"
		    + "   " + df0.format(plu.getKolicina() / 1000.0) + "  X" + df.format(plu.getCena() / 100.0) + " = " + df.format(plu.getVrednost() / 100.0));
	    text.append("   " + FiscallObjects.poreskeStope[plu.getPoreskaStopa()].opis);
	    text.append("\r\n");
	    // Each item's value feeds the grand total and its rate's subtotal, and marks that rate as
	    // used, so the later sections list only rates present on the receipt.
	    et += plu.getVrednost();
	    ps[plu.getPoreskaStopa()] = true;
	    eps[plu.getPoreskaStopa()] += plu.getVrednost();
	}
	text.append("--------------------------------------------------");
	text.append("\r\n");
	for (int i = 0; i < FiscallObjects.poreskeStope.length; i++) {
	    if (ps[i]) {
		// A rate whose vrednost is 65535 prints *.** in place of a percentage.
		if (FiscallObjects.poreskeStope[i].vrednost != 65535) {
		    text.append("   S" + FiscallObjects.poreskeStope[i].opis + ":   \t" + df.format(FiscallObjects.poreskeStope[i].pravaVrednost) + "  %");
		} else {
		    text.append("   S" + FiscallObjects.poreskeStope[i].opis + ":   *.**");
		}
		text.append("\r\n");
	    }

	}
	for (int i = 0; i < FiscallObjects.poreskeStope.length; i++) {
	    // Amounts include tax, so the tax is extracted as value × rate / (100 + rate), then
	    // divided by 100 to turn hundredths into units: eps 12000 at 20 % gives 12000 × 20 / (120
	    // × 100) = 20.00.
	    String dfs = df.format((eps[i] * FiscallObjects.poreskeStope[i].pravaVrednost / ((100.0 + FiscallObjects.poreskeStope[i].pravaVrednost) * 100.0)));
	    if (ps[i]) {
		text.append("   P" + FiscallObjects.poreskeStope[i].opis + ":   \t" + dfs);
		text.append("\r\n");
	    }
	    // PT sums the already rounded per-rate strings, so it matches the printed P lines, and
	    // unused rates add 0.00; DecimalFormat follows the default locale, which may use a comma,
	    // so the comma is swapped for a point before parsing.
	    pt += Double.parseDouble(dfs.replace(',', '.'));
	}
	text.append("   PT:   \t" + df.format(pt));
	text.append("\r\n");
	for (int i = 0; i < FiscallObjects.poreskeStope.length; i++) {
	    if (ps[i]) {
		text.append("   E" + FiscallObjects.poreskeStope[i].opis + ":   \t" + df.format((eps[i]) / 100.0));
		text.append("\r\n");
	    }
	}
	text.append("   ET:   \t" + df.format(et / 100.0));
	text.append("\r\n");
	text.append("--------------------------------------------------");
	text.append("\r\n");

	// The amount tendered is the sum of cheque, card and cash, all in hundredths.
	long zupom = rc.bon + rc.card + rc.kes;

	text.append("   ZA UPLATU:\t" + df.format(et / 100.0));
	text.append("\r\n");
	if (rc.card > 0) {
	    text.append("   KARTICA:\t" + df.format(rc.card / 100.0));
	    text.append("\r\n");
	}
	if (rc.bon > 0) {
	    text.append("   CEK:\t" + df.format(rc.bon / 100.0));
	    text.append("\r\n");
	}
	if (rc.kes > 0) {
	    text.append("   GOTOVINA:\t" + df.format(rc.kes / 100.0));
	    text.append("\r\n");
	}
	text.append("   UKUPNO:\t" + df.format(zupom / 100.0));
	text.append("\r\n");

	// Change is the amount tendered minus the amount due: cash 20000 against et 15050 shows 49.50,
	// and an underpayment shows a negative value.
	zupom -= et;

	text.append("   POVRACAJ:\t" + df.format(zupom / 100.0));
	text.append("\r\n");
	text.append("--------------------------------------------------");
	text.append("\r\n");
	// The footer shows the time of printing, not a time stored with the receipt.
	Date d = new Date(System.currentTimeMillis());
	text.append("   " + d.toString());
	text.append("\r\n");
	text.append("--------------------------------------------------");
	text.append("\r\n");
	text.append("--------------------------------------------------");
	repaint();

    }
}
