/*
 * Combo box editor offering the three cashier level labels from KasiriTableModel, in the order
 * low, medium, high.
 */
package tables.kasiriTable;

import javax.swing.JComboBox;

public class KasiriTableComboCellModel extends JComboBox {

	public KasiriTableComboCellModel(){
		this.addItem(KasiriTableModel.lowStr);
		this.addItem(KasiriTableModel.mediumStr);
		this.addItem(KasiriTableModel.hiStr);
	}
}
