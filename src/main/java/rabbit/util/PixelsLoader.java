package rabbit.util;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Reads the ARGB pixels of an area of an image, row by row.
 */
public class PixelsLoader
{
	public static int[] getPixels(Image image, int x, int y, int w, int h)
	{
		int[] pixels = new int[w * h];
		PixelGrabber pg = new PixelGrabber(image, x, y, w, h, pixels, 0, w);
		try{
			pg.grabPixels();
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		return pixels;
	}
}
