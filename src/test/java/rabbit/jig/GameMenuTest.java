/*
 * Drives the Game menu of one game started once on an empty ~/jigsaw, with the tests run in name
 * order because each leans on what earlier ones left: b saves gif/tmp00001.png, e saves
 * tmp00002.png, f checks which of them survive a record's deletion, and z quits and restarts from
 * the saved state. Calls that raise a modal question run on their own thread through run while the
 * test thread answers the dialog; placeCorner puts one piece in place so a game has progress to
 * keep or lose.
 */
package rabbit.jig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rabbit.jig.GameFixture.answer;
import static rabbit.jig.GameFixture.close;
import static rabbit.jig.GameFixture.dialog;
import static rabbit.jig.GameFixture.find;
import static rabbit.jig.GameFixture.findAll;
import static rabbit.jig.GameFixture.onEdt;
import static rabbit.jig.GameFixture.waitFor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import rabbit.util.ImageSelectDialog;
import rabbit.util.Indicator;

/** The Game menu: open, replay, automatic operation, finishing score, new, quit and the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest
{
	/**
	 * Shared by every test; z replaces it with the game resumed after quitting.
	 */
	static GameFixture game;

	@BeforeClass
	public static void start() throws Exception
	{
		game = GameFixture.start();
	}

	@Test
	public void a_replayAsksFirstThenDropsAllPiecesAndClearsTimer() throws Exception
	{
		// With one piece placed there is progress at stake, and one fewer loose piece than the cut
		// made.
		placeCorner();
		// openOk waits for the answer to its question, so it runs on another thread while this one
		// picks Cancel; the game stays as it was, placed corner included.
		FutureTask<Boolean> ask = run(() -> game.desktop.openOk());
		answer(JigLocale.okCancelOption[1]);
		assertFalse(ask.get());
		assertEquals(game.desktop.getPiecesCount() - 1, game.desktop.getPieces().size());

		// Replay asks too; on OK every piece is loose again and the timer is back at zero.
		run(() -> { game.desktop.gameCancel(null); return null; });
		answer(JigLocale.okCancelOption[0]);
		waitFor(() -> game.desktop.isReady() && game.desktop.getPieces().size() == game.desktop.getPiecesCount());
		assertEquals(0, findAll(game.frame, Indicator.class).get(0).getTime());
	}

	@Test
	public void b_droppedImageIsSavedAndBecomesTheNewPuzzle() throws Exception
	{
		// A 500 by 400 black image handed to the desktop as a drop; its design dialog is accepted
		// through the default button, queued rather than waited for.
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
		// Automatic operation is waited for until the game is finished, after which no piece may
		// be loose.
		game.desktop.gameAuto(null);
		waitFor(() -> game.desktop.isFinished());
		assertEquals(0, game.desktop.getPieces().size());
	}

	@Test
	public void d_finishSortOrdersByColumnAndItsReverse() throws Exception
	{
		// Three records differing only in piece counts 12, 80 and 35: false sorts that column from
		// high to low, 80, 35, 12, and true from low to high, 12, 35, 80.
		Vector<FinishData> data = new Vector<FinishData>();
		for (int pieces : new int[]{ 12, 80, 35 })
			data.add(new FinishData(null, 100, 100, pieces, "/p", "a.png", "x", new Date(0), 0, false));
		new FinishSort(data, FinishTable.COL_PIECES, false).sort();
		assertArrayEquals(new int[]{ 80, 35, 12 }, counts(data));
		new FinishSort(data, FinishTable.COL_PIECES, true).sort();
		assertArrayEquals(new int[]{ 12, 35, 80 }, counts(data));
	}

	@Test
	public void e_openImageFileOffersTheFramesOfAGifAsTilesAndPlaysTheChosenOne() throws Exception
	{
		// A two-frame GIF, the first all red and the second all blue, each 300 by 200.
		File gif = new File(JigDesktop.getJigsawHome(), "two.gif");
		ImageWriter writer = ImageIO.getImageWritersBySuffix("gif").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(gif)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (Color color : new Color[]{ Color.RED, Color.BLUE }) {
				BufferedImage frame = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
				Graphics g = frame.getGraphics();
				g.setColor(color);
				g.fillRect(0, 0, 300, 200);
				writer.writeToSequence(new IIOImage(frame, null, null), null);
			}
			writer.endWriteSequence();
		}
		// The file chooser is driven on the event thread; approving it opens a dialog with one
		// toggle button per GIF frame.
		game.click("gameOpenImage");
		JFileChooser chooser = find(dialog(JFileChooser.class), JFileChooser.class, null);
		onEdt(() -> {
			chooser.setSelectedFile(gif);
			chooser.approveSelection();
		});
		JDialog tiles = dialog(JToggleButton.class);
		List<JToggleButton> frames = findAll(tiles, JToggleButton.class);
		assertEquals(2, frames.size());
		// The second tile is chosen and option 0 taken, which leads on to the design dialog.
		onEdt(() -> frames.get(1).doClick());
		close(find(tiles, JOptionPane.class, null), 0);
		JDialog design = dialog(JigDesign.class);
		SwingUtilities.invokeLater(design.getRootPane().getDefaultButton()::doClick);
		// The second image saved gets 00002, and a blue pixel at 0,0 shows the second frame, not
		// the first, became the puzzle.
		waitFor(() -> game.desktop.isReady() && game.desktop.getImagePath().endsWith("tmp00002.png"));
		File saved = new File(JigDesktop.getJigsawHome(), "gif/tmp00002.png");
		assertEquals(Color.BLUE.getRGB(), ImageIO.read(saved).getRGB(0, 0));
	}

	@Test
	public void ea_cancelledTileChoiceSelectsNothingEvenWithoutAParentFrame() throws Exception
	{
		// No parent frame here; selected is overridden to catch what the dialog reports, and
		// option 1 after picking a tile must report null, waited for at most 30 s.
		CompletableFuture<ImageSelectDialog.Data> selected = new CompletableFuture<ImageSelectDialog.Data>();
		new ImageSelectDialog(null, "") {
			public void selected(Data data) { selected.complete(data); }
		}.setImages(new Object[]{ new File(JigDesktop.getJigsawHome(), "two.gif") });
		JDialog tiles = dialog(JToggleButton.class);
		onEdt(() -> findAll(tiles, JToggleButton.class).get(1).doClick());
		close(find(tiles, JOptionPane.class, null), 1);
		assertNull(selected.get(30, TimeUnit.SECONDS));
	}

	@Test
	public void f_deletingARecordSparesTheImageOfTheGameInProgress() throws Exception
	{
		// registerPlayer blocks on its dialogs, so it runs apart: its question takes option 0,
		// then every record in the finish dialog is selected, removed and the dialog accepted in
		// one event-thread task.
		FutureTask<Void> register = run(() -> { game.desktop.registerPlayer(); return null; });
		close(find(dialog(JOptionPane.class), JOptionPane.class, null), 0);
		JDialog finish = dialog(FinishPane.class);
		FinishPane pane = find(finish, FinishPane.class, null);
		List<Integer> changes = new ArrayList<Integer>();
		// Collects the event types the table model fires, so the removal shows up as a DELETE.
		findAll(finish, JTable.class).get(0).getModel().addTableModelListener(e -> changes.add(e.getType()));
		onEdt(() -> {
			pane.doSelectAll();
			pane.doRemove();
			finish.getRootPane().getDefaultButton().doClick();
		});
		register.get();
		assertTrue(changes.contains(TableModelEvent.DELETE));
		// tmp00001.png, the image of the game finished in c, goes with its record, while
		// tmp00002.png, in play since e, stays.
		File gif = new File(JigDesktop.getJigsawHome(), "gif");
		assertFalse(new File(gif, "tmp00001.png").exists());
		assertTrue(new File(gif, "tmp00002.png").exists());
	}

	@Test
	public void g_defaultImageOpensInTheDesignDialogAndBecomesThePuzzle() throws Exception
	{
		// Accepting the design dialog makes images/default.jpg the puzzle.
		game.click("gameDefaultImage");
		JDialog design = dialog(JigDesign.class);
		SwingUtilities.invokeLater(design.getRootPane().getDefaultButton()::doClick);
		waitFor(() -> game.desktop.isReady() && game.desktop.getImagePath().endsWith("images/default.jpg"));
	}

	@Test
	public void h_newCutsTheImageAgain() throws Exception
	{
		placeCorner();
		Object piece = game.desktop.getPieces().get(0);
		// Queued, so this thread stays free to answer the question New raises over the placed
		// piece.
		SwingUtilities.invokeLater(() -> game.button("gameNew").doClick());
		answer(JigLocale.okCancelOption[0]);
		JigDesktop d = game.desktop;
		// Once every piece is loose again, the remembered piece object is gone, so the image was
		// cut anew, and the counter is back at 0.
		waitFor(() -> d.isReady() && d.getPieces() != null && d.getPieces().size() == d.getPiecesCount());
		assertFalse(d.getPieces().contains(piece));
		assertEquals(0, findAll(game.frame, JigCounter.class).get(0).get());
	}

	@Test
	public void z_quitSavesTheGameAndTheNextStartBringsItBack() throws Exception
	{
		// The placed piece, these bounds, the image path and the piece count are what the saved
		// game must bring back.
		placeCorner();
		Rectangle bounds = new Rectangle(40, 30, 900, 700);
		onEdt(() -> game.frame.setBounds(bounds));
		String path = game.desktop.getImagePath();
		int count = game.desktop.getPiecesCount();
		Indicator timer = findAll(game.frame, Indicator.class).get(0);
		// Quit ends with System.exit, which is refused here so that the game can start again.
		System.setSecurityManager(new SecurityManager() {
			// Every other permission passes, so only exit is refused.
			public void checkPermission(Permission perm) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			game.click("gameQuit");
			waitFor(() -> Jigsaw.frame == null);
		} finally {
			// Removed in finally so the restart and later tests run without it.
			System.setSecurityManager(null);
		}
		long time = timer.getTime();
		// resume, unlike start, keeps ~/jigsaw, so the game is read back from what quit saved.
		game = GameFixture.resume();
		assertEquals(bounds, game.frame.getBounds());
		assertEquals(path, game.desktop.getImagePath());
		assertEquals(count - 1, game.desktop.getPieces().size());
		JigCounter counter = findAll(game.frame, JigCounter.class).get(0);
		waitFor(() -> counter.get() == 1);
		assertEquals(time, findAll(game.frame, Indicator.class).get(0).getTime());
	}

	@Test
	public void zz_aGameSavedBeforeItsBoardIsMadeLoadsBack() throws Exception
	{
		// A desktop that has read the saved game and built its header, as at start under the logo,
		// has its pieces but no board yet.
		JFrame frame = new JFrame();
		frame.addNotify();
		JigDesktop desktop = new JigDesktop(frame);
		desktop.createHeader();
		int loose = desktop.getPieces().size();
		File file = new File(JigDesktop.getJigsawHome(), "noboard");
		// Saving and loading before any board exists must keep the same number of pieces loose.
		desktop.savePieces(file);
		desktop.loadPieces(file);
		assertEquals(loose, desktop.getPieces().size());
	}

	/** Lays a corner piece face up on its place and clicks it, as a drop there does. */
	static void placeCorner() throws Exception
	{
		// Only the first corner piece in the list is used; with none, nothing is clicked. The
		// click lands at the first point of its bounds that getPiece maps back to this piece,
		// since parts of the bounds may show another piece or none.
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
		// A left-button event handed straight to executeMouseEvent on the event thread, which this
		// waits for.
		MouseEvent e = new MouseEvent(game.desktop, id, 0, MouseEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> game.desktop.executeMouseEvent(e));
	}

	static int[] counts(Vector<FinishData> data)
	{
		int[] result = new int[data.size()];
		for (int i = 0; i < result.length; i++) result[i] = data.get(i).getPiecesCount();
		return result;
	}

	/**
	 * A modal question raised by the job then stops only its own thread; get gives the result or
	 * its failure wrapped in an ExecutionException.
	 */
	static <T> FutureTask<T> run(Callable<T> job)
	{
		FutureTask<T> task = new FutureTask<T>(job);
		new Thread(task).start();
		return task;
	}
}
