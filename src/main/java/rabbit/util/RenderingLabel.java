/*
 * Swing label that switches on text anti-aliasing for its own painting.
 */
package rabbit.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * Label whose text is drawn anti-aliased.
 */
public class RenderingLabel extends JLabel
{
	public RenderingLabel(String text)
	{
		super(text);
	}

	protected void paintComponent(Graphics g)
	{
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Set before the superclass paints, so the text it draws picks up the hint.
		super.paintComponent(g);
	}
}
