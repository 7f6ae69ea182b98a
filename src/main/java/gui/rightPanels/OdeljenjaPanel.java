/*
 * Builds the department tab: the department table in a scroll pane on the left, a read-only help
 * text in the centre and a save bar on top. The help text sits inside two bevelled frames. Unlike
 * the cashier and VAT tabs, it has no buttons and no worker thread, and its help text is one
 * string rather than numbered parts.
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

import tables.PSJMOTables.TableOdeljenja;

public final class OdeljenjaPanel extends RightPanel {
	
	private JScrollPane scr;
	private JPanel tp;
	private JPanel outerPanel;
	private JPanel inPanel;
	private SavePanel sp;
	/**
	 * Static and replaced by each constructor call, so other code reaches the table of the most
	 * recently built panel.
	 */
	public static TableOdeljenja to;
	
	public OdeljenjaPanel () {
		super(LanguageStrings.getInstance().getStringByName("DEPARTMENT_PANEL_BUTTON"), 'O', LanguageStrings.getInstance().getStringByName("DEPARTMENT_PANEL_BUTTON_TOOLTIP"));
		setLayout(new BorderLayout(10, 10));
		sp = new SavePanel(LanguageStrings.getInstance().getStringByName("DEPARTMENT_PANEL_LABEL"));
		tp = new JPanel();
		to = new TableOdeljenja();
		tp.add(to);
		
		outerPanel = new JPanel();
		outerPanel.setLayout(new BorderLayout(10, 10));
		outerPanel.setIgnoreRepaint(true);
		outerPanel.setBackground(HCPColors.getColorM2st());
		outerPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
		outerPanel.add(new HelpLabel(LanguageStrings.getInstance().getStringByName("DEPARTMENT_PANEL_HELP_LABEL")), BorderLayout.NORTH);
		add(outerPanel, BorderLayout.CENTER);
		
		inPanel = new JPanel();
		inPanel.setLayout(new BorderLayout(10, 10));
		inPanel.setIgnoreRepaint(true);
		inPanel.setBackground(HCPColors.getColorM2st());
		inPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)));
		
		// Word-wrapped and read-only, so only a vertical scroll bar is ever needed.
		JTextArea text = new JTextArea();
		text.setWrapStyleWord(true);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setFont(GlavniFrame.font);
		text.setText(LanguageStrings.getInstance().getStringByName("DEPARTMENT_PANEL_HELP_TEXT"));
		
		JScrollPane scrText = new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		inPanel.add(scrText, BorderLayout.CENTER);
		
		outerPanel.add(inPanel, BorderLayout.CENTER);
		
		// The table becomes this scroll pane's view, which fills the WEST area of the panel.
		scr = new JScrollPane(to, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scr.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		add(scr, BorderLayout.WEST);
		
		add(sp, BorderLayout.NORTH);
	}

}
