/*
 * Exercises the Setting, Look and Feel and Help entries of a running game by clicking its menu
 * items, then checks the desktop's state. One game started in start serves every test, and no
 * order is fixed, so a test that needs a toggle in a known state checks it first. Menu actions
 * that open modal dialogs are answered from separate threads that close those dialogs. onEdt runs
 * the Swing calls on the event thread.
 */
package rabbit.jig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rabbit.jig.GameFixture.close;
import static rabbit.jig.GameFixture.onEdt;
import static rabbit.jig.GameFixture.dialog;
import static rabbit.jig.GameFixture.find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

import rabbit.util.SimpleHTMLFrame;

/**
 * The Setting menu, chosen through the menu bar's own entries in a running game.
 */
public class SettingMenuTest
{
	static GameFixture game;

	@BeforeClass
	public static void start() throws Exception
	{
		// The language property is set before the game starts, so the game comes up in English.
		System.setProperty("user.language", "en");
		game = GameFixture.start();
	}

	@Test
	public void freeSizeOkRebuildsWithTheDesignedZoomAndCount() throws Exception
	{
		JigDesign design = openDesign();
		JigDesignBoard board = design.jigDesignBoard;
		// a drag inside the preview from x 40 to x 60 makes the pieces half as large again
		drag(board, 40, 60);
		float zoom = board.getZoom();
		int count = board.getPiecesCount();
		// The new count must differ from the game's own, so the rebuild after OK can be seen.
		assertTrue(count != game.desktop.getPiecesCount());
		onEdt(() -> design.getDefaultButton().doClick());
		// The rebuild goes on after the click; the count is polled for up to 600 × 100 ms = 60 s
		// before waitReady.
		for (int i = 0; i < 600 && game.desktop.getPiecesCount() != count; i++) Thread.sleep(100);
		game.waitReady();
		assertEquals(count, game.desktop.getPiecesCount());
		assertEquals(count, game.desktop.getPieces().size());
		// The zoom must carry over exactly, so the delta is 0.
		assertEquals(zoom, game.desktop.getPieceZoomValue(), 0f);
	}

	@Test
	public void freeSizeCancelLeavesTheGame() throws Exception
	{
		int count = game.desktop.getPiecesCount();
		float zoom = game.desktop.getPieceZoomValue();
		JigDesign design = openDesign();
		drag(design.jigDesignBoard, 40, 60);
		// Cancel hides the design window and keeps the old count and zoom.
		onEdt(() -> find(design, JButton.class, JigLocale.cancel).doClick());
		assertFalse(SwingUtilities.getWindowAncestor(design).isShowing());
		assertEquals(count, game.desktop.getPiecesCount());
		assertEquals(zoom, game.desktop.getPieceZoomValue(), 0f);
	}

	@Test
	public void hintShowsOnTheBoardAndInTheHeaderAndGoesIntoTheFinishRecord() throws Exception
	{
		// The hint item toggles, so it is clicked only when hint is off.
		if (!game.button("setHint").isSelected()) game.click("setHint");
		assertTrue(find(game.desktop, JigBoard.class, null).isHint());
		assertTrue(((Component) field("lHint")).isShowing());
		Vector<?>[] datas = new Vector<?>[1];
		// registerPlayer is followed by dialogs that this thread answers. It closes the first
		// option pane with option 0, then reads the finish pane's records and hides the pane.
		Thread answer = new Thread(() -> {
			try {
				close(find(dialog(null), JOptionPane.class, null), 0);
				JDialog finish = dialog(FinishPane.class);
				datas[0] = find(finish, FinishPane.class, null).getDatas();
				onEdt(() -> finish.setVisible(false));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		answer.start();
		game.desktop.registerPlayer();
		answer.join();
		// The newest record keeps the hint flag.
		assertTrue(((FinishData) datas[0].lastElement()).isHint());
	}

	@Test
	public void nailedPiecesMoveOnlyInTheSelectedFrame() throws Exception
	{
		JigScrollPane model = scrollPane(false), board = scrollPane(true);
		// The pointer leaves the frames, so that no entered event selects one of them meanwhile.
		new Robot().mouseMove(0, 0);
		GameFixture.settle();
		// With Nailed off and the model frame selected, the board can still move; once Nailed is
		// on, it can't.
		if (game.button("setNailed").isSelected()) game.click("setNailed");
		onEdt(() -> model.getFrame().setSelected(true));
		assertTrue(game.desktop.canDoMoving(board));
		game.click("setNailed");
		assertFalse(game.desktop.canDoMoving(board));
		// the first press selects the board's frame and moves nothing; from the release on it moves
		onEdt(() -> board.processMouseEvent(mouse(board, MouseEvent.MOUSE_PRESSED, 5)));
		assertTrue(board.getFrame().isSelected());
		assertFalse(game.desktop.canDoMoving(board));
		onEdt(() -> board.processMouseEvent(mouse(board, MouseEvent.MOUSE_RELEASED, 5)));
		assertTrue(game.desktop.canDoMoving(board));
		assertFalse(game.desktop.canDoMoving(model));
		// Nailed is switched back off.
		game.click("setNailed");
	}

	@Test
	public void languageAndMutedAreSavedAndReadBack() throws Exception
	{
		File file = File.createTempFile("jigsaw", ".properties");
		String[] shown = new String[1];
		Thread answer = answer(shown);
		// Switching the language shows the reactivation message, which the thread started just
		// before answers.
		game.click("setLanguageJapanese");
		answer.join();
		assertEquals(JigLocale.pleaseReactivate, shown[0]);
		if (!game.button("setMuted").isSelected()) game.click("setMuted");
		assertTrue(game.desktop.isMuted());
		// The saved file holds Japanese and muted; both are then changed, muted also through the
		// field, so reading the file back has to restore them.
		game.desktop.saveProperties(file);
		game.click("setLanguageEnglish");
		game.click("setMuted");
		game.desktop.isMuted = false;
		answer = answer(shown);
		// Loading switches the language again and shows the message again, so a second answer
		// thread is needed.
		game.desktop.loadProperties(file);
		answer.join();
		assertEquals("ja", game.desktop.getLanguage());
		assertTrue(game.desktop.isMuted);
		game.click("setLanguageEnglish");
		file.delete();
	}

	@Test
	public void wallpaperIsGrayColouredOrNone() throws Exception
	{
		game.click("setTapestryGray");
		int gray = pixel();
		// A gray pixel has equal red, green and blue bytes, as in 0x808080.
		assertEquals(gray & 0xff, gray >> 8 & 0xff);
		assertEquals(gray & 0xff, gray >> 16 & 0xff);
		game.click("setTapestryColor");
		assertTrue(pixel() != gray);
		game.click("setTapestryNone");
		// None removes the wallpaper pane altogether.
		assertNull(game.desktop.ipane);
	}

	@Test(timeout = 60000)
	public void everyLookAndFeelReachesTheWindowThePopupAndTheHelpFrame() throws Exception
	{
		game.click("helpJigsaw");
		SimpleHTMLFrame help = null;
		for (Window w : Window.getWindows()) if (w instanceof SimpleHTMLFrame && w.isShowing()) help = (SimpleHTMLFrame) w;
		assertNotNull(help);
		// Each installed look and feel is chosen through the menu item of its name. The menu bar,
		// the desktop's popup menu and the open help frame must all have switched.
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			AbstractButton item = find(game.menuBar(), AbstractButton.class, info.getName());
			onEdt(() -> item.doClick());
			assertEquals(info.getClassName(), UIManager.getLookAndFeel().getClass().getName());
			assertTrue(ofThisLook(game.menuBar()));
			assertTrue(ofThisLook((JComponent) field("popupMenu")));
			assertTrue(ofThisLook(help.getRootPane()));
			assertEquals(info.getName(), game.desktop.lookAndFeel);
		}
		SimpleHTMLFrame frame = help;
		onEdt(() -> frame.dispose());
	}

	static boolean ofThisLook(JComponent c) throws Exception
	{
		// A component has switched when its UI delegate is of the class that the current look and
		// feel creates for it.
		return UIManager.getUI(c).getClass() == c.getUI().getClass();
	}

	/** The wallpaper's top left pixel, where the default image has a strong colour. */
	static int pixel()
	{
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		// Painting into a 1 × 1 image keeps only the top left pixel.
		game.desktop.ipane.paint(image.getGraphics());
		return image.getRGB(0, 0);
	}

	static JigDesign openDesign() throws Exception
	{
		game.click("setFreedom");
		return find(dialog(JigDesign.class), JigDesign.class, null);
	}

	static void drag(JigDesignBoard board, int from, int to) throws Exception
	{
		// Press, drag and release run in one event-thread call.
		onEdt(() -> {
			board.dispatchEvent(mouse(board, MouseEvent.MOUSE_PRESSED, from));
			board.dispatchEvent(mouse(board, MouseEvent.MOUSE_DRAGGED, to));
			board.dispatchEvent(mouse(board, MouseEvent.MOUSE_RELEASED, to));
		});
	}

	static MouseEvent mouse(Component c, int id, int x)
	{
		// Left-button events at x on the row y = 40.
		return new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x, 40, 1, false, MouseEvent.BUTTON1);
	}

	static JigScrollPane scrollPane(boolean isBoard)
	{
		for (Component c : game.desktop.getAllFrames()) {
			// The first frame holding a scroll pane of the wanted kind is used.
			JigScrollPane s = find((Container) c, JigScrollPane.class, null);
			if (s != null && s.getFrame().isBoard() == isBoard) return s;
		}
		throw new AssertionError("no frame");
	}

	static Object field(String name) throws Exception
	{
		java.lang.reflect.Field f = JigDesktop.class.getDeclaredField(name);
		// Reads a private field of the desktop by reflection.
		f.setAccessible(true);
		return f.get(game.desktop);
	}

	/** Answers the next message with OK, keeping its text. */
	static Thread answer(String[] shown)
	{
		Thread thread = new Thread(() -> {
			try {
				JOptionPane pane = find(dialog(null), JOptionPane.class, null);
				// The message's text is kept before the pane is closed with option 0.
				shown[0] = String.valueOf(pane.getMessage());
				close(pane, 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		return thread;
	}
}
