package rabbit.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Resources beside the class of the object given, e.g. "images/about.png" from a rabbit.jig class
 * is rabbit/jig/images/about.png on the class path.
 */
public class ResourceGettor
{
	public static URL getResource(String name, Object obj)
	{
		return obj.getClass().getResource(name);
	}

	public static InputStream getInputStream(String name, Object obj) throws IOException
	{
		URL url = getResource(name, obj);
		if(url == null)
			throw new FileNotFoundException(name);
		return url.openStream();
	}

	/**
	 * Writes the resource in the class's own folder, which must be a folder of files.
	 */
	public static OutputStream getOutputStream(String name, Object obj) throws IOException
	{
		String cname = obj.getClass().getName();
		URL base = obj.getClass().getResource(cname.substring(cname.lastIndexOf('.') + 1) + ".class");
		try{
			return new FileOutputStream(new File(new URL(base, name).toURI()));
		}catch(URISyntaxException e){
			throw new IOException(e);
		}
	}
}
