package rabbit.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Image;

import org.junit.Test;

/**
 * The images the game builds: pixels in and out, the cut area, the a/b scale and the wallpaper
 * tones.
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
	public void getPixelsReadsBackCreatedImage()
	{
		int[] pix = pixels(7, 5);
		assertArrayEquals(pix, PixelsLoader.getPixels(ImageCreator.createImage(pix, 7, 5), 0, 0, 7, 5));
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
		Image icon = ImageCreator.reduceImage(null, src, 0, 0, 640, 480, 48, 640, true, null);
		assertEquals(48, icon.getWidth(null));
		assertEquals(36, icon.getHeight(null));
		Image model = ImageCreator.reduceImage(null, src, 0, 0, 101, 51, 3, 5, true, null);
		assertEquals(61, model.getWidth(null));
		assertEquals(31, model.getHeight(null));
	}

	@Test
	public void wallpaperIsTonedTowardTheBaseColour()
	{
		int[] pix = { 0xffff0000, 0xffffffff };
		int[] gray = PixelsLoader.getPixels(ImageCreator.createGrayImage(pix, 2, 0x808080, 64), 0, 0, 2, 1);
		int[] color = PixelsLoader.getPixels(ImageCreator.createMaskImage(pix, 2, 0x808080, 64), 0, 0, 2, 1);
		// red is grey level 76: (76 * 64 + 128 * 191) / 255 = 114; 255 gives 159 and 0 gives 95
		assertEquals(0xff727272, gray[0]);
		assertEquals(0xff9f9f9f, gray[1]);
		assertEquals(0xff9f5f5f, color[0]);
		assertEquals(0xff9f9f9f, color[1]);
	}
}
