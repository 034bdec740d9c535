package rabbit.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Checks of the platform and the JDK the program runs on.
 */
public class RabbitConstants
{
	private static final String OS_NAME = System.getProperty("os.name");

/**
 * A JDK before 1.4 is old.
 */
	public static boolean isOldJDK()
	{
		return !isAfterJDK("1.4");
	}

/**
 * Whether the running JDK is the given version, such as "1.4" or "17", or a later one.
 */
	public static boolean isAfterJDK(String version)
	{
		return major(System.getProperty("java.specification.version")) >= major(version);
	}

	private static int major(String version)
	{
		if (version.startsWith("1.")) version = version.substring(2);
		return Integer.parseInt(version.split("\\.")[0]);
	}

/**
 * An old JDK is taken to run slowly.
 */
	public static boolean isSlowable()
	{
		return isOldJDK();
	}

	public static boolean isMac()
	{
		return OS_NAME.startsWith("Mac");
	}

	public static boolean isWindows()
	{
		return OS_NAME.startsWith("Windows");
	}

	public static boolean isLinux()
	{
		return OS_NAME.startsWith("Linux");
	}

	public static Dimension getScreenSize(Component component)
	{
		return (component == null ? Toolkit.getDefaultToolkit() : component.getToolkit()).getScreenSize();
	}
}
