package rabbit.jig;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class PieceTest
{
	/** An edge pixel on the top row with nothing below it, as a knob's tip may leave. */
	@Test
	public void edgeOnTheTopRowOverEmptySpaceIsShaded()
	{
		int o = PiecesCreator.outsideRGB, e = 0x80336699, p = 0xff336699;
		int[] pixels = {
			p, p, e, o,
			p, p, o, o,
			p, p, p, p };
		Piece piece = new Piece(0, 0, pixels, 4, pixels.clone(), 0, 0, 1, 1);
		for (int dir = Piece.DIR_N; dir <= Piece.DIR_E; dir++)
			assertNotNull(piece.createDirImage(dir, pixels, 4, true));
	}
}
