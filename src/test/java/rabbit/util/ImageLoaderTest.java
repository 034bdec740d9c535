package rabbit.util;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Loading an image file that is missing is an IOException.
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
}
