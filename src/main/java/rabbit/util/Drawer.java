package rabbit.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

/**
 * Draws a path without anti-aliasing, so that its pixels come out as g.draw sets them where
 * anti-aliasing is off by default.
 */
public class Drawer
{
	public static void draw(Graphics2D g, GeneralPath path)
	{
		Object hint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.draw(path);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
}
