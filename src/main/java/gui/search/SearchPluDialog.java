/*
 * Builds one shared modal dialog that shows a SearchPluPanel and hides on Escape. Whenever the
 * dialog is hidden, the main window's article table is revalidated and repainted, so that table is
 * redrawn after each search session. The dialog's size and position come from the main frame, so
 * GlavniFrame must already be built when getInstance is first called.
 */
package gui.search;

import gui.GlavniFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import objects.lang.LanguageStrings;

public class SearchPluDialog extends JDialog {

	private JPanel mainPanel;

	public SearchPluPanel tablePanel;
	private static SearchPluDialog instance;
	
	/**
	 * Builds the dialog on the first call and returns that same object on every later call.
	 */
	public static SearchPluDialog getInstance(){
		if(instance==null){
			instance=new SearchPluDialog();
		}
		return instance;
	}

	private SearchPluDialog() {
		super();
		setTitle(LanguageStrings.getInstance().getStringByName("ARTICLE_TABLE_MENU_SEARCH"));

		mainPanel = new JPanel(new BorderLayout());

		setContentPane(mainPanel);

		tablePanel = new SearchPluPanel();
		
		// Leaves a 50-pixel margin on each axis, e.g. a 1024x768 main frame gives a 974x718 panel.
		mainPanel.setPreferredSize(new Dimension(GlavniFrame.getInstance().getWidth()-50, GlavniFrame.getInstance().getHeight()-50));

		mainPanel.add(tablePanel, BorderLayout.CENTER);

		// This input map fires while focus is in any child, such as the search field or the table,
		// so Escape works without focusing the panel itself.
		InputMap mapIn = mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		mapIn.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "e");
		ActionMap actMap = mainPanel.getActionMap();

		actMap.put("e", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		// pack sizes the window from the preferred size set above, so it must run before centring
		// on the main frame.
		pack();
		setResizable(false);
		setModal(true);
		setLocationRelativeTo(GlavniFrame.getInstance());
		
		// This goes through the override below, so the main frame's articlePanel table must
		// already exist when the dialog is built.
		setVisible(false);
	}
	
	/**
	 * Pri skrivanju dijaloga revalidira i iscrtava tabelu artikala glavnog prozora.
	 */
	@Override
	public void setVisible(boolean b) {
		if(!b){
			GlavniFrame.getInstance().articlePanel.ta.revalidate();
			GlavniFrame.getInstance().articlePanel.ta.repaint();
		}
		super.setVisible(b);
	}
}
