/*
 * Moves the placed-piece sound aside before the game starts and moves it back after the test.
 */
package rabbit.jig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A sound that can't be loaded: the game starts all the same, with Muted disabled. */
public class SoundTest
{
	static File put, away;

	@BeforeClass
	public static void hideTheSoundOfAPlacedPiece() throws Exception
	{
		put = new File(Jigsaw.class.getResource("audio/put.wav").toURI());
		away = new File(put.getPath() + ".away");
		// renameTo has to succeed, or the game would still find the sound.
		assertTrue(put.renameTo(away));
	}

	@AfterClass
	public static void bringItBack()
	{
		// The sound is put back after the test.
		away.renameTo(put);
	}

	@Test(timeout = 60000)
	public void theGameStartsWithMutedDisabled() throws Exception
	{
		GameFixture game = GameFixture.start();
		assertFalse(game.button("setMuted").isEnabled());
	}
}
