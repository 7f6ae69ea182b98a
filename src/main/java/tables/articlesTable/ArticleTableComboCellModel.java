/*
 * A combo box filled with the given items and styled with the application font and a foreground
 * colour from HCPColors.
 */
package tables.articlesTable;

import gui.GlavniFrame;
import gui.HCPColors;

import javax.swing.JComboBox;

public final class ArticleTableComboCellModel extends JComboBox
{
	
	public ArticleTableComboCellModel(Object[] imena)
	{
		super(imena);
		setFont(GlavniFrame.font);
		setForeground(HCPColors.getColorM3st());
	}
	
}
