package rabbit.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

/**
 * Softens what was drawn on an image.
 */
public class ImageDrawer
{
	/**
	 * Redraws the image through g blurred: each pixel keeps 1 - amount of itself and takes amount
	 * from its eight neighbours. The one-pixel edge stays as it was.
	 */
	public static void drawBlur(Graphics2D g, Image image, float amount)
	{
		BufferedImage src = new BufferedImage(image.getWidth(null), image.getHeight(null),
			BufferedImage.TYPE_INT_ARGB);
		Graphics sg = src.getGraphics();
		sg.drawImage(image, 0, 0, null);
		sg.dispose();
		float n = amount / 8;
		float[] data = { n, n, n, n, 1 - amount, n, n, n, n };
		g.drawImage(new ConvolveOp(new Kernel(3, 3, data)).filter(src, null), 0, 0, null);
	}
}
