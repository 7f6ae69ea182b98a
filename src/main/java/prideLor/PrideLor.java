/*
 * Shows terminals in a single-selection table. When the mouse is released over a row, it asks the
 * Server singleton to make the terminal at that same index in Terminals.vec the used one, so table
 * rows are taken to match Terminals.vec order one-to-one.
 */
package prideLor;

import gui.GlavniFrame;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.SoftBevelBorder;

import objects.Terminals;

import serverRemote.Server;
import serverRemote.TerminalSocket;

public class PrideLor extends JTable implements MouseListener{

	public PrideLor(){
		super();
		setModel(new PrideLorModel());
		setFont(new Font(GlavniFrame.font.getName(), GlavniFrame.font.getStyle(), GlavniFrame.font.getSize()+2));
		setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addMouseListener(this);
	}
		
	@Override
	public void mouseClicked(MouseEvent e) {
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		int sel = getSelectedRow();
		// No selection gives -1, and a row past the end of Terminals.vec is ignored as well.
		if(sel < 0 || sel >= Terminals.vec.size())return;
		
		Terminals t = (Terminals) Terminals.vec.elementAt(sel);
		// Makes up to three attempts, yielding between failures; the first success returns at
		// once.
		for(int i=0;i<3;i++){
			try {
				Server.getInstance().setUsedTerminal(t.getId());
				return;
			} catch (Exception e1) {
				Thread.yield();				
			}
		}
		// After three failures, one last attempt is made only if the socket's current terminal
		// differs, and its error is shown in a dialog.
		if(TerminalSocket.current == null || TerminalSocket.current.getId() != t.getId()){
			try {
				Server.getInstance().setUsedTerminal(t.getId());
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(GlavniFrame.getInstance(), e1.getMessage(), "SP - ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}	
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}
}
