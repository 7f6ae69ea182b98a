package gui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel that tiles its image over the whole area; without a loaded image it paints its background.
 */
public class ImageTiledPanel extends JPanel
{
	private Image image;

	public ImageTiledPanel(Image image)
	{ this.image = image; }

	protected void paintComponent(Graphics g)
	{
		int w = image == null ? -1 : image.getWidth(null);
		int h = image == null ? -1 : image.getHeight(null);
		if(w <= 0 || h <= 0) {
			super.paintComponent(g);
			return;
		}
		for(int x = 0; x < getWidth(); x += w)
			for(int y = 0; y < getHeight(); y += h)
				g.drawImage(image, x, y, this);
	}
}
