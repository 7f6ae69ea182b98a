/*
 * Base class for the main frame's switchable screens. Constructing one adds a pop button to the
 * frame's left panel, adds the panel itself to rightPane under its button text, and registers it
 * with RightPanelListener. Clicking the button makes the listener show the card of that name, or
 * exit the application when the mnemonic is X.
 */
package gui.rightPanels;

import gui.GlavniFrame;
import gui.HCPArrowPopButton;
import gui.HCPColors;
import gui.ImageTiledPanel;

import java.awt.Dimension;

import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public class RightPanel extends ImageTiledPanel {
  public HCPArrowPopButton button;

  public String name;

  public RightPanel(String textButton, char mnemButton, String toolTip) {
    super(GlavniFrame.tile);
    name = textButton;
    setPreferredSize(new Dimension(844, 500));

    setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED),
        new EmptyBorder(5, 5, 5, 5)));

    setBackground(HCPColors.getColorM2st());

    button = new HCPArrowPopButton(this);
    button.setToolTipText(toolTip);
    button.addActionListener(RightPanelListener.instance);
    button.setText(textButton);
    button.setMnemonic(mnemButton);
    button.setHorizontalAlignment(SwingConstants.LEFT);
    GlavniFrame.getInstance().leftPanel.add(button);
    GlavniFrame.getInstance().rightPane.add(this, name);
    RightPanelListener.instance.addObject(this);
  }

}
