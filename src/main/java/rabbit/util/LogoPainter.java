package rabbit.util;

import java.awt.Graphics;

/**
 * Draws the next frame of a Logo's animation; called every interval until it calls
 * logo.stopPainter().
 */
public interface LogoPainter
{
	void paintLogo(Graphics g, Logo logo);
}
