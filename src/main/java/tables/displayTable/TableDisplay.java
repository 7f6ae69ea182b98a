/*
 * Shows the display lines kept in the shared static DisplayData as a three-column table and lets
 * the user rearrange them. Column 0 holds an R.B. string that the sorts parse as an integer, and
 * columns 1 and 2 hold text. Key bindings shift the text of the selected rows or center one cell.
 * A popup menu sorts the rows by R.B., centers a cell, or sends the Reset CR and Validate all
 * frames over the serial port. Every edit writes straight into dd.data[column][row], and the table
 * is then revalidated and repainted.
 */
package tables.displayTable;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.PopupListener;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import util.comPort.PortSerial;

public class TableDisplay extends JTable
{
	/**
	 * Static, so every TableDisplay instance shares it; every method here indexes it as
	 * data[column][row].
	 */
	public static DisplayData dd = new DisplayData();

	public TableDisplay()
	{
		super();

		setModel(new DisplayTableModel(this));

		// Cell text uses the main frame's font enlarged by 2 points, and the row height is then
		// raised by 5 pixels over its current value.
		setFont(new Font(GlavniFrame.font.getName(), GlavniFrame.font.getStyle(), GlavniFrame.font.getSize() + 2));
		int rh = getRowHeight() + 5;
		setRowHeight(rh);

		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(true);

		TableColumnModel columnm = getColumnModel();
		columnm.setColumnSelectionAllowed(false);

		// Column 0 (R.B.) is capped at 30 pixels and has its own editor, while columns 1 and 2 get
		// text editors.
		TableColumn cl = columnm.getColumn(0);
		cl.setMaxWidth(30);
		cl.setCellEditor(new DefaultCellEditor(new DisplayTableRBCellModel(3)));

		cl = columnm.getColumn(2);
		cl.setCellEditor(new DefaultCellEditor(new DisplayTxtCellModel()));

		cl = columnm.getColumn(1);
		cl.setCellEditor(new DefaultCellEditor(new DisplayTxtCellModel()));

		String help = 	
				"<html>alt + C = <i>center selection</i><br>" +
				"ctrl + PAGE_UP =<i> shift selection up</i><br>" + 
				"ctrl + PAGE_DOWN  = <i>shift selection down</i><br></html>";
		
		setToolTipText(help);

		// Keyboard events
		InputMap mapIn = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// These bindings also fire while a focused cell editor inside the table has focus; each
		// key maps to an action name registered below.
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK), "c");
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_DOWN_MASK), "u");
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_DOWN_MASK), "d");
		
		ActionMap actMap = getActionMap();
		actMap.put("c", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				centriraj();
				revalidate(); repaint();
			}
		});

		// Ctrl+PAGE_UP runs shiftDown, which moves the text toward lower row indexes, so it goes
		// up on screen as the tooltip says.
		actMap.put("u", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				shiftDown();
				revalidate(); repaint();
			}
		});

		// Ctrl+PAGE_DOWN runs shiftUp, which moves the text toward higher row indexes, so it goes
		// down on screen.
		actMap.put("d", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				shiftUp();
				revalidate(); repaint();
			}
		});

		// Menu
		JPopupMenu popMenu = new JPopupMenu();
		PopupListener popUp = new PopupListener(popMenu);
		PopListener ppl = new PopListener();

		addMouseListener(popUp);

		// PopListener chooses the action by each item's mnemonic, so every mnemonic must be
		// distinct and must match a case in its switch.
		JMenuItem item1 = new JMenuItem("Sortiraj rastuce po R.B.");
		item1.addActionListener(ppl);
		item1.setMnemonic('<');
		popMenu.add(item1);
		

		JMenuItem item2 = new JMenuItem("Sortiraj opadajuce po R.B.");
		item2.addActionListener(ppl);
		item2.setMnemonic('>');
		popMenu.add(item2);
		
		popMenu.addSeparator();
		
		JMenuItem item31 = new JMenuItem("Centriraj stavku (CTRL+C)");
		item31.addActionListener(ppl);
		item31.setMnemonic('C');
		popMenu.add(item31);

		popMenu.addSeparator();
		
		// -- za CR
		JMenuItem item5 = new JMenuItem("Reset CR");
		item5.addActionListener(ppl);
		item5.setMnemonic('R');
		popMenu.add(item5);

		JMenuItem item7 = new JMenuItem("Validate all");
		item7.addActionListener(ppl);
		item7.setMnemonic('V');
		popMenu.add(item7);
	}

	/***************************************************************************
	 * pomera selektovane redove jedan red nize
	 **************************************************************************/
	private void shiftUp()
	{
		if (getSelectedRowCount() == 0) return; // da li uopste treba ?
		int[] sel = getSelectedRows();
		// Returns when the last selected row is 255 or more, so the copy below never writes past
		// index 255.
		if (sel[sel.length-1] >= 255) return; // kraj tabele je

		// Copies columns 1 and 2 of the whole span from the first to the last selected row one row
		// lower, working bottom-up so no row is overwritten before it is read; column 0 stays in
		// place. Example: rows 3..5 selected, their text moves to 4..6, row 3 is emptied, and the
		// selection becomes 4..6.
		for (int i = sel[sel.length-1]; i >= sel[0]; i--)
		{
			dd.data[1][i+1] = dd.data[1][i];
			dd.data[2][i+1] = dd.data[2][i];
		}

		int i = sel[0];
		dd.data[1][i] = "";
		dd.data[2][i] = "";
		setRowSelectionInterval(i+1, sel[sel.length-1]+1);
	}
	/***************************************************************************
	 * pomera selektovane redove jedan red vise
	 **************************************************************************/
	private void shiftDown()
	{
		if (getSelectedRowCount() == 0) return; // da li uopste treba ?
		int[] sel = getSelectedRows();
		// A selection that includes row 0 cannot move up, so nothing changes.
		if (sel[0] <= 0) return; // kraj tabele je

		// Copies top-down so each row is read before it is overwritten; the last row of the span
		// is then emptied and the selection moves up by one.
		for (int i = sel[0]; i <= sel[sel.length-1]; i++)
		{
			dd.data[1][i-1] = dd.data[1][i];
			dd.data[2][i-1] = dd.data[2][i];
		}

		int i = sel[sel.length-1];
		dd.data[1][i] = "";
		dd.data[2][i] = "";
		setRowSelectionInterval(sel[0]-1, i-1);
	}
	/***************************************************************************
	 * Poziva se iz menija
	 * @throws Exception 
	 **************************************************************************/
	private void reset() throws Exception
	{
		// Builds a fresh frame with command 0x00 and four data bytes, sends it, and reads the
		// reply back into the same Command object.
		Command.instance.reset();
		Command.instance.setCmd(0x00);
		Command.instance.addByte(0xde);
		Command.instance.addByte(10);
		Command.instance.addByte(75);
		Command.instance.addByte(38);

		PortSerial port = PortSerial.getInstance();
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);

		// The first reply byte, masked to 0..255, is taken as an error code and reported only when
		// the reply command is neither 0x00 nor 0x80 and the code is nonzero.
		int e = Command.instance.getArray()[0] & 0xff;
		int command = Command.instance.getCmd();
		
		if (command != 0x00 && command != 0x80 && e != 0x00)
		{
			CommandsErrors.instanceMain.setError(e);
		}
	}
	/***************************************************************************
	 * Poziva se iz menija
	 * @throws Exception 
	 **************************************************************************/
	private void validateAll() throws Exception
	{
		// Same exchange and error check as reset, but with the single data byte 5.
		Command.instance.reset();
		Command.instance.setCmd(0x00);
		Command.instance.addByte(5);

		PortSerial port = PortSerial.getInstance();
		port.sendFrame(Command.instance);
		port.receiveFrame(Command.instance);

		int e = Command.instance.getArray()[0] & 0xff;
		int command = Command.instance.getCmd();
		
		if (command != 0x00 && command != 0x80 && e != 0x00)
		{
			CommandsErrors.instanceMain.setError(e);
		}
	}
	/***************************************************************************
	 * centrira tekst razmacima na sirinu od 24 slova
	 **************************************************************************/
	private void centriraj()
	{
		// Only columns 1 and 2 are centered; with no selection getSelectedColumn gives -1, so the
		// method also returns.
		if (getSelectedColumn() < 1) return;
		String pom = dd.data[getSelectedColumn()][getSelectedRow()];
		pom = pom.trim();
		// Adds one space on each side until the length is at least 25, then keeps the characters
		// at indexes 1 to 24. Example: "ABC" gets 11 spaces per side (length 25) and ends as 10
		// spaces, ABC, and 11 spaces. Text of 25 or more characters is not padded and keeps only
		// its characters at indexes 1 to 24.
		while(pom.length() < 25)
		{
			pom += " ";
			pom = " " + pom;
		}
		if (pom.length() > 24) pom = pom.substring(1, 25);
		dd.data[getSelectedColumn()][getSelectedRow()] = pom;
	}

	protected class PopListener implements ActionListener
	{
		public PopListener()
		{
		}

		public void actionPerformed(ActionEvent e)
		{
			// An exception from any branch ends in an error dialog, including a
			// NumberFormatException from a non-integer R.B. cell while sorting or a serial error;
			// the table is repainted in every case.
			int c = ((JMenuItem)e.getSource()).getMnemonic();
			try
			{
				switch(c)
				{
				case '<':
					// Sorts every row the table reports, so each R.B. cell in that range must
					// parse as an integer after trimming.
					quicksort(0, getRowCount()-1);
					break;
				case '>':
					quicksortr(0, getRowCount()-1);
					break;
				case 'C':
					centriraj();
					break;
				case 'R':
					reset();
					break;
				case 'V':
					validateAll();
					break;
				}
			}catch (Exception e1){
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
			}
			revalidate(); repaint();
		}


		/***********************************************************************
		 * rastuce sortira na R.B.
		 **********************************************************************/
		private void quicksort(int start, int end)
		{
			if (start >= end) return;

			int lo = start;
			int hi = end;
			int t;              // pivot
			int k;

			if ( lo < hi )
			{
				// The pivot is the R.B. at the middle index. A swap moves whole rows (all three
				// columns) and takes each incoming value from getValueAt(hi, column).
				t = Integer.parseInt(dd.data[0][(lo + hi) >> 1].trim());
				// partition

				while ( lo < hi )
				{
					while ( lo < hi && Integer.parseInt(dd.data[0][lo].trim()) < t ) lo++;
					while ( lo < hi && Integer.parseInt(dd.data[0][hi].trim()) > t ) hi--;

					if ( lo < hi )
					{
						// swap stringova
						String pom0 = dd.data[0][lo];
						dd.data[0][lo] = getValueAt(hi, 0).toString();
						dd.data[0][hi] = pom0;

						String pom1 = dd.data[1][lo];
						dd.data[1][lo] = getValueAt(hi, 1).toString();
						dd.data[1][hi] = pom1;

						String pom2 = dd.data[2][lo];
						dd.data[2][lo] = getValueAt(hi, 2).toString();
						dd.data[2][hi] = pom2;

						lo++;
						hi--;
					}
				}
			}

			// partition complete; recurse

			if ( hi < lo ) {k = hi; hi = lo; lo = k;}
			// After crossing, lo and hi are put in order and both halves are sorted; when lo
			// equals start, the second call begins at lo+1 so its range shrinks. Example: R.B.
			// 3,1,2 with pivot 1 swaps rows 0 and 1 to give 1,3,2; then (0,0) returns and (1,2)
			// swaps to give 1,2,3.
			quicksort(start, lo);
			quicksort( ( lo == start) ? lo + 1 : lo, end);
		}
		/***********************************************************************
		 * opadajuce sortira na R.B.
		 **********************************************************************/
		 private void quicksortr(int start, int end)
		 {
		 	if (start >= end) return;
		 	
		 	int lo = start;
		 	int hi = end;
		 	int t;              // pivot
		 	int k;
			
		 	if ( lo < hi )
		 	{
		 		// Mirrors quicksort with both comparisons reversed, so larger R.B. values end up
		 		// first.
		 		t = Integer.parseInt(dd.data[0][(lo + hi) >> 1].trim());
		 		// partition
			
		 		while ( lo < hi )
		 		{
		 			while ( lo < hi && Integer.parseInt(dd.data[0][lo].trim()) > t ) lo++;
		 			while ( lo < hi && Integer.parseInt(dd.data[0][hi].trim()) < t ) hi--;
				
		 			if ( lo < hi )
		 			{
		 				// swap stringova
		 				String pom0 = dd.data[0][lo];
		 				dd.data[0][lo] = getValueAt(hi, 0).toString();
		 				dd.data[0][hi] = pom0;
					
		 				String pom1 = dd.data[1][lo];
		 				dd.data[1][lo] = getValueAt(hi, 1).toString();
		 				dd.data[1][hi] = pom1;
					
		 				String pom2 = dd.data[2][lo];
		 				dd.data[2][lo] = getValueAt(hi, 2).toString();
		 				dd.data[2][hi] = pom2;
					
		 				lo++;
		 				hi--;
		 			}
		 		}
		 	}
			
		 	// partition complete; recurse
			
		 	if ( hi < lo ) {k = hi; hi = lo; lo = k;}
		 	quicksortr(start, lo);
		 	quicksortr( ( lo == start) ? lo + 1 : lo, end);
		 }
	}
}
