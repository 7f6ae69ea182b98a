/*
 * Keeps a static list of terminals, each an IMEI with a numeric id; adding one also revalidates
 * and repaints the tt component of the main frame's server panel so the change shows at once.
 */
package objects;

import gui.GlavniFrame;

import java.util.Vector;

public class Terminals {
	private String imei;
	private int id;
	
	public static Vector vec = new Vector();
	
	public static void addTerminal(String newImei, int id) {	
		Terminals t = new Terminals();
		t.setImei(newImei);
		t.setId(id);
		
		vec.add(t);
		
		GlavniFrame.getInstance().hcpServerPanel.tt.revalidate();
		GlavniFrame.getInstance().hcpServerPanel.tt.repaint();
	}
	
	/**
	 * Removes only the first entry with a matching id and does nothing if none matches; unlike
	 * addTerminal it does not repaint.
	 */
	public static void removeTerminal(int id) {
		for(int i=0; i < vec.size(); i++) {
			Terminals t = (Terminals)vec.elementAt(i);
			if(t.id == id) {
				vec.remove(i);
				break;
			}
		}
	}

	public final String getImei() {
		return imei;
	}

	public final void setImei(String imei) {
		this.imei = imei;
	}

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}
}
