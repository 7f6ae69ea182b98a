package gui.rightPanels;

import gui.GlavniFrame;
import gui.HCPArrowPopButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * One listener shared by all panel buttons; it switches cards by panel name.
 */
public final class RightPanelListener implements ActionListener {
  /*
   * Staticke insance ovog objekta i drugih
   */
  public static RightPanelListener instance=new RightPanelListener();
  
  
  /*
   * Staticki vektori objekata koji moraju da se pamte
   */
  public static Vector vec = new Vector(10);
 
  
  /*
   * Konstruktori
   */
  private RightPanelListener() {
    super();
  }

  /*
   * Metodi iz javnog dela
   */
  public final void addObject(RightPanel pp) {
    vec.addElement(pp);
  }

  public void actionPerformed(ActionEvent cmd) {
    // A button with mnemonic 'X' exits the application and does not switch panels.
    if (((HCPArrowPopButton) cmd.getSource()).getMnemonic() == 'X') {
    	GlavniFrame.getInstance().appExit();
      return;
    }
    GlavniFrame.getInstance().cLayout.show(GlavniFrame.getInstance().rightPane,
        ((HCPArrowPopButton) cmd.getSource()).panel.name);

  }

}
