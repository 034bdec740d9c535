package rabbit.scut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Follows a .lnk file, built here with an ID list and a link info, to the PNG it points at.
 */
public class WindowsShortcutTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void followsLinkToImage() throws Exception
	{
		File png = folder.newFile("target.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] base = (png.getParent() + File.separator + "\0").getBytes();
		byte[] suffix = (png.getName() + "\0").getBytes();
		ByteBuffer buf = ByteBuffer.allocate(0x4C + 2 + 6 + 0x1C + 0x11 + base.length + suffix.length);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(0x4C).putInt(0x00021401).putInt(0).putInt(0xC0).putInt(0x46000000);
		buf.putInt(0x03);
		buf.position(0x4C);
		// LinkTargetIDList: one 4-byte item and the terminating zero
		buf.putShort((short) 6).putShort((short) 4).putShort((short) 0x1F).putShort((short) 0);
		int linkInfoSize = 0x1C + 0x11 + base.length + suffix.length;
		buf.putInt(linkInfoSize).putInt(0x1C).putInt(0x01).putInt(0x1C)
			.putInt(0x1C + 0x11).putInt(0).putInt(0x1C + 0x11 + base.length);
		// VolumeID of a fixed drive with an empty label
		buf.putInt(0x11).putInt(3).putInt(0).putInt(0x10).put((byte) 0);
		buf.put(base).put(suffix);
		File lnk = folder.newFile("target.png.lnk");
		Files.write(lnk.toPath(), buf.array());

		assertTrue(WindowsShortcut.isPotentialValidLink(lnk));
		assertEquals(png.getPath(), new WindowsShortcut(lnk).getRealFilename());
		assertFalse(WindowsShortcut.isPotentialValidLink(png));
	}
}
