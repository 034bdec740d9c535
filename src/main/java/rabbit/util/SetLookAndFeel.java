package rabbit.util;

import java.awt.Component;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Lists the installed looks and feels and switches between them.
 */
public class SetLookAndFeel
{
	public static UIManager.LookAndFeelInfo[] getInfo()
	{
		return UIManager.getInstalledLookAndFeels();
	}

	public static String getLookAndFeelName()
	{
		return UIManager.getLookAndFeel().getName();
	}

/**
 * Sets the look and feel of getInfo()[index], loaded through loader, and updates the window
 * holding component, or component itself when no window holds it, such as a popup menu.
 */
	public static void set(Component component, int index, ClassLoader loader)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException,
		UnsupportedLookAndFeelException
	{
		String name = getInfo()[index].getClassName();
		UIManager.setLookAndFeel((LookAndFeel)Class.forName(name, true, loader).newInstance());
		Component root = SwingUtilities.getRoot(component);
		SwingUtilities.updateComponentTreeUI(root != null ? root : component);
	}
}
