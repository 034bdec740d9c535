package rabbit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * Loading an image file: fully loaded and drawable, or an IOException when the file is missing.
 */
public class ImageLoaderTest
{
	@Test
	public void loadsDrawableImageOrThrowsWhenMissing() throws Exception
	{
		File file = File.createTempFile("image", ".png");
		file.deleteOnExit();
		BufferedImage png = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		png.setRGB(29, 19, 0x123456);
		ImageIO.write(png, "png", file);
		Image image = ImageLoader.loadGraphicsImage(file.toURI().toURL().toString(), new JLabel());
		assertEquals(30, image.getWidth(null));
		assertEquals(0xff123456, PixelsLoader.getPixels(image, 29, 19, 1, 1)[0]);
		image.getGraphics().dispose();
		file.delete();
		try{
			ImageLoader.loadImage(file.toURI().toURL(), new JLabel());
			fail();
		}catch(IOException e){
		}
	}
}
