/*
 * Cuts the bundled default image through the real pattern and piece creator and checks the pieces
 * and the cut lines. It also checks PiecesCreator's listener chain without creating pieces, and
 * checks how one Uvula curve moves when the Uvula is turned.
 */
package rabbit.jig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import org.junit.Test;

import rabbit.jig.event.PiecesCreateEvent;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.ImageLoader;
import rabbit.util.PixelsLoader;

public class PiecesCreatorTest
{
	@Test
	public void defaultImageIsCutIntoKnobbedPieces() throws Exception
	{
		JFrame frame = new JFrame();
		// addNotify makes the frame displayable without showing it; the frame is then handed to
		// the image loader and to the pattern.
		frame.addNotify();
		Image image = ImageLoader.loadGraphicsImage(Jigsaw.class.getResource("images/default.jpg"), frame);
		Image board = JigDesktop.createPatternImage(image);
		int w = board.getWidth(null);
		int h = board.getHeight(null);
		Uvula uvula = new Uvula();
		uvula.load(Uvula.UVULA_PATH, 1.0f, 1.03f);
		JigPattern pattern = new JigPattern(board, frame);
		pattern.createImage(uvula);
		int nh = pattern.getPatternHorizontal();
		int nv = pattern.getPatternVertical();

		PiecesCreator creator = new PiecesCreator(null, pattern, board);
		final List<Piece> pieces = new ArrayList<Piece>();
		creator.addPiecesCreateListener(new PiecesCreateListener() {
			public void piecesCreated(PiecesCreateEvent e)
			{
				pieces.addAll(Arrays.asList(e.getPieces()));
			}
		});
		creator.create();
		frame.dispose();

		// The horizontal count follows the width at about 60 pixels a piece: a 600-pixel board
		// gives 10.
		assertEquals(Math.round(w / 60f), nh);
		assertEquals(nh * nv, pieces.size());
		float cellW = (float) w / nh;
		float cellH = (float) h / nv;
		Set<Integer> cells = new HashSet<Integer>();
		for (Piece piece : pieces) {
			// mx + my * nh gives each grid cell its own index, so the set ends up holding nh * nv
			// entries only if no two pieces share a cell.
			cells.add(piece.getMx() + piece.getMy() * nh);
			int pw = piece.getWidth();
			int ph = piece.getPixels().length / pw;
			// every piece is a whole region of about one cell, so it can be placed
			assertTrue(piece.toString(), pw > cellW / 2 && ph > cellH / 2 && pw < cellW * 2 && ph < cellH * 2);
		}
		assertEquals(nh * nv, cells.size());
		// the knobs make the cut lines far longer than a straight grid
		int lines = 0;
		for (int rgb : PixelsLoader.getPixels(pattern.getImage(), 1, 1, w - 2, h - 2))
			if (rgb != JigPattern.getBodyColor().getRGB()) lines++;
		// A straight grid would draw (nh - 1) lines of h pixels and (nv - 1) lines of w pixels,
		// with the border left out above; knobs must add a quarter. For example, nh 10, nv 8, w
		// 600 and h 480 give 8520 pixels, so more than 10650 are needed.
		assertTrue(lines > ((nh - 1) * h + (nv - 1) * w) * 5 / 4);
	}

	@Test
	public void listenersLeftAfterARemoveAllHearTheNextPieces()
	{
		final List<String> heard = new ArrayList<String>();
		PiecesCreateListener a = e -> heard.add("a"), b = e -> heard.add("b"), c = e -> heard.add("c");
		PiecesCreator creator = new PiecesCreator();
		creator.addPiecesCreateListener(a);
		creator.addPiecesCreateListener(b);
		creator.addPiecesCreateListener(c);
		creator.removePiecesCreateListener(a);
		// The combined listener field is called directly, so it fires without create; after a is
		// removed, only b and c hear it, in the order they were added.
		creator.listener.piecesCreated(new PiecesCreateEvent(creator, new Piece[0]));
		assertEquals(Arrays.asList("b", "c"), heard);
	}

	@Test
	public void aKnobPointOnTheFirstPointStaysThereWhenTurned()
	{
		Uvula uvula = new Uvula();
		uvula.addCurve(new Curve(10, 5));
		// The second curve starts on the same point as the first, and after a 90-degree turn its
		// offset must still be (10, 5).
		uvula.addCurve(new Curve(10, 5, Curve.DIR_N));
		uvula.rotate(Uvula.ROTATE_90);
		assertEquals(new Point2D.Float(10, 5), uvula.getCurve(1).getOffset());
	}
}
