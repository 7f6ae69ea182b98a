/*
 * Builds a fixed information page. A logo label at the top opens the about dialog when pressed,
 * and below it a tiled-image panel holds a read-only, wrapping text area with registration and
 * bank-account details. The text area makes its own tooltip, so its HTML tooltip with an image and
 * two links is drawn in a HyperLinkToolTip sized 210 by 205.
 */
package gui.rightPanels;

import gui.AboutDialog;
import gui.GlavniFrame;
import gui.HCPColors;
import gui.HyperLinkToolTip;
import gui.ImageTiledPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.SoftBevelBorder;

public final class HCPPanel extends RightPanel {
	
	private JPanel outerPanel;
	private JPanel mainPanel;
	
	public HCPPanel() {
		super("Acme Systems",(char)'H',"Podaci o kompaniji.");
		this.setLayout(new BorderLayout(10,10));
		
		outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout(10, 10));
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(HCPColors.getColorM1st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		
		JLabel lab = new JLabel("",JLabel.CENTER);
		ImageIcon slika = new ImageIcon("images/hcplogo.png");
		lab.setIcon(slika);

		// Reacts on press rather than click, so the dialog opens even if the mouse moves before it
		// is released.
		lab.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				AboutDialog.getInstance().setVisible(true);
			}
		});
		
		outerPanel.add(lab,BorderLayout.NORTH);
		
		mainPanel = new ImageTiledPanel(GlavniFrame.tile);
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setIgnoreRepaint(true);
		mainPanel.setBackground(HCPColors.getColorM2st());
		mainPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
		
		JTextArea text = new JTextArea()
    	{
    		// Swing calls this when the tooltip is about to show; setComponent ties the new tip to
    		// this text area.
    		public JToolTip createToolTip() 
    		{
    			JToolTip tip = new HyperLinkToolTip()
    			{};
    			tip.setComponent(this);
    			tip.setPreferredSize(new Dimension(210,205));
    			return tip;
    		}
    	};
    	text.setBorder(new MatteBorder(1, 1, 1, 1, java.awt.Color.black));
    	// The image uses a relative file URL, so it resolves against the working directory the
    	// program was started in.
    	text.setToolTipText("<html><body> <img src=\"file:images/hcp-banner.png\"><br>"+
    			"<a href=\"mail.url\"><font color=\"#808080\">support@acme.example</font></a><br>"+
    			"<a href=\"HCPweb.url\"><font color=\"#808080\">http:/www.acme.example/</font></a></body></html>");
    	text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setFont(GlavniFrame.font);
		text.setText("  \r\n"+
			"   PODACI ZA EVIDENTIRANJE\r\n\r\n\r\n\r\n"+
			"   Firma (pun naziv): Acme Systems privredno društvo za proizvodnju i usluge\r\n"+
			"   Naziv delatnosti: Proizvodnja računarskih mašina\r\n"+
			"   Skraćeni naziv: Acme Systems\r\n\r\n"+
			"   PIB: 100000001\r\n"+
		    "   Matični broj: 20000001\r\n"+
		    "   Šifra delatnosti: 30020\r\n\r\n"+
		    "   Acme Systems je u PDV sistemu pod brojem 100000002.\r\n\r\n");
		// Appends to the text set above; CRLF breaks and leading spaces provide the layout.
		text.setText(text.getText() + "   Tekući računi:\r\n"+
		    "   155-00000-01 Čačanska Banka\r\n"+
		    "   265-0000000000000-02 Raiffeisen Bank\r\n"+
		    "   160-000000-03 Banca Intesa A.D. Beograd\r\n");
		// Non-opaque so that mainPanel's tiled background shows through the text.
		text.setOpaque(false);
		mainPanel.add(text,BorderLayout.CENTER);
		
		outerPanel.add(mainPanel,BorderLayout.CENTER);
		this.add(outerPanel,BorderLayout.CENTER);
	}

}
