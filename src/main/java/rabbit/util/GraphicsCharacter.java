package rabbit.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

/**
 * Draws digits and signs in a fixed-width bold font, inside the insets of the component it serves
 * and vertically centred there.
 */
public class GraphicsCharacter
{
	private Component component;
	private Font font = new Font("Monospaced", Font.BOLD, 14);
	private Color color = Color.black;

	public GraphicsCharacter(Component component)
	{
		this.component = component;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public Dimension getSize(String str)
	{
		FontMetrics fm = component.getFontMetrics(font);
		return new Dimension(fm.stringWidth(str), fm.getHeight());
	}

/**
 * @param x offset from the left inset.
 */
	public void drawString(Graphics g, String str, int x)
	{
		FontMetrics fm = component.getFontMetrics(font);
		Insets is = ((Container)component).getInsets();
		int h = component.getHeight() - is.top - is.bottom;
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(color);
		g.drawString(str, is.left + x, is.top + (h - fm.getHeight()) / 2 + fm.getAscent());
	}
}
