package gui;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ToolTipUI;

/**
 * Tooltip that shows its HTML text in an editor pane, so its links can be followed. A link opens
 * the way AboutDialog opens its addresses.
 */
public class HyperLinkToolTip extends JToolTip
{
	private JEditorPane theEditorPane;

	public HyperLinkToolTip()
	{
		setLayout(new BorderLayout());
		theEditorPane = new JEditorPane();
		theEditorPane.setContentType("text/html");
		theEditorPane.setEditable(false);
		theEditorPane.setBorder(UIManager.getBorder("ToolTip.border"));
		theEditorPane.setBackground(UIManager.getColor("ToolTip.background"));
		theEditorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try { Runtime.getRuntime().exec("cmd.exe /c start " + e.getDescription()); } catch(IOException e1) {}
				}
			}
		});
		add(theEditorPane);
	}

	public void setTipText(String tipText)
	{
		theEditorPane.setText(tipText);
	}

	public void updateUI()
	{
		setUI(new ToolTipUI() {});
	}
}
