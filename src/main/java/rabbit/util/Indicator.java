/*
 * Elapsed time is the milliseconds banked at the last stop plus, while running, the time since
 * start, with start at -1 meaning stopped. The Swing timer only triggers a repaint every 500 ms,
 * and each paint reads getTime afresh. saveProperties writes that sum; loadProperties stops the
 * timer before it reads a time back in.
 */
package rabbit.util;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Play timer showing the elapsed time as hh:mm:ss; a click fires its ActionListeners while it is
 * enabled.
 */
public class Indicator extends JComponent
{
	/**
	 * Multicaster chain built by addActionListener and removeActionListener; it is null while no
	 * listener is registered.
	 */
	protected ActionListener actionListener;
	private GraphicsCharacter gchar;
	/** Milliseconds counted up to the last stop. */
	private long time;
	/** Start of the running stretch, or -1 while stopped. */
	private long start = -1;
	private Timer timer;

	public Indicator() throws IOException, InterruptedException
	{
		this(true);
	}

/**
 * @param stopped false starts the timer at once.
 */
	public Indicator(boolean stopped) throws IOException, InterruptedException
	{
		gchar = new GraphicsCharacter(this);
		timer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repaint();
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The field is read once into a local, so the null check and the call see the same
				// chain.
				ActionListener l = actionListener;
				if(isEnabled() && l != null)
					l.actionPerformed(new ActionEvent(Indicator.this, ActionEvent.ACTION_PERFORMED, null));
			}
		});
		if(!stopped)
			startTimer();
	}

	public synchronized void addActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	public void setColor(Color color)
	{
		gchar.setColor(color);
		repaint();
	}

	public synchronized void startTimer()
	{
		// A second start does nothing; resetting start here would lose the running stretch.
		if(start < 0) {
			start = System.currentTimeMillis();
			timer.start();
		}
	}

	public synchronized void stopTimer()
	{
		if(start >= 0) {
			// Banks the running stretch before start becomes -1, since getTime reads start.
			time = getTime();
			start = -1;
			timer.stop();
			repaint();
		}
	}

	public synchronized void clearTimer()
	{
		time = 0;
		// While running, the stretch restarts at now, so the display goes back to 00:00:00.
		if(start >= 0)
			start = System.currentTimeMillis();
		repaint();
	}

/**
 * Elapsed milliseconds of play.
 */
	public synchronized long getTime()
	{
		return start < 0 ? time : time + System.currentTimeMillis() - start;
	}

/**
 * Milliseconds as hh:mm:ss, e.g. 3723000 gives "01:02:03".
 */
	public static String timeFormat(long time)
	{
		long s = time / 1000;
		// Hours are not wrapped at 24: 360000000 ms gives "100:00:00".
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

/**
 * Reads the time written by saveProperties; the timer is then stopped.
 */
	public synchronized void loadProperties(ObjectInputStream input) throws IOException
	{
		// Stopping first clears start, so the time read in replaces the count instead of joining a
		// running stretch.
		stopTimer();
		time = input.readLong();
		repaint();
	}

	public void saveProperties(ObjectOutputStream output) throws IOException
	{
		output.writeLong(getTime());
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public Dimension getPreferredSize()
	{
		// The leading space matches the one that paintComponent draws; in the monospaced font,
		// zeros are as wide as any digit.
		Dimension size = gchar.getSize(" 00:00:00");
		Insets is = getInsets();
		return new Dimension(size.width + is.left + is.right, size.height + is.top + is.bottom);
	}

	protected void paintComponent(Graphics g)
	{
		if(isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		gchar.drawString(g, " " + timeFormat(getTime()), 0);
	}
}
