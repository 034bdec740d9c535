package rabbit.jig;

import java.awt.event.MouseEvent;

import javax.swing.JScrollBar;

/**
 * The scroll bar that passes mouse events to the operator of pieces first.
 *
 */
public class JigScrollBar extends JScrollBar
implements MouseProcessor {
	/** The main desktop. */
	private JigDesktop jigDesktop;
	/** The frame */
	private JigFrame frame;
	/** The operator of pieces. */
	private PiecesOperator piecesOperator;
	/**
	 * Constructor of the scroll bar.
	 * @param desktop Main desktop.
	 * @param frame The owning frame.
	 * @param orient The orientation of the scroll bar.
	 */
	public JigScrollBar(JigDesktop desktop, JigFrame frame, int orient) {
		super(orient);
		jigDesktop = desktop;
		this.frame = frame;
		piecesOperator = desktop;
	}

	@Override
	public JigFrame getFrame() { return (frame); }

	@Override
	public void processMouseEvent(MouseEvent event) {
		// Mouse and motion handling are serialized on this bar. The operator gets each event
		// first, and normal scroll bar handling runs only when it returns false.
		synchronized(this) {
			if (!(piecesOperator.executeMouseEvent(event))) {
				super.processMouseEvent(event);
			}
		}
	}

	@Override
	public void processMouseMotionEvent(MouseEvent event) {
		synchronized(this) {
			if (!(piecesOperator.executeMouseMotionEvent(event))) {
				super.processMouseMotionEvent(event);
			}
		}
	}
}
