/*
 * Checks the help frame, About, the desktop's popup menu and the crash-log question against one
 * game. Setup picks French and the 100% folder as working folder, writes two hs_err_pid logs and
 * one other log, and arms a thread that answers the question raised at start with option 0, noting
 * its rows. Later tests read what that answer did or raise the question again.
 */
package rabbit.jig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static rabbit.jig.GameFixture.close;
import static rabbit.jig.GameFixture.onEdt;
import static rabbit.jig.GameFixture.dialog;
import static rabbit.jig.GameFixture.find;
import static rabbit.jig.GameFixture.findAll;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import rabbit.util.RabbitFormats;
import rabbit.util.RenderingLabel;
import rabbit.util.SimpleHTMLFrame;

/**
 * Help, About, the desktop's popup menu and the crash-log question at start. The game runs with
 * a language that has no help pages of its own, in a working folder named 100% that holds two
 * crash logs.
 */
public class HelpPopupTest
{
	static GameFixture game;
	static File dir;
	static File oldLog;
	static List<String> listed = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception
	{
		// Set before the game starts so it runs in French from the first.
		System.setProperty("user.language", "fr");
		dir = new File(Files.createTempDirectory("jigsaw").toFile(), "100%");
		dir.mkdir();
		System.setProperty("user.dir", dir.getPath());
		oldLog = new File(dir, "hs_err_pid1.log");
		oldLog.createNewFile();
		// A fixed time, so the date shown in the question can be matched through RabbitFormats.
		oldLog.setLastModified(1000000000000L);
		new File(dir, "hs_err_pid2.log").createNewFile();
		// Not an hs_err_pid log, so it must be left alone.
		new File(dir, "other.log").createNewFile();
		// Armed before the start because the question comes up while the game starts; the thread
		// waits up to 30 s for it.
		answer(0, listed);
		game = GameFixture.start();
	}

	@Test
	public void crashLogsAreListedWithDatesAndDeletedOnYes()
	{
		assertTrue(listed.contains("hs_err_pid1.log " + RabbitFormats.getDateFormat(new Date(1000000000000L))));
		// Only the two hs_err_pid logs are listed, and option 0 deleted both.
		assertEquals(2, listed.size());
		assertFalse(oldLog.exists());
		assertFalse(new File(dir, "hs_err_pid2.log").exists());
		assertTrue(new File(dir, "other.log").exists());
	}

	@Test
	public void crashLogsStayOnNo() throws Exception
	{
		File log = new File(dir, "hs_err_pid3.log");
		log.createNewFile();
		// Option 1 comes from another thread while cleanErrorLog waits here; the log must still
		// exist, and deleting it cleans up.
		Thread answer = answer(1, new ArrayList<String>());
		game.desktop.cleanErrorLog();
		answer.join();
		assertTrue(log.delete());
	}

	@Test
	public void helpShowsThePagesFollowsLinksAndKeepsTheVisitedList() throws Exception
	{
		// With no French pages, help opens the English index under the jigsaw home.
		game.click("helpJigsaw");
		SimpleHTMLFrame help = helpFrame();
		File en = new File(JigDesktop.getJigsawHome(), "help/en");
		URL index = new File(en, "index.html").toURI().toURL();
		URL menu = new File(en, "menu.html").toURI().toURL();
		assertTrue(new File(en, "menu.html").exists());
		JEditorPane editor = findAll(help, JEditorPane.class).get(0);
		assertShows(index, editor);

		// Fired as an activated link, which the frame's listener follows like a click.
		editor.fireHyperlinkUpdate(new HyperlinkEvent(editor, HyperlinkEvent.EventType.ACTIVATED, menu));
		assertShows(menu, editor);
		// The empty task lets the closing run its course before help opens again.
		onEdt(() -> help.dispatchEvent(new WindowEvent(help, WindowEvent.WINDOW_CLOSING)));
		onEdt(() -> {});
		game.click("helpJigsaw");
		SimpleHTMLFrame again = helpFrame();
		// A new frame, yet its list holds both pages visited in the closed one.
		assertTrue(again != help);
		assertEquals(2, again.getModel().getSize());
		onEdt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
	}

	@Test
	public void aboutShowsItsIconAndText() throws Exception
	{
		// Queued, since About shows a modal dialog and a click waited for would not return until
		// it closed.
		SwingUtilities.invokeLater(() -> game.button("helpAbout").doClick());
		JOptionPane pane = findAll(dialog(null), JOptionPane.class).get(0);
		close(pane, 0);
		assertNotNull(pane.getIcon());
		assertEquals(JigLocale.aboutMessage, ((RenderingLabel) pane.getMessage()).getText());
	}

	@Test
	public void popupOpensOffThePiecesWithTheBarsMenusAndItsChoicesWork() throws Exception
	{
		JigDesktop desktop = game.desktop;
		Dimension d = desktop.getSize();
		Piece piece = (Piece) desktop.getPieces().get(0);
		Point p = piece.getCurPoint(d.width, d.height);
		Dimension s = piece.getSize();
		// A right click over a piece's middle raises no popup; shift with the left button on an
		// empty spot does, the left button alone does not.
		assertFalse(desktop.isPopupCondition(mouse(p.x + s.width / 2, p.y + s.height / 2, InputEvent.BUTTON3_MASK)));
		Point empty = new Point(0, d.height - 1);
		while (desktop.getPiece(desktop, empty.x, empty.y) != null) empty.x++;
		assertTrue(desktop.isPopupCondition(mouse(empty.x, empty.y, InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK)));
		assertFalse(desktop.isPopupCondition(mouse(empty.x, empty.y, InputEvent.BUTTON1_MASK)));

		// The popup must mirror the bar's menus in text, visibility and enabled state, and its
		// hint entry turns hints on and selects the bar's entry too.
		onEdt(() -> desktop.mouseClicked(mouse(empty.x, empty.y, InputEvent.BUTTON3_MASK)));
		JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		assertTrue(popup.isVisible());
		assertEquals(texts(game.menuBar()), texts(popup));
		onEdt(() -> find(popup, AbstractButton.class, "setHint").doClick());
		assertTrue(desktop.isHint);
		assertTrue(game.button("setHint").isSelected());
		onEdt(() -> popup.setVisible(false));
	}

	static void assertShows(URL url, JEditorPane editor) throws InterruptedException
	{
		// Pages load in the background, so this polls up to 100 times 50 ms, 5 s in all, before
		// asserting.
		for (int i = 0; i < 100 && !url.equals(editor.getPage()); i++) Thread.sleep(50);
		assertEquals(url, editor.getPage());
	}

	MouseEvent mouse(int x, int y, int modifiers)
	{
		return new MouseEvent(game.desktop, MouseEvent.MOUSE_CLICKED, 0, modifiers, x, y, 1, false);
	}

	/**
	 * A visible, enabled button Open gives Opentruetrue, other elements give nothing, and each
	 * sub-element adds its own text in parentheses, so equal strings mean the same texts, order,
	 * visibility and enabled state.
	 */
	static String texts(MenuElement element)
	{
		String text = "";
		if (element instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) element;
			text = b.getText() + b.isVisible() + b.isEnabled();
		}
		for (MenuElement e : element.getSubElements()) text += "(" + texts(e) + ")";
		return text;
	}

	static SimpleHTMLFrame helpFrame()
	{
		for (Window w : Window.getWindows())
			if (w instanceof SimpleHTMLFrame && w.isShowing()) return (SimpleHTMLFrame) w;
		throw new AssertionError("no help frame");
	}

	/** Answers the next dialog, a crash-log question, with the option at index; lists its rows. */
	static Thread answer(int index, List<String> rows)
	{
		// Each row is noted as its first two columns joined by a space, log name then date, before
		// the option closes the dialog; an exception is rethrown on this thread, not the caller's.
		Thread thread = new Thread(() -> {
			try {
				JDialog dialog = dialog(null);
				JTable table = findAll(dialog, JTable.class).get(0);
				for (int i = 0; i < table.getRowCount(); i++) rows.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 1));
				close(findAll(dialog, JOptionPane.class).get(0), index);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		return thread;
	}
}
