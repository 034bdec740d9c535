package rabbit.util;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Turns an ArcButton's hover look on and off as the mouse moves in and out of its capsule shape.
 */
public class ArcButtonMouseMotionAdapter extends MouseMotionAdapter
{
	private ArcButton button;

	public ArcButtonMouseMotionAdapter(ArcButton button)
	{
		this.button = button;
	}

	public void mouseMoved(MouseEvent e)
	{
		boolean inside = button.isInside(e.getPoint());
		if(inside == button.enter)
			return;
		if(button.cursorChanged)
			button.setCursor(inside ? Cursor.getPredefinedCursor(button.enterCursor) :
				Cursor.getDefaultCursor());
		button.enter = inside;
		button.draw();
		button.repaint();
	}
}
