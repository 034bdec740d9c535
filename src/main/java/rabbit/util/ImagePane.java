package rabbit.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Wallpaper: paint covers the size given by setSize with the image, tiled from the top left.
 */
public class ImagePane extends JComponent
{
	private Image image;

	public ImagePane(Image image)
	{
		this.image = image;
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		for(int y = 0; y < d.height; y += h)
			for(int x = 0; x < d.width; x += w){
				int dw = Math.min(w, d.width - x);
				int dh = Math.min(h, d.height - y);
				g.drawImage(image, x, y, x + dw, y + dh, 0, 0, dw, dh, null);
			}
	}
}
