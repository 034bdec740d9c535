package rabbit.util;

/**
 * Greys an image for a disabled button, as Swing greys its disabled icons.
 */
public class GrayFilter extends javax.swing.GrayFilter
{
	public GrayFilter()
	{
		super(true, 50);
	}
}
