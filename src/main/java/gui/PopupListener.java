package gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu on the platform's popup trigger (pressed on Linux, released on Windows).
 */
public class PopupListener extends MouseAdapter
{
	private JPopupMenu popup;

	public PopupListener(JPopupMenu popup)
	{ this.popup = popup; }

	public void mousePressed(MouseEvent e)
	{ maybeShowPopup(e); }

	public void mouseReleased(MouseEvent e)
	{ maybeShowPopup(e); }

	private void maybeShowPopup(MouseEvent e)
	{
		if(e.isPopupTrigger())
			popup.show(e.getComponent(), e.getX(), e.getY());
	}
}
