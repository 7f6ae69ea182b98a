/*
 * Modal dialog holding an ImportXlsPanel built from the imported grid, sized 50 pixels smaller
 * than the main frame in each direction. Escape hides it, and every hide refreshes the main
 * frame's article table.
 */
package gui.importXls;

import gui.GlavniFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import objects.lang.LanguageStrings;

public class ImportXlsDialog extends JDialog {
	private JPanel mainPanel;
	public ImportXlsPanel tablePanel;

	public ImportXlsDialog(String[][] strings) {		
		setTitle(LanguageStrings.getInstance().getStringByName("ARTICLES_PANEL_BUTTON"));
		mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		tablePanel = new ImportXlsPanel(strings, this);
		mainPanel.setPreferredSize(new Dimension(GlavniFrame.getInstance().getWidth() - 50, GlavniFrame.getInstance().getHeight() - 50));
		mainPanel.add(tablePanel, BorderLayout.CENTER);
		// This input map catches Escape whenever focus is anywhere inside the panel.
		InputMap mapIn = mainPanel.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "e");
		ActionMap actMap = mainPanel.getActionMap();
		actMap.put("e", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});


		pack();
		setResizable(false);
		setModal(true);
		setLocationRelativeTo(GlavniFrame.getInstance());
		// This call goes through the override below, so building the dialog already triggers one
		// table refresh.
		setVisible(false);
	}

	/**
	 * Any hide, whether by Escape or by another caller, first revalidates and repaints the article
	 * table before the dialog closes.
	 */
	public void setVisible(boolean b) {
		if (!b) {
			GlavniFrame.getInstance().articlePanel.ta.revalidate();
			GlavniFrame.getInstance().articlePanel.ta.repaint();
		}
		super.setVisible(b);
	}
}
