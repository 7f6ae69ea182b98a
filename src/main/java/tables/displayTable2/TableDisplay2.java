/*
 * Backs a display-text table with the static dd2 rows, and lets the user center, insert and delete
 * lines and send two commands to the cash register over the serial port. Key bindings and popup
 * menu items call private helpers that change the dd2 vector in place, then revalidate and repaint
 * the table. insert and delete keep the vector's length fixed, so the table always shows the same
 * number of rows. Both cash-register helpers fill the shared Command.instance, send it, read the
 * reply into the same object and pass a nonzero reply code to CommandsErrors.
 */
package tables.displayTable2;

import cashRegister.Command;
import cashRegister.CommandsErrors;

import gui.GlavniFrame;
import gui.PopupListener;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import util.comPort.PortSerial;

public class TableDisplay2 extends JTable {

/**
 * Static, so every TableDisplay2 instance, the key actions and the popup listener all work on the
 * same rows.
 */
public static DisplayData2 dd2=new DisplayData2();

public TableDisplay2() {

	super();
	// The model gets this table as a reference and is set before the columns are configured,
	// because the getColumn calls below need the columns the model defines.
	setModel(new DisplayTableModel2(this));
	// Uses the application font two points larger, and the row height then grows by five pixels to
	// fit it.
	setFont(new Font(GlavniFrame.font.getName(),GlavniFrame.font.getStyle(),GlavniFrame.font.getSize()+2));
	int rh=getRowHeight()+5;
	setRowHeight(rh);
	
	getTableHeader().setReorderingAllowed(false);
	getTableHeader().setResizingAllowed(true);
	
	TableColumnModel columnm=this.getColumnModel();
	columnm.setColumnSelectionAllowed(false);
	TableColumn cl=columnm.getColumn(0);
	cl.setMaxWidth(30);
	cl=columnm.getColumn(1);
	cl.setMaxWidth(50);
	cl.setCellEditor(new DefaultCellEditor(new DisplayTableRBCellModel2(5)));

	cl=columnm.getColumn(2);
	cl.setCellEditor(new DefaultCellEditor(new DisplayTxtCellModel2()));
	cl=columnm.getColumn(3);
	cl.setCellEditor(new DefaultCellEditor(new DisplayTxtCellModel2()));
	this.setToolTipText("<html>alt + C = <i>center selection</i><br>ctrl + INSERT = <i>insert row</i><br>ctrl + DELETE  = <i>delete row</i><br></html>");
	// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT keeps the shortcuts working while a cell editor inside
	// the table has focus; the keys c, i and d link each keystroke to the action registered under
	// the same key below.
	InputMap mapIn=getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK),"c");
	mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_DOWN_MASK),"i");
	mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK),"d");
	ActionMap actMap=getActionMap();
	actMap.put("c", new AbstractAction(){

		public void actionPerformed(ActionEvent e) {
			centriraj();
			revalidate();
			repaint();
		}
	});
	
	actMap.put("i", new AbstractAction(){

		public void actionPerformed(ActionEvent e) {
			insert();
			revalidate();
			repaint();
		}
	});
	
	actMap.put("d", new AbstractAction(){

		public void actionPerformed(ActionEvent e) {
			delete();
			revalidate();
			repaint();
		}
	});
/////	popup	/////////
	JPopupMenu popMenu= new JPopupMenu();
	PopupListener popUp= new PopupListener(popMenu);
	// One listener serves every menu item and tells them apart by mnemonic.
	PopListener ppl=new PopListener();
	addMouseListener(popUp);

	JMenuItem item1=new JMenuItem("Sortiraj");
	item1.addActionListener(ppl);
	item1.setMnemonic('S');
	popMenu.add(item1);
	popMenu.addSeparator();

	JMenuItem item3=new JMenuItem("Centriraj stavku (CTRL+C)");
	item3.addActionListener(ppl);
	item3.setMnemonic('C');
	popMenu.add(item3);
	popMenu.addSeparator();
	
	JMenuItem item5=new JMenuItem("Reset CR");
	item5.addActionListener(ppl);
	item5.setMnemonic('R')	;
	popMenu.add(item5);
	
	JMenuItem item7=new JMenuItem("Validate all");
	item7.addActionListener(ppl);
	item7.setMnemonic('V')	;
	popMenu.add(item7);

	}
///////////////////////	CASHREGISTER	/////////////////////
/// Cashreg commands
	private void reset() throws Exception {// there are no parameters
		// Builds a fixed frame with no parameters, as the inline comments describe: a header, a
		// length, a command and a checksum byte.
		Command.instance.reset();
		Command.instance.setCmd(0x00);// from PC
		Command.instance.addByte(0xde);// header
		Command.instance.addByte(0x0a);// lenght
		Command.instance.addByte(0x4b);// komanda za reset polja od baze
		Command.instance.addByte(0x26);// checksum
		PortSerial port= PortSerial.getInstance();
		port.sendFrame(Command.instance);
 		port.receiveFrame(Command.instance);
 		// The first reply byte is read as an unsigned code and is reported only when the reply
 		// command is neither 0x00 nor 0x80 and the code is nonzero, so in every other case nothing
 		// is raised here.
 		int e= (int)Command.instance.getArray()[0] & 0xff;
 		int command=Command.instance.getCmd();
		if (command!=0x00){// nije PC KOMANDA
			if (command!=0x80){// nije ERROR
				if (e!=0x00){// nije 00 ERROR
					// imam error upalim ogovarrajucu CmdErr komandu	
					CommandsErrors.instanceMain.setError(e);
				}
			 }
			}
	}
	
	private void validateAll() throws Exception {// there are no parameters
		Command.instance.reset();
		Command.instance.setCmd(0x00);// from PC
		// Sends a single command byte, with no header, length or checksum bytes added here as
		// reset adds them; the reply is checked the same way.
		Command.instance.addByte(0x05);
		PortSerial port= PortSerial.getInstance();
		port.sendFrame(Command.instance);
 		port.receiveFrame(Command.instance);
 		int e= (int)Command.instance.getArray()[0] & 0xff;
 		int command=Command.instance.getCmd();
		if (command!=0x00){// nije PC KOMANDA
			if (command!=0x80){// nije ERROR
				if (e!=0x00){// nije 00 ERROR
					// imam error upalim ogovarrajucu CmdErr komandu	
					CommandsErrors.instanceMain.setError(e);
				}
			 }
			}
		
	}
//KRAJ	////////////////		CASHREGISTER	////////////////////
protected class PopListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
		// Dispatch relies on the mnemonics S, R, C and V being unique; changing one of them in the
		// constructor makes its case unreachable.
		int c=((JMenuItem)e.getSource()).getMnemonic();
		try{
		switch (c){
		case 'S':dd2.quicksort(0,dd2.vec.size()-1);
		break;
		case 'R':
			reset();
		break;
		case 'C':centriraj();
		break;
		case 'V':
			validateAll();
		break;
		}
		}	catch(Exception ex){JOptionPane.showMessageDialog(GlavniFrame.getInstance(), ex.getMessage(), "ERROR",JOptionPane.ERROR_MESSAGE);		
		}
		// Runs even after an error dialog, so the table shows any change already made to dd2.
		TableDisplay2.this.revalidate();
		TableDisplay2.this.repaint();
	}
}
private void insert(){
	// Does nothing without a selection; with several rows selected, only getSelectedRow, the first
	// of them, is used.
	if (getSelectedRowCount()==0) return;
	int sel=this.getSelectedRow();
	DisplayData2.DD2Row dd=new DisplayData2.DD2Row();
	dd.num=sel;
	dd.menuNum=0xffff;
	dd.data1="";
	dd.data2="";
	// Inserting a blank row at the selection and then dropping the last element keeps the size
	// unchanged, so the bottom row is lost; the loop then sets each num to its index.
	dd2.vec.add(sel,dd);
	dd2.vec.removeElementAt(dd2.vec.size()-1);
	for (int i=0;i<dd2.vec.size();i++){
		((DisplayData2.DD2Row)dd2.vec.elementAt(i)).num=i;
	}
}
private void delete(){
	if (getSelectedRowCount()==0) return;
	int sel=this.getSelectedRow();
	DisplayData2.DD2Row dd=new DisplayData2.DD2Row();
	dd.num=0xff;
	dd.menuNum=0xffff;
	dd.data1="";
	dd.data2="";
	// The blank row is appended before the selected row is removed, so the size stays the same and
	// the blank row ends up last; renumbering replaces its num of 0xff.
	dd2.vec.add(dd);
	dd2.vec.removeElementAt(sel);
	for (int i=0;i<dd2.vec.size();i++){
		((DisplayData2.DD2Row)dd2.vec.elementAt(i)).num=i;
	}
	
}
private void centriraj() {
	// Only the text columns 2 and 3 are centered; -1, meaning no selected column, also returns
	// here.
	if (getSelectedColumn()<2)return;
	String pom="";
	switch (getSelectedColumn()){
		case 2:
			pom=((DisplayData2.DD2Row)dd2.vec.elementAt(getSelectedRow())).data1;
		break;
		case 3:
			pom=((DisplayData2.DD2Row)dd2.vec.elementAt(getSelectedRow())).data2;
		break;
		
	}
	pom=pom.trim();
	// Adds one space on each side until the text has at least 25 characters, then cuts it to 24 by
	// dropping the first character. Example: abc grows to 25 characters with 11 spaces on each
	// side, and substring(1,25) leaves 10 spaces, abc and 11 spaces. A 30-character text is not
	// padded and keeps only its characters 1 to 24.
	while(pom.length()<25){
		pom=pom+" ";
		pom=" "+pom;
	}
	if (pom.length()>24) pom=pom.substring(1,25);
	
	switch (getSelectedColumn()){
		case 2:
			((DisplayData2.DD2Row)dd2.vec.elementAt(getSelectedRow())).data1=pom;
		break;
		case 3:
			((DisplayData2.DD2Row)dd2.vec.elementAt(getSelectedRow())).data2=pom;;
		break;
		
	}
	
	
}
}
