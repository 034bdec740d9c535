package rabbit.jig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the game as Jigsaw.main does, on an empty ~/jigsaw, and waits until the pieces of the
 * default image lie on the desktop and the game is ready.
 */
final class GameFixture
{
	JFrame frame;
	JigPane pane;
	JigDesktop desktop;

	static GameFixture start()
		throws Exception
	{
		deleteAll(new File(Jigsaw.getUserHome(), JigPane.USER_DIR));
		return resume();
	}

	/** Starts the game through Jigsaw.main on whatever ~/jigsaw holds. */
	static GameFixture resume()
		throws Exception
	{
		GameFixture game = new GameFixture();
		Jigsaw.main(new String[0]);
		game.frame = Jigsaw.frame;
		game.pane = (JigPane) game.frame.getContentPane().getComponent(0);
		game.desktop = game.pane.jigDesktop;
		game.waitReady();
		return game;
	}

	void waitReady()
		throws Exception
	{
		waitFor(() -> desktop.isReady() && desktop.getPieces() != null);
	}

	JMenuBar menuBar()
	{
		return findAll(frame, JMenuBar.class).get(0);
	}

	AbstractButton button(String command)
	{
		return find(menuBar(), AbstractButton.class, command);
	}

	/** Chooses the menu bar's entry with that command and waits until its action has run. */
	void click(String command) throws Exception
	{
		onEdt(() -> button(command).doClick());
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(100);
		}
	}

	static void deleteAll(File file)
	{
		File[] files = file.listFiles();
		if (files != null) for (File f : files) deleteAll(f);
		file.delete();
	}

	/** Every component of that type inside c, the entries of menus included, depth first. */
	static <T> List<T> findAll(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(findAll((Container) child, type));
		}
		return found;
	}

	/** The first component of that type, with that text or command when text is not null. */
	static <T> T find(Container container, Class<T> type, String text)
	{
		for (T c : findAll(container, type))
			if (text == null || text.equals(((AbstractButton) c).getText())
				|| text.equals(((AbstractButton) c).getActionCommand())) return c;
		return null;
	}

	/** The showing dialog that holds a component of that type (any dialog for null), waited for up to 30 s. */
	static JDialog dialog(Class<?> content) throws Exception
	{
		for (int i = 0; i < 300; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && (content == null || !findAll((JDialog) w, content).isEmpty())) {
					settle();
					return (JDialog) w;
				}
		throw new AssertionError("no dialog");
	}

	/**
	 * Lets a dialog that has just shown handle its own shown event: a JOptionPane clears its answer
	 * there, so a choice made before it would be lost.
	 */
	static void settle() throws Exception
	{
		Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Clicks the button with that text in the showing dialog, once the dialog has settled. */
	static void answer(String text) throws Exception
	{
		AbstractButton button = find(dialog(null), AbstractButton.class, text);
		if (button == null) throw new AssertionError("no button " + text);
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Chooses the option at index in the pane's dialog and waits until it is gone. */
	static void close(JOptionPane pane, int index) throws Exception
	{
		Window w = SwingUtilities.getWindowAncestor(pane);
		SwingUtilities.invokeLater(() -> ((JButton) pane.getOptions()[index]).doClick());
		while (w.isShowing()) Thread.sleep(50);
	}

	interface Action { void run() throws Exception; }

	static void onEdt(Action action) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
