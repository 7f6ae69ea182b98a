/*
 * Shows the PLU lines held in the shared static PLUtest.vec as a read-only Swing table and drives
 * a fiscal device over the serial port for voids and payments. Each device call resets the shared
 * Command.instance, sets a command code and its arguments, sends it through PortSerial and reads
 * the reply back into the same object. A right-click menu routes its items to PopListener by
 * mnemonic. Payments taken in payBill build up in the static kes, card and bon totals until
 * printBill archives the bill into RacunTest.vec and clears the lines and the totals.
 */
package tables.testTable;

import cashRegister.Command;
import cashRegister.CommandsErrors;
import cashRegister.FiscalCommands;

import gui.GlavniFrame;
import gui.PlacanjeDialog;
import gui.PopupListener;
import gui.RacuniDialog;
import gui.rightPanels.TestProdajePanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import tables.articlesTable.ArticleTableCellRenderer;

import util.comPort.PortSerial;

public class TableTest extends JTable {

	/**
	 * Running totals for the current bill, in hundredths. They are static, so every table shares
	 * them, and printBill and TEST_plati reset them.
	 */
	static long kes = 0;
	static long bon = 0;
	static long card = 0;
	/**
	 * Self reference that PopListener uses to read the selection and repaint.
	 */
	private TableTest pointer;

	public TableTest() {
		pointer = this;
		setModel(new TestTableModel());
		setFont(new Font(GlavniFrame.font.getName(), GlavniFrame.font.getStyle(), GlavniFrame.font.getSize() + 2));
		int rh = getRowHeight() + 5;
		setRowHeight(rh);
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(true);

		TableColumnModel columnm = getColumnModel();
		columnm.setColumnSelectionAllowed(false);

		// Preferred widths are a unit count times 13 pixels, so the name column gets 19 * 13 =
		// 247. The three money columns also get right-aligned renderers. The loop needs the model
		// to have at least seven columns.
		for (int i = 0; i < 7; i++) {
			TableColumn cl = columnm.getColumn(i);
			int len;
			switch (i) {
			case 0:
				len = 2;
				break;
			case 1:
				len = 5;
				break;
			case 2:
				len = 19;
				break;
			case 3:
				len = 2;
				break;
			case 4:
				cl.setCellRenderer(new ArticleTableCellRenderer(JLabel.RIGHT));
				len = 10;
				break;
			case 5:
				cl.setCellRenderer(new ArticleTableCellRenderer(JLabel.RIGHT));
				len = 10;
				break;
			case 6:
				cl.setCellRenderer(new ArticleTableCellRenderer(JLabel.RIGHT));
				len = 10;
				break;

			default:
				len = 15;
				break;
			}
			cl.setPreferredWidth(len * 13);
		}

		// PopupListener shows popMenu on mouse events. Every item shares one PopListener, which
		// tells the items apart only by their mnemonic, so the mnemonics must stay distinct.
		JPopupMenu popMenu = new JPopupMenu();
		PopupListener popUp = new PopupListener(popMenu);
		PopListener ppl = new PopListener();
		addMouseListener(popUp);

		JMenuItem item7 = new JMenuItem("sell all");
		item7.addActionListener(ppl);
		item7.setMnemonic('D');
		popMenu.add(item7);
		popMenu.addSeparator();
		JMenuItem item8 = new JMenuItem("clear all");
		item8.addActionListener(ppl);
		item8.setMnemonic('C');
		popMenu.add(item8);

		popMenu.addSeparator();
		JMenuItem item16 = new JMenuItem("void last");
		item16.addActionListener(ppl);
		item16.setMnemonic('6');
		popMenu.add(item16);
		JMenuItem item17 = new JMenuItem("void bill");
		item17.addActionListener(ppl);
		item17.setMnemonic('7');
		popMenu.add(item17);
		JMenuItem item18 = new JMenuItem("void PLU");
		item18.addActionListener(ppl);
		item18.setMnemonic('8');
		popMenu.add(item18);
	}

	/**
	 * Sends command 50, which is 0x32, the same code the other voids use, with the given code and
	 * amount. The popup's void last passes 0 and 0.
	 */
	public void stornoLast(int code, int amount) throws Exception {
		Command instance = Command.instance;
		instance.reset();
		instance.setCmd(50);
		instance.addInt(code);
		instance.addInt(amount);
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(instance);
		port.receiveFrame(instance);

		// An error is raised only when the reply command is neither the one sent nor 0x80 and the
		// first reply byte is nonzero. The other device calls check their replies the same way.
		int e = (Command.instance.getArray()[0] & 0xFF);
		int command = Command.instance.getCmd();
		if (command != 0x32 && command != 0x80 && e != 0)
			CommandsErrors.instanceMain.setError(e);
	}

	/**
	 * Voids the selected line's article by sending its PLU code with amount 0. Nothing is sent
	 * when no row is selected or when the blank trailing row is selected. Removing the lines from
	 * the table is left to the caller.
	 */
	public void stornoArticle() throws Exception {
		int row = getSelectedRow();
		if (row < 0 || row >= PLUtest.vec.size()) {
			return;
		}

		Command instance = Command.instance;
		instance.reset();
		instance.setCmd(0x32);
		PLUtest plu = (PLUtest) PLUtest.vec.elementAt(row);
		// row is reused here to hold the PLU code.
		row = plu.getCode();
		instance.addInt(row);
		instance.addInt(0);
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(instance);
		port.receiveFrame(instance);

		int e = (Command.instance.getArray()[0] & 0xFF);
		int command = Command.instance.getCmd();
		if (command != 0x32 && command != 0x80 && e != 0)
			CommandsErrors.instanceMain.setError(e);
	}

	/**
	 * Voids the whole bill by sending code 0xffff with amount 1000, then empties the local lines
	 * whatever the reply says.
	 */
	public void stornoBILL() throws Exception {
		Command instance = Command.instance;
		instance.reset();
		instance.setCmd(0x32);
		instance.addInt(0xffff);
		instance.addInt(1000);
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(instance);
		port.receiveFrame(instance);

		int e = (Command.instance.getArray()[0] & 0xFF);
		int command = Command.instance.getCmd();
		if (command != 0x32 && command != 0x80 && e != 0)
			CommandsErrors.instanceMain.setError(e);

		PLUtest.vec.removeAllElements();
	}

	/**
	 * Converts the amount to hundredths by rounding to the nearest hundredth, then sends it
	 * with the payment type byte.
	 */
	public static void plati(int tip, double db) throws Exception {
		// For example, 12.5 becomes 1250.
		long k = Math.round(db * 100);
		Command instance = Command.instance;
		instance.reset();
		instance.setCmd(0x33);
		instance.addLong(k);
		instance.addByte(tip);
		PortSerial port = PortSerial.getInstance();
		port.sendFrame(instance);
		port.receiveFrame(instance);

		int e = (Command.instance.getArray()[0] & 0xFF);
		int command = Command.instance.getCmd();
		if (command != 0x33 && command != 0x80 && e != 0)
			CommandsErrors.instanceMain.setError(e);
	}

	/**
	 * Sends command 0x38 and returns the long read from offset 8 of the reply. payBill keeps
	 * asking for payments until this returns -1.
	 */
	public static long readBillDiference() throws Exception {
		Command instance = Command.instance;
		PortSerial port = PortSerial.getInstance();
		instance.reset();
		instance.setCmd(0x38);
		port.sendFrame(instance);
		port.receiveFrame(instance);

		int e = (instance.getArray()[0] & 0xFF);
		if (Command.instance.getCmd() != 0x38 && e != 0)
			CommandsErrors.instanceMain.setError(e);
		return instance.getLong(8);
	}

	protected class PopListener implements ActionListener {

		public PopListener() {
			super();
		}

		public void actionPerformed(ActionEvent e) {
			// Dispatches on the clicked item's mnemonic. Any exception from a device call is shown
			// in an error dialog. The table is then repainted in every case except the early
			// blank-row return of void PLU.
			int c = ((JMenuItem) e.getSource()).getMnemonic();
			try {
				switch (c) {
				// desno dugme
				case KeyEvent.VK_D:
					prodajSve();
					break;
				case KeyEvent.VK_C:
					PLUtest.vec.removeAllElements();
					break;

				case KeyEvent.VK_6:
					stornoLast(0, 0);
					break;
				case KeyEvent.VK_7:
					stornoBILL();
					PLUtest.vec.removeAllElements();
					TableTest.this.revalidate();
					TableTest.this.repaint();
					break;
				case KeyEvent.VK_8:
					int row = pointer.getSelectedRow();
					// The last row is the model's blank trailing row, so selecting it voids
					// nothing.
					if (row == PLUtest.vec.size())
						return;

					stornoArticle();
					// The device voided the selected line's article, so every line of that code goes.
					if (row >= 0) row = ((PLUtest) PLUtest.vec.elementAt(row)).getCode();
					// Walks backwards so that removing an element does not shift the indexes still
					// to be visited.
					for (int i = PLUtest.vec.size() - 1; i >= 0; i--) {
						PLUtest pom = (PLUtest) PLUtest.vec.elementAt(i);
						if (pom.getCode() == row)
							PLUtest.vec.removeElementAt(i);
					}
					break;
				case KeyEvent.VK_9:
					FiscalCommands.execCommand(0x23);
					break;
				}
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR",
						JOptionPane.ERROR_MESSAGE);
			}
			pointer.revalidate();
			pointer.repaint();
		}
	}

	/**
	 * Sums the value of every line, in hundredths, the same unit the model divides by 100 when it
	 * displays values.
	 */
	public long getBillPrice() {
		long pom = 0;
		Enumeration en = PLUtest.vec.elements();
		while (en.hasMoreElements()) {
			pom += ((PLUtest) en.nextElement()).getVrednost();
		}
		return pom;
	}

	/**
	 * Calls prodaj on each selected line, in selection order.
	 */
	private void prodajSve() throws Exception {
		int[] sel = getSelectedRows();
		if (sel != null && sel.length > 0) {
			for (int i = 0; i < sel.length; i++)
				((PLUtest) PLUtest.vec.get(sel[i])).prodaj();
		}
	}

	/**
	 * When GlavniFrame.PRINTER is set, the device decides when the bill is paid: a payment dialog
	 * repeats until readBillDiference returns -1, and then the lines are cleared without being
	 * archived. Otherwise the totals are tracked locally. Cancelling a dialog (opt below 0)
	 * returns at once and keeps the totals gathered so far, while a negative amount throws.
	 */
	public void payBill() throws Exception {
		if (GlavniFrame.PRINTER) {
			do {
				PlacanjeDialog pd = new PlacanjeDialog();
				pd.setVisible(true);
				if (pd.opt < 0)
					return;
				if (pd.pomf < 0)
					throw new Exception("Wrong amount.");

				plati(pd.opt, pd.pomf);
			} while (readBillDiference() != -1);

			PLUtest.vec.removeAllElements();
			revalidate();
			repaint();
			return;
		}

		// Local mode needs at least one line.
		if (PLUtest.vec.size() <= 0)
			throw new Exception("No PLUs in table.");
		long bill = getBillPrice();
		long paid = 0;

		do {
			PlacanjeDialog pd = new PlacanjeDialog();
			pd.setVisible(true);
			if (pd.opt < 0)
				return;
			if (pd.pomf < 0)
				throw new Exception("Wrong amount.");

			plati(pd.opt, pd.pomf);
			// Type 0 adds to kes, type 1 to card and type 2 to bon. An amount of 0 books the whole
			// remainder to that type. For example, with a bill of 1500 and card at 500, type 0
			// with amount 0 adds 1500 - 500 = 1000 to kes, the totals reach 1500 and the loop
			// ends.
			switch (pd.opt) {
			case 0:
				if (pd.pomf == 0)
					kes += bill - (card + bon + kes);
				kes += Math.round(pd.pomf * 100);
				paid += kes;
				break;
			case 1:
				if (pd.pomf == 0)
					card += bill - (card + bon + kes);
				card += Math.round(pd.pomf * 100);
				paid += card;
				break;
			case 2:
				if (pd.pomf == 0)
					bon += bill - (card + bon + kes);
				bon += Math.round(pd.pomf * 100);
				paid += bon;
				break;
			}
		} while (bill > (card + bon + kes));

		printBill();

		// Opens the bill list, selects its last entry and prints it.
		RacuniDialog rd = new RacuniDialog();
		rd.initialize();
		rd.lista.setSelectedIndex(rd.lista.getItemCount() - 1);
		rd.print();
	}

	/**
	 * Copies the current lines and totals into a new RacunTest appended to RacunTest.vec. It then
	 * clears the lines and totals and sets the sales panel's field to 0. The totals have to be
	 * copied before they are zeroed.
	 */
	private void printBill() {
		RacunTest rt = new RacunTest();
		Enumeration en1 = PLUtest.vec.elements();
		rt.card = card;
		rt.bon = bon;
		rt.kes = kes;
		while (en1.hasMoreElements()) {
			PLUtest pt = (PLUtest) en1.nextElement();
			rt.vecPLU.addElement(pt);
		}
		RacunTest.vec.addElement(rt);
		PLUtest.vec.removeAllElements();
		card = 0;
		bon = 0;
		kes = 0;
		revalidate();
		repaint();
		TestProdajePanel.uTxtField.setText("0");
	}

	/**
	 * Test sale: archives the lines and books TestProdajePanel.TEST_fullValue under one randomly
	 * chosen payment type. It clears the local state and the test value, and only then sends
	 * command 0x33 with that value, unconverted, and the type byte.
	 */
	public void TEST_plati() throws Exception {
		if (PLUtest.vec.size() <= 0)
			throw new Exception("No PLUs.");

		RacunTest rt = new RacunTest();
		Enumeration en1 = PLUtest.vec.elements();
		while (en1.hasMoreElements()) {
			PLUtest pt = (PLUtest) en1.nextElement();
			rt.vecPLU.addElement(pt);
		}

		// Random izbor placanja
		byte tip = (byte) ((byte) (Math.random() * 9) % 3);
		// Math.random() * 9 truncates to 0..8, and % 3 maps that to 0, 1 or 2, each from three of
		// the nine values.
		switch (tip) {
		case 0:
			kes = TestProdajePanel.TEST_fullValue;
			break;
		case 1:
			card = TestProdajePanel.TEST_fullValue;
			break;
		case 2:
			bon = TestProdajePanel.TEST_fullValue;
			break;
		default:
			kes = TestProdajePanel.TEST_fullValue;
			break;
		}

		rt.card = card;
		rt.bon = bon;
		rt.kes = kes;
		RacunTest.vec.addElement(rt);

		Command instance = Command.instance;
		instance.reset();
		instance.setCmd(0x33);

		instance.addLong(TestProdajePanel.TEST_fullValue);
		instance.addByte(tip);

		System.out.println("$$$$$ Sell all... value = " + TestProdajePanel.TEST_fullValue + "\t" + "by: " + tip);

		PLUtest.vec.removeAllElements();
		card = 0;
		bon = 0;
		kes = 0;
		TestProdajePanel.TEST_fullValue = 0;

		PortSerial port = PortSerial.getInstance();
		port.sendFrame(instance);
		port.receiveFrame(instance);

		int e = (Command.instance.getArray()[0] & 0xFF);
		int command = Command.instance.getCmd();
		if (command != 0x33 && command != 0x80 && e != 0)
			CommandsErrors.instanceMain.setError(e);
	}
}
