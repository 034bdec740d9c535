package rabbit.jig;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * The panel to draw the model image.
 *
 */
public class JigModel extends JPanel
implements MouseProcessor {
	/**
	 * The main desktop.
	 *
	 */
	JigDesktop jigDesktop;
	/** The frame */
	JigFrame  frame;
	/** The model image. */
	Image dimage;
	/** The operator of piecse. */
	PiecesOperator piecesOperator;

	/**
	 * Create the model JPanel.
	 * @param desktop The main desktop.
	 */
	public JigModel(JigDesktop desktop, JigFrame frame, Image image) {
		// piecesOperator and jigDesktop are the same object.
		jigDesktop = desktop;
		this.frame = frame;
		piecesOperator = desktop;
		setImage(image);
	}

	/**
	 * Lets the panel take keyboard focus.
	 */
	@Override
	public boolean isFocusTraversable() { return (true);}

	@Override
	public JigFrame getFrame() { return (frame); }
	/**
	 * Get the preferred size to show the model image.
	 * @return The preferred size.
	 */
	@Override
	public Dimension getPreferredSize() {
		// The preferred size is exactly the image size. AWT reports -1 for a width or height that
		// is not yet known.
		return new Dimension(dimage.getWidth(null),
				dimage.getHeight(null));
	}

	/**
	 * Get the model image.
	 * @return The model image.
	 */
	public Image getImage() {
		return (dimage);
	}

	/**
	 * Replace the new image.
	 * @param image	The new image.
	 */
	public void setImage(Image image) {
		dimage = image;
	}

	@Override
	public void paint(Graphics g) {
		g.drawImage(dimage, 0, 0, this);
	}

	@Override
	public void processMouseEvent(MouseEvent event) {
		// The operator sees each event first; normal Swing dispatch to listeners runs only when it
		// returns false.
		if (!(piecesOperator.executeMouseEvent(event))) {
			super.processMouseEvent(event);
		}
	}

	@Override
	public void processMouseMotionEvent(MouseEvent event) {
		if (!(piecesOperator.executeMouseMotionEvent(event))) {
			super.processMouseMotionEvent(event);
		}
	}
}
