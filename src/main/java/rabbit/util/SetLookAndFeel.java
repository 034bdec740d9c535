package rabbit.util;

import java.awt.Component;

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
 * Sets the look and feel of getInfo()[index] and updates the window holding component, or
 * component itself when no window holds it, such as a popup menu.
 */
	public static void set(Component component, int index, ClassLoader loader)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException,
		UnsupportedLookAndFeelException
	{
		String name = getInfo()[index].getClassName();
		// UIManager creates it by name: the JDK's own looks and feels lie in packages that
		// java.desktop does not export, so a new instance made here would be refused.
		UIManager.setLookAndFeel(name);
		Component root = SwingUtilities.getRoot(component);
		SwingUtilities.updateComponentTreeUI(root != null ? root : component);
	}
}
