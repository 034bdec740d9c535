package rabbit.scut;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Windows shell link (.lnk) file, read after the Shell Link binary file format for the local path
 * of the file it points at.
 */
public class WindowsShortcut
{
	/**
	 * HeaderSize 0x4C, then the shell link CLSID 00021401-0000-0000-C000-000000000046.
	 */
	private static final byte[] HEADER = {
		0x4C, 0, 0, 0,
		0x01, 0x14, 0x02, 0, 0, 0, 0, 0, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x46
	};
	private static final int HAS_LINK_TARGET_ID_LIST = 0x01;
	private static final int HAS_LINK_INFO = 0x02;
	private static final int VOLUME_ID_AND_LOCAL_BASE_PATH = 0x01;
	private String realFilename = "";

	public static boolean isPotentialValidLink(File file)
	  throws IOException
	{
		try (InputStream in = new FileInputStream(file)){
			return Arrays.equals(in.readNBytes(HEADER.length), HEADER);
		}
	}

	/**
	 * A link with no local path, such as one to a network share, leaves the filename empty.
	 */
	public WindowsShortcut(File file)
	  throws IOException
	{
		ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
		buf.order(ByteOrder.LITTLE_ENDIAN);
		int flags = buf.getInt(0x14);
		int pos = 0x4C;
		if ((flags & HAS_LINK_TARGET_ID_LIST) != 0){
			pos += 2 + (buf.getShort(pos) & 0xFFFF);
		}
		if ((flags & HAS_LINK_INFO) != 0
				&& (buf.getInt(pos + 8) & VOLUME_ID_AND_LOCAL_BASE_PATH) != 0){
			// LocalBasePath, then CommonPathSuffix appended to it
			realFilename = getString(buf, pos + buf.getInt(pos + 16))
				+ getString(buf, pos + buf.getInt(pos + 24));
		}
	}

	/**
	 * NULL-terminated string in the system code page.
	 */
	private static String getString(ByteBuffer buf, int start)
	{
		int end = start;
		while (buf.get(end) != 0){
			end++;
		}
		return new String(buf.array(), start, end - start);
	}

	public String getRealFilename()
	{
		return realFilename;
	}
}
