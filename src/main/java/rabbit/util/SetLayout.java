package rabbit.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds a component to a container laid out by a GridBagLayout, with its constraints given as
 * plain numbers.
 */
public class SetLayout
{
	public static void constraint(Container container, Component component,
		int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
		int fill, int anchor, int top, int left, int bottom, int right, int ipadx, int ipady)
	{
		container.add(component, new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
			weightx, weighty, anchor, fill, new Insets(top, left, bottom, right), ipadx, ipady));
	}
}
