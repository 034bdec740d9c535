package rabbit.util;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Undecorated window showing an image; with a LogoPainter, the painter draws into the image every
 * interval until it calls stopPainter.
 */
public class Logo extends JWindow
{
	private Image image;
	private LogoPainter painter;
	private Timer timer;

	public Logo(JFrame frame, Image image, LogoPainter painter)
	{
		this(frame, image, false);
		this.painter = painter;
		timer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Graphics g = Logo.this.image.getGraphics();
				Logo.this.painter.paintLogo(g, Logo.this);
				g.dispose();
				repaint();
			}
		});
	}

/**
 * @param onFrame true centres the window over frame, false on the screen.
 */
	public Logo(JFrame frame, Image image, boolean onFrame)
	{
		super(frame);
		this.image = image;
		setSize(image.getWidth(null), image.getHeight(null));
		setLocationRelativeTo(onFrame ? frame : null);
	}

	public void setInterval(long interval)
	{
		if(timer != null)
			timer.setDelay((int)interval);
	}

	public void setVisible(boolean b)
	{
		super.setVisible(b);
		if(timer == null)
			return;
		if(b)
			timer.start();
		else
			timer.stop();
	}

	public void stopPainter()
	{
		if(timer != null)
			timer.stop();
	}

	public void dispose()
	{
		stopPainter();
		super.dispose();
	}

	public void paint(Graphics g)
	{
		g.drawImage(image, 0, 0, this);
	}
}
