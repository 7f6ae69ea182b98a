/*
 * Left-column button that carries a reference to its RightPanel and changes look with the mouse.
 * Entering shows a raised border, the large arrow and an opaque M4st fill. Pressing switches to a
 * lowered border, and releasing restores the small arrow while keeping that border. Leaving resets
 * the flat matte border and transparency. The setIcon override keeps the icon on the leading side
 * on every swap.
 */
package gui;

import gui.rightPanels.RightPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;

public final class HCPArrowPopButton extends JButton
{
	/**
	 * Alias of this, used inside the listener to reach the button.
	 */
	private JButton button = this;
  public RightPanel panel;

  private static ImageIcon slika = new ImageIcon("images/arrow_small.png");
	private static ImageIcon slika2 = new ImageIcon("images/arrow.png");
	
  /**
   * Shared by every instance, since borders hold no per-button state.
   */
  private static final SoftBevelBorder softPres = new SoftBevelBorder(SoftBevelBorder.LOWERED);
  private static final SoftBevelBorder softUp =  new SoftBevelBorder(SoftBevelBorder.RAISED);
  private static final MatteBorder mateBorder = new MatteBorder(1,1,1,1,HCPColors.getColorM2st());

  public HCPArrowPopButton(final RightPanel panel)
  {
    // Text is empty; the caller is expected to set it from the panel.
    this("");
    this.panel = panel;
  }

  public HCPArrowPopButton(final String text)
  {
    super(text);

    // Non-opaque so the parent's tiled background shows through; only mouseEntered turns the fill
    // on.
    button.setOpaque(false);

    setBackground(HCPColors.getColorM2st());
    setForeground(HCPColors.getColorM3st());
    
    setBorder(mateBorder);
    setIcon(slika);
    
    setFont(GlavniFrame.font);
    
    addMouseListener(new MouseAdapter()
    {
    	@Override
        public void mousePressed(final MouseEvent e)
		{
      setForeground(HCPColors.getColorM3st());
      setBorder(softPres);

			setBackground(HCPColors.getColorM2st());

			button.setIcon(slika2);

      button.setOpaque(false);
     
			button.repaint();
		}
    	
    	@Override
        public void mouseReleased(final MouseEvent e)
		{
      // The border is left as softPres; it returns to the matte border only in mouseExited.
      setForeground(HCPColors.getColorM3st());
     
			button.setIcon(slika);
      
      button.setOpaque(false);
     
			button.repaint();
		}
    	
    	@Override
        public void mouseExited(final MouseEvent e)
		{
      setBorder(mateBorder);

			setBackground(HCPColors.getColorM2st());
      setForeground(HCPColors.getColorM3st());

			button.setIcon(slika);

      button.setOpaque(false);
              
			button.repaint();
		}
    	
    	@Override
        public void mouseEntered(final MouseEvent e)
		{
      setBorder(softUp);

			setBackground(HCPColors.getColorM4st());
      setForeground(HCPColors.getColorM4st());

			button.setIcon(slika2);

      button.setOpaque(true);
     
			button.repaint();
		}
    });
  }
  
  @Override
  public void setIcon(final Icon defaultIcon)
  {
	  // Reapplied on each icon change, including those in the constructor and the mouse handlers,
	  // so the icon stays left of the text.
	  setHorizontalTextPosition(SwingConstants.RIGHT);
	  setHorizontalAlignment(SwingConstants.LEADING);
	  super.setIcon(defaultIcon);
  }
  
  @Override
	 public JToolTip createToolTip()
	  {
		  // Tooltip with the M4st background, matching the hover colour.
		  final JToolTip tip = new JToolTip()
		  {};
		  tip.setBackground(HCPColors.getColorM4st());
		  return tip;
	  }
}
