package rabbit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * The play timer: its time while running, stopped, going on and cleared, and the time kept with a
 * saved game.
 */
public class IndicatorTest
{
	@Test
	public void countsOnlyWhileRunning() throws Exception
	{
		Indicator indicator = new Indicator(true);
		Thread.sleep(50);
		assertEquals(0, indicator.getTime());
		indicator.startTimer();
		Thread.sleep(100);
		indicator.stopTimer();
		long stopped = indicator.getTime();
		assertTrue(stopped >= 100);
		Thread.sleep(50);
		assertEquals(stopped, indicator.getTime());
		indicator.startTimer();
		Thread.sleep(100);
		assertTrue(indicator.getTime() >= stopped + 100);
		indicator.clearTimer();
		assertTrue(indicator.getTime() < 50);
		indicator.stopTimer();
	}

	@Test
	public void savedTimeComesBackStopped() throws Exception
	{
		Indicator indicator = new Indicator(true);
		indicator.startTimer();
		Thread.sleep(100);
		indicator.stopTimer();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream output = new ObjectOutputStream(bytes);
		indicator.saveProperties(output);
		output.close();
		Indicator loaded = new Indicator();
		loaded.loadProperties(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Thread.sleep(50);
		assertEquals(indicator.getTime(), loaded.getTime());
	}

	@Test
	public void timeFormatIsFixedWidth()
	{
		assertEquals("00:00:00", Indicator.timeFormat(999));
		assertEquals("01:02:03", Indicator.timeFormat(3723000));
		assertEquals("25:00:59", Indicator.timeFormat(90059000));
	}
}
