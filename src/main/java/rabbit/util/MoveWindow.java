package rabbit.util;

import java.awt.Dimension;
import java.awt.Window;

/**
 * Places windows on the screen, always wholly inside it.
 */
public class MoveWindow
{
	public static void toCenter(Window window)
	{
		moveTo(window, 5);
	}

/**
 * position is numbered as the keys of a telephone: 1 top left, 2 top centre, 5 centre,
 * 9 bottom right.
 */
	public static void moveTo(Window window, int position)
	{
		Dimension sd = RabbitConstants.getScreenSize(window);
		Dimension wd = window.getSize();
		int p = position - 1;
		moveToXY(window, (sd.width - wd.width) * (p % 3) / 2, (sd.height - wd.height) * (p / 3) / 2);
	}

	public static void moveToXY(Window window, int x, int y)
	{
		Dimension sd = RabbitConstants.getScreenSize(window);
		Dimension wd = window.getSize();
		window.setLocation(Math.max(0, Math.min(x, sd.width - wd.width)),
			Math.max(0, Math.min(y, sd.height - wd.height)));
	}
}
