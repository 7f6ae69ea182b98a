/*
 * Builds a measures page whose label and tooltip texts come from LanguageStrings. A SavePanel runs
 * across the top, the TableJM sits in a scroll pane on the left, and a help label stands over
 * scrolling, read-only help text in the centre. The table is kept in a public static field so
 * other code can reach it without a panel reference.
 */
package gui.rightPanels;

import gui.GlavniFrame;
import gui.HCPColors;
import gui.HelpLabel;
import gui.SavePanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import objects.lang.LanguageStrings;

import tables.PSJMOTables.TableJM;

public final class JMerePanel extends RightPanel  {
	
	private JScrollPane scr;
	private JPanel tp;
	private JPanel outerPanel;
	private JPanel inPanel;
	private SavePanel sp;
	/**
	 * Reassigned by every constructor call, so it refers to the table of the most recently built
	 * panel.
	 */
	public static TableJM tjm;
	
	public JMerePanel() {
		super(LanguageStrings.getInstance().getStringByName("MEASURE_PANEL_BUTTON"),(char)'J',LanguageStrings.getInstance().getStringByName("MEASURE_PANEL_BUTTON_TOOLTIP"));
		this.setLayout(new BorderLayout(10,10));
		
		sp = new SavePanel(LanguageStrings.getInstance().getStringByName("MEASURE_PANEL_LABEL"));
		tp = new JPanel();
		tjm = new TableJM();
		tp.add(tjm);
		
		outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout(10,10));
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(HCPColors.getColorM2st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5,5,5,5)));
		
		outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("MEASURE_PANEL_HELP_LABEL")),BorderLayout.NORTH);
		
		inPanel = new JPanel();
		inPanel.setLayout(new BorderLayout(10,10));
		inPanel.setIgnoreRepaint(true);
		inPanel.setBackground(HCPColors.getColorM2st());
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5,5,5,5)));
		
		JTextArea text = new JTextArea();
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setFont(GlavniFrame.font);
		text.setText(LanguageStrings.getInstance().getStringByName("MEASURE_PANEL_HELP_TEXT"));
		
		// Scrolls only vertically; word-boundary wrapping keeps long help text within the panel's
		// width.
		JScrollPane scrText = new JScrollPane(text,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		inPanel.add(scrText,BorderLayout.CENTER);
		
		outerPanel.add(inPanel,BorderLayout.CENTER);
		this.add(outerPanel,BorderLayout.CENTER);
		
		// The table scrolls only vertically and is docked west, beside the help area.
		scr = new JScrollPane(tjm,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scr.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		this.add(scr,BorderLayout.WEST);
		this.add(sp,BorderLayout.NORTH);	
	}

}
