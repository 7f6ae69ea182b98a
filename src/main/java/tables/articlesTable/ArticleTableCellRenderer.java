/*
 * Renders each article table cell as a borderless text field with the usual selection colours,
 * then looks up the PLU at the same index in the static PLU.vec list. Cells are recoloured red on
 * cyan according to that entry's error bits. Because the view row is used directly as the vector
 * index, the table's row order must match the vector's order.
 */
package tables.articlesTable;

import gui.GlavniFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import objects.PLU;

public class ArticleTableCellRenderer extends JTextField implements TableCellRenderer
{

	public ArticleTableCellRenderer(int align)
	{
		setHorizontalAlignment(align);
		setBorder(new EmptyBorder(0,0,0,0));
		// The font is the application font enlarged by two points, so rendered cells look larger
		// than editors built with GlavniFrame.font.
		setFont(new Font(GlavniFrame.font.getName(), GlavniFrame.font.getStyle(), GlavniFrame.font.getSize()+2));
	}

	//===============================================================================

	public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column)
	{
		this.setText(value.toString());
		if (isSelected)
		{
			this.setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());
		}
		else
		{
			this.setForeground(table.getForeground());
			this.setBackground(table.getBackground());
		}

		// Rows at or past the vector's size, such as the trailing blank row the model reports,
		// keep only the selection or table colours.
		if(PLU.vec.size()<=row) return this;
		if(PLU.vec.size()==0) return this;

		PLU plu = (PLU)PLU.vec.get(row);

		// With no error bits set the cell keeps normal colours; otherwise bit 0x10 marks the whole
		// row and takes precedence, while bit 4 marks column 1, bits 1 and 8 mark column 2, and
		// bit 2 marks column 3.
		if(plu.errorCode == 0) return this;


		// whole row is marked
		if((plu.errorCode & 0x10) > 0)
		{
			setBackground(Color.RED);
			setForeground(Color.CYAN);
			return this;
		}

		if((plu.errorCode & 4) > 0 && column == 1) // opis
		{
			setBackground(Color.RED);
			setForeground(Color.CYAN);
		}
		if((plu.errorCode & 1) > 0 && column == 2)
		{
			setBackground(Color.RED);
			setForeground(Color.CYAN);
		}
		if((plu.errorCode & 2) > 0 && column == 3)
		{
			setBackground(Color.RED);
			setForeground(Color.CYAN);
		}
		
		if((plu.errorCode & 8) > 0 && column == 2)
		{
			setBackground(Color.RED);
			setForeground(Color.CYAN);
		}

		return this;
	}
}
