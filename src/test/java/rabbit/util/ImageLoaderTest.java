package rabbit.util;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Loading an image file that is missing, or from a URL that can't be opened, is an IOException.
 */
public class ImageLoaderTest
{
	@Test
	public void missingFileThrows() throws Exception
	{
		File file = File.createTempFile("image", ".png");
		file.delete();
		try{
			ImageLoader.loadImage(file.toURI().toURL(), new JLabel());
			fail();
		}catch(IOException e){
		}
	}

	@Test(timeout = 20000, expected = IOException.class)
	public void urlWithABarePercentThrowsInsteadOfWaiting() throws Exception
	{
		ImageLoader.loadImage(new URL("file:/tmp/100%/a.png"), new JLabel());
	}
}
