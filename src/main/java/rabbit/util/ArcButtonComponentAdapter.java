package rabbit.util;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Re-measures and redraws an ArcButton when it is resized.
 */
public class ArcButtonComponentAdapter extends ComponentAdapter
{
	private ArcButton button;

	public ArcButtonComponentAdapter(ArcButton button)
	{
		this.button = button;
	}

	public void componentResized(ComponentEvent e)
	{
		button.measure();
		button.draw();
		button.repaint();
	}
}
