package rabbit.util;

import javax.swing.JLabel;

/**
 * Label that shows each line of its text, split at '\n', on a line of its own.
 */
public class MultiLabel extends JLabel
{
	public MultiLabel(String text)
	{
		super("<html>" + text.replace("\n", "<br>"));
	}
}
