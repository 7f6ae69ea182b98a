/*
 * Shows the filtered article list from SearchPluTableModel in a larger font with taller rows.
 * Columns are set to fixed or minimum widths, with text editors on the code, barcode and price
 * columns and combo editors on the tax, unit and department columns. Pressing Delete removes the
 * selected rows from PLU.vecView only; PLU.vec is not touched here. revalitadeCombos rebuilds the
 * combo editors from the current FiscallObjects arrays.
 */
package gui.search;

import gui.GlavniFrame;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import objects.FiscallObjects;
import objects.PLU;

import tables.articlesTable.ArticleTableCellRenderer;
import tables.articlesTable.ArticleTableComboCellModel;
import tables.articlesTable.ArticleTableTxtCellModel;

public class SearchPluTable extends JTable {
	SearchPluTable pointer = this;

	public SearchPluTable() {
		super();
		setModel(new SearchPluTableModel());

		//povecana velicina slova tabele
		setFont(new Font(GlavniFrame.font.getName(), GlavniFrame.font.getStyle(), GlavniFrame.font.getSize() + 2));
		// Adds 5 pixels to the default row height, which is already based on the enlarged font.
		int rh = getRowHeight() + 5;
		this.setRowHeight(rh);

		getTableHeader().setReorderingAllowed(false);
		this.getTableHeader().setResizingAllowed(true);

		TableColumnModel columnm = getColumnModel();
		columnm.setColumnSelectionAllowed(false);

		// Ten columns, matching the model's getColumnCount; getColumn throws if fewer columns
		// exist.
		for (int i = 0; i < 10; i++) {

			TableColumn cl = columnm.getColumn(i);

			switch (i) {

			case 0:

				cl.setPreferredWidth(50);
				cl.setMaxWidth(50);
				cl.setMinWidth(50);
				cl.setResizable(false);

			case 1:

				cl.setPreferredWidth(340);
				cl.setMinWidth(50);
				cl.setCellEditor(new DefaultCellEditor(new ArticleTableTxtCellModel(1, 34)));
				break;

			case 2:

				cl.setPreferredWidth(50);
				cl.setMaxWidth(50);
				cl.setMinWidth(50);
				cl.setResizable(false);

				cl.setCellEditor(new DefaultCellEditor(new ArticleTableTxtCellModel(2, 5)));
				break;

			case 3:

				cl.setPreferredWidth(200);
				cl.setMinWidth(50);
				cl.setCellEditor(new DefaultCellEditor(new ArticleTableTxtCellModel(3, 19)));
				break;

			case 4:

				cl.setCellRenderer(new ArticleTableCellRenderer(4));
				cl.setPreferredWidth(140);
				cl.setMinWidth(50);
				cl.setCellEditor(new DefaultCellEditor(new ArticleTableTxtCellModel(4, 11)));
				break;

			case 5:
				cl.setCellRenderer(new ArticleTableCellRenderer(0));
				cl.setPreferredWidth(40);
				cl.setMaxWidth(40);
				cl.setMinWidth(40);
				cl.setResizable(false);
				// Each combo editor is built from the array as it stands now; revalitadeCombos
				// builds new ones later.
				cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel(FiscallObjects.poreskeStope)));
				break;

			case 6:
				cl.setCellRenderer(new ArticleTableCellRenderer(0));
				cl.setPreferredWidth(40);
				cl.setMaxWidth(40);
				cl.setMinWidth(40);
				cl.setResizable(false);
				cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel(FiscallObjects.jediniceMere)));
				break;

			case 7:

				cl.setCellRenderer(new ArticleTableCellRenderer(0));
				cl.setPreferredWidth(90);
				cl.setMinWidth(50);
				cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel(FiscallObjects.odeljenja)));
				break;

			case 8:

				cl.setCellRenderer(new ArticleTableCellRenderer(4));

			case 9:
				cl.setCellRenderer(new ArticleTableCellRenderer(4));
				break;

			default:
				break;
			}
		}

		InputMap mapIn = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Because of WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, Delete also fires while a cell editor
		// inside the table has focus.
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "d");

		ActionMap actMap = getActionMap();
		actMap.put("d", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				deleteSelectedRows();
			}
		});
	}

	/**
	 * Replaces the editors of columns 5 to 7 with new combo editors built from the FiscallObjects
	 * arrays as they are at the time of the call, and sets each of those columns to a preferred
	 * width of 40.
	 */
	public final void revalitadeCombos() {

		TableColumnModel columnm = getColumnModel();
		columnm.setColumnSelectionAllowed(false);

		for (int i = 0; i < 8; i++) {

			TableColumn cl = columnm.getColumn(i);

			switch (i) {

			case 5:
				cl.setPreferredWidth(40);
				cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel(FiscallObjects.poreskeStope)));
				break;

			case 6:
				cl.setPreferredWidth(40);
				cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel(FiscallObjects.jediniceMere)));
				break;

			case 7:

				cl.setPreferredWidth(40);
				cl.setCellEditor(new DefaultCellEditor(new ArticleTableComboCellModel(FiscallObjects.odeljenja)));
				break;

			default:
				break;
			}
		}
		revalidate();
		repaint();
	}

	//additional functions
	public final void deleteSelectedRows() {

		// getSelectedRows returns indices in ascending order, which the backward loop below relies
		// on.
		int[] k = getSelectedRows();

		int t, i, nn = k.length;

		if (nn <= 0)
			return;
		// A last selected index equal to the list size points one past the last row, so it is
		// dropped from the count.
		if (k[k.length - 1] == PLU.vecView.size()) {
			nn--;
		}
		// Removing from the highest index down keeps the lower indices valid, e.g. rows 2 and 5
		// are removed as 5 and then 2.
		for (i = nn - 1; i >= 0; i--) {
			t = k[i];
			// The first index out of range ends the loop, and lower indices are then left in
			// place.
			if (t < 0 || t >= PLU.vecView.size())
				break;

			PLU.vecView.remove(t);
		}

		revalidate();
		repaint();
	}
}
