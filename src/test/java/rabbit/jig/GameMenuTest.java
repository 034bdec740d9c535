package rabbit.jig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rabbit.jig.GameFixture.dialog;
import static rabbit.jig.GameFixture.findAll;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rabbit.util.Indicator;

/** The Game menu: open, replay, automatic operation, finishing score, saving and resuming. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest
{
	static GameFixture game;

	@BeforeClass
	public static void start() throws Exception
	{
		game = GameFixture.start();
	}

	@Test
	public void a_replayAsksFirstThenDropsAllPiecesAndClearsTimer() throws Exception
	{
		placeCorner();
		FutureTask<Boolean> ask = run(() -> game.desktop.openOk());
		answer(JigLocale.okCancelOption[1]);
		assertFalse(ask.get());
		assertEquals(game.desktop.getPiecesCount() - 1, game.desktop.getPieces().size());

		run(() -> { game.desktop.gameCancel(null); return null; });
		answer(JigLocale.okCancelOption[0]);
		waitFor(() -> game.desktop.isReady() && game.desktop.getPieces().size() == game.desktop.getPiecesCount());
		assertEquals(0, findAll(game.frame, Indicator.class).get(0).getTime());
	}

	@Test
	public void b_droppedImageIsSavedAndBecomesTheNewPuzzle() throws Exception
	{
		File image = new File(JigDesktop.getJigsawHome(), "drop.png");
		ImageIO.write(new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB), "png", image);
		game.desktop.new DnDOperator(image).create();
		JDialog design = dialog(null);
		SwingUtilities.invokeLater(design.getRootPane().getDefaultButton()::doClick);
		File saved = new File(JigDesktop.getJigsawHome(), "gif/tmp00001.png");
		waitFor(() -> game.desktop.isReady() && game.desktop.getImagePath().endsWith("tmp00001.png"));
		assertTrue(saved.isFile());
	}

	@Test
	public void c_automaticOperationPlacesEveryPiece() throws Exception
	{
		game.desktop.gameAuto(null);
		waitFor(() -> game.desktop.isFinished());
		assertEquals(0, game.desktop.getPieces().size());
	}

	@Test
	public void d_finishSortOrdersByColumnAndItsReverse() throws Exception
	{
		Vector<FinishData> data = new Vector<FinishData>();
		for (int pieces : new int[]{ 12, 80, 35 })
			data.add(new FinishData(null, 100, 100, pieces, "/p", "a.png", "x", new Date(0), 0, false));
		new FinishSort(data, FinishTable.COL_PIECES, false).sort();
		assertArrayEquals(new int[]{ 80, 35, 12 }, counts(data));
		new FinishSort(data, FinishTable.COL_PIECES, true).sort();
		assertArrayEquals(new int[]{ 12, 35, 80 }, counts(data));
	}

	@Test
	public void e_savedGameLoadsBackAsItWas() throws Exception
	{
		game.desktop.gameCancel(null);
		waitFor(() -> game.desktop.isReady());
		placeCorner();
		File first = new File(JigDesktop.getJigsawHome(), "first");
		File second = new File(JigDesktop.getJigsawHome(), "second");
		game.desktop.savePieces(first);
		Piece moved = (Piece) game.desktop.getPieces().get(0);
		moved.cx += 50;
		game.desktop.loadPieces(first);
		game.desktop.savePieces(second);
		assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(second.toPath()));
		assertEquals(game.desktop.getPiecesCount() - 1, game.desktop.getPieces().size());
	}

	/** Lays a corner piece face up on its place and clicks it, as a drop there does. */
	static void placeCorner() throws Exception
	{
		JigDesktop d = game.desktop;
		for (Object o : d.getPieces()) {
			Piece p = (Piece) o;
			if (!p.isCorner()) continue;
			p.setFront(true, p.cx, p.cy);
			p.spin(-p.getDir(), p.cx, p.cy);
			Point off = d.toOffScreenWithBoard(d);
			p.cx = p.getX() - off.x;
			p.cy = p.getY() - off.y;
			Dimension s = p.getSize();
			for (int y = 0; y < s.height; y++)
				for (int x = 0; x < s.width; x++)
					if (d.getPiece(d, p.cx + x, p.cy + y) == p) {
						click(MouseEvent.MOUSE_PRESSED, p.cx + x, p.cy + y);
						click(MouseEvent.MOUSE_RELEASED, p.cx + x, p.cy + y);
						return;
					}
		}
	}

	static void click(int id, int x, int y) throws Exception
	{
		MouseEvent e = new MouseEvent(game.desktop, id, 0, MouseEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> game.desktop.executeMouseEvent(e));
	}

	static int[] counts(Vector<FinishData> data)
	{
		int[] result = new int[data.size()];
		for (int i = 0; i < result.length; i++) result[i] = data.get(i).getPiecesCount();
		return result;
	}

	static <T> FutureTask<T> run(Callable<T> job)
	{
		FutureTask<T> task = new FutureTask<T>(job);
		new Thread(task).start();
		return task;
	}

	static void answer(String text) throws Exception
	{
		AbstractButton button = null;
		for (long end = System.currentTimeMillis() + 30000; button == null && System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					for (AbstractButton b : findAll(w, AbstractButton.class))
						if (text.equals(b.getText())) button = b;
				}
		if (button == null) throw new AssertionError("no button " + text);
		GameFixture.settle();
		SwingUtilities.invokeLater(button::doClick);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(100);
		}
	}
}
