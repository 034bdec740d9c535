/*
 * Checks ImageCreator's cutting and scaling on generated pixels, reading the cut pixels back
 * through PixelsLoader.
 */
package rabbit.util;

import static org.junit.Assert.assertEquals;

import java.awt.Image;

import org.junit.Test;

/**
 * The images the game builds: the cut area and the a/b scale.
 */
public class ImageCreatorTest
{
	static int[] pixels(int w, int h)
	{
		int[] pix = new int[w * h];
		for(int i = 0; i < pix.length; i++)
			pix[i] = 0xff000000 | i * 0x010203;
		return pix;
	}

	@Test
	public void cutImageKeepsTheArea()
	{
		int[] pix = pixels(10, 8);
		Image cut = ImageCreator.cutImage(ImageCreator.createImage(pix, 10, 8), 2, 3, 4, 2);
		assertEquals(4, cut.getWidth(null));
		assertEquals(2, cut.getHeight(null));
		int[] got = PixelsLoader.getPixels(cut, 0, 0, 4, 2);
		for(int y = 0; y < 2; y++)
			for(int x = 0; x < 4; x++)
				assertEquals(pix[(y + 3) * 10 + x + 2], got[y * 4 + x]);
	}

	@Test
	public void reduceImageScalesByAOverB()
	{
		Image src = ImageCreator.createImage(pixels(640, 480), 640, 480);
		// Scaled by 48/640, a 640 × 480 image becomes 48 × 36.
		Image icon = ImageCreator.reduceImage(null, src, 0, 0, 640, 480, 48, 640, true, null);
		assertEquals(48, icon.getWidth(null));
		assertEquals(36, icon.getHeight(null));
	}
}
