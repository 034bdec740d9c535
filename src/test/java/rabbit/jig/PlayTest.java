/*
 * Runs as one ordered story over a single game that startGame opens once. The tests share the
 * static desktop, board, counter and timer indicator, and each test finds the pieces where the
 * earlier ones left them, so the alphabetical method names set the order and the z test must stay
 * last. Every input is a mouse or key event dispatched with invokeAndWait, so the game has handled
 * it before the next assertion runs. The helpers loose and grab pick pieces that are uncovered at
 * some point, and place drives a piece to its board position.
 */
package rabbit.jig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rabbit.jig.GameFixture.dialog;
import static rabbit.jig.GameFixture.findAll;
import static rabbit.jig.GameFixture.waitFor;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rabbit.util.ArcButton;
import rabbit.util.Indicator;

/** Plays one game of the default image with mouse events on the desktop, through to the finish. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	/**
	 * Modifier masks for the left and right buttons; mouse derives the button number from them.
	 */
	static final int LEFT = InputEvent.BUTTON1_MASK, RIGHT = InputEvent.BUTTON3_MASK;
	static GameFixture game;
	static JigDesktop desk;
	static JigBoard board;
	static JigCounter counter;
	static Indicator indicator;

	@BeforeClass
	public static void startGame() throws Exception
	{
		// The first component of each type in the game window is used, so the tests assume one
		// board, one counter and one indicator.
		game = GameFixture.start();
		desk = game.desktop;
		board = findAll(game.frame, JigBoard.class).get(0);
		counter = findAll(game.frame, JigCounter.class).get(0);
		indicator = findAll(game.frame, Indicator.class).get(0);
	}

	@Test
	public void aStartShowsTheGameWithThePiecesOnTheDesktop()
	{
		assertNull(JigPane.getLogo());
		// The two internal frames are the board and the model, which the f test tells apart by
		// isBoard.
		assertEquals(2, desk.getAllFrames().length);
		for (JInternalFrame f : desk.getAllFrames()) assertTrue(f.isShowing());
		// Every piece starts loose on the desktop and none is counted yet.
		assertEquals(desk.getPiecesCount(), desk.getPieces().size());
		assertEquals(desk.getPiecesCount(), counter.getMax());
		assertEquals(0, counter.get());
	}

	@Test
	public void bPieceAtItsPlaceIsCountedElsewhereItStays() throws Exception
	{
		// A corner can be placed with nothing around it; once placed, it leaves the desktop list
		// and the board counts it.
		Piece corner = loose(p -> p.isCorner());
		assertTrue(place(corner));
		assertEquals(1, board.getPiecesCount());
		assertFalse(desk.getPieces().contains(corner));

		// This piece doesn't touch the placed corner, so it can't join it; it must move by exactly
		// the drag, stay loose and leave the count at 1.
		Piece other = loose(p -> !p.isTouch(corner));
		Dimension d = desk.getSize();
		Point before = other.getCurPoint(d.width, d.height);
		drag(grab(other), 15, -10);
		assertEquals(new Point(before.x + 15, before.y - 10), new Point(other.cx, other.cy));
		assertTrue(desk.getPieces().contains(other));
		assertEquals(1, counter.get());
	}

	@Test
	public void cClickTurnsAPieceFaceUpThenSpinsIt() throws Exception
	{
		Piece down = loose(p -> !p.isFront());
		int dir = down.getDir();
		// Ctrl with the left button turns a face-down piece one step but leaves it face down; & 3
		// wraps the direction into 0..3, so from 3 it becomes (3 + 1) & 3 = 0.
		click(grab(down), LEFT | InputEvent.CTRL_MASK);
		assertFalse(down.isFront());
		assertEquals((dir + 1) & 3, down.getDir());
		// A plain left click turns a face-down piece face up without turning it; on a face-up
		// piece it turns one step on.
		click(grab(down), LEFT);
		assertTrue(down.isFront());
		assertEquals((dir + 1) & 3, down.getDir());
		click(grab(down), LEFT);
		assertEquals((dir + 2) & 3, down.getDir());
		// The right button turns one step back, and Shift with the left button turns back once
		// more, ending at the starting direction.
		click(grab(down), RIGHT);
		assertEquals((dir + 1) & 3, down.getDir());
		click(grab(down), LEFT | InputEvent.SHIFT_MASK);
		assertEquals(dir, down.getDir());
	}

	@Test
	public void dRubberBandSelectsPiecesThatMoveAndSpinTogether() throws Exception
	{
		// a is moved to (20, 20) and b to (120, 20), which both lie inside the rectangle from (10,
		// 10) to (230, 130).
		Piece a = loose(p -> true), b = loose(p -> p != a);
		Dimension d = desk.getSize();
		Point c = a.getCurPoint(d.width, d.height);
		drag(grab(a), 20 - c.x, 20 - c.y);
		c = b.getCurPoint(d.width, d.height);
		drag(grab(b), 120 - c.x, 20 - c.y);
		assertEquals(2, desk.getSelectionPieces(new Rectangle(10, 10, 220, 120)).size());
		// A drag from the rectangle's corner draws the rubber band that selects both pieces; after
		// that, dragging or clicking a moves and turns b too.
		drag(new Point(10, 10), 220, 120);
		Point pa = new Point(a.cx, a.cy), pb = new Point(b.cx, b.cy);
		drag(grab(a), 30, 40);
		assertEquals(new Point(pa.x + 30, pa.y + 40), new Point(a.cx, a.cy));
		assertEquals(new Point(pb.x + 30, pb.y + 40), new Point(b.cx, b.cy));
		int da = a.getDir(), db = b.getDir();
		click(grab(a), LEFT);
		assertEquals((da + 1) & 3, a.getDir());
		assertEquals((db + 1) & 3, b.getDir());

		// Escape on the desktop drops the selection, so the next click turns only a.
		SwingUtilities.invokeAndWait(() -> desk.dispatchEvent(new KeyEvent(desk, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		click(grab(a), LEFT);
		assertEquals((da + 2) & 3, a.getDir());
		assertEquals((db + 1) & 3, b.getDir());
	}

	@Test
	public void eStopAndATimerClickPauseAndGoOn() throws Exception
	{
		JMenuItem stop = null;
		// The Stop menu item is found by its localised text; item is a final copy of it for the
		// lambdas.
		for (JMenuItem m : findAll(game.frame, JMenuItem.class)) if (m.getText().equals(JigLocale.menuGameStop)) stop = m;
		JMenuItem item = stop;
		assertTrue(isRunning());
		SwingUtilities.invokeAndWait(() -> item.doClick());
		assertTrue(item.isSelected());
		assertFalse(isRunning());
		// A click on the timer indicator resumes the game and clears the Stop item's check mark.
		SwingUtilities.invokeAndWait(() -> indicator.dispatchEvent(new MouseEvent(indicator, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), LEFT, 5, 5, 1, false)));
		assertFalse(item.isSelected());
		assertTrue(isRunning());
	}

	@Test
	public void fHeaderButtonsBringTheFramesToFrontAndResetThem() throws Exception
	{
		JInternalFrame boardFrame = null, modelFrame = null;
		for (JInternalFrame f : desk.getAllFrames()) if (((JigFrame) f).isBoard()) boardFrame = f; else modelFrame = f;
		JInternalFrame b = boardFrame, m = modelFrame;
		SwingUtilities.invokeAndWait(() -> {
			try {
				b.setIcon(true);
			} catch (PropertyVetoException e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(b.isIcon());
		// press acts on the header button with this tip. frontBoard restores the iconified board,
		// selects it and puts it at position 0, the front of its layer.
		press(JigLocale.frontBoard);
		assertFalse(b.isIcon());
		assertEquals(b, desk.getSelectedFrame());
		assertEquals(0, desk.getPosition(b));
		press(JigLocale.frontModel);
		assertEquals(0, desk.getPosition(m));
		SwingUtilities.invokeAndWait(() -> {
			m.setLocation(300, 200);
			b.setLocation(10, 250);
		});
		// After both frames are moved, resetFrames puts the model at the origin and the board at
		// the top, to the right of the model.
		press(JigLocale.resetFrames);
		assertEquals(new Point(0, 0), m.getLocation());
		assertEquals(0, b.getY());
		assertTrue(b.getX() >= m.getWidth());
	}

	@Test
	public void gEvery500thOperationSavesTheGameOnTheSide() throws Exception
	{
		File file = new File(JigDesktop.getJigsawHome(), "imagepieces");
		Piece piece = loose(p -> true);
		// The operation counter starts at 0, so the 500th click is the one that writes the side
		// save; 499 clicks and half a second must leave no file.
		desk.cntOperation = 0;
		for (int i = 1; i < 500; i++) click(grab(piece), LEFT);
		Thread.sleep(500);
		assertFalse(file.exists());
		click(grab(piece), LEFT);
		// The save is polled for, because it may appear only after the click has returned.
		waitFor(() -> file.exists());
	}

	@Test
	public void zLastPieceFinishesTheGame() throws Exception
	{
		// Each round places at most one piece, a corner or a piece touching a placed one, and then
		// breaks, because placing changes the list being walked; 3 × count rounds bound the loop.
		for (int n = 0; !desk.getPieces().isEmpty(); n++) {
			assertTrue(n < 3 * desk.getPiecesCount());
			for (Object o : desk.getPieces()) {
				Piece p = (Piece) o;
				boolean touch = p.isCorner();
				for (Object q : board.getPieces()) touch |= p.isTouch((Piece) q);
				if (touch && place(p)) break;
			}
		}
		boolean blinked = false;
		// The board's blink flag is checked every 10 ms for up to 2 s.
		for (int i = 0; i < 200 && !blinked; i++, Thread.sleep(10)) blinked = board.isBrinking;
		assertTrue(blinked);
		assertFalse(isRunning());

		// The finish asks for a player name in an option pane; the name goes into the first text
		// field and the first button confirms it.
		JDialog ask = dialog(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> {
			findAll(ask, JTextField.class).get(0).setText("Tester");
			findAll(ask, JButton.class).get(0).doClick();
		});
		JDialog finish = dialog(FinishPane.class);
		JTable table = findAll(finish, JTable.class).get(0);
		// The finish table then holds one record, and one of its columns carries the name.
		assertEquals(1, table.getRowCount());
		boolean named = false;
		for (int c = 0; c < table.getColumnCount(); c++) named |= "Tester".equals(table.getValueAt(0, c));
		assertTrue(named);
		// The default button closes the finish pane; the players' file under the user directory is
		// awaited for up to 100 × 50 ms = 5 s.
		SwingUtilities.invokeAndWait(() -> finish.getRootPane().getDefaultButton().doClick());
		File file = new File(new File(Jigsaw.getUserHome(), JigPane.USER_DIR), "finishplayers");
		for (int i = 0; i < 100 && !file.isFile(); i++) Thread.sleep(50);
		assertTrue(file.isFile());
		assertTrue(desk.isFinished());
	}

	static boolean isRunning() throws InterruptedException
	{
		// The game counts as running if the indicator's time changes within 50 ms.
		long t = indicator.getTime();
		Thread.sleep(50);
		return indicator.getTime() != t;
	}

	/** Presses and releases the header button with this tool tip in its middle. */
	static void press(String tip) throws Exception
	{
		// Each header button with this tip gets a press and a release at its centre.
		for (ArcButton b : findAll(game.frame, ArcButton.class))
			if (tip.equals(b.getToolTipText()))
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
					SwingUtilities.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(), LEFT, b.getWidth() / 2, b.getHeight() / 2, 1, false, MouseEvent.BUTTON1)));
	}

	/** A loose piece that is the top piece somewhere and passes the test. */
	static Piece loose(Predicate<Piece> test)
	{
		// Pieces are tried in desktop order, and a piece that grab finds no point for is skipped.
		for (Object o : desk.getPieces()) if (test.test((Piece) o) && grab((Piece) o) != null) return (Piece) o;
		throw new AssertionError("no such piece");
	}

	/** A point of the desktop where p is the top piece, or null. */
	static Point grab(Piece p)
	{
		Dimension d = desk.getSize();
		Point c = p.getCurPoint(d.width, d.height);
		Dimension s = p.getSize();
		// The piece's bounding box is sampled every 2 pixels, and the first point where getPiece
		// hits p is returned; a piece covered at every sampled point gives null.
		for (int y = c.y; y < c.y + s.height; y += 2)
			for (int x = c.x; x < c.x + s.width; x += 2)
				if (desk.getPiece(desk, x, y) == p) return new Point(x, y);
		return null;
	}

	/** Turns p face up and upright with clicks, then drags it to its place on the board. */
	static boolean place(Piece p) throws Exception
	{
		Point g = grab(p);
		// At most 5 clicks: one turns a face-down piece up and up to 3 more bring it to direction
		// 0. grab runs again after each click because turning changes where the piece can be hit.
		for (int i = 0; g != null && i < 5 && (!p.isFront() || p.getDir() != 0); i++) {
			click(g, LEFT);
			g = grab(p);
		}
		if (g == null) return false;
		int count = counter.get();
		Dimension d = desk.getSize();
		// off is the board's offset on the desktop; subtracting it and the current corner c from
		// p's place gives the drag needed.
		Point c = p.getCurPoint(d.width, d.height), off = desk.toOffScreenWithBoard(desk);
		drag(g, p.getX() - off.x - c.x, p.getY() - off.y - c.y);
		// The piece was placed only if the counter rose by exactly one.
		return counter.get() == count + 1;
	}

	static void mouse(int id, Point at, int modifiers) throws Exception
	{
		// RIGHT in the modifiers makes the event a button 3 event; anything else is button 1.
		int button = (modifiers & RIGHT) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		SwingUtilities.invokeAndWait(() -> desk.dispatchEvent(new MouseEvent(desk, id, System.currentTimeMillis(), modifiers, at.x, at.y, 1, false, button)));
	}

	static void click(Point at, int modifiers) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, at, modifiers);
		mouse(MouseEvent.MOUSE_RELEASED, at, modifiers);
	}

	static void drag(Point from, int dx, int dy) throws Exception
	{
		Point to = new Point(from.x + dx, from.y + dy);
		// A drag is a left press, one dragged event at the end point and a release there.
		mouse(MouseEvent.MOUSE_PRESSED, from, LEFT);
		mouse(MouseEvent.MOUSE_DRAGGED, to, LEFT);
		mouse(MouseEvent.MOUSE_RELEASED, to, LEFT);
	}
}
