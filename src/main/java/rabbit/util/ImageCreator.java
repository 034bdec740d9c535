package rabbit.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Builds the images of the game: from ARGB pixels, as drawable copies, cut, scaled, and the grey
 * and colour wallpapers.
 */
public class ImageCreator
{
	public static Image createImage(int[] argb, int w, int h)
	{
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, w, h, argb, 0, w);
		return image;
	}

	/**
	 * An opaque copy that can be drawn on.
	 */
	public static Image createGraphicsImage(Image image, Component comp)
	{
		return cutImage(image, 0, 0, image.getWidth(comp), image.getHeight(comp));
	}

	public static Image cutImage(Image image, int x, int y, int w, int h)
	{
		BufferedImage dest = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = dest.getGraphics();
		g.drawImage(image, -x, -y, null);
		g.dispose();
		return dest;
	}

	/**
	 * Scales the area sx, sy, sw, sh of src by a/b into dest, or into a new image when dest is
	 * null: 640x480 with a = 48, b = 640 gives 48x36.
	 */
	public static Image reduceImage(Image dest, Image src, int sx, int sy, int sw, int sh,
		int a, int b, boolean smooth, Component comp)
	{
		int dw = Math.round((float)sw * a / b);
		int dh = Math.round((float)sh * a / b);
		if(dest == null)
			dest = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D)dest.getGraphics();
		if(smooth)
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(src, 0, 0, dw, dh, sx, sy, sx + sw, sy + sh, comp);
		g.dispose();
		return dest;
	}

	/**
	 * Wallpaper in grey: each pixel's grey level weighs nwall / 255 against bcolor.
	 */
	public static Image createGrayImage(int[] pixels, int w, int bcolor, int nwall)
	{
		return createWallImage(pixels, w, bcolor, nwall, true);
	}

	/**
	 * Wallpaper in colour: each pixel weighs nwall / 255 against bcolor.
	 */
	public static Image createMaskImage(int[] pixels, int w, int bcolor, int nwall)
	{
		return createWallImage(pixels, w, bcolor, nwall, false);
	}

	private static Image createWallImage(int[] pixels, int w, int bcolor, int nwall, boolean gray)
	{
		int[] pix = new int[pixels.length];
		for(int i = 0; i < pix.length; i++){
			int p = pixels[i];
			if(gray){
				int l = ((p >> 16 & 0xff) * 30 + (p >> 8 & 0xff) * 59 + (p & 0xff) * 11) / 100;
				p = l << 16 | l << 8 | l;
			}
			pix[i] = 0xff000000;
			for(int s = 0; s < 24; s += 8)
				pix[i] |= ((p >> s & 0xff) * nwall + (bcolor >> s & 0xff) * (255 - nwall)) / 255 << s;
		}
		return createImage(pix, w, pix.length / w);
	}
}
