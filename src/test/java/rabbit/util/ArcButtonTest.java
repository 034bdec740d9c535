/*
 * Shows one ArcButton in a frame once for both tests. It then drives the button with enter, press
 * and release events at its centre and inspects what it paints into an offscreen image. An action
 * listener counts clicks, so the count rises only when the button acts.
 */
package rabbit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The capsule button of the header: a disabled one takes no click; unset colours are complements. */
public class ArcButtonTest
{
	static ArcButton button;
	static int clicks;

	@BeforeClass
	public static void show() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			JPanel panel = new JPanel();
			button = new ArcButton("WWW");
			panel.add(button);
			frame.add(panel);
			frame.pack();
			// Font and colours are set after the first pack, and the second pack sizes the button
			// for the 40-point text.
			button.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
			// No rim or pressed-text colour is set, so the complements are expected: 0xffffff −
			// 0x4000b8 = 0xbfff47 and 0xffffff − 0x102030 = 0xefdfcf.
			button.setBackground(new Color(0x4000b8));
			button.setForeground(new Color(0x102030));
			button.addActionListener(e -> clicks++);
			frame.pack();
			frame.setVisible(true);
		});
	}

	@Test
	public void aDisabledButtonTakesNoClick() throws Exception
	{
		int before = clicks;
		SwingUtilities.invokeAndWait(() -> button.setEnabled(false));
		mouse(MouseEvent.MOUSE_PRESSED);
		mouse(MouseEvent.MOUSE_RELEASED);
		assertEquals(before, clicks);
		SwingUtilities.invokeAndWait(() -> button.setEnabled(true));
		mouse(MouseEvent.MOUSE_PRESSED);
		mouse(MouseEvent.MOUSE_RELEASED);
		assertEquals(before + 1, clicks);
	}

	@Test
	public void withoutOwnColoursTheRimAndThePressedTextTakeTheComplements() throws Exception
	{
		mouse(MouseEvent.MOUSE_ENTERED);
		// On hover, the rim shows in the top row at the middle.
		assertEquals(0xbfff47, image().getRGB(button.getWidth() / 2, 0) & 0xffffff);
		mouse(MouseEvent.MOUSE_PRESSED);
		BufferedImage pressed = image();
		boolean found = false;
		// The pressed text may lie anywhere, so every pixel is searched for the foreground's
		// complement.
		for (int y = 0; y < pressed.getHeight(); y++)
			for (int x = 0; x < pressed.getWidth(); x++)
				found |= (pressed.getRGB(x, y) & 0xffffff) == 0xefdfcf;
		mouse(MouseEvent.MOUSE_RELEASED);
		assertTrue(found);
	}

	static void mouse(int id) throws Exception
	{
		// Left-button events at the centre, dispatched on the event thread.
		SwingUtilities.invokeAndWait(() -> button.dispatchEvent(new MouseEvent(button, id, 0, InputEvent.BUTTON1_MASK,
			button.getWidth() / 2, button.getHeight() / 2, 1, false, MouseEvent.BUTTON1)));
	}

	static BufferedImage image() throws Exception
	{
		BufferedImage image = new BufferedImage(button.getWidth(), button.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> button.paint(image.getGraphics()));
		return image;
	}
}
