package rabbit.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image and waits until all of it is there; a missing or unreadable file throws
 * IOException.
 */
public class ImageLoader
{
	public static Image loadImage(URL url, Component comp)
		throws IOException, InterruptedException
	{
		if(url == null)
			throw new IOException("image not found");
		// The image fetcher reports nothing for a URL that it can't open, so that the wait below
		// would never end; the image is read here, once, and made from the bytes read.
		byte[] data;
		try(InputStream in = url.openStream()) {
			data = in.readAllBytes();
		} catch(IllegalArgumentException e) {
			throw new IOException(url + ": can't load", e);
		}
		Image image = Toolkit.getDefaultToolkit().createImage(data);
		MediaTracker mt = new MediaTracker(comp);
		mt.addImage(image, 0);
		mt.waitForAll();
		if(mt.isErrorAny())
			throw new IOException(url + ": can't load");
		return image;
	}

	/**
	 * The loaded image copied into one that can be drawn on.
	 */
	public static Image loadGraphicsImage(URL url, Component comp)
		throws IOException, InterruptedException
	{
		return ImageCreator.createGraphicsImage(loadImage(url, comp), comp);
	}

	public static Image loadGraphicsImage(String url, Component comp)
		throws IOException, InterruptedException
	{
		return loadGraphicsImage(new URL(url), comp);
	}
}
